/*
 * Supplies reusable transformers for use through compose, one for Observable streams and one for
 * Flowable streams. Each moves upstream work onto the io scheduler and delivers both results and
 * disposal on the Android main thread.
 */
package com.pridebex.mitan.utils.rx

import io.reactivex.FlowableTransformer
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class SchedulersHelper {
   companion object{

       fun <T> ioMainObservable(): ObservableTransformer<T, T> {
           return ObservableTransformer{
               it.subscribeOn(Schedulers.io())
                       .unsubscribeOn(AndroidSchedulers.mainThread())
                       .observeOn(AndroidSchedulers.mainThread())
           }
       }

       fun <T> ioMainFlowable(): FlowableTransformer<T, T>{
           return FlowableTransformer{
               it.subscribeOn(Schedulers.io())
                       .unsubscribeOn(AndroidSchedulers.mainThread())
                       .observeOn(AndroidSchedulers.mainThread())
           }
       }
   }
}
