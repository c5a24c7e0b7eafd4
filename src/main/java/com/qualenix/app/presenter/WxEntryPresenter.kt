/*
 * Binds WxEntryView to BasePresenter and adds no behaviour of its own.
 */
package com.qualenix.app.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.WxEntryView

class WxEntryPresenter(activity: Activity?, view: WxEntryView) :
    BasePresenter<WxEntryView>(activity, view)
