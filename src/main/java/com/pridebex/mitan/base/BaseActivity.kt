/*
 * Gives every activity the same lifecycle. onCreate makes the status bar translucent, sets the
 * subclass layout, registers with ActivityCollector and the event bus, and sets TAG. onDestroy
 * detaches the presenter and undoes both registrations.
 */
package com.pridebex.mitan.base

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.pridebex.mitan.R
import com.pridebex.mitan.utils.TranslucentStatusUtil
import com.pridebex.mitan.utils.bus.BusUtil
import com.pridebex.mitan.utils.bus.EventBusModel
import com.pridebex.mitan.widget.loading.LoadingProgress

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity<T:IPresenter> : AppCompatActivity(){

    companion object {
        /**
         * 下拉刷新
         */
        const val PULL_DOWN_FRESH = 0

        /**
         * 上拉加载
         */
        const val PULL_UP_LOAD = 1
    }

    /**
     * Created lazily by getPresenter on first access. Because onDestroy reads it, a presenter is
     * built even if the screen never used one.
     */
    val mIPresenter by lazy { getPresenter() }

    lateinit var TAG: String
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TranslucentStatusUtil.statusBarTranslucent(this)
        // A layout id of 0 lets the subclass set its content view itself.
        if (getResourceId() != 0)
            setContentView(getResourceId())

        ActivityCollector.addActivity(this)
        BusUtil.register(this)
        // TAG is set only here, so reading it before onCreate throws.
        TAG = javaClass.simpleName
    }

    protected abstract fun getPresenter(): T

    protected abstract fun getResourceId(): Int

    protected fun showLoadingView(loadingProgress: LoadingProgress?, msg: String = getString(R.string.loading)) {
        // A null dialog is ignored, and a dialog that is already showing is not shown again.
        if (loadingProgress != null && !loadingProgress.isShowing()) {
            loadingProgress.showLoading(msg)
        }
    }

    protected fun dismissLoadingView(loadingProgress: LoadingProgress?) {
        loadingProgress?.dismiss()
    }

    protected fun setLoadingView(isShow: Boolean, loadingProgress: LoadingProgress, msg: String = getString(R.string.loading)) {
        if (isShow) {
            showLoadingView(loadingProgress, msg)
        } else {
            dismissLoadingView(loadingProgress)
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle bus events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    open fun onEventMainThread(model: EventBusModel) {
    }

    override fun onDestroy() {
        super.onDestroy()
        mIPresenter.detachView()
        ActivityCollector.removeActivity(this)
        BusUtil.unregister(this)
    }
}
