/*
 * Centered dialog with a single btn_add button, which runs the optional OnConfirmListener and then
 * dismisses. The listener can come from the constructor or from setOnConfirmListener and is read
 * at click time, so setting it after showing still takes effect. Back and outside taps close the
 * dialog without calling the listener.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R

/**
 * 无紧急联系人
 */
class NoSosContactDialog(private val mContext: Context) :AppCompatDialog(mContext, R.style.dialog) {
    private var mOnConfirmListener: OnConfirmListener? = null //回调函数

    /**
     * The listener defaults to null, which leaves the button as a plain close action.
     */
    constructor(context: Context, listener: OnConfirmListener? = null) : this(context) {
        this.mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_no_sos_contact)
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
        findViewById<Button>(R.id.btn_add)!!.setOnClickListener(object :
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

    /**
     * Replaces any listener given to the constructor.
     */
    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.mOnConfirmListener = listener
    }
    fun dissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Guarded by isShowing, so a second call while visible is skipped.
     */
    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }

    interface OnConfirmListener {
        fun onConfirmListener()
    }
}
