/*
 * Shows a bottom-anchored, full-width dialog for editing a nickname and passes a checked, trimmed
 * name to an optional OnAddContactListener. onCreate wires close and confirm and attaches the
 * input filters. setNickName fills the field and moves the cursor to its end, and showDialog and
 * dissDialog guard against a double show or dismiss. Confirm dismisses the dialog only when both
 * checks pass.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import com.pridebex.mitan.listener.EmojiFilter
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.ViewUtils
import kotlinx.android.synthetic.main.fragment_modify_name_dialog.*

class AlterNickNameDialog : AppCompatDialog {

    private val mContext: Context
    private var mOnAddContactListener: OnAddContactListener? = null

    constructor(mContext: Context) : super(mContext, R.style.dialog) {
        this.mContext = mContext
    }

    constructor(context: Context, listener: OnAddContactListener) : this(context) {
        mOnAddContactListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_modify_name_dialog)

        setCanceledOnTouchOutside(true)
        setCancelable(true)

        window?.let {
            it.setGravity(Gravity.BOTTOM)
            val lp = it.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        iv_close.setOnClickListener {
            dissDialog()
        }

        // LengthFilter caps the typed text at 11 characters, one more than the confirm check
        // accepts, so an 11-character entry can be typed but then gets the second toast instead of
        // reaching the listener.
        et_nickname.filters= arrayOf(InputFilter.LengthFilter(11),EmojiFilter())


        tv_confirm.setOnClickListener {
            // Both checks use the trimmed text: input of only spaces counts as empty, and "  abc
            // " reaches the listener as "abc".
            if ( (et_nickname.text.toString()).trim().length==0){
                ToastUtil.showToastShort(mContext, "\u8bf7\u8f93\u5165\u8981\u8bbe\u7f6e\u7684\u6635\u79f0")
            }else if (et_nickname.text.toString().trim().length >10){
                ToastUtil.showToastShort(mContext, "\u6700\u591a\u4e0d\u8d85\u8fc7\u5341\u4e2a\u5b57")
            }else{
                mOnAddContactListener?.onConfirmListener((et_nickname.text.toString()).trim())
                dissDialog()
            }

        }

    }

    fun setNickName(nickName: String) {
        // The field is filled only when it can be found; otherwise the call does nothing.
        if (et_nickname != null) {
            et_nickname.setText(nickName)
            ViewUtils.moveCursorToEnd(et_nickname)
        }
    }


    fun dissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    fun showDialog() {
        if (!isShowing) {
            show()
            if (et_nickname != null) {
                et_nickname.requestFocus()
            }
        }
    }

    interface OnAddContactListener {
        fun onConfirmListener(nickName: String)
    }


}
