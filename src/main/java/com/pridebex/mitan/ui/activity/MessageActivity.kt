/*
 * Shows the user's messages in a pull-to-refresh list and lets them answer friend invites. The
 * refresh view calls the presenter with a pull-down or pull-up flag. The presenter answers through
 * showMessageList and refreshOrDisLayout, which use that same flag to replace or append rows and
 * to end the matching animation. An accept-message bus event opens a dialog that sends the choice
 * to the presenter, and handleSuccess reloads the list.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.MessageBean
import com.pridebex.mitan.presenter.MessagePresenter
import com.pridebex.mitan.ui.adapter.MessageAdapter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.SystemUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.MessageView
import com.pridebex.mitan.widget.dialog.HandleCareRequestDialog
import com.pridebex.mitan.widget.loading.LoadingProgress
import kotlinx.android.synthetic.main.activity_my_message.*

class MessageActivity : BaseActivity<MessagePresenter>(), MessageView {

    private val mLoadingProgress: LoadingProgress by lazy { LoadingProgress(this) }
    // Lazy, so the adapter is built on its first use in initView, after mMessageList has been
    // assigned. It gets the same list object that this activity later changes in place.
    private val mMessageAdapter: MessageAdapter by lazy { MessageAdapter(this, mMessageList) }
    // Declared as List but created as an ArrayList; showMessageList relies on this when it casts
    // to ArrayList to clear and append.
    private var mMessageList: List<MessageBean> = ArrayList()

    companion object {
        fun startActivity(activity: Activity) {
            val intent = Intent(activity, MessageActivity::class.java)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //设置状态栏高度
        DensityUtil.setViewHeight(mViewStatusBar, StatusBarUtil.getStatusBarHeight(this@MessageActivity))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {
        val mContext: Context = this@MessageActivity
        SystemUtil.notificationIsEnable(mContext)
        tv_left.setOnClickListener {
            finish()
        }

        mSRFreshList.autoRefresh()
        mSRFreshList.setOnRefreshListener {
            mIPresenter.getFriendList(PULL_DOWN_FRESH)
        }
        //上拉加载更多
        mSRFreshList.setOnLoadMoreListener {
            mIPresenter.getFriendList(PULL_UP_LOAD)
        }
        id_recyclerview.layoutManager = LinearLayoutManager(mContext)
        id_recyclerview.adapter = mMessageAdapter
    }

    // Only PULL_DOWN_FRESH ends the refresh; any other status value ends load-more.
    override fun refreshOrDisLayout(status: Int) {
        if (status == PULL_DOWN_FRESH) {
            mSRFreshList.finishRefresh()
        } else {
            mSRFreshList.finishLoadMore()
        }
    }

    override fun loadNorMoreData() {
        mSRFreshList.finishLoadMoreWithNoMoreData()
    }


    // A pull-down replaces the rows and a pull-up appends them. With 10 rows shown, a load-more of
    // 5 gives 15, while a refresh that returns 3 leaves 3. The empty placeholder is judged on the
    // merged list, so an empty later page keeps it hidden.
    override fun showMessageList(data: List<MessageBean>, status: Int) {
        if (status == PULL_DOWN_FRESH) {
            (mMessageList as ArrayList<MessageBean>).clear()
        }
        (mMessageList as ArrayList<MessageBean>).addAll(data)

        if (mMessageList.isEmpty()) {
            mEmptyMessage.visibility = View.VISIBLE
        } else {
            mEmptyMessage.visibility = View.GONE
        }

        mMessageAdapter.setDataList(mMessageList)
    }

    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    // Only the accept-message action is handled, and its payload must be a MessageBean or the cast
    // throws; other actions are ignored.
    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_ACCEPT_MESSAGE" -> {
                HandleCareRequestDialog(this, object : HandleCareRequestDialog.OnConfirmListener {
                    override fun onAcceptListener() {
                        // Accept sends the message id with 1 and refuse sends it with 2.
                        mIPresenter.hadleFirnedInvite((model.eventBusObject as MessageBean).id, 1)
                    }

                    override fun onRefuseListener() {
                        mIPresenter.hadleFirnedInvite((model.eventBusObject as MessageBean).id, 2)
                    }
                }).showDialog()
            }
            else -> {
            }
        }
    }

    // Once an invite is handled, the list is reloaded and other subscribers are told a care friend
    // was added.
    override fun handleSuccess() {
        mSRFreshList.autoRefresh()
        BusUtil.post(EventBusModel("KEY_ACTION_ADD_CARE_FRIEND_SUCCESS", null))
    }

    override fun getPresenter(): MessagePresenter {
        return MessagePresenter(this, this)
    }

    override fun getResourceId(): Int {
        return R.layout.activity_my_message
    }


}
