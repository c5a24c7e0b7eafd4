/*
 * Bottom-anchored dialog for editing a friend's nickname or removing the friend. The caller shows
 * the dialog, then passes a ContactInfoBean through setCareFriendBean, which fills the phone and
 * nickname fields. On confirm, the trimmed nickname is checked, written into that same bean and
 * handed to the listener. On remove, a DeleteConfirmDialog asks again; if accepted, this dialog
 * closes and an EventBusModel carrying the bean is posted through BusUtil.
 */
package com.pridebex.mitan.widget.dialog

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.Gravity
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.pridebex.mitan.R
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.listener.EmojiFilter
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.ViewUtils
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

class FriendSettingDialog(private val mContext: Context) : AppCompatDialog(mContext, R.style.dialog) {
    private var mOnConfirmListener: OnConfirmListener? = null // 回调函数
    private var mCareFriendBean: ContactInfoBean? = null
    /**
     * Needs the layout set by onCreate, so call it after showDialog. The fields are filled only
     * when is_deleted is 0; otherwise the bean is just stored.
     */
    fun setCareFriendBean(care: ContactInfoBean) {
        mCareFriendBean = care
        if (mCareFriendBean != null && mCareFriendBean!!.is_deleted == 0) {
            findViewById<TextView>(R.id.tv_phone)?.let { tv_phone ->
                tv_phone.text = "(${mCareFriendBean!!.phone})"
            }
            findViewById<EditText>(R.id.et_nickname)?.let { et_nickname ->
                et_nickname.setText(mCareFriendBean!!.nickname)
            }
            findViewById<EditText>(R.id.et_nickname)!!.requestFocus()
            ViewUtils.moveCursorToEnd(findViewById<EditText>(R.id.et_nickname)!!)
        }
    }

    constructor(context: Context, listener: OnConfirmListener) : this(context) {
        mOnConfirmListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_friend_setting_dialog)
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
        findViewById<ImageView>(R.id.iv_close)!!.setOnClickListener {
            dissDialog() //关闭
        }
        findViewById<TextView>(R.id.tv_confirm)!!.setOnClickListener {
            // Both checks use the trimmed text. Blank input shows a toast asking for a nickname,
            // and more than 10 characters shows a toast saying ten at most; the dialog stays open
            // in both cases.
            if (findViewById<EditText>(R.id.et_nickname)!!.text.toString().trim().isEmpty()) {
                ToastUtil.showToastShort(mContext, "请输入要设置的昵称")
            } else if (findViewById<EditText>(R.id.et_nickname)!!.text.toString().trim().length > 10) {
                ToastUtil.showToastShort(mContext, "最多不超过十个字")
            } else {
                // The nickname is written into the bean in place, so the listener gets the same
                // object that was passed in. With no bean set, the listener receives null.
                mCareFriendBean?.let {
                    it.nickname = findViewById<EditText>(R.id.et_nickname)!!.text.toString().trim()
                }
                if (mOnConfirmListener != null) {
                    mOnConfirmListener!!.onConfirmListener(mCareFriendBean)
                }
                dissDialog()
            }
        }
        // The length filter admits 11 characters, one more than the confirm check allows. For
        // example, an 11-character entry fits in the field but is rejected on confirm with the
        // ten-character toast, while a 12th character is blocked by the filter.
        findViewById<EditText>(R.id.et_nickname)!!.setFilters(
            arrayOf(
                InputFilter.LengthFilter(11),
                EmojiFilter()
            )
        )
        findViewById<TextView>(R.id.tv_remove)!!.setOnClickListener {
            DeleteConfirmDialog(mContext,"确定要移除该好友?",
                listener=object : DeleteConfirmDialog.OnConfirmListener {
                     // Closes this dialog before posting and sends the current bean, which is null
                     // if setCareFriendBean was never called.
                     override fun onConfirmListener() {
                        dissDialog()
                        BusUtil.post(EventBusModel("KEY_ACTION_DELETE_CARE_FRIEND",mCareFriendBean))
                    }
                } ).showDialog()

        }
    }

    /**
     * Reads the live field, trimmed, regardless of the stored bean.
     */
    fun getNickName(): String {
        return findViewById<EditText>(R.id.et_nickname)!!.text.toString().trim()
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
        fun onConfirmListener(friend: ContactInfoBean?)
    }

}
