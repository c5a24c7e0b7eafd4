/*
 * Drives a user profile screen: on creation it asks the presenter for user data and at once
 * renders whatever UserUtil already holds, then renders again when getUserInfoSuccess saves the
 * fetched data. Most entry points first call UserUtil.needLogin with an EventBusModel action key
 * and open their activity only when that returns false. Dialogs are built lazily on first use and
 * pass their input to the presenter, whose results come back through the MineView callbacks
 * shareToken and alterNickNameSuccess. Event-bus messages for purchase, cancellation, login and
 * logout trigger either a fresh fetch or a local re-render.
 */
package com.pridebex.mitan.ui.fragment

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.qiyukf.unicorn.api.ConsultSource
import com.qiyukf.unicorn.api.Unicorn
import com.pridebex.mitan.R
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BaseFragment
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.presenter.MinePresenter
import com.pridebex.mitan.ui.activity.ContinuePAYActivity
import com.pridebex.mitan.ui.activity.LoginActivity
import com.pridebex.mitan.ui.activity.MessageActivity
import com.pridebex.mitan.ui.activity.MineSettingActivity
import com.pridebex.mitan.ui.activity.MyGuijiActivity
import com.pridebex.mitan.ui.activity.SettingLocationPermissionActivity
import com.pridebex.mitan.ui.activity.SosContactActivity
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.WxShareUtils
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.MineView
import com.pridebex.mitan.widget.dialog.AlterNickNameDialog
import com.pridebex.mitan.widget.dialog.ShareDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.loading.LoadingProgress
import kotlinx.android.synthetic.main.fragment_me.*

class MineFragment : BaseFragment<MinePresenter>(), MineView {

    companion object {
        fun getInstance(): MineFragment = MineFragment()
    }

    // Created only when showOrDisLoading first runs; unlike the dialogs below it takes mActivity
    // without the non-null assertion, while those throw if mActivity is null on first access.
    private val mLoadingProgress: LoadingProgress by lazy {
        LoadingProgress(mActivity)
    }

    private val mUnLockDialog: UnLockDialog by lazy {
        UnLockDialog(mActivity!!)
    }

    // The chosen share type goes to getShareToken, and the presenter's reply arrives in shareToken
    // carrying the same type.
    private val mShareDialog: ShareDialog by lazy {
        ShareDialog(mActivity!!, object : ShareDialog.OnShareListener {
            override fun onShareListener(shareType: Int) {
                mIPresenter.getShareToken(shareType)
            }
        })
    }

    // The confirmed name only goes to the presenter; the label and stored user change later, in
    // alterNickNameSuccess.
    private val mAlterNickNameDialog: AlterNickNameDialog by lazy {
        AlterNickNameDialog(
            mActivity!!,
            object : AlterNickNameDialog.OnAddContactListener {
                override fun onConfirmListener(nickName: String) {
                    mIPresenter.alterNickName(nickName)
                }
            })
    }

    override fun shareToken(token: String, shareType: Int) {
        // A shareType of 1 sets shareWeb's flag to true. The link carries the share token, the
        // app's last known coordinates and the user's nickname, encoded for the query.
        WxShareUtils.shareWeb(
            mActivity!!, shareType == 1, "https://share.example/miniapph5/h5-action/xwb/index.html" +
                    "?token=" + token + "&latitude=" + AppApplication.mLatitude + "&longtitude=" + AppApplication.mLongtitude +
                    "&nickname=" + Uri.encode(UserUtil.getUser().nickname), "邀请你成为好友", "下载添加好友",
            BitmapFactory.decodeResource(resources, R.mipmap.icon_share_icon)
        )
    }

    override fun getPresenter(): MinePresenter {
        return MinePresenter(mActivity, this)
    }

    // The fetch does not block, so showUserInfo draws the cached user first and getUserInfoSuccess
    // redraws once data arrives.
    override fun initView(savedInstanceState: Bundle?) {
        mIPresenter.getUserInfo()
        showUserInfo()

        mLlLocationP.setOnClickListener {
            SettingLocationPermissionActivity.startActivity(mActivity!!)
        }

        mLlMyGuiji.setOnClickListener {
            // The EventBusModel names the action attempted; when needLogin returns true this
            // listener opens nothing.
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MY_GUIJI_LOGIN", null))) {
                MyGuijiActivity.startActivity(
                    mActivity!!, latitude = AppApplication.mLatitude,
                    longitude = AppApplication.mLongtitude
                )
            }
        }

