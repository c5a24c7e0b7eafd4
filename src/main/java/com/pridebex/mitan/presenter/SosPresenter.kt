/*
 * Drives the SOS sending screen: it uses the same contact-picking flow as the contact presenter
 * (permission gate, then provider lookup of name and phone number) and the same add-contact
 * request, and adds sendSos. Requests go through HomeReq with RxSubscriber callbacks that report
 * to SosView, and each subscriber is registered with addSubscriber after its request starts. VIP
 * expiry reaches the view through vipOverTime.
 */
package com.pridebex.mitan.presenter

import android.Manifest
import android.app.Activity
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import com.tbruyelle.rxpermissions2.RxPermissions
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.PermissionUtil
import com.pridebex.mitan.utils.SystemUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.SosView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog

class SosPresenter(activity: Activity?, view: SosView) : BasePresenter<SosView>(activity, view) {

    /**
     * With the permission held the picker opens directly; otherwise a grant opens it, and only a
     * denial without a pending rationale leads to the settings dialog.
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
                            // Only a permanent denial reaches this dialog, whose confirm action
                            // opens the system settings.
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
        // Index 0 holds the display name and index 1 the phone number.
        val contact = arrayOfNulls<String>(2)
        //得到ContentResolver对象
        val cr = mActivity!!.contentResolver ?: return null
        //取得电话本中开始一项的光标
        if (uri != null) {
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
                    // The contact's _ID is bound as the selection argument, so only its phone rows
                    // are returned, and the first row's number is used.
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
                            phone.close()
                        }
                    }
                } catch (e: Exception) {
                    // Errors are logged and toasted rather than rethrown, so the caller still gets
                    // the array.
                    e.printStackTrace()
                    ToastUtil.showToastShort(mActivity, "\u9009\u62e9\u8054\u7cfb\u4eba\u5931\u8d25")
                } finally {
                    cursor.close()
                }
                // Returned even after a caught exception, so one or both slots may be null.
                return contact
            }
        }
        // Null means no URI or no cursor from the provider.
        return null
    }


    /**
     * The loading indicator is shown here and hidden in each of the three callbacks.
     */
    fun addContact(phone: String) {
        mView.showOrDisLoading(true)
        val subscriber: RxSubscriber<Any?> =
            object : RxSubscriber<Any?>() {
                override fun _onSucess(data: Any?) {
                    mView.addContactSuccess()
                    mView.showOrDisLoading(false)
                }

                override fun _onErrors(error: String?) {
                    mView.showOrDisLoading(false)
                    super._onErrors(error)
                }

                // VIP expiry hides the indicator, then notifies the view.
                override fun _vipOverTIme() {
                    mView.showOrDisLoading(false)
                    mView.vipOverTime()
                }
            }
        HomeReq.getInstance().addContact(phone, subscriber)
        addSubscriber(subscriber)
    }

    /**发送SOS*/
    fun sendSos() {
        // sendSos shows no loading indicator, and it overrides the two-argument _onErrors so it
        // can branch on the error code.
        val subscriber: RxSubscriber<Any?> =
            object : RxSubscriber<Any?>() {
                override fun _onSucess(data: Any?) {
                    mView.sendSosSuccess()
                }

                override fun _onErrors(error: String?, code: Int) {
                    // Code 2011 goes to noSosContact instead of a failure message; any other code
                    // reports the error text, with null turned into an empty string.
                    if (code == 2011) {
                        mView.noSosContact()
                    } else {
                        mView.sendSosFail(if(error!=null) error else "")
                    }
                }

                override fun _vipOverTIme() {
                    mView.vipOverTime()
                }
            }
        // The request starts before the subscriber is registered, in the same order as the other
        // calls.
        HomeReq.getInstance().sendSos(subscriber)
        addSubscriber(subscriber)
    }
}
