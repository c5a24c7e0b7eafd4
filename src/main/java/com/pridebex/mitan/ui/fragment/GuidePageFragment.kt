/*
 * Builds one page of a three-page guide: the factory stores a page index in the fragment's
 * arguments, and initView reads it back to pick the page's image, title and tip text.
 */
package com.pridebex.mitan.ui.fragment

import android.os.Bundle
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseFragment
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.viewImp.EmptyView
import kotlinx.android.synthetic.main.fragment_giude.*

class GuidePageFragment : BaseFragment<EmptyPresenter>(), EmptyView {
    companion object {
        /**
         * The index goes through the arguments bundle, so it survives the fragment being recreated
         * by the system. initView must read it back with the same "index" key.
         */
        fun getInstance(index: Int): GuidePageFragment {
            var fragment = GuidePageFragment()
            var bundle = Bundle()
            bundle.putInt("index", index)
            fragment.arguments = bundle
            return fragment
        }
    }

    private var mIndex = 0

    override fun getResourceId(): Int {
        return R.layout.fragment_giude
    }

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this.mActivity!!, this)
    }

    override fun initView(savedInstanceState: Bundle?) {
        //第几页
        mIndex = arguments?.getInt("index") ?: 0

        // Only indices 0, 1 and 2 set any content; any other index leaves the layout's own
        // defaults in place.
        when (mIndex) {
            0 -> {
                mIvGuide.setImageResource(R.mipmap.guide_one)
                mTvGuide.setText("时刻守护")
                mTvGuideTip.setText("掌握家人行踪，确保家人安全")
            }
            1 -> {
                mIvGuide.setImageResource(R.mipmap.guide_two)
                mTvGuide.setText("地点通知")
                mTvGuideTip.setText("当他们离开或者抵达家里时接到通知")
            }
            2 -> {
                mIvGuide.setImageResource(R.mipmap.guide_three)
                mTvGuide.setText("查看位置")
                mTvGuideTip.setText("查看家人实时位置和历史记录")
            }
        }
    }
}
