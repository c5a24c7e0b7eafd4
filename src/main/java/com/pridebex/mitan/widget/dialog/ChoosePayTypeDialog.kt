/*
 * Shows a bottom sheet for choosing one of two payment rows. When confirm is tapped it reports the
 * choice as a code, 1 or 2, to an optional OnConfirmtListener and then closes. The two checkboxes
 * act as a radio pair: tapping a row checks its box, and each box's change listener records the
 * code and unchecks the other box. setVipConfigBean decides which rows show and which box starts
 * checked, and mPayType follows the boxes only once onCreate has set their listeners.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import kotlinx.android.synthetic.main.dialog_pay_type.*

/**
 * 确认订单选择支付方式
 */
class ChoosePayTypeDialog : AppCompatDialog {

    private val mContext: Context
    private var mOnConfirmListener: OnConfirmtListener? = null
    // Starts at 1 to match the first box, and is reported as is if no box ever changes.
    private var mPayType: Int = 1

    constructor(mContext: Context) : super(mContext, R.style.dialog) {
        this.mContext = mContext
    }

    constructor(context: Context, listener: OnConfirmtListener) : this(context) {
        mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_pay_type)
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

        // 确认调用回调
        btn_confirm.setOnClickListener {
            mOnConfirmListener?.onConfrimListener(mPayType)
            // 关闭dialog
            dissDialog()
        }

        RlWxPay.setOnClickListener {
            cb_wx_pay.isChecked = true
        }

        RlAliPay.setOnClickListener {
            cb_ali_pay.isChecked = true
        }

        // Unchecking happens only in the checked branch, so the other box's listener fires with
        // false and does nothing, which prevents a loop.
        cb_wx_pay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                mPayType = 1
                cb_ali_pay.isChecked = false
            }
        }

        cb_ali_pay.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked){
                mPayType = 2
                cb_wx_pay.isChecked = false
            }
        }

    }

    // Example with the listeners attached: payType 4 checks the second box, setting mPayType to 2,
    // and hides the first row. 8 checks the same box but keeps both rows. Any value other than 2,
    // 4, 6 or 8 changes nothing.
    fun setVipConfigBean(payType: Int = 6) {

        when(payType){
            2->{
                cb_wx_pay.isChecked = true
                RlAliPay.visibility = View.GONE
                RlWxPay.visibility = View.VISIBLE
            }
            4->{
                cb_ali_pay.isChecked = true
                RlWxPay.visibility = View.GONE
                RlAliPay.visibility = View.VISIBLE
            }
            6->{
                cb_wx_pay.isChecked = true
                RlWxPay.visibility = View.VISIBLE
                RlAliPay.visibility = View.VISIBLE
            }
            8->{
                cb_ali_pay.isChecked = true
                RlWxPay.visibility = View.VISIBLE
                RlAliPay.visibility = View.VISIBLE
            }
        }
    }

    /** 消失 */
    fun dissDialog() {
        if (isShowing) {
            dismiss()
        }
    }

    /** 弹出 */
    fun showDialog() {
        if (!isShowing) {
            show()
        }
    }


    interface OnConfirmtListener {
        fun onConfrimListener(payType:Int)
    }

}
