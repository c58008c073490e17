package com.calsatec.mobile.activities.payment

import com.calsatec.mobile.activities.BaseActivity

/**
 * The OK action of the finish-setup dialog. It hands off as gotoMailBox does, telling the next
 * screen whether a registration has just finished.
 */
fun finishSetupAction(activity: BaseActivity<*>, isGoPersonalInfo: Boolean): () -> Unit = {
    activity.gotoMailBox(isGoPersonalInfo)
}
