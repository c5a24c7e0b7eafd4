/*
 * Shows the user's emergency contacts in a pull-to-refresh list and lets them add or delete
 * entries through dialogs. The presenter loads the list, adds and deletes contacts, and reads the
 * phone book. It reports back through the SosContactView callbacks, which update mSosContactList
 * and the adapter. contactInfoBean holds the contact being added, whether it was typed in, picked
 * from the phone book or chosen from friends, until the add dialog confirms it.
 * mDeleteContactPosition carries the row chosen for deletion from the event bus to the confirm
 * dialog.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.ContactsContract
import android.text.TextUtils
import android.view.View
import android.widget.Button

import androidx.recyclerview.widget.LinearLayoutManager

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.bean.SosContactBean
import com.pridebex.mitan.presenter.SosContactPresenter
import com.pridebex.mitan.ui.adapter.SosContactAdapter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.SosContactView
import com.pridebex.mitan.widget.RefreshConstantSet
import com.pridebex.mitan.widget.dialog.AddContactDialog
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog
import com.pridebex.mitan.widget.dialog.UnLockDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

import kotlinx.android.synthetic.main.activity_sos_contact.*

class SosContactActivity : BaseActivity<SosContactPresenter>(), SosContactView {

    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, SosContactActivity::class.java))
        }
    }

    override fun getPresenter(): SosContactPresenter = SosContactPresenter(this, this)

    override fun getResourceId(): Int = R.layout.activity_sos_contact

    // Holds the contact being added. It is filled by the phone-book result, by the add event or on
    // confirm, and is then sent to the presenter.
    var contactInfoBean = ContactInfoBean()

    // Adapter position of the row awaiting delete confirmation. It must be set before
    // mDeleteConfirmDialog is confirmed.
    var mDeleteContactPosition = 0

    private var mSosContactList: MutableList<SosContactBean> = mutableListOf()
    // Wraps the same list instance this activity mutates, so the list and the adapter stay in
    // step.
    val mSosContactAdapter by lazy { SosContactAdapter(this, mSosContactList) }
    val mAddContactDialog: AddContactDialog by lazy { AddContactDialog(this, mAddContacyListener) }
    private val mUnLockDialog: UnLockDialog by lazy { UnLockDialog(this) }
    private val mLoadingProgress by lazy { LoadingProgress(this) }

    private val mAddContacyListener by lazy {
        object : AddContactDialog.OnAddContactListener {
            override fun onChooseFromFriend() {
                ChooseSosContactActivity.startActivity(this@SosContactActivity)
            }

            /**
             * Rejects input shorter than 11 characters or not starting with "1". For example,
             * "12345" shows the toast and the dialog stays open. Note that the check uses the
             * phone argument, but the stored value is re-read from the dialog's EditText and
             * trimmed.
             */
            override fun onConfrimAdd(phone: String) {
                if (phone.length < 11 || !phone.startsWith("1")) {
                    ToastUtil.showToastShort(this@SosContactActivity, "请输入正确的手机号码")
                } else {
                    contactInfoBean.phone = mAddContactDialog.editText.text.toString().trim()
                    mIPresenter.addContact(contactInfoBean.phone)
                    mAddContactDialog.dissDialog()
                }
            }

            override fun onAddFromBookListener() {
                // Delegates to the presenter, which calls back into selectContact() on this view
                // to launch the contact picker.
                mIPresenter.selectContact()
            }
        }
    }


    private val mFooter: View by lazy {
        View.inflate(this, R.layout.activity_add_contact_footer, null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sizes the status-bar spacer view to the real status bar height, so the content starts
        // below it.
        DensityUtil.setViewHeight(
            findViewById(R.id.mViewStatusBar),
            StatusBarUtil.getStatusBarHeight(this)
        )
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        tv_left.setOnClickListener { finish() }
        mSRFreshList.autoRefresh()
        // A pull-down refresh reloads the list with PULL_DOWN_FRESH, so showSosContact replaces
        // the list rather than appending to it.
        mSRFreshList.setOnRefreshListener { mIPresenter.getSosFriendList(PULL_DOWN_FRESH) }
        mSRFreshList.setEnableLoadMore(false)
        id_recyclerview.layoutManager = LinearLayoutManager(this)
        val footerFrame =
            mFooter.findViewById<View>(R.id.mFlFooter)
        // Stretches the footer to the full screen width.
        DensityUtil.setViewWidth(
            footerFrame,
            DensityUtil.getScreenW()
        )
        mFooter.findViewById<Button>(R.id.btn_add).text = "添加紧急联系人"
        // Once added, the footer counts in itemCount, which addContact relies on.
        mSosContactAdapter.addFooter(mFooter)

        id_recyclerview.adapter = mSosContactAdapter
        RefreshConstantSet.setSpace(id_recyclerview, 15, 10, 15, 15, false)
        mFooter.findViewById<Button>(R.id.btn_add).setOnClickListener { addContact() }
        // The footer button and the layout's own btn_add both go through the same limit check.
        btn_add.setOnClickListener { addContact() }
        mAddContactDialog.setOnDismissListener {
            // Clears the typed number on every dismiss, so the next open starts empty.
            mAddContactDialog.editText.setText("")
        }
    }

    private fun addContact() {
        // the item count includes the footer
        if (mSosContactAdapter.itemCount >= 4) {
            ToastUtil.showToastShort(this, "紧急联系人最多不超过3位")
        } else {
            mAddContactDialog.showDialog()
        }
    }

    override fun deleteSuccess(position: Int) {
        // The position comes from the confirm dialog via mDeleteContactPosition. The empty view is
        // then toggled to match what is left.
        mSosContactList.removeAt(position)
        if (mSosContactList.isEmpty()) {
            findViewById<View>(R.id.mEmptySos).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.mEmptySos).visibility = View.GONE
        }
        mSosContactAdapter.notifyDataSetChanged()
    }

    override fun selectContact() {
        // Request code 0 is the one handled in onActivityResult.
        startActivityForResult(Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            0 -> {
                if (data == null || data.data == null) {
                    ToastUtil.showToastShort(this, "请重新选择联系人")
                    return
                }
                // The code expects index 0 to be the display name and index 1 the number. A result
                // with fewer than two entries is ignored.
                val phoneContacts = mIPresenter.getPhoneContacts(data.data)
                if (phoneContacts != null && phoneContacts.size > 1) {
                    var name = String.format("%s  ", phoneContacts[0])
                    contactInfoBean.nickname = phoneContacts[0]
                    if (!TextUtils.isEmpty(phoneContacts[1])) {
                        // Strips every non-digit. For example, "138-0000 0000" becomes
                        // "13800000000".
                        val phone = phoneContacts[1]?.replace("\\D".toRegex(), "")
                        name += phone
                        contactInfoBean.phone = phone
                    }
                    // If the picked contact has no number, this shows whatever phone
                    // contactInfoBean already held.
                    mAddContactDialog.editText.setText(contactInfoBean.phone)
                }
            }
        }
    }

    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_LOGIN_SUCCESS" -> {
                mSRFreshList.autoRefresh()
            }

            "KEY_ACTION_ADD_SOS_CONTACT" -> {
                contactInfoBean = model.eventBusObject as ContactInfoBean
                mAddContactDialog.editText.setText(contactInfoBean.phone)
            }

            "KEY_ACTION_DELTE_SOS_CONTACT" -> {
                mDeleteContactPosition = model.eventBusObject as Int
                mDeleteConfirmDialog.showDialog()
            }
        }
    }

    override fun addContactSuccess() {
        // Triggers a full refresh instead of inserting locally, so the list reflects what the
        // server now holds.
        mSRFreshList.autoRefresh()
    }

    override fun showSosContact(data: List<SosContactBean>, status: Int) {
        // A pull-down refresh clears the list first. Any other status appends data to the existing
        // entries.
        if (status == PULL_DOWN_FRESH) {
            mSosContactList.clear()
        }
        mSosContactList.addAll(data)
        if (mSosContactList.isEmpty()) {
            findViewById<View>(R.id.mEmptySos).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.mEmptySos).visibility = View.GONE
        }
        mSosContactAdapter.setDataList(mSosContactList)
    }

    override fun refreshOrDisLayout(status: Int) {
        // Ends whichever refresh-layout animation matches the load that just finished.
        if (status == PULL_DOWN_FRESH) {
            mSRFreshList.finishRefresh()
        } else {
            mSRFreshList.finishLoadMore()
        }
    }

    override fun loadNorMoreData() {
        mSRFreshList.finishLoadMoreWithNoMoreData()
    }

    override fun vipTimeOver() {
        mUnLockDialog.showDialog()
    }

    // Delegates to the base class with this activity's lazily created progress view.
    override fun showOrDisLoading(isShow: Boolean) = setLoadingView(isShow, mLoadingProgress)

    // It is lazy, so it is safe to use from onEventMainThread even though it is declared after
    // that method.
    private val mDeleteConfirmDialog by lazy {
        DeleteConfirmDialog(
            this,
            "确定要删除该紧急联系人么?",
            getString(R.string.confirm),
            object : DeleteConfirmDialog.OnConfirmListener {
                override fun onConfirmListener() {
                    // Sends the row's id together with its position, so deleteSuccess can remove
                    // the same index locally. If getData returns null at that position, nothing is
                    // sent.
                    if (mSosContactAdapter.getData(mDeleteContactPosition) != null) {
                        mIPresenter.deleteContact(
                            mSosContactAdapter.getData(mDeleteContactPosition)!!.id,
                            mDeleteContactPosition
                        )
                    }
                }
            })
    }
}
