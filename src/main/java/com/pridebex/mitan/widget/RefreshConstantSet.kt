/*
 * Shared helpers that give a SwipeRefreshLayout its spinner colors and add spacing to a
 * RecyclerView. The spacing helpers convert the given dp values to pixels with DensityUtil before
 * building a SpacesItemDecoration.
 */
package com.pridebex.mitan.widget

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.pridebex.mitan.R
import com.pridebex.mitan.utils.DensityUtil

object RefreshConstantSet {

    fun setColorSchemeResources(layout: SwipeRefreshLayout) {
        layout.setColorSchemeResources(
                R.color.color_dc_03_0b,
                R.color.black,
                R.color.color_dc_03_0b,
                R.color.black)
    }

    /**
     * Generates a Java overload without hasHeader. Each call adds another decoration, so calling
     * it twice on one list stacks the spacing.
     */
    @JvmOverloads
    fun setSpace(recyclerView: RecyclerView, space : Int, hasHeader : Boolean = false) {
        val spacePx = DensityUtil.dip2px(space)
        val decoration = SpacesItemDecoration(spacePx, spacePx, spacePx, spacePx)
        decoration.hasHeader(hasHeader)
        recyclerView.addItemDecoration(decoration)
    }

    /**
     * Each side is converted separately; for example, left 8 and top 0 give 8dp of spacing on the
     * left and none on top.
     */
    fun setSpace(recyclerView: RecyclerView, left : Int, top : Int,
                 right : Int, bottom : Int, hasHeader : Boolean) {

        val decoration = SpacesItemDecoration(DensityUtil.dip2px(left),
                DensityUtil.dip2px(top), DensityUtil.dip2px(right),
                DensityUtil.dip2px(bottom))
        decoration.hasHeader(hasHeader)
        recyclerView.addItemDecoration(decoration)
    }
}
