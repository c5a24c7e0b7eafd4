/*
 * No-op countdown callback; subclasses can override just the tick or the finish they need.
 */
package com.pridebex.mitan.listener

import com.pridebex.mitan.utils.CountDownUtil

class OnCountDownCallBackImp : CountDownUtil.OnCountDownCallBack {
    override fun onProcess(day: Int, hour: Int, minute: Int, second: Int) {
    }

    override fun onFinish() {
    }
}
