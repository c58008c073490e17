/*
 * Supplies BaseActivity with only its binding's inflate and its title key; nothing here calls
 * setResult.
 */
package com.calsatec.mobile.activities.postbox

import com.calsatec.mobile.R
import com.calsatec.mobile.activities.BaseActivity
import com.calsatec.mobile.databinding.ActivitySaveEmailInterfaceBinding

/**
 * Shows its title only, so it returns no RESULT_OK and the interface list is not reloaded.
 */
class SaveEmailInterfaceActivity : BaseActivity<ActivitySaveEmailInterfaceBinding>(ActivitySaveEmailInterfaceBinding::inflate) {
    override var titleKey = R.string.add_new_service
}
