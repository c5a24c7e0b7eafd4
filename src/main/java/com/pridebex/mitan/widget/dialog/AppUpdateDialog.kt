/*
 * Shows a centred, full-width update prompt whose mode is fixed at construction. With isForce set,
 * back and outside taps cannot cancel it and only the force-update view is shown. Otherwise the
 * cancel/update row is shown and the dialog is cancellable. The message view falls back to a
 * built-in string when updateMsg is null.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import kotlinx.android.synthetic.main.dialog_app_update.*

class AppUpdateDialog : AppCompatDialog {
    private val mContext: Context
    private var mIsForce: Boolean = false
    private var mUpdateMsg: String? = null


    constructor(mContext: Context) : super(mContext, R.style.dialog) {
        this.mContext = mContext
    }

    // Default arguments let callers omit the flag and the message, and with both omitted the state
    // matches the one-argument constructor: not forced and no message.
    constructor(context: Context, isForce: Boolean = false, updateMsg: String? = null) : this(context) {
        mIsForce = isForce
        mUpdateMsg = updateMsg
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_app_update)

        //如果强制更新
        if (mIsForce) {
            // Both calls are made so that neither the back key nor a tap outside the window can
            // close a forced prompt.
            setCanceledOnTouchOutside(false)
            setCancelable(false)
            mTvForceUpdate.visibility = View.VISIBLE
            mLLAppUpdate.visibility = View.GONE
        } else {
            mTvForceUpdate.visibility = View.GONE
            mLLAppUpdate.visibility = View.VISIBLE
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }

        window?.let {
            it.setGravity(Gravity.CENTER)
            val lp = it.attributes
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        mTvAppUpdateMsg.text = mUpdateMsg?:"\u66f4\u65b0app"

        mTvCancel.setOnClickListener {
            // 关闭dialog
            dissDialog()
        }

        // 更新app
        mTvGoUpdate.setOnClickListener {
        }

        // 强制更新
        mTvForceUpdate.setOnClickListener {
        }
    }

    /** 更新app */
    private fun goAppUpdate() {

    }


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
        }
    }
}
