/*
 * Row view for one postbox. After inflation it binds its layout, and setData then writes the name,
 * the type mapped through Constants.getPostboxType and the location name.
 */
package com.calsatec.mobile.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.LinearLayoutCompat
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.constant.Constants
import com.calsatec.mobile.databinding.ItemPostboxBinding
import com.calsatec.mobile.models.CMPostBox

/**
 * One postbox row of the postbox list: name, type and location.
 */
class ItemPostbox(context: Context, attrs: AttributeSet) : LinearLayoutCompat(context, attrs) {
    /**
     * Assigned in onFinishInflate, so calling setData before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var binding: ItemPostboxBinding

    /**
     * The screen that hosts this row.
     */
    private var mContext: BaseActivity<*>? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        binding = ItemPostboxBinding.bind(this)
    }

    fun setMContext(context: BaseActivity<*>) {
        mContext = context
    }

    fun setData(postBox: CMPostBox, isLastPostbox: Boolean) {
        binding.textName.text = postBox.postbox_name
        // A null type skips the mapping and leaves the type text empty.
        binding.textType.text = postBox.postbox_type?.let { Constants.getPostboxType(it) }
        binding.textLocation.text = postBox.location_name
    }
}
