/*
 * Delays the splash screen, then on the main thread tells the view to open the main screen.
 */
package com.qualenix.app.presenter

import android.app.Activity

import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.viewImp.SplashView

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

class SplashPresenter(activity: Activity?, view: SplashView) :
    BasePresenter<SplashView>(activity, view) {


    fun finishSplash(){
        // Fires once, two seconds after the call.
        val disposable = Flowable.timer(2, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                mView.jump2Main()
            }
        // Registered with the presenter so the timer can be disposed when the presenter detaches.
        addSubscriber(disposable)
    }
}
