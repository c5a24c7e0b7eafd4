/*
 * Turns each presenter request into one backend call: a public method wraps its arguments in a
 * request bean, gets a Flowable of ActionResult from the Retrofit service, and passes it with the
 * caller's RxSubscriber to go, which schedules and subscribes it. Results reach the caller only
 * through that subscriber; the methods themselves return nothing. Every request goes through one
 * OkHttp client whose interceptor reads UserUtil.getUserToken() anew each time, so a token saved
 * after login or refresh is used by the next call without rebuilding the service.
 */
package com.pridebex.mitan.req

import com.pridebex.mitan.bean.ContactIdParamBean
import com.pridebex.mitan.bean.ContactInfoBean
import com.pridebex.mitan.bean.CreateOrderPramBean
import com.pridebex.mitan.bean.FriendIdParamBean
import com.pridebex.mitan.bean.InviteParamBean
import com.pridebex.mitan.bean.ListPageBean
import com.pridebex.mitan.bean.MessageBean
import com.pridebex.mitan.bean.OrderInfoBean
import com.pridebex.mitan.bean.PhoneStatusBean
import com.pridebex.mitan.bean.SosContactBean
import com.pridebex.mitan.bean.TokenBean
import com.pridebex.mitan.bean.UserBean
import com.pridebex.mitan.bean.VipConfigBean
import com.pridebex.mitan.bean.param.DeviceParamBean
import com.pridebex.mitan.bean.param.FriendParamBean
import com.pridebex.mitan.bean.param.LoginParamBean
import com.pridebex.mitan.bean.param.NickNameParamBean
import com.pridebex.mitan.bean.param.PhoneParambean
import com.pridebex.mitan.bean.param.UpdateMyLocationParam
import com.pridebex.mitan.config.ActionResult
import com.pridebex.mitan.req.api.IHomeService
import com.pridebex.mitan.utils.PackageUtil
import com.pridebex.mitan.utils.UserUtil
import com.pridebex.mitan.utils.rx.RxSubscriber
import com.pridebex.mitan.utils.rx.SchedulersHelper

import io.reactivex.Flowable
import okhttp3.OkHttpClient
import org.reactivestreams.Subscriber
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The backend calls of the presenters; each one runs on io and answers on the main thread.
 */
class HomeReq private constructor() {

    // Every call carries the saved user's token ("" when logged out) in header "token".
    private val service: IHomeService = Retrofit.Builder()
            .baseUrl(PackageUtil.getConfigString("BASE_URL"))
            .client(OkHttpClient.Builder()
                    .addInterceptor { chain ->
                        chain.proceed(chain.request().newBuilder().header("token", UserUtil.getUserToken()).build())
                    }
                    .build())
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(IHomeService::class.java)

    /**
     * The single instance is created when the companion is first touched, and that builds the
     * service at once: AppApplication.INSTANCE must exist by then, and the manifest needs a
     * BASE_URL meta-data, since without it getConfigString gives an empty string that Retrofit's
     * baseUrl refuses.
     */
    companion object {
        // Lets Java read HomeReq.instance as a static field.
        @JvmField
        val instance = HomeReq()

        // Lets Java call HomeReq.getInstance(); it returns the same object as instance.
        @JvmStatic
        fun getInstance() = instance
    }

    /**
     * The phone number goes out as given, with no format check here; addCareFriend, addContact and
     * checkPhoneStatus wrap theirs in the same PhoneParambean.
     */
    fun getSmsCOde(phone: String, subscriber: RxSubscriber<out Any?>) =
            service.getSmsCOde(PhoneParambean(phone)).go(subscriber)

    /** vcode goes out as an int; a code that is not a number is sent as 0 and refused. */
    fun login(phone: String, vcode: String, subscriber: RxSubscriber<out UserBean?>) =
            service.login(LoginParamBean(phone, vcode.toIntOrNull() ?: 0)).go(subscriber)

    /**
     * Sends no body; all that goes with it is the token header the interceptor adds.
     */
    fun refreshTOken(subscriber: RxSubscriber<out TokenBean?>) = service.refreshTOken().go(subscriber)

    /**
     * MainActivity.createPhoneDevice chooses between this and updateDeviceInfo by the FLAG_DEVICE
     * preference; both send the same DeviceParamBean.
     */
    fun addDeviceInfo(bean: DeviceParamBean, subscriber: RxSubscriber<out Any?>) =
            service.addDeviceInfo(bean).go(subscriber)

