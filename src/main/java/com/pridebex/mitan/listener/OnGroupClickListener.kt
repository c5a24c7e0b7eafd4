package com.pridebex.mitan.listener

import android.view.View

interface OnGroupClickListener {
    /**
     * @param isFlang 是否展开
     * @param view      一级  点击的view
     * @param position  一级列表索引
     */
    fun onItemClick(isFlang: Boolean, view: View, position: Int)
}
