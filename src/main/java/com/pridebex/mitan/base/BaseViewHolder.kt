package com.pridebex.mitan.base

import android.content.Context
import android.util.SparseArray
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

/**
 * Finds the row's child views once and keeps them by id.
 */
class BaseViewHolder(context: Context, view: View?) : RecyclerView.ViewHolder(view!!) {

    val mContentView: View = itemView

    private val mViews = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> retrieveView(id: Int): T {
        var view = mViews.get(id)
        if (view == null) {
            view = mContentView.findViewById(id)
            mViews.put(id, view)
        }
        return view as T
    }

    fun setText(id: Int, text: CharSequence?) {
        retrieveView<TextView>(id).text = text
    }

    /**
     * Hidden views are GONE, so they take no space.
     */
    fun setVisiable(id: Int, visible: Boolean) {
        retrieveView<View>(id).visibility = if (visible) View.VISIBLE else View.GONE
    }
}
