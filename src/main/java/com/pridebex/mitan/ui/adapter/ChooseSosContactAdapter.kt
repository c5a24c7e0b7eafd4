/*
 * Lists contacts in item_select_contact rows for picking SOS contacts, showing the name (nickname,
 * else phone) and the phone. The add button posts the row's bean under
 * "KEY_ACTION_ADD_SOS_CONTACT" and is enabled only while is_contact is 0.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context
import android.widget.TextView

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

class ChooseSosContactAdapter(
        private val mContext: Context,
        private val mLayout: Int,
        private val mDatas: List<ContactInfoBean?>
) : BaseAdapter<ContactInfoBean?>(mContext, mLayout, mDatas) {
    constructor(context: Context, listData: List<ContactInfoBean?>) : this(context, R.layout.item_select_contact, listData) {
    }

    override fun onChildBindViewHolder(holder: BaseViewHolder, data: ContactInfoBean?) {
        val tv_add = holder.retrieveView<TextView>(R.id.tv_add)
        tv_add.setOnClickListener {
            BusUtil.post(EventBusModel("KEY_ACTION_ADD_SOS_CONTACT", data))

        }

        // A null or empty nickname shows the phone number in the name slot too.
        if (data?.nickname.isNullOrEmpty()) {
            holder.setText(R.id.tv_name, data?.phone ?: "")

        } else {
            holder.setText(R.id.tv_name, data?.nickname ?: "")
        }
        holder.setText(R.id.tv_phone,data?.phone ?: "")
        // is_contact 0 means not yet added, so the button is enabled and reads "add". Any other
        // value, or a null entry, disables it and marks it as added, so it takes no more clicks.
        tv_add.isEnabled = data?.is_contact==0

        tv_add.text = if (data?.is_contact==0) "添加" else "已添加"

    }
}
