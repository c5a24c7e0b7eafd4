/*
 * Lets the user enter or pick a phone number, asks the presenter for that number's status, and
 * then offers to add the contact or to invite them through a shared web page. Typing or picking a
 * number reaches the text watcher, which calls checkPhoneStatus. The presenter answers through
 * checkSuccess, which stores the state and phone and sets up the result row. Tapping the row or
 * the WeChat item opens a confirm dialog, and its listener acts on the stored state: state 3
 * requests a share token, which returns through shareToken, and state 0 calls addCareFriend, which
 * returns through addCareFriendSuccess.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat

import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.listener.TextWatcherImp
import com.pridebex.mitan.presenter.AddCarePresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.WxShareUtils
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.AddCareView
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.dialog.WarmNotifyDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

import kotlinx.android.synthetic.main.activity_add_friend.*

class AddCareActivity : BaseActivity<AddCarePresenter>(), AddCareView {

    // Phone number from the latest checkSuccess. The confirm dialog passes it to addCareFriend
    // only while the state is 0.
    private var mPhoneAdd: String? = null

    private val mLoadingProgress: LoadingProgress by lazy {
        LoadingProgress(this)
    }
    private val mUnLockDialog: UnLockDialog by lazy {
        UnLockDialog(this)
    }

    // Starts at 3, so confirming from the WeChat item before any check requests a share token.
    // Each checkSuccess overwrites it.
    private var mInviteState = 3

    private val mWarmNotifyDialog: WarmNotifyDialog by lazy {
        // The dialog is built once, so its listener reads mInviteState and mPhoneAdd when the user
        // confirms, not when the dialog was created. Any other state makes confirming do nothing.
        WarmNotifyDialog(this, object : WarmNotifyDialog.OnConfirmtListener {
            override fun onConfrimListener() {
                if (mInviteState == 3) {
                    mIPresenter.getShareToken()
                } else if (mInviteState == 0 && !mPhoneAdd.isNullOrEmpty()) {
                    mIPresenter.addCareFriend(mPhoneAdd!!)
                }
            }
        })
    }

    override fun shareToken(token: String) {
        // The token, the coordinates stored in AppApplication and the URL-encoded nickname go into
        // the shared link's query. Encoding the nickname keeps spaces or '&' from splitting the
        // query.
        WxShareUtils.shareWeb(this, false, "https://share.example/miniapph5/h5-action/xwb/index.html?token=${token}&latitude=${AppApplication.mLatitude}&longtitude=${AppApplication.mLongtitude}&nickname=${Uri.encode(UserUtil.getUser().nickname)}", "邀请你成为好友", "下载添加好友", BitmapFactory.decodeResource(resources, R.mipmap.icon_share_icon))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the status-bar spacer view to the real status bar height.
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        iv_back.setOnClickListener {
            finish()
        }
        btn_contact_list.setOnClickListener {
            mIPresenter.selectContact()
        }
        tv_wechat_item.setOnClickListener {
            mWarmNotifyDialog.showDialog()
        }
        et_phone_number.addTextChangedListener(object : TextWatcherImp() {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any text of 11 or more characters is checked on every change. For example,
                // "13800000000" triggers a check, and typing a 12th character triggers another.
                // Shorter text hides the result row.
                if ((s?.length ?: 0) >= 11) {
                    if (s?.startsWith("1") == true) {
                        tv_friend_phone_num.text = s.toString()
                        mIPresenter.checkPhoneStatus(s.toString())
                    } else {
                        ToastUtil.showToastShort(this@AddCareActivity, "请输入正确格式的手机号")
                    }
                } else {
                    ll_friend_info_box.visibility = View.GONE
                }
            }
        })
    }

    override fun selectContact() {
        // Request code 0 is the only one onActivityResult handles.
        startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 0) {
            // A cancelled or empty pick returns no data, so the user is asked to choose again.
            if (data == null || data.data == null) {
                ToastUtil.showToastShort(this, "请重新选择联系人")
                return
            }
            // Index 0 of the result is used as the nickname and index 1 as the phone, so at least
            // two entries are needed.
            val contactInfo: Array<String?>? = mIPresenter.getPhoneContacts(data.data)
            if (contactInfo != null) {
                if (contactInfo.size > 1) {
                    // 获取联系人手机号，并去掉所有非数字字符
                    var contacts: ContactInfoBean = ContactInfoBean()
                    contacts.nickname = contactInfo[0]
                    if (!TextUtils.isEmpty(contactInfo[1])) {
                        // Strips every non-digit, so "138-0000 0000" becomes "13800000000".
                        val valuePhone = contactInfo[1]?.replace(Regex("\\D"), "")
                        contacts.phone = valuePhone
                    }
                    // Setting the text fires the text watcher, which runs the phone check. A
                    // contact without a phone leaves the field empty and hides the row.
                    et_phone_number.setText(contacts.phone)
                }
            }
        }
    }

    override fun checkSuccess(state: Int, phone: String) {
        // The state is stored before the row is configured, so a later confirm acts on this
        // result.
        mInviteState = state
        ll_friend_info_box.visibility = View.VISIBLE
        mPhoneAdd = phone
        // A state outside 0 to 4 changes only the visibility, the stored state and the phone, and
        // keeps the previous labels.
        when (state) {
            0 -> {
                tv_add_friend_type.text = "添加好友"
                tv_friend_phone_status.visibility = View.GONE
                tv_add_friend_type.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary))
                ll_friend_info_box.isEnabled = true
                // Setting a listener replaces any earlier one. States 1, 2 and 4 disable the row,
                // so a disabled row does not deliver clicks.
                ll_friend_info_box.setOnClickListener {
                    mWarmNotifyDialog.showDialog()
                }
            }
            1 -> {
                tv_add_friend_type.text = "已发送"
                tv_friend_phone_status.visibility = View.GONE
                tv_add_friend_type.setTextColor(Color.parseColor("#ABB6C6"))
                ll_friend_info_box.isEnabled = false
            }
            2 -> {
                tv_add_friend_type.text = "已添加"
                tv_friend_phone_status.visibility = View.GONE
                tv_add_friend_type.setTextColor(Color.parseColor("#ABB6C6"))
                ll_friend_info_box.isEnabled = false
            }
            3 -> {
                tv_add_friend_type.text = "微信邀请"
                tv_friend_phone_status.visibility = View.VISIBLE
                tv_add_friend_type.setTextColor(Color.parseColor("#40AD31"))
                ll_friend_info_box.isEnabled = true
                ll_friend_info_box.setOnClickListener {
                    mWarmNotifyDialog.showDialog()
                }
            }
            4 -> {
                tv_add_friend_type.text = "自己"
                tv_friend_phone_status.visibility = View.GONE
                tv_add_friend_type.setTextColor(Color.parseColor("#ABB6C6"))
                ll_friend_info_box.isEnabled = false
            }
        }
    }

    override fun addCareFriendSuccess() {
        // Posts an event so other screens can react to the new contact. mInviteState stays 0 until
        // the next check.
        BusUtil.post(EventBusModel("KEY_ACTION_ADD_CARE_FRIEND_SUCCESS", null))
        ll_friend_info_box.visibility = View.GONE
    }

    override fun vipOverTime() {
        // Called by the presenter when the user's access has run out.
        mUnLockDialog.showDialog()
    }

    override fun showOrDisLoading(isShow: Boolean) {
        // Hands the shared LoadingProgress to BaseActivity, which shows or hides it.
        setLoadingView(isShow, mLoadingProgress)
    }

    override fun getPresenter(): AddCarePresenter {
        // The presenter gets this activity both as its context and as its view callback.
        return AddCarePresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_add_friend
    }

    companion object {
        /**
         * Starts this screen without extras, since it needs no input.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, AddCareActivity::class.java))
        }
    }
}
