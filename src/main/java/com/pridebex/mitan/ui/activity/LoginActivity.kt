/*
 * An SMS-code login screen. A caller starts it with an EventBusModel extra, and the user enters a
 * phone number and a code. The button handlers check the input and then hand the work to
 * LoginPresenter. The presenter reports back through the LoginView methods: it toggles loading,
 * drives the send-code button's countdown and reports a successful login. On success the user is
 * saved, a login-success event is posted, then the caller's own event is posted, and the screen
 * closes.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.presenter.LoginPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.TextHtmlUtils
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.LoginView
import com.pridebex.mitan.widget.loading.LoadingProgress
import kotlinx.android.synthetic.main.login_layout.*

class LoginActivity : BaseActivity<LoginPresenter>(), LoginView {

    companion object {
        /**
         * Stores the event under the class's simple name, the same key initView reads it back
         * with, so opening the screen this way guarantees the extra is present.
         */
        fun startActivity(activity: Activity, eventBusModel: EventBusModel) {
            val intent = Intent(activity, LoginActivity::class.java)
            intent.putExtra(EventBusModel::class.java.simpleName, eventBusModel)
            activity.startActivity(intent)
        }
    }

    // Lazy, so the dialog is only built the first time loading is shown.
    private val mLoadingProgress: LoadingProgress by lazy { LoadingProgress(this) }
    // Set in initView from the intent and reposted unchanged by loginSuccess.
    private lateinit var eventBusModel: EventBusModel

    override fun getResourceId(): Int = R.layout.login_layout

    override fun getPresenter(): LoginPresenter = LoginPresenter(this, this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
    }

    // Defaults to true, so login is allowed unless the user unchecks the agreement box.
    private var isAgreeProtocol = true
    private fun initView() {
        //设置真实状态栏高度
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this))
        login_user_about.setOnCheckedChangeListener { _, isChecked ->
            isAgreeProtocol = isChecked
        }
        login_user_xieyi_tv.text = TextHtmlUtils.getClickableHtml(this, getString(R.string.provacy_xieyi_text))

        // The cast throws if the activity was started without this extra, so it must be opened
        // through startActivity in the companion object.
        eventBusModel = intent.getSerializableExtra(EventBusModel::class.java.simpleName) as EventBusModel

        //返回
        iv_back.setOnClickListener {
            finish()
        }

        sms_send_tv.setOnClickListener {
            val phone = login_phone_et.text.toString().trim()
            // The length check alone decides: a 10-character entry is rejected, 11 or more pass,
            // and the characters themselves are not checked.
            if (phone.isNotEmpty() && phone.length >= 11) {
                mIPresenter.getSmsCode(phone)
            } else {
                ToastUtil.showToastShort(this, "请输入正确的手机号")
            }
        }

        //登录
        login_btn.setOnClickListener {
            val phone = login_phone_et.text.toString().trim()
            if (phone.isNotEmpty() && phone.length >= 11) {
                val pass = login_pass_et.text.toString().trim()
                if (pass.isEmpty()) {
                    ToastUtil.showToastShort(this, "请填写正确的验证码")
                    return@setOnClickListener
                }
                if (!isAgreeProtocol) {
                    ToastUtil.showToastShort(this, "请先同意相关协议")
                    return@setOnClickListener
                }
                mIPresenter.login(
                    login_phone_et.text.toString().trim(),
                    login_pass_et.text.toString().trim()
                )
            } else {
                ToastUtil.showToastShort(this, "请输入正确的手机号")
            }
        }

        // The agreement links are passed as HTML anchors to TextHtmlUtils.getClickableHtml, which
        // sets the final text of this view.
        login_user_xieyi_tv.text = TextHtmlUtils.getClickableHtml(
            this, "与您的利益切身相关,请您注册前务必仔细阅读！点击按钮即表示您同意并愿意遵守 寻位宝 " +
                    "<a href=\"" +
                    "https://agreement.example/user.html" +
                    "\">《用户协议》</a >" + " <a href=\"" +
                    "https://agreement.example/privacy.html" +
                    "\">《隐私协议》</a >" + " 和 <a href=\"" +
                    "https://agreement.example/vip.html" +
                    "\">《付费会员服务协议》</a>"
        )
    }

    // The user is saved before the events are posted, so subscribers handling either event can
    // already read the stored user.
    override fun loginSuccess(userBean: UserBean) {
        UserUtil.saveUser(userBean)
        BusUtil.post(EventBusModel("KEY_ACTION_LOGIN_SUCCESS", null))
        BusUtil.post(eventBusModel)
        finish()
    }

    // When sending, the button is disabled and greyed and shows the remaining time; for example,
    // time 45 gives "已发送(45)s". When not sending, the normal style and label return.
    override fun setCodeBtnStatus(isSending: Boolean, time: Long?) {
        if (isSending) {
            sms_send_tv.setBackgroundResource(R.drawable.shape_bg_obtain_enable)
            sms_send_tv.isEnabled = false
            sms_send_tv.setTextColor(ContextCompat.getColor(this, R.color.color_99_99_99))
            sms_send_tv.text = "已发送($time)s"
        } else {
            sms_send_tv.setBackgroundResource(R.drawable.login_yanzhengma_shape)
            sms_send_tv.isEnabled = true
            sms_send_tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
            sms_send_tv.text = getString(R.string.send_sms)

        }
    }

    // Passes the lazily created dialog to BaseActivity's shared loading handling.
    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

}
