/*
 * Lists SOS contacts in item_add_contact rows that show only the phone number. The delete icon
 * posts the holder's adapter position, not the bean, under "KEY_ACTION_DELTE_SOS_CONTACT", so the
 * subscriber must look that index up in the same list the adapter shows.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context
import android.widget.ImageView

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.SosContactBean
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel

class SosContactAdapter(
        private val mContext: Context,
        private val mLayout: Int,
        private val mDatas: List<SosContactBean?>
) : BaseAdapter<SosContactBean?>(mContext, mLayout, mDatas) {
    constructor(context: Context, listData: List<SosContactBean?>) : this(context, R.layout.item_add_contact, listData) {
    }

    override fun onChildBindViewHolder(holder: BaseViewHolder, data: SosContactBean?) {
        val iv_delete = holder.retrieveView<ImageView>(R.id.iv_delete)
        iv_delete.setOnClickListener {
            // The position is read when the click happens, not when the row is bound, so it
            // follows the row after earlier items are inserted or removed.
            BusUtil.post(EventBusModel("KEY_ACTION_DELTE_SOS_CONTACT", holder.adapterPosition))

        }


        // The phone is the only field shown, and a null entry shows an empty string.
        holder.setText(R.id.tv_phone,data?.phone ?: "")

    }
}