    fun updateDeviceInfo(bean: DeviceParamBean, subscriber: RxSubscriber<out Any?>) =
            service.updateDeviceInfo(bean).go(subscriber)

    fun getUserInfo(subscriber: RxSubscriber<out UserBean?>) = service.getUserInfo().go(subscriber)

    fun alterNickName(nickName: String, subscriber: RxSubscriber<out Any?>) =
            service.alterNickName(NickNameParamBean(nickName)).go(subscriber)

    /**
     * Coordinates and the location text are sent as given, without range checks.
     */
    fun alterMyLocation(longitude: Double, latitude: Double, location: String, subscriber: RxSubscriber<out Any?>) =
            service.alterMyLocation(UpdateMyLocationParam(longitude, latitude, location)).go(subscriber)

    fun deleteUser(subscriber: RxSubscriber<out Any?>) = service.deleteUser().go(subscriber)

    fun getVipINfo(subscriber: RxSubscriber<out VipConfigBean?>) = service.getVipINfo().go(subscriber)

    fun createOrder(platform: String, gradeId: Int, subscriber: RxSubscriber<out OrderInfoBean?>) =
            service.createOrder(CreateOrderPramBean(platform, gradeId)).go(subscriber)

    /**
     * page is passed straight to the service call rather than in a body; each answer is one
     * ListPageBean page.
     */
    fun getMessageList(page: Int, subscriber: RxSubscriber<out ListPageBean<MessageBean>?>) =
            service.getMessageList(page).go(subscriber)

    /**
     * The share token comes back in a TokenBean; AddShareFriend sends such a token back wrapped in
     * the same bean type.
     */
    fun getShareToken(subscriber: RxSubscriber<out TokenBean?>) = service.getShareToken().go(subscriber)

    fun AddShareFriend(token: String, subscriber: RxSubscriber<out Any?>) =
            service.addShareFriend(TokenBean(token)).go(subscriber)

    fun addCareFriend(phone: String, subscriber: RxSubscriber<out Any?>) =
            service.addCareFriend(PhoneParambean(phone)).go(subscriber)

    /**
     * id and operate go out together in one InviteParamBean, unchanged.
     */
    fun hadleFirnedInvite(id: Int, operate: Int, subscriber: RxSubscriber<out Any?>) =
            service.hadleFirnedInvite(InviteParamBean(id, operate)).go(subscriber)

    fun getFriendList(page: Int, subscriber: RxSubscriber<out ListPageBean<ContactInfoBean>?>) =
            service.getFriendList(page).go(subscriber)

    fun deleteFirned(friendId: Int, subscriber: RxSubscriber<out Any?>) =
            service.deleteFirned(FriendIdParamBean(friendId)).go(subscriber)

    fun alterFirnedNickName(friendId: Int, nickName: String, subscriber: RxSubscriber<out Any?>) =
            service.alterFirnedNickName(FriendParamBean(friendId, nickName)).go(subscriber)

    /**
     * Unlike getFriendList, takes no page: the whole SOS list comes in one answer.
     */
    fun getSosFriendList(subscriber: RxSubscriber<out List<SosContactBean?>?>) =
            service.getSosFriendList().go(subscriber)

    fun addContact(phone: String, subscriber: RxSubscriber<out Any?>) =
            service.addContact(PhoneParambean(phone)).go(subscriber)

    fun deleteContact(contactId: Int, subscriber: RxSubscriber<out Any?>) =
            service.deleteContact(ContactIdParamBean(contactId)).go(subscriber)

    fun checkPhoneStatus(phone: String, subscriber: RxSubscriber<out PhoneStatusBean?>) =
            service.checkPhoneStatus(PhoneParambean(phone)).go(subscriber)

    fun sendSos(subscriber: RxSubscriber<out Any?>) = service.sendSos().go(subscriber)

    /**
     * Presenters type their subscribers with or without "?" on the data; only nullability differs
     * from the service's type, so the cast is safe.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Flowable<ActionResult<T>>.go(subscriber: RxSubscriber<*>) {
        // A Retrofit Flowable sends nothing until it is subscribed, so the request starts here,
        // once per public call.
        compose(SchedulersHelper.ioMainFlowable<ActionResult<T>>())
                .subscribe(subscriber as Subscriber<ActionResult<T>>)
    }
}
