/*
 * Shows a refreshable, pageable list of contacts from which the user picks an SOS contact. The
 * refresh layout starts a load as soon as the screen opens. Pull-down and pull-up both ask the
 * presenter for friends with a status flag. The presenter then calls back to replace or extend one
 * shared list, toggle the empty message, end the refresh or load animation, and flag when no more
 * pages exist. The screen closes itself when the event bus reports that an SOS contact was added.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.presenter.ChooseSosContactPresenter
import com.pridebex.mitan.ui.adapter.ChooseSosContactAdapter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.ChooseSosContactView
import com.pridebex.mitan.widget.RefreshConstantSet

import java.util.ArrayList

class ChooseSosContactActivity : BaseActivity<ChooseSosContactPresenter>(),
    ChooseSosContactView {
    companion object {
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ChooseSosContactActivity::class.java))
        }
    }

    /**
     * The lazy block reads mSosContactList, which is declared below but set during construction,
     * so it is ready by the time initView first touches the adapter.
     */
    private val mChooseSosContactAdapter: ChooseSosContactAdapter by lazy {
        ChooseSosContactAdapter(this, mSosContactList)
    }
    /**
     * Typed as List but holding an ArrayList that is never reassigned here; showSosContact casts
     * it to mutate it in place, so the adapter and this field share one list object.
     */
    private var mSosContactList: List<ContactInfoBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        DensityUtil.setViewHeight(findViewById<View>(R.id.mViewStatusBar), StatusBarUtil.getStatusBarHeight(this))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.tv_left).setOnClickListener {
            finish()
        }

        val id_recyclerview = findViewById<RecyclerView>(R.id.id_recyclerview)
        id_recyclerview.layoutManager = LinearLayoutManager(this)
        id_recyclerview.adapter = mChooseSosContactAdapter
        RefreshConstantSet.setSpace(id_recyclerview, 15, 0, 15, 25, false)
        val mSRFreshList = findViewById<SmartRefreshLayout>(R.id.mSRFreshList)
        // Starts the first load, which runs through the refresh listener registered just below.
        mSRFreshList.autoRefresh()
        mSRFreshList.setOnRefreshListener {
            mIPresenter.getFriendList(PULL_DOWN_FRESH)
        }

        mSRFreshList.setOnLoadMoreListener {
            mIPresenter.getFriendList(PULL_UP_LOAD)
        }
    }

    /**
     * Actions other than KEY_ACTION_ADD_SOS_CONTACT are ignored.
     */
    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_ADD_SOS_CONTACT" -> {
                finish()
            }
        }
    }

    /**
     * A pull-down replaces the rows, and any other status appends. For example, a pull-down
     * returning 3 contacts leaves 3 rows, and a following pull-up returning 2 leaves 5. The empty
     * message depends on the total list, not on this page.
     */
    override fun showSosContact(data: List<ContactInfoBean>, status: Int) {
        if (status == PULL_DOWN_FRESH) {
            (mSosContactList as ArrayList<ContactInfoBean>).clear()
        }
        (mSosContactList as ArrayList<ContactInfoBean>).addAll(data)
        if (mSosContactList.isEmpty()) {
            findViewById<View>(R.id.mEmptyMessage).visibility = View.VISIBLE
        } else {
            findViewById<View>(R.id.mEmptyMessage).visibility = View.GONE
        }
        // Hands the adapter the same list instance it was built with.
        mChooseSosContactAdapter.setDataList(mSosContactList)
    }

    /**
     * Any status other than PULL_DOWN_FRESH is treated as a finished load-more.
     */
    override fun refreshOrDisLayout(status: Int) {
        if (status == PULL_DOWN_FRESH) {
            findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishRefresh()
        } else {
            findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishLoadMore()
        }
    }

    /**
     * Puts the footer into its no-more-data state, so pull-up stops requesting further pages.
     */
    override fun loadNorMoreData() {
        findViewById<SmartRefreshLayout>(R.id.mSRFreshList).finishLoadMoreWithNoMoreData()
    }

    override fun getPresenter(): ChooseSosContactPresenter {
        return ChooseSosContactPresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_choose_sos_contact
    }
}
