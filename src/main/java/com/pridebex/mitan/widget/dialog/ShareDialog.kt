/*
 * Bottom-anchored, full-width share picker that reports the tapped target to OnShareListener as an
 * integer and then dismisses. The listener is set only through the secondary constructor and is
 * read at click time. Cancel, back and outside taps dismiss without any callback.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R

class ShareDialog(private val mContext: Context) : AppCompatDialog(mContext, R.style.dialog) {
    private var mOnShareListener: OnShareListener? = null //回调函数

    /**
     * With the primary constructor the listener stays null, so both targets just close the dialog.
     */
    constructor(context: Context, listener: OnShareListener) : this(context) {
        mOnShareListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_share_dialog)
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
        findViewById<TextView>(R.id.tv_cancel)!!.setOnClickListener{dissDialog()}
        // ll_wechat reports shareType 0 and ll_wechat_moment reports 1; these are the only two
        // values this dialog sends.
        findViewById<LinearLayout>(R.id.ll_wechat)!!.setOnClickListener{
            if (mOnShareListener != null) {
                mOnShareListener!!.onShareListener(0)
            }
            dissDialog()
        }
        findViewById<LinearLayout>(R.id.ll_wechat_moment)!!.setOnClickListener{
            if (mOnShareListener != null) {
                mOnShareListener!!.onShareListener(1)
            }
            dissDialog()
        }
    }

    /**
     * Dismisses only while showing, so it is a no-op once closed.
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

    interface OnShareListener {
        fun onShareListener(shareType:Int)
    }

}
