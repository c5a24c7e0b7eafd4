/*
 * Renders price options into item_mony rows: the price with a yuan sign, the description, a
 * checkbox that mirrors isCheck, and a highlight for the chosen row. The checkbox cannot be
 * clicked, so the selection comes only from the MoneyBean's isCheck flag, which the code here
 * never changes.
 */
package com.pridebex.mitan.ui.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.CheckBox
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseAdapter
import com.pridebex.mitan.base.BaseViewHolder
import com.pridebex.mitan.bean.MoneyBean

class MoneyAdapter (
  private val mContext: Context,
  private val mLayout: Int,
  private val mDatas: List<MoneyBean?>
) : BaseAdapter<MoneyBean?>(mContext, mLayout, mDatas) {
  constructor(context: Context, listData: List<MoneyBean?>) : this(context, R.layout.item_mony, listData) {
  }

  override fun onChildBindViewHolder(holder: BaseViewHolder, data: MoneyBean?) {
    // Only the row at adapter position 1, the second item, shows mTvPromote. The visibility is set
    // on both branches because holders are recycled.
    if(holder.adapterPosition==1){
      holder.setVisiable(R.id.mTvPromote,true)
    }else{
      holder.setVisiable(R.id.mTvPromote,false)
    }
    holder.setText(R.id.tv_money,"¥${data?.price}")
    holder.setText(R.id.tv_des,data?.description ?: "")
    val checkBox = holder.retrieveView<CheckBox>(R.id.cb_choose)
    // A null entry or a false flag leaves the box unchecked.
    checkBox.isChecked = data?.isCheck?:false
    checkBox.isClickable = false
    // A selected row gets gold text and the shape_vip_item_bg background. Any other row goes back
    // to white text and no background (resource 0), so no previous highlight survives recycling.
    if(data!=null&&data.isCheck){
      (holder.retrieveView(R.id.tv_money) as TextView).setTextColor(Color.parseColor("#E4B97A"))
      (holder.retrieveView(R.id.tv_des) as TextView).setTextColor(Color.parseColor("#E4B97A"))
      holder.retrieveView<View>(R.id.cl_item).setBackgroundResource(R.drawable.shape_vip_item_bg)
    }else{
      (holder.retrieveView(R.id.tv_money) as TextView).setTextColor(ContextCompat.getColor(mContext,R.color.white))
      (holder.retrieveView(R.id.tv_des) as TextView).setTextColor(ContextCompat.getColor(mContext,R.color.white))
      holder.retrieveView<View>(R.id.cl_item).setBackgroundResource(0)
    }
  }
}
