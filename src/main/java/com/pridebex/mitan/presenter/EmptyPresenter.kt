/*
 * Presenter with no behaviour of its own, binding an EmptyView to the base presenter.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.EmptyView

class EmptyPresenter(activity: Activity?, view: EmptyView) : BasePresenter<EmptyView>(activity, view)
