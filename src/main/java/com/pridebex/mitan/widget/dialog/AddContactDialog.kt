/*
 * Shows a bottom-anchored, full-width sheet for adding a contact and forwards its three actions
 * (address-book pick, friend pick, confirm with a phone number) to one optional
 * OnAddContactListener passed at construction. onCreate inflates the layout and wires the clicks,
 * while showDialog and dissDialog check isShowing so that repeated calls do nothing. The listener
 * only receives the taps: the dialog stays open after any of them unless the caller dismisses it.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import kotlinx.android.synthetic.main.fragment_dialog_add_contact.*

/**
 * 添加联系人
 */
class AddContactDialog : AppCompatDialog {

    private val mContext: Context
    // Stays null when the one-argument constructor is used, and then every button except close
    // does nothing.
    private var mOnAddContactListener: OnAddContactListener? = null

    constructor(mContext: Context) : super(mContext, R.style.dialog) {
        this.mContext = mContext
    }

    constructor(context: Context, listener: OnAddContactListener) : this(context) {
        mOnAddContactListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_dialog_add_contact)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.BOTTOM)
            val lp = window.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }

        iv_close.setOnClickListener {
            // 关闭dialog
            dissDialog()
        }

        tv_contact.setOnClickListener {
            // 通讯录添加
            mOnAddContactListener?.onAddFromBookListener()
        }

        tv_friend.setOnClickListener {
            // 选择好友
            mOnAddContactListener?.onChooseFromFriend()
        }

        // 确认添加
        tv_confirm.setOnClickListener {
            // 手机号
            mOnAddContactListener?.onConfrimAdd((editText.text.toString()).trim())
        }
    }

    /** 获取手机号 */
    val editText: EditText
        get() = et_phone

    /** 消失 */
    fun dissDialog() {
        if (isShowing) {
            //如果dialog显示出来，就取消
            dismiss()
        }
    }

    /** 弹出 */
    fun showDialog() {
        if (!isShowing) {
            //如果dialog消失了，就重新弹出来
            show()
            // Focus is requested only after show() has created the window, and an already visible
            // dialog keeps whatever focus it has.
            editText.requestFocus()
        }
    }

    interface OnAddContactListener {
        fun onAddFromBookListener()
        fun onChooseFromFriend()
        fun onConfrimAdd(phone: String)
    }

}
