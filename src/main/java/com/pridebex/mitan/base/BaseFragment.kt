/*
 * Gives fragments a shared lifecycle. In onCreate it makes the status bar translucent, registers
 * with the event bus and sets TAG to the concrete class name. The view is inflated from the
 * subclass's layout id, and initView runs once the activity is created. TAG feeds page start and
 * end tracking in onResume and onPause. onDestroy unregisters from the bus and detaches the
 * presenter. Helpers show or hide a loading spinner.
 */
package com.pridebex.mitan.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import com.umeng.analytics.MobclickAgent
import com.pridebex.mitan.utils.TranslucentStatusUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.widget.loading.LoadingProgress

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseFragment<T : IPresenter> : Fragment() {

    protected lateinit var TAG: String

    protected abstract fun getPresenter(): T

    /**
     * Built by calling getPresenter once, on first access. onDestroy reads it, so the presenter
     * exists by then even if nothing used it earlier.
     */
    val mIPresenter: T by lazy {
        getPresenter()
    }

    /**
     * Captures activity on first access and keeps that value. onCreate reads it with !!, so the
     * fragment must be attached by then.
     */
    val mActivity: FragmentActivity? by lazy {
        activity
    }

    protected abstract fun getResourceId(): Int

    protected abstract fun initView(savedInstanceState: Bundle?)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TranslucentStatusUtil.statusBarTranslucent(mActivity!!)//状态栏透明
        BusUtil.register(this)
        // TAG is lateinit and is first read in onResume, so it has to be set here.
        TAG = this::class.java.simpleName
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // A layout id of 0 leaves the fragment with no view.
        return if (getResourceId() != 0) {
            inflater.inflate(getResourceId(), container, false);
        } else null
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so initView can look up views in the inflated layout.
        initView(savedInstanceState)
    }

    /**
     * 加载旋转框
     */
    protected fun showLoadingView(loadingProgress: LoadingProgress?) {
        // Skips showing the spinner again when it is already visible.
        if (loadingProgress != null && !loadingProgress.isShowing()) {
            loadingProgress.showLoading()
        }
    }

    /**
     * 停止加载旋转框
     */
    protected fun dismissLoadingView(loadingProgress: LoadingProgress?) {
        if (loadingProgress != null) {
            loadingProgress.dismiss()
        }
    }

    /**
     * 显示或隐藏
     *
     * @param isShow 是否显示
     */
    protected fun setLoadingView(isShow: Boolean, loadingProgress: LoadingProgress) {
        if (isShow) {
            showLoadingView(loadingProgress)
        } else {
            dismissLoadingView(loadingProgress)
        }
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(TAG) //统计页面
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(TAG)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtil.unregister(this)
        mIPresenter.detachView()
    }

    /**
     * Receives EventBusModel posts on the main thread because of the registration in onCreate.
     * Subclasses override it to react.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(model: EventBusModel) {
    }

    companion object{
        /**
         * These constants tell a pull-down refresh apart from a pull-up load-more request.
         */
        const val PULL_DOWN_FRESH = 0     //向下拉刷新
        const val PULL_UP_LOAD = 1        //向上加载更多
    }
}
