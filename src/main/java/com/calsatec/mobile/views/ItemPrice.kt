/*
 * Row view for one price item across four tiers. After inflation it binds its layout, and setData
 * writes one value into each tier column.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.mobile.databinding.ItemPostboxPricingInformationBinding
import com.calsatec.mobile.models.PriceInfo

/**
 * One price line: the item name, then its value in the free, private, business and enterprise
 * tiers.
 */
class ItemPrice(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {
    private lateinit var binding: ItemPostboxPricingInformationBinding

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = ItemPostboxPricingInformationBinding.bind(this)
    }

    fun setData(freeType: PriceInfo, privateType: PriceInfo, businessType: PriceInfo, enterpriseType: PriceInfo) {
        // The item name is read from the enterprise entry alone; the other three entries supply
        // only their values.
        binding.textItemName.text = enterpriseType.item_name
        binding.textFree.text = freeType.value
        binding.textPrivate.text = privateType.value
        binding.textBusiness.text = businessType.value
        binding.textEnterprise.text = enterpriseType.value
    }
}
