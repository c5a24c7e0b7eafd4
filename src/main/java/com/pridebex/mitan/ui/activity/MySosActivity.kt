/*
 * Runs the emergency-alert screen: a button asks SosPresenter to send an alert, and a row opens a
 * dialog for adding an emergency contact. The presenter replies through the SosView callbacks
 * here, which show toasts, a loading view or dialogs. A contact number can be typed, picked from
 * the system contacts, or delivered by an event-bus message. Each of these paths writes into the
 * shared contactInfoBean and fills the add dialog's text field, and the contact is only submitted
 * when the dialog is confirmed.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.presenter.SosPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.SosView
import com.pridebex.mitan.widget.dialog.AddContactDialog
import com.pridebex.mitan.widget.dialog.NoSosContactDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

/**
 * 我的紧急报警
 */
class MySosActivity : BaseActivity<SosPresenter>(), SosView {
    /**
     * Shared by the picker result, the event handler and the confirm callback; the event handler
     * replaces it entirely, while the other two only overwrite fields.
     */
    private var contactInfoBean = ContactInfoBean()
    private val mAddContactDialog: AddContactDialog by lazy {
        AddContactDialog(this, mAddContacyListener)
    }
    /*无紧急联系人*/
    private val mNoSosContactDialog: NoSosContactDialog by lazy {
        // Confirming simulates a tap on the add row, so it opens the add-contact dialog through
        // the same click handler.
        NoSosContactDialog(this, object : NoSosContactDialog.OnConfirmListener {
            override fun onConfirmListener() {
                findViewById<LinearLayout>(R.id.ll_add).performClick()
            }
        })
    }
    private val mLoadingProgress: LoadingProgress by lazy {
        LoadingProgress(this)
    }
    /*试用过期*/
    private val mUnLockDialog: UnLockDialog by lazy {
        UnLockDialog(this)
    }
    /**
     * Lazy and read by mAddContactDialog's own lazy initializer, so the first use of the dialog
     * also builds this listener.
     */
    private val mAddContacyListener: AddContactDialog.OnAddContactListener by lazy {
        object :AddContactDialog.OnAddContactListener{
            override fun onChooseFromFriend() {
                ChooseSosContactActivity.startActivity(this@MySosActivity)
            }

            override fun onConfrimAdd(phone:String)  {
                // Accepts any text of 11 or more characters starting with "1": "13800000000"
                // passes, while "1380000" and "23800000000" fail.
                if (phone.length >= 11&&phone.startsWith("1")){
                    // The value stored and sent is re-read from the dialog field and trimmed, not
                    // taken from the phone argument.
                    contactInfoBean.phone = mAddContactDialog.editText.text.toString().trim()
                    mIPresenter.addContact(contactInfoBean.phone)
                    mAddContactDialog.dissDialog()
                }else{
                    ToastUtil.showToastShort(this@MySosActivity,"请输入正确的手机号码")
                }
            }

            override fun onAddFromBookListener() {
                mIPresenter.selectContact()
            }


        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.setViewHeight(findViewById<View>(R.id.mViewStatusBar), StatusBarUtil.getStatusBarHeight(this))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.tv_left).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.tv_title).text = "紧急报警"
        findViewById<Button>(R.id.btn_now_send).setOnClickListener {
            mIPresenter.sendSos()
        }
        findViewById<LinearLayout>(R.id.ll_add).setOnClickListener {
            mAddContactDialog.showDialog()
        }
        // Clearing the field on every dismissal makes the next opening start empty.
        mAddContactDialog.setOnDismissListener { mAddContactDialog.editText.setText("") }
    }

    override fun selectContact() {
        val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
        // Request code 0 is the one onActivityResult matches to handle the picked contact.
        startActivityForResult(intent, 0)
    }

    override fun addContactSuccess() {
        ToastUtil.showToastShort(this,"添加成功")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode==0){
            // Covers backing out of the picker, since no data or URI comes back.
            if (data == null || data.getData() == null) {
                ToastUtil.showToastShort(this,"请重新选择联系人")
                return
            }
            val phoneContacts = mIPresenter.getPhoneContacts(data.getData())
            // The presenter's list is read as name at index 0 and number at index 1; a list with
            // fewer than two entries is ignored without a message.
            if (phoneContacts!=null&&phoneContacts.size>1){
                var contactText = "%s  ".format(phoneContacts[0])
                contactInfoBean.nickname = phoneContacts[0]
                if (!TextUtils.isEmpty(phoneContacts[1])) {
                    // Keeps only digits, so "+86 138-0000-0000" becomes "8613800000000".
                    val phoneStr = phoneContacts[1]?.replace("\\D".toRegex(), "")
                    contactText = contactText + phoneStr
                    contactInfoBean.phone = phoneStr
                }
                // Only fills the dialog; the user still confirms, which runs the length check.
                // With an empty number, the previous phone stays in the bean and is shown.
                mAddContactDialog.editText.setText(contactInfoBean.phone)
            }
        }
    }

    override fun sendSosSuccess() {
        val inflater = layoutInflater
        // Both send callbacks inflate a layout with no parent into a long, centred custom toast.
        val view = inflater.inflate(R.layout.layout_send_success, null)
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()
    }

    override fun sendSosFail(error: String) {
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.layout_send_fail, null)
        val toast = Toast(applicationContext)
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.duration = Toast.LENGTH_LONG
        toast.view = view
        toast.show()
    }

    override fun noSosContact() {
        mNoSosContactDialog.showDialog()
    }

    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    override fun vipOverTime() {
        mUnLockDialog.showDialog()
    }

    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_ADD_SOS_CONTACT" -> {
                // The whole bean is replaced, and the cast throws if the event object is not a
                // ContactInfoBean.
                contactInfoBean = model.eventBusObject as ContactInfoBean
                mAddContactDialog.editText.setText(contactInfoBean.phone)
            }
            else -> {
            }
        }
    }

    override fun getPresenter(): SosPresenter {
        return SosPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.sos_layout_activity
    }

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, MySosActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
