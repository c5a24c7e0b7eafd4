/*
 * Contract for add/reduce clicks, reporting the clicked view, three indices and a count.
 */
package com.pridebex.mitan.listener

import android.view.View

interface OnClickAddReduceListener {
    /**
     * @param view      点击的view
     */
    fun onItemClick(view: View, index: Int, onePosition: Int, position: Int,num:Int)
}
