/*
 * Shows a centered, full-width confirmation dialog with a message, a cancel button and a confirm
 * button whose label can be set. The constructors store the message, the label and the listener,
 * but onCreate reads the text only once, so text must be supplied before the first show. The
 * listener is looked up at click time and can be replaced later. Confirm runs the listener first
 * and then dismisses, while cancel, back and outside taps just dismiss.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R

/**
 * 删除确认Dialog
 */
class DeleteConfirmDialog(private val mContext: Context) :
    AppCompatDialog(mContext, R.style.dialog) {
    private var mMessage: String? = null
    private var mConfirmTxt: String? = null
    private var mOnConfirmListener: OnConfirmListener? = null//回调函数

    /**
     * Fills the fields before onCreate reads them. With the primary constructor alone, the message
     * and label stay null and both TextViews show empty text.
     */
    constructor(
        context: Context,
        message: String? = null,
        confirmTxt: String = context.getString(R.string.confirm),
        listener: OnConfirmListener? = null
    ) : this(context) {
        this.mMessage = message
        this.mConfirmTxt = confirmTxt
        this.mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_delete_confirm)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val lp = window.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            window.attributes = lp
        }
        findViewById<TextView>(R.id.mTvAppUpdateMsg)!!.text = mMessage
        findViewById<TextView>(R.id.mTvCancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dissDialog()
            }
        })
        findViewById<TextView>(R.id.mTvConfirm)!!.text = mConfirmTxt
        findViewById<TextView>(R.id.mTvConfirm)!!.setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                //回调函数
                if (mOnConfirmListener != null) {
                    mOnConfirmListener!!.onConfirmListener()
                }
                dissDialog()
            }
        })
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.mOnConfirmListener = listener
    }

    /**
     * Dismisses only while showing, so the cancel and confirm paths can call it without checking
     * state first.
     */
    fun dissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    fun interface OnConfirmListener {
        fun onConfirmListener()
    }
}
