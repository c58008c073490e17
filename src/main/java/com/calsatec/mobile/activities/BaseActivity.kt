/*
 * Base class for the app's screens, in a fixed order inside onCreate: it inflates the view binding
 * from the constructor factory, sets up an optional toolbar, reads the process type from the
 * launching intent, and then calls initView. Child screens started through the startActivity
 * overloads all share one result launcher. The request code stored before each launch is passed
 * back to activityResult, whose default reloads data on RESULT_OK. While the screen is resumed, a
 * connectivity observer calls reloadData on a connected event unless isReloaded is already set.
 * Back presses are ignored while isPaymentProcessing is true.
 */
package com.calsatec.mobile.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ImageButton
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.viewbinding.ViewBinding
import com.calsatec.mobile.BuildConfig
import com.calsatec.mobile.R
import com.calsatec.mobile.activities.authentication.ConfirmationProductsActivity
import com.calsatec.mobile.activities.mailbox.MailboxActivity
import com.calsatec.mobile.constant.ClevverAppType
import com.calsatec.mobile.constant.SetupProcessType
import com.calsatec.mobile.extensions.hexColor
import com.calsatec.mobile.extensions.setModuleClass
import com.calsatec.mobile.extensions.textKey
import com.calsatec.mobile.utils.CMUserUtils
import com.calsatec.mobile.utils.ConnectivityChangeReceiver
import com.calsatec.mobile.utils.DebugLog
import com.google.android.play.core.splitcompat.SplitCompat
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * bindingFactory is called once, in onCreate, so viewBinding must not be read before
 * super.onCreate has run in a subclass.
 */
