/*
 * Centered dialog that lets the user accept or refuse a request and reports the choice through
 * OnConfirmListener. The listener comes from the secondary constructor and is read at click time.
 * Each button calls its callback first and then dismisses, while closing by back or by tapping
 * outside calls neither callback.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R

class HandleCareRequestDialog(private val mContext: Context) :
    AppCompatDialog(mContext, R.style.dialog) {
    private var mOnConfirmListener: OnConfirmListener? = null //回调函数

    /**
     * The primary constructor leaves the listener null, in which case both buttons only close the
     * dialog.
     */
    constructor(context: Context, listener: OnConfirmListener) : this(context) {
        mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.handle_care_request)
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
        findViewById<Button>(R.id.handle_request_ok_bt)!!.setOnClickListener {
            // Accept maps to handle_request_ok_bt and refuse maps to handle_request_cancel_bt.
            if (mOnConfirmListener != null) {
                mOnConfirmListener!!.onAcceptListener()
            }
            dissDialog()
        }
        findViewById<TextView>(R.id.handle_request_cancel_bt)!!.setOnClickListener {
            if (mOnConfirmListener != null) {
                mOnConfirmListener!!.onRefuseListener()
            }
            dissDialog()
        }
    }

    /**
     * Dismisses only while showing, so repeated or late calls do nothing.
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

    interface OnConfirmListener {
        fun onAcceptListener()
        fun onRefuseListener()
    }

}
