/*
 * Binds friend-request messages into item_message rows: phone, creation time, remark and a status
 * button. The button's label, enabled state, background and text colour follow the message state.
 * Only state 0 leaves it enabled, and a tap then posts the row's MessageBean under
 * "KEY_ACTION_ACCEPT_MESSAGE" for a bus subscriber to act on.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.MessageBean
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

class MessageAdapter(
    private val mContext: Context,
    private val mLayout: Int,
    private val mDatas: List<MessageBean?>
) : BaseAdapter<MessageBean?>(mContext, mLayout, mDatas) {
    constructor(context: Context, listData: List<MessageBean?>) : this(context, R.layout.item_message, listData) {
    }

    override fun onChildBindViewHolder(holder: BaseViewHolder, data: MessageBean?) {
        val tv_status = holder.retrieveView<TextView>(R.id.tv_status)
        // The listener is set on every bind, but for states 1 and 2 the button is disabled and
        // passes no clicks.
        tv_status.setOnClickListener {
            BusUtil.post(EventBusModel("KEY_ACTION_ACCEPT_MESSAGE", data))

        }
        holder.setText(R.id.tv_name,data?.phone ?: "")
          // created_time is in seconds and is scaled by 1000, e.g. 1600000000 becomes
          // 1600000000000 ms. Zero clears the time text.
          if(data?.created_time!=0L) {
            holder.setText(
                    R.id.tv_time,
                    TimeUtils.date2String(data?.created_time!! * 1000, "yyyy-MM-dd HH:mm")
            )
        } else {
            holder.setText(R.id.tv_time, "")
        }
        // A null remark shows as empty text.
        holder.setText(R.id.tv_content,data.remark ?: "")
        // State 0 gives "accept" with the primary colour, 1 gives a grey "added", and 2 gives a
        // red "refused". Any other state leaves the button's text, enabled state and styling as
        // the recycled holder last had them.
        when(data.state){
            0->{
                holder.setText(R.id.tv_status,"接受")
                tv_status.isEnabled = true
                tv_status.setBackgroundResource(R.drawable.shape_message_accept)
                tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.colorPrimary))
            }
            1->{
                holder.setText(R.id.tv_status,"已添加")
                tv_status.isEnabled = false
                tv_status.setBackgroundResource(R.drawable.shape_message_has_add)
                tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.color_cc_cc_cc))
            }
            2->{
                holder.setText(R.id.tv_status,"已拒绝")
                tv_status.isEnabled = false
                tv_status.setBackgroundResource(R.drawable.shape_message_refuse)
                tv_status.setTextColor(ContextCompat.getColor(mContext,R.color.color_f7_4f_4f))
            }

        }
    }
}
