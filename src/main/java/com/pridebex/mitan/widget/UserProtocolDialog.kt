/*
 * Modal dialog for the user agreement that shows a page bundled in the app's assets in a WebView.
 * Its links open the privacy and user terms pages in WebActivity, and its agree and disagree
 * buttons report to an optional listener. Neither the back key nor outside taps can close it. The
 * buttons do not dismiss it either, so the listener's owner must call dissDialog.
 */
package com.pridebex.mitan.widget

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.app.AppCompatDialog

import com.pridebex.mitan.R
import com.pridebex.mitan.ui.activity.WebActivity

class UserProtocolDialog(
        private val mContext: Context,
): AppCompatDialog(mContext, R.style.dialog) {

    private var mConfirmTxt: String? = null
    private var mUpdateMsg: String? = null
    private var mOnConfirmListener: OnConfirmListener? = null

    /**
     * Without a listener, the agree and disagree buttons do nothing and the dialog stays open.
     */
    constructor(context: Context, listener: OnConfirmListener? = null) : this(context) {
        mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_user_protocol)
        //点击外部不可消失
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        // Set after setContentView so the window fills the screen width, wraps its content height
        // and sits centered.
        window?.let {
            it.setGravity(Gravity.CENTER)
            val params = it.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        findViewById<WebView>(R.id.mWbContent).loadUrl("file:///android_asset/index.html")
        findViewById<TextView>(R.id.mTvPrivate).setOnClickListener {
            // Casting the context here means the dialog must be built with an Activity, or tapping
            // a link throws.
            WebActivity.startActivity(mContext as Activity, "https://app.example/privacy.html")
        }
        findViewById<TextView>(R.id.mTvUser).setOnClickListener {
            WebActivity.startActivity(mContext as Activity, "https://app.example/user.html")
        }
        findViewById<Button>(R.id.btn_not_agree).setOnClickListener {
            this.mOnConfirmListener?.onNotAgressListener()
        }
        findViewById<Button>(R.id.btn_agree).setOnClickListener {
            this.mOnConfirmListener?.onAgreeListener()
        }
    }

    interface OnConfirmListener {

        fun onNotAgressListener()
        fun onAgreeListener()
    }

    /**
     * Checks isShowing first, so calling it on a hidden dialog does nothing.
     */
    fun dissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    /**
     * Checks isShowing first, so repeated calls do not show the dialog again.
     */
    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }
}
