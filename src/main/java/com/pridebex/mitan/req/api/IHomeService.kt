/*
 * Declares the app's HTTP endpoints as a Retrofit interface. Each method maps to one path relative
 * to the base URL and returns a Flowable that wraps an ActionResult around the typed payload.
 * Callers subscribe to send the request and read the result from ActionResult. Several methods
 * share a path and differ only by verb or body. For example, api/v1.0/user serves login, profile
 * fetch, both profile edits and deletion.
 */
package com.pridebex.mitan.req.api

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

import io.reactivex.Flowable

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Query

interface IHomeService {
    @POST("api/v1.0/user")
    fun login(@Body param: LoginParamBean): Flowable<ActionResult<UserBean>>

    @POST("api/v1.0/auth/vcode")
    fun getSmsCOde(@Body param: PhoneParambean): Flowable<ActionResult<Any>>

    @PUT("api/v1.0/auth/token")
    fun refreshTOken(): Flowable<ActionResult<TokenBean>>

    @POST("api/v1.0/device")
    fun addDeviceInfo(@Body param: DeviceParamBean): Flowable<ActionResult<Any>>

    @PUT("api/v1.0/device")
    fun updateDeviceInfo(@Body param: DeviceParamBean): Flowable<ActionResult<Any>>

    @GET("api/v1.0/user")
    fun getUserInfo(): Flowable<ActionResult<UserBean>>

    /**
     * Nickname and location edits share this PUT path and verb, so the body type is the only thing
     * that differs between the two requests.
     */
    @PUT("api/v1.0/user")
    fun alterNickName(@Body param: NickNameParamBean): Flowable<ActionResult<Any>>

    @PUT("api/v1.0/user")
    fun alterMyLocation(@Body param: UpdateMyLocationParam): Flowable<ActionResult<Any>>


    /**
     * Retrofit's plain DELETE annotation does not accept a body, so the generic HTTP annotation
     * with hasBody set is used here and on the friend and contact deletes.
     */
    @HTTP(method = "DELETE", path = "api/v1.0/user", hasBody = true)
    fun deleteUser(): Flowable<ActionResult<Any>>

    @GET("api/v1.0/config/vip")
    fun getVipINfo(): Flowable<ActionResult<VipConfigBean>>

    /**
     * JvmSuppressWildcards stops Kotlin from emitting wildcard generics in the JVM signature, so
     * Retrofit sees the exact parameter and return types it uses to pick converters.
     */
    @JvmSuppressWildcards
    @POST("api/v1.0/order")
    fun createOrder(@Body param: CreateOrderPramBean): Flowable<ActionResult<OrderInfoBean>>

    /**
     * The page number goes out as a query parameter, so page 2 requests
     * api/v1.0/friend/invite/records?page=2. The reply wraps one page of MessageBean items in
     * ListPageBean.
     */
    @JvmSuppressWildcards
    @GET("api/v1.0/friend/invite/records")
    fun getMessageList(@Query("page") page: Int): Flowable<ActionResult<ListPageBean<MessageBean>>>

    /**
     * The TokenBean returned here is the same type that addShareFriend posts back to this path, so
     * a fetched token can be sent unchanged as that request's body.
     */
    @JvmSuppressWildcards
    @GET("api/v1.0/friend/invite/token")
    fun getShareToken(): Flowable<ActionResult<TokenBean>>

    @JvmSuppressWildcards
    @POST("api/v1.0/friend/invite/token")
    fun addShareFriend(@Body param: TokenBean): Flowable<ActionResult<Any>>


    @JvmSuppressWildcards
    @POST("api/v1.0/friend/invite/phone")
    fun addCareFriend(@Body param: PhoneParambean): Flowable<ActionResult<Any>>

    @JvmSuppressWildcards
    @PUT("api/v1.0/friend/invite")
    fun hadleFirnedInvite(@Body pramBean:InviteParamBean):Flowable<ActionResult<Any>>

    @JvmSuppressWildcards
    @GET("api/v1.0/friend/all")
    fun getFriendList(@Query("page") page: Int): Flowable<ActionResult<ListPageBean<ContactInfoBean>>>

    @JvmSuppressWildcards
    @HTTP(method = "DELETE", path = "api/v1.0/friend", hasBody = true)
    fun deleteFirned(@Body param: FriendIdParamBean): Flowable<ActionResult<Any>>

    @JvmSuppressWildcards
    @PUT("api/v1.0/friend")
    fun alterFirnedNickName(@Body param: FriendParamBean): Flowable<ActionResult<Any>>

    /**
     * Unlike the paged friend list, SOS contacts come back as one plain list with no page
     * parameter.
     */
    @GET("api/v1.0/contact/all")
    fun getSosFriendList(): Flowable<ActionResult<List<SosContactBean>>>

    @POST("api/v1.0/contact")
    fun addContact(@Body param: PhoneParambean): Flowable<ActionResult<Any>>

    @JvmSuppressWildcards
    @HTTP(method = "DELETE", path = "api/v1.0/contact", hasBody = true)
    fun deleteContact(@Body param: ContactIdParamBean): Flowable<ActionResult<Any>>

    @POST("api/v1.0/friend/check")
    fun checkPhoneStatus(@Body param: PhoneParambean): Flowable<ActionResult<PhoneStatusBean>>

    @POST("api/v1.0/contact/sms")
    fun sendSos():Flowable<ActionResult<Any>>

}
