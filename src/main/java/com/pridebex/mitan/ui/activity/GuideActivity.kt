/*
 * Shows a three-page onboarding pager with a Next button and three dot indicators. On the last
 * page, Next opens a user agreement dialog instead of advancing. Agreeing saves a flag in shared
 * preferences, closes this screen and opens the main screen with argument 1. Declining only shows
 * a toast, so the user stays on the last page. The page list must be filled before the lazily
 * built adapter is first read in onCreate.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.listener.OnPageChangeListenerImp
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.ui.adapter.GuidePageAdapter
import com.pridebex.mitan.ui.fragment.GuidePageFragment
import com.pridebex.mitan.viewImp.EmptyView
import com.pridebex.mitan.widget.UserProtocolDialog
import com.pridebex.mitan.utils.SharedPreferenceUtil
import com.pridebex.mitan.utils.ToastUtil
import kotlinx.android.synthetic.main.activity_guide.*

//引导页
class GuideActivity : BaseActivity<EmptyPresenter>(), EmptyView {

    // The adapter receives this same list, so the three fragments are added before the adapter is
    // created.
    private val mCPageList: MutableList<Fragment> by lazy { ArrayList<Fragment>() }
    private val mGuidePageAdapter: GuidePageAdapter by lazy {
        GuidePageAdapter(supportFragmentManager, mCPageList)
    }

    // Created lazily on the first Next tap from the last page.
    private val mUserProtocolDialog: UserProtocolDialog by lazy {
        UserProtocolDialog(this, object : UserProtocolDialog.OnConfirmListener {
            override fun onAgreeListener() {
                SharedPreferenceUtil.saveValue(
                    "GLOBAL_FLAG_FILE_NAME",
                    "FLAG_GUIDE", true
                )

                // Finishes the guide first, so Back from the main screen does not return here.
                finish()
                MainActivity.startActivity(this@GuideActivity, 1)
            }

            override fun onNotAgressListener() {
                ToastUtil.showToastShort(this@GuideActivity, "请在阅读后同意，方便我们为您提供更好的服务")
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //创建
        mCPageList.add(GuidePageFragment.getInstance(0))
        mCPageList.add(GuidePageFragment.getInstance(1))
        mCPageList.add(GuidePageFragment.getInstance(2))

        // With three pages, a limit of 3 covers the two neighbours on either side, so no guide
        // fragment is destroyed while swiping.
        mVpGuidePage.offscreenPageLimit = 3

        mVpGuidePage.adapter = mGuidePageAdapter
        mVpGuidePage.setCurrentItem(0)

        btnNext.setOnClickListener {
            // With three pages, index 2 is the last one, so this is the only place the dialog is
            // shown.
            if (mVpGuidePage.currentItem == mCPageList.size - 1) {
                mUserProtocolDialog.showDialog()

            } else {
                // Changing the page also fires onPageSelected below, which moves the selected dot.
                mVpGuidePage.currentItem += 1
            }
        }

        // Added after setCurrentItem(0), so it does not run for the first page. Each case selects
        // one dot and resets the other two; other positions change nothing.
        mVpGuidePage.addOnPageChangeListener(object : OnPageChangeListenerImp() {
            override fun onPageSelected(position: Int) {
                when (position) {
                    0 -> {
                        mIvGuideOne.setImageResource(R.mipmap.icon_point_select)
                        mIvGuideTwo.setImageResource(R.mipmap.icon_point_normal)
                        mIvGuideTheee.setImageResource(R.mipmap.icon_point_normal)
                    }
                    1 -> {
                        mIvGuideOne.setImageResource(R.mipmap.icon_point_normal)
                        mIvGuideTwo.setImageResource(R.mipmap.icon_point_select)
                        mIvGuideTheee.setImageResource(R.mipmap.icon_point_normal)
                    }
                    2 -> {
                        mIvGuideOne.setImageResource(R.mipmap.icon_point_normal)
                        mIvGuideTwo.setImageResource(R.mipmap.icon_point_normal)
                        mIvGuideTheee.setImageResource(R.mipmap.icon_point_select)
                    }
                }
            }
        })
    }

    override fun getPresenter(): EmptyPresenter = EmptyPresenter(this, this)

    override fun getResourceId(): Int = R.layout.activity_guide

    companion object {
        /**
         * Starts the guide without finishing the calling activity.
         */
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, GuideActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