        iv_msg.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MY_MESSAGE_LOGIN", null))) {
                MessageActivity.startActivity(mActivity!!)
            }
        }

        mClContinuePay.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_GO_PAY_LOGIN", null))) {
                ContinuePAYActivity.startActivity(mActivity!!)
            }
        }

        // Uses the same target and action key as mClContinuePay, so both buttons lead into one
        // payment flow.
        btn_renewal.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_GO_PAY_LOGIN", null))) {
                ContinuePAYActivity.startActivity(mActivity!!)
            }
        }

        iv_setting.setOnClickListener {
            MineSettingActivity.startActivity(mActivity!!)
        }

        mLlShare.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_SHARE_LOGIN", null))) {
                mShareDialog.showDialog()
            }
        }

        // No login check here; instead this row is visible only when user info exists and the user
        // is VIP, as set in showUserInfo and setVipInfo.
        ll_kefu.setOnClickListener {
            val info = ConsultSource("xwb://mineFragment", "个人中心", "")
            info.faqGroupId = 2897501L
            Unicorn.openServiceActivity(context, "客服", info)
        }

        jingji_contact_tv.setOnClickListener {
            if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_SOS_CONTACT_LOGIN", null))) {
                // Logged-in users without VIP get the unlock dialog instead of the contact screen.
                if (UserUtil.isVip()) {
                    SosContactActivity.startActivity(mActivity!!)
                } else {
                    mUnLockDialog.showDialog()
                }
            }
        }
    }

    // Reassigns the click listeners on every call, so the nickname label's action switches between
    // editing and logging in as login state changes. A missing vip object or expired time becomes
    // 0, which setVipInfo treats as no expiry date to show.
    private fun showUserInfo() {
        if (UserUtil.hasUserInfo()) {
            tv_nickname.text = UserUtil.getUser().nickname
            tv_update_username.text = "点击我可自定义昵称"

            tv_nickname.setOnClickListener {
                alterNickName()
            }
            tv_update_username.setOnClickListener {
                alterNickName()
            }

            setVipInfo(UserUtil.isVip(), UserUtil.getUser().vip?.expired_time ?: 0L)
        } else {
            ll_kefu.visibility = View.GONE

            tv_nickname.text = "点击登录"
            tv_update_username.text = "登录后获取更多服务"

            tv_nickname.setOnClickListener {
                LoginActivity.startActivity(mActivity!!, EventBusModel("KEY_ACTION_MINE_LOGIN_EVENT", null))
            }

            setVipInfo(false, 0)
        }
    }

    // timeEnd is in seconds and is multiplied by 1000 before formatting, e.g. 1700000000 becomes
    // 1700000000000 ms. For a VIP with timeEnd 0, tv_lock_time keeps whatever text it already had.
    private fun setVipInfo(isVip: Boolean, timeEnd: Long) {
        if (isVip) {
            tv_lock.text = "功能已解锁"
            if (0L != timeEnd) {
                tv_lock_time.text = "到期时间：" + TimeUtils.date2String(timeEnd * 1000, "yyyy-MM-dd")
            }
            btn_renewal.text = "续费"
            ll_kefu.visibility = View.VISIBLE
        } else {
            tv_lock.text = "功能未解锁"
            tv_lock_time.text = "解锁使用更多功能"
            btn_renewal.text = "解锁"
            ll_kefu.visibility = View.GONE
        }
    }

    // A null result is ignored. The current token is copied into the new bean before saving, so
    // the saved user keeps the session token already held by UserUtil.
    override fun getUserInfoSuccess(data: UserBean?) {
        if (data != null) {
            data.token = UserUtil.getUserToken()
            UserUtil.saveUser(data)
            showUserInfo()
        }
    }

    // Updates the label and persists the edited stored user directly, without fetching user info
    // again.
    override fun alterNickNameSuccess(nickName: String) {
        tv_nickname.text = nickName
        UserUtil.saveUser(UserUtil.getUser().apply { nickname = nickName })
    }

    // The dialog is prefilled from the label's current text, which is the stored nickname after
    // showUserInfo or alterNickNameSuccess.
    private fun alterNickName() {
        if (!UserUtil.needLogin(mActivity!!, EventBusModel("KEY_ACTION_MINE_LOGIN_EVENT", null))) {
            mAlterNickNameDialog.showDialog()
            mAlterNickNameDialog.setNickName(tv_nickname.text.toString())
        }
    }

    // Purchase and cancellation fetch user info again through the presenter, while login and
    // logout only re-render from what UserUtil already holds; other actions are ignored.
    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_BUY_VIP_SUCCESS" -> {
                mIPresenter.getUserInfo()
            }
            "KEY_ACTION_CANCELLATION_SUCCESS" -> {
                mIPresenter.getUserInfo()
            }
            "KEY_ACTION_LOGIN_SUCCESS" -> {
                showUserInfo()
            }
            "KEY_ACTION_LOGIN_OUT_SUCCESS" -> {
                showUserInfo()
            }
        }
    }

    // Hands the lazily built progress view to BaseFragment's setLoadingView, so the first call
    // creates it.
    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    override fun getResourceId(): Int {
        return R.layout.fragment_me
    }
}
