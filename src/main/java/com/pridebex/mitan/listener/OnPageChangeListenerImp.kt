package com.pridebex.mitan.listener

import androidx.viewpager.widget.ViewPager

/**
 * A page change listener doing nothing; override only the callbacks needed.
 */
open class OnPageChangeListenerImp : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    override fun onPageSelected(position: Int) {
    }

    override fun onPageScrollStateChanged(state: Int) {
    }
}
