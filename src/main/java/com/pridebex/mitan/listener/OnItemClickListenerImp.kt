/*
 * Open no-op adapter click listener; long clicks return false unless a subclass overrides them.
 */
package com.pridebex.mitan.listener

import com.pridebex.mitan.base.BaseAdapter

open class OnItemClickListenerImp : BaseAdapter.OnItemClickListener {
    override fun onItemClick(position: Int) {
    }

    override fun onItemLongClick(position: Int): Boolean {
        return false
    }
}
