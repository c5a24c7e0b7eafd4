/*
 * Backs the add-care screen. It obtains contacts permission and asks the view to open a picker,
 * then reads the picked contact's name and first phone number. It also sends HomeReq requests to
 * check a phone's status, fetch a share token and add a care friend. Each request shows the view's
 * loading state, hides it on success or error, and registers its subscriber through addSubscriber.
 */
package com.pridebex.mitan.presenter

import android.Manifest
import android.app.Activity
import android.net.Uri
import android.provider.ContactsContract
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.ContactsContract.PhoneLookup

import com.tbruyelle.rxpermissions2.RxPermissions
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.PhoneStatusBean
import com.pridebex.mitan.bean.TokenBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.PermissionUtil
import com.pridebex.mitan.utils.SystemUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.viewImp.AddCareView
import com.pridebex.mitan.widget.dialog.DeleteConfirmDialog

class AddCarePresenter(activity: Activity?, view: AddCareView) :
    BasePresenter<AddCareView>(
        activity, view
    ) {
    /**
     * With READ_CONTACTS already held, the picker opens at once; otherwise the permission is
     * requested first. mActivity!! throws if the presenter was built with a null activity.
     */
    fun selectContact() {
        val activity = mActivity!!
        if (PermissionUtil.checkPermission(
                activity,
                Manifest.permission.READ_CONTACTS
            )
        ) {
            mView.selectContact()
        } else {
            // A grant opens the picker. A denial where shouldShowRequestPermissionRationale is
            // false shows a dialog leading to app settings. Any other denial does nothing.
            val disposable = RxPermissions(activity).requestEachCombined(Manifest.permission.READ_CONTACTS)
                .subscribe { permission ->
                    if (permission.granted) {
                        mView.selectContact()
                    } else if (!permission.shouldShowRequestPermissionRationale) {
                        DeleteConfirmDialog(
                            activity, "打开通讯录",
                            "去打开", object : DeleteConfirmDialog.OnConfirmListener {
                                override fun onConfirmListener() {
                                    SystemUtil.go2Setting(mActivity)
                                }

                            }
                        ).showDialog()
                    }
                }
            addSubscriber(disposable)

        }
    }

    /**
     * Returns [name, number], or null when the resolver, uri or cursor is null. If a read throws,
     * a toast shows and the array comes back with only the slots filled so far.
     */
    fun getPhoneContacts(uri: Uri?): Array<String?>? {
        val contact = arrayOfNulls<String>(2)
        //得到ContentResolver对象
        val cr = mActivity!!.contentResolver ?: return null
        if (uri == null) return null
        //取得电话本中开始一项的光标
        val cursor = cr.query(uri, null, null, null, null) ?: return null
        try {
            // An empty cursor, or a missing column where getColumnIndex gives -1, makes getString
            // throw into the catch below.
            cursor.moveToFirst()
            //取得联系人姓名
            val nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME)
            contact[0] = cursor.getString(nameFieldColumnIndex)
            //取得电话号码
            val ContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            // Looks up numbers by the picked row's _ID and reads only the first row. If there is
            // none, the name is kept and slot 1 stays null.
            val phone = cr.query(
                Phone.CONTENT_URI, null,
                Phone.CONTACT_ID + "=" + ContactId, null, null
            )
            if (phone != null) {
                try {
                    phone.moveToFirst()
                    contact[1] = phone.getString(phone.getColumnIndex(Phone.NUMBER))
                } finally {
                    phone.close()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtil.showToastShort(mActivity, "选择联系人失败")
        } finally {
            cursor.close()
        }
        return contact
    }


    /**
     * A null body counts as state 0. A VIP-expiry response hides loading and calls vipOverTime
     * instead of checkSuccess.
     */
    fun checkPhoneStatus(phone: String) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<PhoneStatusBean?>() {

            override fun _onSucess(data: PhoneStatusBean?) {
                mView.showOrDisLoading(false)
                mView.checkSuccess(data?.state ?: 0, phone)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

            override fun _vipOverTIme() {
                mView.showOrDisLoading(false)
                mView.vipOverTime()
            }
        }
        HomeReq.instance.checkPhoneStatus(phone,subscriber)
        addSubscriber(subscriber)
    }

    fun getShareToken() {
        mView.showOrDisLoading(true)
        // A null body yields an empty token. With no _vipOverTIme override here, that case follows
        // RxSubscriber's own handling.
        val subscriber = object : RxSubscriber<TokenBean?>() {

            override fun _onSucess(data: TokenBean?) {
                mView.shareToken(data?.token ?: "")
                mView.showOrDisLoading(false)
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

        }
        HomeReq.instance.getShareToken(subscriber)
        addSubscriber(subscriber)
    }


    fun addCareFriend(phone: String) {
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<Any>() {
            override fun _onSucess(data: Any?, message: String?) {
                mView.addCareFriendSuccess()
                mView.showOrDisLoading(false)
                // The toast shows only when the server message is non-null and non-empty.
                if (!message.isNullOrEmpty()) {
                    ToastUtil.showToastShort(mContext, message)
                }
            }

            override fun _onErrors(error: String?) {
                mView.showOrDisLoading(false)
                super._onErrors(error)
            }

            override fun _vipOverTIme() {
                mView.showOrDisLoading(false)
                mView.vipOverTime()
            }


        }
        HomeReq.instance.addCareFriend(phone, subscriber)
        addSubscriber(subscriber)
    }
}
