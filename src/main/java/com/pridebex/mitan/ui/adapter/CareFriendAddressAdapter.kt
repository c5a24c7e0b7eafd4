/*
 * Adapter for AddressBean lists shown in item_location_tip rows. Its bind step writes nothing, so
 * each row shows the layout as inflated.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.AddressBean

/**
 * 关心Adapter
 */
class CareFriendAddressAdapter (
        private val mContext: Context,
        private val mLayout: Int,
        private val mDatas: List<AddressBean?>
) : BaseAdapter<AddressBean?>(mContext, mLayout, mDatas) {
    constructor(context: Context, listData: List<AddressBean?>) : this(context, R.layout.item_location_tip, listData) {
    }

    /**
     * Empty bind: no AddressBean field reaches the view and no click handler is set.
     */
    override fun onChildBindViewHolder(holder: BaseViewHolder, data: AddressBean?) {

    }
}
