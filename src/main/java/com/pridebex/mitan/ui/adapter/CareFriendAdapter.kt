/*
 * Binds contact entries into guanxin_item rows, picking the name, time and description texts from
 * the entry's deletion, binding and location fields and from the current user's VIP status. A tap
 * on guanxin_set posts the row's bean under "KEY_ACTION_POST_FRIEND_SETTING", so the real handling
 * is done by whichever bus subscriber listens for that key.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context
import android.widget.TextView

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.utils.TimeUtils
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

/**
 * 关心Adapter
 */
class CareFriendAdapter(
    private val mContext: Context,
    private val mLayout: Int,
    private val mDatas: List<ContactInfoBean?>
) : BaseAdapter<ContactInfoBean?>(mContext, mLayout, mDatas) {
    /**
     * Fixes the layout to R.layout.guanxin_item, so callers pass only the context and the list.
     */
    constructor(context: Context, listData: List<ContactInfoBean?>) : this(
        context,
        R.layout.guanxin_item,
        listData
    ) {
    }

    /**
     * Every branch writes all three texts (name, time, description), so a recycled holder never
     * keeps text from the row it showed before.
     */
    override fun onChildBindViewHolder(holder: BaseViewHolder, data: ContactInfoBean?) {
        // The listener is set again on each bind, so it captures this row's data and not the data
        // the holder first showed.
        holder.retrieveView<TextView>(R.id.guanxin_set).setOnClickListener {
            BusUtil.post(EventBusModel("KEY_ACTION_POST_FRIEND_SETTING", data))
        }

        // A null entry fails this test (null == 0 is false) and is drawn as a deregistered
        // account.
        if (data?.is_deleted == 0) {
            //正常
            if (data.nickname.isNullOrEmpty()) {
                // A null or empty nickname falls back to the phone number.
                holder.setText(R.id.guanxin_item_name, data.phone)
            } else {
                holder.setText(R.id.guanxin_item_name, data.nickname ?: "")
            }
            if (data.amap != null && 0L != data.amap!!.locatetime) {
                // locatetime is in seconds and is scaled to milliseconds, e.g. 1600000000 becomes
                // 1600000000000. Without a locatetime the time is cleared.
                holder.setText(R.id.guanxin_item_time1, TimeUtils.date2String(data.amap!!.locatetime * 1000,"yyyy-MM-dd HH:mm"))
            } else {
                holder.setText(R.id.guanxin_item_time1, "")
            }
            // Non-VIP users see only a prompt that names the phone number, and the location text
            // is kept for VIP users.
            if (UserUtil.isVip()) {
                // is_unbound 0 keeps the friend bound. Any other value shows a notice that the
                // friendship was removed.
                if (data.is_unbound == 0) {
                    // A missing or empty location string is replaced by a hint asking the friend
                    // to grant the always-on location permission.
                    val desc = if (data.amap?.location?.isNotEmpty() == true) {
                        data.amap?.location!!
                    } else {
                        "获取不到他的位置，请提醒他开启【始终获得位置】权限"
                    }
                    holder.setText(R.id.guanxin_item_des, desc)
                } else {
                    holder.setText(
                        R.id.guanxin_item_des,
                        "对方已解除好友关系，如您希望继续查看ta的位置请重新添加"
                    )
                }
            } else {
                holder.setText(R.id.guanxin_item_des, "已追踪到${data.phone}的位置，点击查看")
            }
        } else {
            //注销
            if (data?.nickname.isNullOrEmpty()) {
                // A deregistered row uses the id when there is no nickname, and its description
                // and time are reset.
                holder.setText(R.id.guanxin_item_name, "${data?.id ?: ""}用户已经注销")
            } else {
                holder.setText(R.id.guanxin_item_name, "${data?.nickname ?: ""}用户已经注销")
            }
            holder.setText(R.id.guanxin_item_des, "该用户已注销账号，无法获得他的任何信息")
            holder.setText(R.id.guanxin_item_time1, "")

        }


    }
}
