/*
 * Ties ShoppingCarView to BasePresenter. It adds no behaviour of its own.
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.ShoppingCarView

class ShoppingCarPresenter(activity: Activity?, view: ShoppingCarView) : BasePresenter<ShoppingCarView>(activity, view)
