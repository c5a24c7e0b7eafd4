/*
 * Adapts a list to a RecyclerView and can wrap it with one header view at position 0 and one
 * footer view after the last item. getItemCount and getItemViewType shift positions by one when a
 * header is set. onCreateViewHolder picks the header, the footer or an inflated row layout by view
 * type. onBindViewHolder maps adapter positions back to list indices before handing each item to
 * the subclass. Clicks and long clicks on normal rows go to an optional listener.
 */
package com.pridebex.mitan.base

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

abstract class BaseAdapter<T>: RecyclerView.Adapter<BaseViewHolder> {


    private var mHeaderView: View? = null
    private var mFooterView: View? = null
    private lateinit var mContext: Context
    private lateinit var mDatas: List<T>
    private var mLayoutID: Int = 0
    constructor() : super()
    /**
     * The context, row layout id and list read by onCreateViewHolder, getItemCount and
     * onBindViewHolder are only assigned here.
     */
    constructor(context: Context, layout: Int, datas: List<T>): this() {
            mContext = context
            mLayoutID = layout
            mDatas = datas
    }

    /**
     * item类型
     */
    enum class ITEM_TYPE {
        /**
         * The ordinals of these constants serve as the view type ints: HEADER 0, FOOTER 1, NORMAL
         * 2.
         */
        HEADER, FOOTER, NORMAL
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // Header and footer holders wrap views that are already built, so binding leaves them
        // untouched.
        if (hasHeader() && position == 0) {
            return
        }
        // size becomes the full adapter count, the same sum as getItemCount. With 3 items plus a
        // header and a footer it is 5, so position 4 is the footer and positions 1 to 3 bind list
        // indices 0 to 2.
        var size = mDatas.size
        if (hasHeader()) {
            size++
        }
        if (hasFooter()) {
            size++
        }
        if (hasFooter() && position == size - 1) {
            return
        }
        if (hasHeader()) {
            onChildBindViewHolder(holder, getData(position - 1))
        } else {
            onChildBindViewHolder(holder, getData(position))
        }
    }

    protected abstract fun onChildBindViewHolder(holder: BaseViewHolder, data:T)

    /**
     * 添加footer
     *
     * @param view
     */
    fun addFooter(view: View) {
        // Only the first view is kept, and another addFooter is ignored until removeFooter. No
        // notify call is made here, so the list shows the change only after something such as
        // setDataList redraws it.
        if (!hasFooter()) {
            mFooterView = view
        }
    }

    /**
     * 是否是footer
     *
     * @param position
     * @return
     */
    fun isFooter(position: Int): Boolean {
        // The footer index is one past the last item, plus one more with a header. 3 items give 3,
        // or 4 with a header. hasFooter is not checked here.
        return if (hasHeader()) position == mDatas.size + 1 else position == mDatas.size
    }

    /**
     * 删除footer
     */
    fun removeFooter() {
        if (hasFooter()) {
            mFooterView = null
        }
    }

    fun addHeader(view: View) {
        if (!hasHeader()) {
            mHeaderView = view
        }
    }

    /**
     * 删除header
     */
    fun removeHeader() {
        if (hasHeader()) {
            mHeaderView = null
        }
    }

    /**
     * 设置数据源
     *
     * @param datas
     */
    open fun setDataList(datas: List<T>) {
        // Keeps the caller's list reference and then redraws every row.
        mDatas = datas
        notifyDataSetChanged()
    }

    override fun getItemViewType(position: Int): Int {
        val size = mDatas.size
        // This is the same footer index that isFooter computes.
        val footerPosition = if (hasHeader()) size + 1 else size
        return if (hasHeader() && position == 0) {
            //如果有header，head为第一项，返回HEADER类型
            ITEM_TYPE.HEADER.ordinal
        } else if (hasFooter() && position == footerPosition) {
            //如果有footer，footer为最后一项，返回FOOTER类型
            ITEM_TYPE.FOOTER.ordinal
        } else {
            ITEM_TYPE.NORMAL.ordinal
        }
    }

    /**
     * 是否是header
     *
     * @param position
     * @return
     */
    fun isHeader(position: Int): Boolean {
        return position == 0
    }

    fun hasFooter(): Boolean {
        return mFooterView != null
    }

    fun hasHeader(): Boolean {
        return mHeaderView != null
    }

    /**
     * 获取数据
     *
     * @param position
     * @return
     */
    fun getData(position: Int): T {
        // Takes a list index, not an adapter position. onBindViewHolder subtracts one first when a
        // header is set.
        return mDatas[position]
    }

    override fun getItemCount(): Int {
        var size = mDatas.size
        if (hasHeader()) {
            size++
        }
        if (hasFooter()) {
            size++
        }
        return size
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)

        fun onItemLongClick(position: Int): Boolean
    }

    var mOnItemClickListener: OnItemClickListener? = null

    fun setOnItemCLickListener(onItemClickListener: OnItemClickListener) {
        mOnItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val holder: BaseViewHolder
        if (viewType == ITEM_TYPE.HEADER.ordinal) {
            holder = (BaseViewHolder(mContext, mHeaderView))
        } else if (viewType == ITEM_TYPE.FOOTER.ordinal) {
            holder = (BaseViewHolder(mContext, mFooterView))
        } else {
            // The row is inflated against parent for its layout params but is not attached,
            // because RecyclerView attaches it. Only these normal rows get click listeners.
            val view = LayoutInflater.from(mContext).inflate(mLayoutID, parent, false)
            holder = BaseViewHolder(mContext, view);
            setListener(holder.mContentView, holder);
        }
        return holder
    }

    private fun setListener(contentView: View, viewHolder: BaseViewHolder) {
        contentView.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        // adapterPosition counts the header, so with a header the first item
                        // reports 1.
                        mOnItemClickListener?.onItemClick(viewHolder.adapterPosition)
                    }
                })
        contentView.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View?): Boolean {
                // Without a listener, the long click returns false and is not consumed.
                return if (mOnItemClickListener != null) {
                    mOnItemClickListener!!.onItemLongClick(viewHolder.getAdapterPosition())
                } else {
                    false
                }
            }
        })
    }
}
