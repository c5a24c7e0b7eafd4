/*
 * Shows a centered, wrap-content confirm/cancel dialog built from the dialog_warm_tip layout.
 * Cancel only dismisses. Confirm first calls the optional listener and then dismisses. showDialog
 * and dissDialog check isShowing, so callers can invoke them repeatedly.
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

class WarmNotifyDialog : AppCompatDialog{

    /** 上下文  */
    private val mContext : Context

    /**
     * Stays null when built with the one-argument constructor, so confirm then only closes the
     * dialog.
     */
    private var mOnConfirmListener: OnConfirmtListener? = null


    constructor(mContext: Context) : super(mContext, R.style.dialog) {
        this.mContext = mContext
    }

    /**
     * Delegates to the first constructor, so the context and style are set before the listener is
     * stored.
     */
    constructor(context: Context, listener: OnConfirmtListener) : this(context) {
        mOnConfirmListener = listener
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_warm_tip)

        // Back press or an outside tap cancels without calling the listener.
        setCanceledOnTouchOutside(true)
        setCancelable(true)
        // 设置window属性
        val window = window
        if (window != null) {
            window.setGravity(Gravity.CENTER)
            val params = window.attributes
            params.height = WindowManager.LayoutParams.WRAP_CONTENT
            params.width = WindowManager.LayoutParams.WRAP_CONTENT// 控件大小
            // Reassigning the attributes applies the changed size to the window.
            window.attributes = params
        }

        // The !! throws if the layout lacks this button.
        findViewById<Button>(R.id.btn_cancel)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                dissDialog()
            }
        })

        findViewById<Button>(R.id.btn_confirm)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (mOnConfirmListener != null) {
                    mOnConfirmListener!!.onConfrimListener()
                }
                dissDialog()
            }
        })
    }

    /**
     * Guarded, so calling it on a hidden dialog does nothing.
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

    interface OnConfirmtListener {
        fun onConfrimListener()
    }
}
