/*
 * Shows shipping rates for the user to pick from. setData is the only way rates enter; each bound
 * row shows one rate and owns the click that ends the activity, which it reaches as an inner
 * class.
 */
package com.calsatec.mobile.adapters

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.calsatec.mobile.activities.information.SelectCourierServiceActivity
import com.calsatec.mobile.databinding.ItemCourierServiceBinding
import com.calsatec.mobile.models.ShippingRate
import com.calsatec.mobile.utils.CMCommonUtils

/**
 * Courier rates with courier, service and price in EUR. Tapping one returns it to the caller of
 * the activity under EXTRA_SERVICE_DETAIL. The constructor touches no views, since the activity
 * builds this adapter before onCreate.
 */
class SelectCourierServiceAdapter(private val activity: SelectCourierServiceActivity) :
    RecyclerView.Adapter<SelectCourierServiceAdapter.CourierServiceViewHolder>() {
    /**
     * Starts empty, so the list shows no rows until setData runs.
     */
    private var rates: List<ShippingRate> = emptyList()

    /**
     * Replaces the rates and redraws; null shows none.
     */
    fun setData(rates: List<ShippingRate>?) {
        this.rates = rates ?: emptyList()
        notifyDataSetChanged()
    }

    inner class CourierServiceViewHolder(val viewBinding: ItemCourierServiceBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        fun setData(rate: ShippingRate) {
            viewBinding.textCourier.text = rate.courier_name
            viewBinding.textService.text = rate.service_name
            viewBinding.textPrice.text = CMCommonUtils.formatCurrency(rate.price, currencySign = "€")
            // The listener is set again on every bind, so a recycled row returns the rate it now
            // shows, not one from an earlier position.
            viewBinding.root.setOnClickListener {
                // setResult comes before finish so the caller receives RESULT_OK with the rate;
                // putExtra accepts the rate only because ShippingRate is Serializable or
                // Parcelable.
                activity.setResult(Activity.RESULT_OK, Intent().putExtra(SelectCourierServiceActivity.EXTRA_SERVICE_DETAIL, rate))
                activity.finish()
            }
        }
    }

    override fun getItemCount() = rates.size

    override fun onBindViewHolder(holder: CourierServiceViewHolder, position: Int) {
        holder.setData(rates[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CourierServiceViewHolder {
        return CourierServiceViewHolder(ItemCourierServiceBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
