/*
 * Centered, wrap-sized dialog that shows an HTML-formatted tip from R.string.unlock_tips_text with
 * cancel and confirm buttons. Cancel, back and outside taps just dismiss, while confirm starts
 * ContinuePAYActivity and then dismisses. The confirm path casts the constructor's Context to
 * Activity, so the dialog must be created with an Activity.
 */
package com.pridebex.mitan.widget.dialog

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.Gravity
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import com.pridebex.mitan.ui.activity.ContinuePAYActivity

class UnLockDialog(private val mContext: Context) : AppCompatDialog(mContext, R.style.dialog) {
    private var mOnConfirmListener: OnConfirmListener? = null //回调函数

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_unlock_tip)
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val lp = window.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            // Unlike the other dialogs here, the width wraps the content instead of matching the
            // parent.
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT
            window.attributes = lp
        }
        // The string resource is parsed as HTML, so its markup styles the tip text.
        findViewById<TextView>(R.id.tv_tip)!!.text= Html.fromHtml(mContext.getString(R.string.unlock_tips_text), Html.FROM_HTML_MODE_LEGACY)
        //点击取消
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener {
            dissDialog()
        }
        //点击去解锁
        findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener {
            // ContinuePAYActivity.startActivity takes an Activity, hence the cast of mContext
            // before the dialog is dismissed.
            ContinuePAYActivity.startActivity(mContext as Activity)
            dissDialog()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmListener) {
        this.mOnConfirmListener = listener
    }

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
        fun onConfirmListener()
    }
}
