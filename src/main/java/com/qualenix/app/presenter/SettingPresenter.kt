/*
 * Binds SettingView to BasePresenter and adds no behaviour of its own.
 */
package com.qualenix.app.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.SettingView

class SettingPresenter(activity: Activity?, view: SettingView) :
    BasePresenter<SettingView>(activity, view)
