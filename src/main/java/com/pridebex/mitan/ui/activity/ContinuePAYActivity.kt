/*
 * Shows a list of VIP price tiers and lets the user pick one and pay for it. On start, the
 * presenter's getVipINfo request runs, and getVipSuccess fills the adapter with the returned
 * grades and preselects the first. Tapping a row checks only that tier and stores it as
 * mSelectMoneyBean. The footer button opens the pay-type dialog, whose confirm callback asks the
 * presenter to create an order for the chosen pay type and tier id. The payment result arrives
 * later as a bus event, and a code of 0 runs paySuccess, which posts a purchase event and closes
 * the screen.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseActivity
import com.pridebex.mitan.bean.MoneyBean
import com.pridebex.mitan.bean.VipConfigBean
import com.pridebex.mitan.listener.OnItemClickListenerImp
import com.pridebex.mitan.presenter.ContinuePresenter
import com.pridebex.mitan.ui.adapter.MoneyAdapter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.utils.ToastUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.viewImp.ContinuePayView
import com.pridebex.mitan.widget.dialog.ChoosePayTypeDialog
import com.pridebex.mitan.widget.loading.LoadingProgress

//  VIP 选择金额 续费
class ContinuePAYActivity : BaseActivity<ContinuePresenter>(), ContinuePayView {

    /**
     * getVipSuccess replaces this list wholesale, and the item click handler reads this field, so
     * it must stay the same list that was last handed to the adapter through setDataList.
     */
    private var mMonyList: MutableList<MoneyBean> = mutableListOf()

    /**
     * Null until a tier is chosen or preselected, and it stays null if the config returns no
     * grades. In that case, confirming in the dialog shows a toast instead of creating an order.
     */
    var mSelectMoneyBean: MoneyBean? = null

    private var mVipConfigBean: VipConfigBean? = null

    private val mLoadingProgress: LoadingProgress by lazy { LoadingProgress(this) }

    private val mFooter: View by lazy { View.inflate(this, R.layout.item_mony_footer, null) }

    private val mHeader: View by lazy { View.inflate(this, R.layout.item_mony_header, null) }

    /**
     * Built with the initial empty list; real data only reaches it later through setDataList.
     */
    private val mMoneyAdapter: MoneyAdapter by lazy { MoneyAdapter(this, mMonyList) }

    override fun getResourceId(): Int = R.layout.money_layout

    private val mChoosePayTypeDialog by lazy {
        ChoosePayTypeDialog(this, object : ChoosePayTypeDialog.OnConfirmtListener {
            override fun onConfrimListener(payType: Int) {
                if (mSelectMoneyBean == null) {
                    ToastUtil.showToastShort(this@ContinuePAYActivity, "请选择要支付的选项")
                } else {
                    // The id of the currently selected tier is sent with the pay type, so the
                    // order matches whichever row is checked at confirm time.
                    mIPresenter.createOrderInfo(payType, mSelectMoneyBean!!.id)
                }
            }
        })

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // First access inflates the header here, and its status bar spacer is sized to the
        // device's status bar height.
        DensityUtil.setViewHeight(mHeader.findViewById(R.id.mViewStatusBar),
                StatusBarUtil.getStatusBarHeight(this))
        initView(savedInstanceState)
    }

    private fun initView(savedInstanceState: Bundle?) {

        DensityUtil.setViewWidth(mHeader.findViewById(R.id.iv_bg), DensityUtil.getScreenW())
        DensityUtil.setViewWidth(mHeader.findViewById(R.id.toolbar), DensityUtil.getScreenW())

        mHeader.findViewById<ImageView>(R.id.tv_left).setOnClickListener { finish() }
        if (UserUtil.isVip()) {
            mFooter.findViewById<Button>(R.id.btn_pay).text = "立即续费"
        } else {
            mFooter.findViewById<Button>(R.id.btn_pay).text = "立即解锁"
        }
        mFooter.findViewById<Button>(R.id.btn_pay).setOnClickListener {
            mChoosePayTypeDialog.showDialog()
            // When the config has not loaded yet or has no payment value, 6 is passed instead.
            mChoosePayTypeDialog.setVipConfigBean(mVipConfigBean?.payment ?: 6)
        }

        findViewById<RecyclerView>(R.id.rv_money).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rv_money).adapter = mMoneyAdapter
        mMoneyAdapter.addHeader(mHeader)
        mMoneyAdapter.addFooter(mFooter)
        mMoneyAdapter.setOnItemCLickListener(object : OnItemClickListenerImp() {
            override fun onItemClick(position: Int) {
                // position 0 is the header row
                for (i in 0 until mMonyList.size) {
                    val bean = mMonyList[i]
                    // The list index is one less than the adapter position, so tapping position 2
                    // checks list index 1 and unchecks every other tier.
                    if (i == position - 1) {
                        mSelectMoneyBean = mMonyList[i]
                        bean.isCheck = true
                    } else {
                        bean.isCheck = false
                    }

                }
                // A full refresh is needed because the previously checked row, wherever it is,
                // must redraw unchecked.
                mMoneyAdapter.notifyDataSetChanged()
            }

        })
        // Issued after the adapter, header and footer are attached, so getVipSuccess has a ready
        // adapter to fill.
        mIPresenter.getVipINfo()
    }


    override fun showOrDisLoading(isShow: Boolean) {
        setLoadingView(isShow, mLoadingProgress)
    }

    override fun paySuccess() {
        ToastUtil.showToastShort(this, "支付成功")
        BusUtil.post(EventBusModel("KEY_ACTION_BUY_VIP_SUCCESS", null))
        finish()
    }

    override fun getVipSuccess(data: VipConfigBean) {
        mVipConfigBean = data
        mMonyList = data.grades
        if (mMonyList.isNotEmpty()) {
            // Preselecting the first tier lets the user pay without tapping a row first.
            mMonyList[0].isCheck = true
            mSelectMoneyBean = mMonyList[0]
        }
        mMoneyAdapter.setDataList(mMonyList)

    }


    override fun getPresenter(): ContinuePresenter = ContinuePresenter(this, this)

    override fun onEventMainThread(model: EventBusModel) {
        when (model.eventBusAction) {
            "KEY_ACTION_WX_PAY_REBACK_RESULT" -> {
                // The event object is compared with the Ints 0 and -1. Any other value, including
                // null, is reported as a cancelled payment.
                val errCode = model.eventBusObject
                when (errCode) {
                    0 -> paySuccess()
                    (-1) -> ToastUtil.showToastShort(this, "支付失败")
                    else -> ToastUtil.showToastShort(this, "取消支付")
                }
                EvtLog.d("dev_tag", "errCode==$errCode")
            }
        }
    }

    companion object {
        /**
         * Starts the screen with no extras; everything it shows is loaded through the presenter.
         */
        fun startActivity(activity: Activity) {
            activity.startActivity(Intent(activity, ContinuePAYActivity::class.java))
        }
    }

}
