/*
 * Runs VIP payment. getVipINfo loads the plans, and createOrderInfo creates a server order for
 * WeChat or Alipay and passes its prepay_data to wxPay or aliPay. wxPay turns that JSON into a
 * PayReq sent through the app's WeChat API. aliPay runs Alipay's payV2 inside a Flowable and calls
 * paySuccess on the view when the result status is "9000".
 */
package com.pridebex.mitan.presenter

import android.app.Activity

import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayReq
import com.pridebex.mitan.base.AppApplication
import com.pridebex.mitan.base.BasePresenter
import com.pridebex.mitan.bean.OrderInfoBean
import com.pridebex.mitan.bean.VipConfigBean
import com.pridebex.mitan.req.HomeReq
import com.pridebex.mitan.utils.EvtLog
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.utils.rx.SchedulersHelper
import com.pridebex.mitan.viewImp.ContinuePayView

import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe

import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class ContinuePresenter(activity: Activity?, view: ContinuePayView) : BasePresenter<ContinuePayView>(activity,view){



    fun  aliPay(orderInfo:String){
        // onSubscribe requests Long.MAX_VALUE so the single buffered result is delivered, and the
        // overridden onNext casts it to a map for the overload below.
        val subscriber = object : Subscriber<Any> {
            override fun onComplete() {

            }

            override fun onSubscribe(s: Subscription) {
                s.request(Long.MAX_VALUE)
            }

            override fun onNext(t: Any) {
                onNext(t as Map<String, String>)
            }

            fun onNext(payResult: Map<String, String>) {
                val result = payResult["result"]      // 同步返回需要验证的信息
                val resultStatus = payResult["resultStatus"]
                // Only resultStatus "9000" calls paySuccess; every other status, and any error, is
                // only logged.
                if (resultStatus == "9000") {
                    mView.paySuccess()
                }
                EvtLog.d("wangchengm", "result=$result")
            }

            override fun onError(t: Throwable) {
                EvtLog.d("wangchengm", "t=$t")
            }

        }
        // payV2 blocks until the Alipay flow returns, so it is wrapped in Flowable.create and
        // scheduled through SchedulersHelper.ioMainFlowable. The emitter sends one result map and
        // never completes.
        Flowable.create(FlowableOnSubscribe<Map<String, String>>{ emitter ->
            EvtLog.d("wangchengm", "111111111")
            val alipay = PayTask(mActivity)
            val result  = alipay.payV2(orderInfo, true)
            emitter.onNext(result)
        }, BackpressureStrategy.BUFFER)
            .compose(SchedulersHelper.ioMainFlowable())
            .subscribe(subscriber)
    }

    /**
     * 微信支付
     */
    fun wxPay(content:String){
        // JSONObject throws JSONException when content is not a JSON object, and optString gives
        // an empty string for any missing key.
        val payReq = PayReq()
        // content is the order's prepay_data: the JSON of WeChat's pay fields
        val json = JSONObject(content)
        payReq.appId = json.optString("appid")
        payReq.partnerId = json.optString("partnerid")
        payReq.prepayId = json.optString("prepayid")
        payReq.packageValue = json.optString("package")
        payReq.nonceStr = json.optString("noncestr")
        payReq.timeStamp = json.optString("timestamp")
        payReq.sign = json.optString("sign")
        AppApplication.INSTANCE.mIwxApi.sendReq(payReq)
    }

    /**
     * @param paidPlatform 支付平台：1=微信支付，2=支付宝支付
     */
    fun createOrderInfo(paidPlatform:Int, vipGradeId:Int){
        // paidPlatform 1 sends "wxpay" and routes the result to wxPay; any other value, such as 2,
        // sends "alipay" and routes to aliPay. A null prepay_data becomes an empty string.
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<OrderInfoBean?>() {

            override fun _onSucess(data: OrderInfoBean?) {
                mView.showOrDisLoading(false)
                if(paidPlatform==1){
                   wxPay(data?.prepay_data?: "")
                }else{
                    aliPay(data?.prepay_data?: "")
                }
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

        }
        HomeReq.instance.createOrder(if(paidPlatform==1)"wxpay" else "alipay",vipGradeId,subscriber)
        addSubscriber(subscriber)
    }

    /**
     * A null body is replaced by a default VipConfigBean, so getVipSuccess always gets a non-null
     * value.
     */
    fun getVipINfo(){
        mView.showOrDisLoading(true)
        val subscriber = object : RxSubscriber<VipConfigBean?>() {

            override fun _onSucess(data: VipConfigBean?) {
                mView.showOrDisLoading(false)
                mView.getVipSuccess(data?:VipConfigBean())
            }

            override fun _onErrors(error: String?) {
                super._onErrors(error)
                mView.showOrDisLoading(false)
            }

        }
        HomeReq.instance.getVipINfo(subscriber)
        addSubscriber(subscriber)
    }

}
