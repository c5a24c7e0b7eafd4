package com.pridebex.mitan.listener

import android.view.View

interface OnClickChildCheckListenter {
    /**
     * @param isFlang 是否选中
     * @param view      点击的view
     * @param onePosition    一级列表索引
     * @param position  二级列表索引
     */
    fun onItemClick(isFlang: Boolean, view: View, onePosition: Int, position: Int)
}
