/*
 * Binds AddAddressView to BasePresenter and adds no behaviour of its own.
 */
package com.qualenix.app.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.AddAddressView

class AddAddressPresenter(activity: Activity?, view: AddAddressView) :
    BasePresenter<AddAddressView>(activity, view)
