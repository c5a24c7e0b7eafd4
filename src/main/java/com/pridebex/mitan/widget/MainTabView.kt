/*
 * Bottom tab bar that inflates three tab buttons and swaps one cached fragment per tab inside the
 * R.id.mFlContent container of the hosting activity. A caller must call setTabSelection with a
 * FragmentManager before any tap, because clicks reuse the stored manager and fail a null
 * assertion until then. Each selection runs one transaction. That transaction hides every fragment
 * in the manager and draws all tabs unchecked, then creates and adds the chosen tab's fragment on
 * first use, or shows it again later. Marking a tab checked also notifies the optional
 * OnTabSwitchListener with the tab's number.
 */
package com.pridebex.mitan.widget

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.pridebex.mitan.R
import com.pridebex.mitan.ui.fragment.HomeFragment
import com.pridebex.mitan.ui.fragment.LocationCenterFragment
import com.pridebex.mitan.ui.fragment.MineFragment

class MainTabView : LinearLayout, View.OnClickListener {

    lateinit var mActivity: Activity

    /**
     * Tab numbers start at 1. Passing any other value to setTabSelection hides every fragment and
     * leaves every tab unchecked.
     */
    object TabIndex {
        const val TAB_ONE = 1
        const val TAB_TWO = 2
        const val TAB_THREE = 3
    }

    /**
     * Called from the checked branch of each tab, so it fires on every selection, including
     * re-selecting the current tab, before that tab's icon and text are restyled.
     */
    interface OnTabSwitchListener{

        fun onTabSwitchListener(tab : Int)
    }

    private var mCurrentTabIndex : Int = 0

    private var mHomeFragment: HomeFragment?=null

    private var locationCenterFragment: LocationCenterFragment?=null

    private var mMineFragment: MineFragment?=null

    private var mOnTabSwitchListener : OnTabSwitchListener?=null

    /**
     * Stored by setTabSelection and reused by onClick; it stays null until the first
     * setTabSelection call.
     */
    private var fManager: FragmentManager?=null

    constructor(context: Context)  : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr : Int) :
            super(context, attrs, defStyleAttr)

    /**
     * Runs after whichever constructor reaches super. The cast means this view must be created
     * with an Activity context, or it throws ClassCastException.
     */
    init {
        initView(context as Activity)
    }

    private fun initView(activity: Activity) {
        mActivity = activity
        val inflater = LayoutInflater.from(context)
        // Attaching to this view puts the layout's children directly under this LinearLayout, so
        // the findViewById calls here and in the tab setters find the tab views.
        inflater.inflate(R.layout.tab_main_bootom_layout, this, true)
        findViewById<LinearLayout>(R.id.find_tab_1).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.find_tab_2).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.find_tab_3).setOnClickListener(this)
    }

    fun setOnTabSwitchListener(listener: OnTabSwitchListener){
        this.mOnTabSwitchListener = listener
    }

    fun setTabSelection(tabHomeIndex: Int, fragmentManager: FragmentManager) {
        this.fManager = fragmentManager
        val tran: FragmentTransaction = fragmentManager.beginTransaction()
        // Hiding runs before the switch so that only the chosen fragment is visible once the
        // transaction commits.
        hideFragments(tran, fragmentManager)
        when (tabHomeIndex) {
            TabIndex.TAB_ONE -> {
                // The fragment is added only once and kept in a field. Later selections just show
                // it, which keeps its views and state instead of creating a new instance.
                if (mHomeFragment == null) {
                    mHomeFragment = HomeFragment.getInstance()
                    tran.add(R.id.mFlContent, mHomeFragment!!)
                } else {
                    tran.show(mHomeFragment!!)
                }

                setOneTabChecked(true)
            }
            TabIndex.TAB_TWO -> {
                if (locationCenterFragment == null) {
                    locationCenterFragment = LocationCenterFragment.getInstance()
                    tran.add(R.id.mFlContent, locationCenterFragment!!)
                } else {
                    tran.show(locationCenterFragment!!)
                }

                setTwoTabChecked(true)
            }
            TabIndex.TAB_THREE -> {
                if (mMineFragment == null) {
                    mMineFragment = MineFragment.getInstance()
                    tran.add(R.id.mFlContent, mMineFragment!!)
                } else {
                    tran.show(mMineFragment!!)
                }

                setThreeTabChecked(true)
            }
        }

        mCurrentTabIndex = tabHomeIndex
        // Allows committing after the activity has saved its state. The change is then not part of
        // the saved state and may be lost on restore.
        tran.commitAllowingStateLoss()
    }

    private fun hideFragments(ft: FragmentTransaction, fragmentManager: FragmentManager) {
        // Hides every fragment the manager holds, not only the three tab fragments.
        val fragments = fragmentManager.fragments
        var fragment: Fragment
        var i = 0
        val count = fragments.size
        while (i < count) {
            fragment = fragments[i]
            ft.hide(fragment)
            i++
        }

        // Resets all three tabs; unchecking does not notify the listener.
        setOneTabChecked(false)
        setTwoTabChecked(false)
        setThreeTabChecked(false)
    }

    private fun setOneTabChecked(isChecked : Boolean) {
        if(isChecked){
             mOnTabSwitchListener?.onTabSwitchListener(TabIndex.TAB_ONE)
            findViewById<ImageView>(R.id.tab_guanxin_iv)
                    .setImageResource(R.mipmap.main_guanxin_s)
            findViewById<TextView>(R.id.tab_guanxin_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        }else{
            findViewById<ImageView>(R.id.tab_guanxin_iv)
                    .setImageResource(R.mipmap.main_guanxin_n)
            findViewById<TextView>(R.id.tab_guanxin_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.color_cc_cc_cc))
        }
    }

    private fun setTwoTabChecked(isChecked : Boolean) {
        if(isChecked){
            mOnTabSwitchListener?.onTabSwitchListener(TabIndex.TAB_TWO)
            // Unlike the other two tabs, this icon keeps one image and is recolored with a color
            // filter.
            findViewById<ImageView>(R.id.tab_location_iv)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.black))
            findViewById<TextView>(R.id.tab_location_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        }else{
            findViewById<ImageView>(R.id.tab_location_iv)
                    .setColorFilter(ContextCompat.getColor(mActivity, R.color.color_cc_cc_cc))
            findViewById<TextView>(R.id.tab_location_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.color_cc_cc_cc))
        }
    }

    private fun setThreeTabChecked(isChecked : Boolean) {
        if(isChecked){
            mOnTabSwitchListener?.onTabSwitchListener(TabIndex.TAB_THREE)
            findViewById<ImageView>(R.id.tab_mine_iv)
                    .setImageResource(R.mipmap.main_mine_s)
            findViewById<TextView>(R.id.tab_mine_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.black))
        }else{
            findViewById<ImageView>(R.id.tab_mine_iv)
                    .setImageResource(R.mipmap.main_mine_n)
            findViewById<TextView>(R.id.tab_mine_tv)
                    .setTextColor(ContextCompat.getColor(mActivity, R.color.color_cc_cc_cc))
        }
    }

    /**
     * Tapping the tab that is already selected still runs a full transaction and notifies the
     * listener again.
     */
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.find_tab_1->{
                setTabSelection(TabIndex.TAB_ONE, fManager!!)
            }

            R.id.find_tab_2->{
                setTabSelection(TabIndex.TAB_TWO, fManager!!)
            }

            R.id.find_tab_3->{
                setTabSelection(TabIndex.TAB_THREE, fManager!!)
            }
        }
    }
}
