/*
 * Drives an SOS contact screen: it gates contact picking behind the READ_CONTACTS permission,
 * reads a picked contact's name and phone number from the contacts provider, and loads, deletes
 * and adds SOS contacts through HomeReq. Each network call builds an RxSubscriber whose callbacks
 * report to the SosContactView, starts the request, then registers the subscriber with
 * addSubscriber. The success and error callbacks of delete and add both switch the loading
 * indicator off again.
 */
package com.pridebex.mitan.presenter

import android.Manifest
import android.app.Activity
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.tbruyelle.rxpermissions2.RxPermissions
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.SosContactBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.PermissionUtil
import com.pridebex.mitan.utils.SystemUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.SosContactView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog

class SosContactPresenter(activity: Activity?, view: SosContactView) :
    BasePresenter<SosContactView>(activity, view) {

    /**
     * If the permission is already held the view opens the picker at once. Otherwise it is
     * requested: a grant opens the picker, and a denial is ignored while the system would still
     * show a rationale.
     */
    fun selectContact() {
        if (PermissionUtil.checkPermission(
                mActivity!!,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            mView.selectContact()
        } else {
            addSubscriber(
                RxPermissions(mActivity)
                    .requestEachCombined(
                        Manifest.permission.READ_CONTACTS
                    )
                    .subscribe { permission ->
                        if (permission!!.granted) mView.selectContact() else if (!permission.shouldShowRequestPermissionRationale) {
                            // Reached only on a permanent denial, where the runtime prompt no
                            // longer appears, so confirming sends the user to the system settings
                            // instead.
                            DeleteConfirmDialog(mActivity, "\u6253\u5f00\u901a\u8baf\u5f55", "\u53bb\u6253\u5f00",
                                object : DeleteConfirmDialog.OnConfirmListener {
                                    override fun onConfirmListener() {
                                        SystemUtil.go2Setting(mActivity)
                                    }
                                })
                                .showDialog()
                        }
                    })
        }
    }

    /**
     * 获取联系人电话等信息
     */

    fun getPhoneContacts(uri: Uri?): Array<String?>? {
        // Slot 0 receives the display name and slot 1 the phone number; a slot that was not read
        // stays null, so callers must handle nulls inside a non-null array.
        val contact = arrayOfNulls<String>(2)
        //得到ContentResolver对象
        val cr = mActivity!!.contentResolver ?: return null
        //取得电话本中开始一项的光标
        if (uri != null) {
            // The picked contact URI is queried with all columns; its _ID then selects the
            // matching phone rows.
            var cursor: Cursor? = cr.query(uri, null, null, null, null)
            if (cursor != null) {
                try {
                    cursor.moveToFirst()
                    //取得联系人姓名
                    val nameFieldColumnLndex: Int =
                        cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    contact[0] = cursor.getString(nameFieldColumnLndex)
                    //取得电话号码
                    val ContactId: String? =
                        cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                    // Phone rows are matched by CONTACT_ID through a bound argument, and only the
                    // first row's number is kept, so a contact with several numbers yields one.
                    val phone: Cursor? = cr.query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null
                        , ContactsContract.CommonDataKinds.Phone.CONTACT_ID
                                + "=?", arrayOf(ContactId), null
                    )
                    if (phone != null) {
                        try {
                            phone.moveToFirst()
                            contact[1] = phone.getString(
                                phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            )
                        } finally {
                            // Closes the phone cursor even when reading the number throws, before
                            // the outer catch runs.
                            phone.close()
                        }
                    }
                } catch (e: Exception) {
                    // A failure is logged and toasted, yet the partly filled array is still
                    // returned after the cursor closes.
                    e.printStackTrace()
                    ToastUtil.showToastShort(mActivity, "\u9009\u62e9\u8054\u7cfb\u4eba\u5931\u8d25")
                } finally {
                    cursor.close()
                }
                return contact
            }
        }
        // Reached when the URI is null or the provider query gives no cursor.
        return null
    }


    /**
     * status is never sent to the server; it is echoed back to the view in every overridden
     * callback, so the view can end whichever layout state began the request.
     */
    fun getSosFriendList(status: Int) {
        val subscriber: RxSubscriber<List<SosContactBean?>?> =
            object : RxSubscriber<List<SosContactBean?>?>() {
                override fun _onSucess(data: List<SosContactBean?>?) {
                    // A null list becomes empty and null entries are dropped, so the view always
                    // gets a non-null list.
                    mView.showSosContact(if (data != null) data.filterNotNull() else ArrayList(), status)
                    mView.refreshOrDisLayout(status)
                }

                override fun _onErrors(error: String?) {
                    super._onErrors(error)
                    mView.refreshOrDisLayout(status)
                }

                override fun _vipOverTIme() {
                    mView.refreshOrDisLayout(status)
                    mView.vipTimeOver()
                }
            }
        HomeReq.getInstance().getSosFriendList(subscriber)
        addSubscriber(subscriber)
    }

    /**
     * contactId identifies the contact to the server, while position is the list index the view
     * removes on success.
     */
    fun deleteContact(contactId: Int, position: Int) {
        mView.showOrDisLoading(true)
        val subscriber: RxSubscriber<Any?> =
            object : RxSubscriber<Any?>() {
                override fun _onSucess(data: Any?) {
                    mView.deleteSuccess(position)
                    mView.showOrDisLoading(false)
                }

                override fun _onErrors(error: String?) {
                    // The base error handling runs before the indicator is hidden.
                    super._onErrors(error)
                    mView.showOrDisLoading(false)
                }
            }
        HomeReq.getInstance().deleteContact(contactId, subscriber)
        addSubscriber(subscriber)
    }

    fun addContact(phone: String) {
        mView.showOrDisLoading(true)
        val subscriber: RxSubscriber<Any?> =
            object : RxSubscriber<Any?>() {
                override fun _onSucess(data: Any?) {
                    mView.addContactSuccess()
                    mView.showOrDisLoading(false)
                }

                override fun _onErrors(error: String?) {
                    // Here the indicator is hidden before the base error handling, the reverse
                    // order of deleteContact.
                    mView.showOrDisLoading(false)
                    super._onErrors(error)
                }

                override fun _vipOverTIme() {
                    mView.showOrDisLoading(false)
                    mView.vipTimeOver()
                }
            }
        HomeReq.getInstance().addContact(phone, subscriber)
        addSubscriber(subscriber)
    }
}
