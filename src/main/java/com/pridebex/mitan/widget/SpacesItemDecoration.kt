package com.pridebex.mitan.widget

import android.graphics.Rect
import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * The same space in px around every row; with a header, the header row gets none.
 */
class SpacesItemDecoration(private val left: Int, private val top: Int,
                           private val right: Int, private val bottom: Int) : RecyclerView.ItemDecoration() {

    private var mHasHeader = false

    fun hasHeader(hasHeader: Boolean) {
        mHasHeader = hasHeader
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (mHasHeader && parent.getChildAdapterPosition(view) == 0) {
            outRect.set(0, 0, 0, 0)
        } else {
            outRect.set(left, top, right, bottom)
        }
    }
}