abstract class BaseActivity<B : ViewBinding>(val bindingFactory: (LayoutInflater) -> B) : AppCompatActivity(),
    View.OnClickListener {

    companion object {
        const val EXTRA_ENVELOPE = "com.calsatec.mobile.extras.EXTRA_ENVELOPE"
        const val EXTRA_PROCESS_TYPE = "com.calsatec.mobile.extras.EXTRA_PROCESS_TYPE"
        const val EXTRA_PRODUCT_REGISTRATION = "com.calsatec.mobile.extras.EXTRA_PRODUCT_REGISTRATION"
        const val EXTRA_REQUEST_TYPE = "com.calsatec.mobile.extras.EXTRA_REQUEST_TYPE"
        const val EXTRA_USER_ADDRESS = "com.calsatec.mobile.extras.EXTRA_USER_ADDRESS"
    }

    lateinit var viewBinding: B
    private var toolbar: Toolbar? = null

    /**
     * A value set before initToolBar is only stored here, and initToolBar applies it once the
     * title view is found.
     */
    open var titleKey: Int = 0
        set(value) {
            field = value
            if (tvTitle != null) {
                tvTitle!!.textKey = value
            }
        }

    fun gotoMailBox(isFinishRegister: Boolean = false) {
        val intent: Intent
        // Verification builds open a module screen by class name and send no finish-dialog flag;
        // all other builds open the mailbox.
        if (BuildConfig.CLEVVER_TYPE == ClevverAppType.Verification.value) {
            intent = Intent()
            intent.setModuleClass("verification.ListVerificationCasesActivity")
        } else {
            intent = Intent(this, MailboxActivity::class.java)

            //Send finish register to mailbox.
            intent.putExtra("com.calsatec.mobile.extras.EXTRA_SHOW_FINISH_DIALOG", isFinishRegister)
        }
        // Together these flags clear the existing task, so the target becomes the only screen in
        // it.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // The launch goes through the result launcher with request code 0, and this screen then
        // finishes.
        startActivity(intent, 0)
        finish()
    }

    var isLoading = false

    //region ToolBar
    private var btnBack: ImageButton? = null

    fun getBackButton(): ImageButton? {
        return btnBack
    }

    /**
     * Nothing is set up when the layout has no R.id.toolbar, and the title view and back button
     * are each optional inside it.
     */
    private fun initToolBar() {
        toolbar = findViewById(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // The platform title is hidden because the toolbar's own title view shows titleKey.
            supportActionBar!!.setDisplayShowTitleEnabled(false)
            tvTitle = toolbar!!.findViewById(R.id.toolbarTitle)
            if (tvTitle != null) {
                tvTitle!!.textKey = titleKey
            }
            btnBack = toolbar!!.findViewById(R.id.backButton)
            if (btnBack != null) {
                btnBack!!.setOnClickListener { finish() }
            }
            // When an enterprise color exists, the same navigation-bar title color tints both the
            // back icon and the title text.
            if (CMUserUtils.getEnterpriseColor() != null) {
                btnBack?.setColorFilter(CMUserUtils.getEnterpriseColor()!!.COLOR_NAVIGATIONBAR_TITLE.hexColor)
                tvTitle?.setTextColor(CMUserUtils.getEnterpriseColor()!!.COLOR_NAVIGATIONBAR_TITLE.hexColor)
            }
        }
    }

    fun getTitleView(): TextView? {
        return tvTitle
    }

    private var tvTitle: TextView? = null
    //endregion

    //region call back after a startActivityForResult.
    var requestCode = 0

    open fun activityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        //override me.
        if (resultCode == RESULT_OK) {
            reloadData()
        }
    }

    lateinit var startForResult: ActivityResultLauncher<Intent>

    init {
        // Registration happens during construction, before the activity is started, which
        // registerForActivityResult requires.
        startForResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
            activityResult(this.requestCode, result.resultCode, result.data)
        }
    }
    //endregion

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Makes code and resources from installed split modules reachable from this activity.
        SplitCompat.installActivity(this)
    }

    //region ProcessType
    var processType: SetupProcessType = SetupProcessType.None
    open fun initProcessType() {
        // A missing extra, or one of another type, falls back to SetupProcessType.None.
        processType = (intent.extras?.getSerializable(EXTRA_PROCESS_TYPE) as? SetupProcessType) ?: SetupProcessType.None
    }
    //endregion

    fun hideSoftKeyboard() {
        // Without a focused view there is no window token, so nothing is hidden.
        if (currentFocus != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

     var isPaymentProcessing = false
    override fun onBackPressed() {
        // While a payment is processing, the back press is swallowed entirely.
        if (!isPaymentProcessing) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = bindingFactory(layoutInflater)
        setContentView(viewBinding.root)
        initToolBar()
        initProcessType()

        // Must be set before recordRegisterActivity is used, or reading the lateinit field throws.
        fireBaseAnalytics = FirebaseAnalytics.getInstance(this);
        initView()
    }

    /**
     * The one init hook. It runs at the end of onCreate, after the toolbar and the process type
     * are in place.
     */
    open fun initView() {}

    fun showSoftKeyboard(view: View) {
        val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    //region override click
    override fun onClick(v: View?) {
        //override me.
    }

    open fun showAndHideMenu() {

    }

    //endregion

    private lateinit var connectivityChangeReceiver: ConnectivityChangeReceiver

    /**
     * Removes the observer from the receiver created in the latest onResume.
     */
    override fun onPause() {
        super.onPause()
        connectivityChangeReceiver.removeObserver(networkObserver)
    }

    override fun onResume() {
        super.onResume()

        // A new receiver is created on every resume, tied to this activity's lifecycle by observe.
        connectivityChangeReceiver = ConnectivityChangeReceiver(this)

        connectivityChangeReceiver.observe(this, networkObserver)
    }

    var isReloaded: Boolean = false
    private val networkObserver: Observer<Boolean> = Observer { isConnected ->
        if (isConnected && !isReloaded) {
            isReloaded = true
            reloadData()
        }
    }

    open fun reloadData() {
        //override me
        DebugLog.i("Reload data")
    }

    fun setStateFragment(fragment: Fragment, isShow: Boolean) {
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
        // Showing is always requested, but hiding is skipped when the fragment is already hidden.
        if (isShow)
            ft.show(fragment)
        else if (!fragment.isHidden)
            ft.hide(fragment)
        ft.commit()
    }

    fun startActivity(activity: Class<*>) {
        val intent = Intent(this, activity)
        // Uses whatever requestCode the last startActivity(intent, requestCode) call left behind.
        startForResult.launch(intent)
    }

    fun startConfirmProduct(processType: SetupProcessType) {
        val intent = Intent(this, ConfirmationProductsActivity::class.java)
        // The child screen reads this extra in its own initProcessType.
        intent.putExtra(EXTRA_PROCESS_TYPE, processType)
        // Launched with request code 0, so a RESULT_OK reply reaches activityResult with that
        // code.
        startActivity(intent, 0)
    }

    fun startActivity(intent: Intent, requestCode: Int) {
        this.requestCode = requestCode
        startForResult.launch(intent)
    }

    lateinit var fireBaseAnalytics: FirebaseAnalytics

    fun recordRegisterActivity(key: String, bundle: Bundle? = null) {
        fireBaseAnalytics.logEvent(key, bundle)
    }
}
