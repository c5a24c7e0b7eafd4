/*
 * Displays a web page whose address arrives as the KEY_MAIN_TAB extra set by the companion
 * starter. The WebView is prepared by the base class's initWebView and then loaded with that
 * address. The toolbar title follows the page title reported by the chrome client.
 */
package com.pridebex.mitan.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebView

import com.pridebex.mitan.R
import com.pridebex.mitan.base.BaseWebActivity
import com.pridebex.mitan.presenter.EmptyPresenter
import com.pridebex.mitan.utils.DensityUtil
import com.pridebex.mitan.utils.StatusBarUtil
import com.pridebex.mitan.viewImp.EmptyView
import kotlinx.android.synthetic.main.activity_web.*

class WebActivity : BaseWebActivity<EmptyPresenter>(), EmptyView {

    private var mWebAddress: String? = null

    override fun getResourceId(): Int = R.layout.activity_web

    override fun getPresenter(): EmptyPresenter {
        return EmptyPresenter(this, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        DensityUtil.setViewHeight(mViewStatusBar,StatusBarUtil.getStatusBarHeight(this))

        initView()
    }

    private fun initView() {
        // getStringExtra returns null when the extra is absent.
        mWebAddress = intent.getStringExtra("KEY_MAIN_TAB")

        //初始化webView
        initWebView(mWvProtocolWeb)

        mWvProtocolWeb.loadUrl(mWebAddress)

        // Assigning this replaces any chrome client set earlier, for example in initWebView.
        // Because loadUrl works asynchronously, title callbacks for the first page still reach
        // this client.
        mWvProtocolWeb.webChromeClient = object : WebChromeClient() {
            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                // A null title leaves the title view empty.
                tv_title.text =title
            }
        }
        tv_left.setOnClickListener {
            finish()
        }
    }

    companion object {
        fun startActivity(
            activity: Activity,
            webAddress: String
        ) {
            // The address is passed under the same KEY_MAIN_TAB key that initView reads.
            val intent = Intent(activity, WebActivity::class.java)
            intent.putExtra("KEY_MAIN_TAB", webAddress)
            activity.startActivity(intent)
        }
    }

}
