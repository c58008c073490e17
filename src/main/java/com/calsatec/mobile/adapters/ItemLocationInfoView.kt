/*
 * A custom layout whose children come from XML; it binds to them once inflation finishes and then
 * fills them from a CMLocation on each showInfo call.
 */
package com.calsatec.mobile.adapters

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.LayoutLocationInfoBinding
import com.calsatec.mobile.models.CMLocation

/**
 * One page of the location pager: the location's name, country and address.
 */
class ItemLocationInfoView(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {
    private lateinit var binding: LayoutLocationInfoBinding

    /**
     * The screen that hosts the pager.
     */
    private var mContext: BaseActivity<*>? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        // binding is lateinit, so calling showInfo before inflation finishes throws
        // UninitializedPropertyAccessException.
        binding = LayoutLocationInfoBinding.bind(this)
    }

    fun setMContext(context: BaseActivity<*>) {
        mContext = context
    }

    fun showInfo(location: CMLocation) {
        // Each call overwrites all three fields, so a reused page never keeps text from an earlier
        // location.
        binding.textName.text = location.location_name
        binding.textCountry.text = location.country_name
        binding.textAddress.text = location.address
    }
}
