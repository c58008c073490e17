/*
 * Lists the user's interfaces fetched through UserSettingBusiness and opens
 * SaveEmailInterfaceActivity to add one. reloadData fills the adapter and shows either the list or
 * the no-item text. When a started screen returns RESULT_OK, that result is passed on to this
 * screen's caller and the list is fetched again.
 */
package com.calsatec.mobile.activities.postbox

import android.app.Activity
import android.content.Intent
import android.view.View

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.adapters.InterfacesAdapter
import com.calsatec.mobile.business.UserSettingBusiness
import com.calsatec.mobile.databinding.ActivityInterfaceBinding
import com.calsatec.mobile.extensions.isHidden
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.models.CMInterfaceCloud

import java.util.ArrayList

class ListInterfacesActivity : BaseActivity<ActivityInterfaceBinding>(ActivityInterfaceBinding::inflate) {
    lateinit var adapter: InterfacesAdapter

    override var titleKey = R.string.interfaces

    override fun initView() {
        super.initView()
        viewBinding.buttonAdd.textKey = R.string.add_new_service
        adapter = InterfacesAdapter(this)
        viewBinding.recyclerView.adapter = adapter
    }

    override fun reloadData() {
        UserSettingBusiness.getListInterfaces(this) { isSuccess, response ->
            if (isSuccess) {
                // On success the response is taken as non-null with an Array<CMInterfaceCloud>
                // result; another shape fails at this cast.
                val listInterfaces = response!!.result as Array<CMInterfaceCloud>
                adapter.list = listInterfaces
                viewBinding.recyclerView.isHidden = listInterfaces.isEmpty()
                // The no-item text is shown exactly when the list is hidden, which is when the
                // array is empty.
                viewBinding.textNoItem.isHidden = viewBinding.recyclerView.isHidden.not()
            }
        }
    }

    override fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        // requestCode is not checked, and any other result code, cancel included, leaves the list
        // as it is.
        when (resultCode) {
            Activity.RESULT_OK -> {
                setResult(Activity.RESULT_OK)
                reloadData()
            }
        }
    }

    /**
     * The clicked view is not checked, so every click routed here opens the add screen.
     */
    override fun onClick(v: View?) {
        val intent = Intent(this, SaveEmailInterfaceActivity::class.java)
        // The shown items go along as a parcelable ArrayList under "INTERFACE_LIST", copied from
        // the adapter's array.
        intent.putParcelableArrayListExtra("INTERFACE_LIST", adapter.list.toCollection(ArrayList()))
        // Uses request code 1; the outcome comes back through activityResult.
        startActivity(intent, 1)
    }
}
