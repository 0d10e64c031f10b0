/*
 * Declares the Retrofit HTTP endpoints for stores, products, accounts, orders, refunds,
 * coffee-making and icebox pickup. The suspend methods let coroutine callers receive the
 * converter-parsed body, usually wrapped in BaseYBKData or BaseUBKData. The registration, login,
 * password and captcha methods instead return Call<ResponseBody>, leaving execution and parsing to
 * the caller. Paths beginning with a slash resolve from the host root and replace any path in the
 * base URL, while the others are appended to it. For example, with a base URL ending in /v1/,
 * api/storeVms becomes /v1/api/storeVms but /api/ybk/myOrders stays /api/ybk/myOrders.
 */
package com.evvitro.net

import com.evvitro.data.AppUpgradeRequest
import com.evvitro.data.AppUpgradeResponse
import com.evvitro.data.StoreBean
import com.evvitro.data.base.BaseUBKData
import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.order.OrderBean
import com.evvitro.data.order.OrderRequest
import com.evvitro.data.order.PayItem
import com.evvitro.data.order.RefundApplyRequest
import com.evvitro.data.order.SelfPickUpRequest
import com.evvitro.data.order.request.CreateAliOrderBeanReq
import com.evvitro.data.order.request.YbkUserLoginAndRegister
import com.evvitro.data.store.CouponsData
import com.evvitro.data.store.DataByStoreBean
import com.evvitro.data.waiter.MakeCoffeeRequest
import com.evvitro.data.waiter.WaiterCoffee
import com.evvitro.data.waiter.WaiterIcebox
import com.evvitro.data.waiter.WaiterListRequest
import com.evvitro.data.waiter.WaiterPickUpRequest

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Retrofit builds the implementation at runtime from these annotations, so each method's path,
 * HTTP verb and parameter annotations are the whole request definition.
 */
interface ApiService {

    /**
     * Each map entry becomes a query parameter, and the response is decoded straight into
     * DataByStoreBean with no code or msg wrapper to check.
     */
    @GET("productsApp")
    suspend fun getProductList(@QueryMap map: Map<String, String>): com.evvitro.data.store.DataByStoreBean

    @GET("api/storeVms")
    suspend fun getStoreVms(@QueryMap map: Map<String, String>): BaseUBKData<List<StoreBean>>

    /**
     * A POST whose parameters travel in the query string, not in a body; nearStoreListTEST hits
     * the same path but decodes the reply as BaseUBKData.
     */
    @POST("api/ybk/nearStoreList")
    suspend fun nearStoreList(@QueryMap map: Map<String, String>): BaseYBKData<List<StoreBean>>

    /**
     * Not suspend: the caller must enqueue or execute the Call, then read and close the raw
     * ResponseBody; the request object is serialized as the JSON body.
     */
    @POST("api/ybk/ybkUserRegist")
    fun ybkUserRegist(@Body request: YbkUserLoginAndRegister): Call<ResponseBody>

    @POST("api/ybk/ybkUserLogin")
    fun ybkUserLogin(@Body request: YbkUserLoginAndRegister): Call<ResponseBody>


    @POST("api/ybk/ybkUseBindAliUser")
    suspend fun ybkUseBindAliUser(@QueryMap map: Map<String, String>): BaseYBKData<String>

    @POST("api/ybk/checkBindAliUserId")
    suspend fun checkBindAliUserId(@QueryMap map: Map<String, String>): BaseYBKData<String>

    @POST("api/ybk/createAliOrder")
    suspend fun createAliOrder(@Body request: CreateAliOrderBeanReq): BaseYBKData<String>

    /**
     * Both ids are required and are sent as the store_id and user_id query parameters.
     */
    @POST("api/ybk/getDeliveryBillsNum")
    suspend fun getDeliveryBillsNum(
        @Query("store_id") store_id: String,
        @Query("user_id") user_id: String,
    ): BaseYBKData<String>

    @POST("api/ybk/emergencyCoupons")
    suspend fun emergencyCoupons(@Query("store_id") store_id: String): BaseUBKData<CouponsData>

    @POST("api/ybk/checkStoreState")
    suspend fun checkStoreState(@Query("store_id") store_id: String): BaseUBKData<String>


    /**
     * Form-encoded, so the three fields go out as an application/x-www-form-urlencoded body.
     */
    @FormUrlEncoded
    @POST("user/register")
    fun register(
        @Field("phone")
        phone: String,
        @Field("password")
        password: String,
        @Field("captcha")
        captcha: String,
    ): Call<ResponseBody>

    /**
     * The password goes in the form field passwd, unlike register's password; type defaults to ssl
     * and is added to the query string rather than the form body.
     */
    @FormUrlEncoded
    @POST("user/login")
    fun login(
        @Field("phone")
        phone: String,
        @Field("passwd")
        passwd: String,
        @Query("type")
        type: String = "ssl"
    ): Call<ResponseBody>

    @POST("user/getUserMoreInfo")
    fun getUserMoreInfo(): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/changepasswd")
    fun changepasswd(
        @Field("oldPasswd")
        oldPasswd: String,
        @Field("newPasswd")
        newPasswd: String
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/getCaptcha")
    fun getCaptcha(
        @Field("phone")
        phone: String,
        @Field("type")
        type: String,
    ): Call<ResponseBody>

    @FormUrlEncoded
    @POST("user/checkSmsCode")
    fun checkSmsCode(
        @Field("phone")
        phone: String,
        @Field("captcha")
        captcha: String
    ): Call<ResponseBody>

    /**
     * The Kotlin parameter passwd is sent under the form name password.
     */
    @FormUrlEncoded
    @POST("user/resetPwd")
    fun resetPwd(
        @Field("phone")
        phone: String,
        @Field("password")
        passwd: String,
        @Field("captcha")
        captcha: String
    ): Call<ResponseBody>

    //获取订单列表
    @POST("/api/ybk/myOrders")
    suspend fun getMyOrders(
        @Body request: OrderRequest
    ): BaseYBKData<OrderBean>

    //获取退款列表
    @POST("/api/ybk/myRefundOrders")
    suspend fun getMyRefundOrders(
        @Body request: OrderRequest
    ): BaseYBKData<List<PayItem>>

    //自取下单
    @POST("/api/ybk/customer/selfPickUp")
    suspend fun selfPickUp(
        @Body request: SelfPickUpRequest
    ): BaseYBKData<OrderBean>

    //退款申请
    @POST("/api/ybk/createRefundApply")
    suspend fun createRefundApply(@Body request: RefundApplyRequest): BaseYBKData<String>


    //升级app
    @POST("/api/ybk/appUpgrade")
    suspend fun appUpgrade(@Body request: AppUpgradeRequest): BaseYBKData<AppUpgradeResponse>

    //制作悠咖啡订单
    @POST("/api/ybk/makeYoucoffee")
    suspend fun makeYoucoffee(@Body request: MakeCoffeeRequest): BaseYBKData<String>

    //获取悠咖啡制作列表
    @POST("/api/ybk/getYoukaOrderList")
    suspend fun getYoukaOrderList(@Body request: WaiterListRequest): BaseYBKData<WaiterCoffee>

    /**
     * Decodes into the same DataByStoreBean as getProductList, but from the relative
     * api/youkaProducts path.
     */
    @GET("api/youkaProducts")
    suspend fun getYoukaProducts(@QueryMap map: Map<String, String>): DataByStoreBean

    @POST("api/ybk/nearStoreList")
    suspend fun nearStoreListTEST(@QueryMap map: Map<String, String>): BaseUBKData<List<StoreBean>>

    //待取冰柜订单列表
    @POST("/api/ybk/cart/queryCoupon")
    suspend fun queryCoupon(@Body request: WaiterListRequest): BaseYBKData<MutableList<WaiterIcebox>>

    //待取冰柜订单
    @POST("/api/ybk/cart/steadCoupon")
    suspend fun steadCoupon(@Body request: WaiterPickUpRequest): BaseYBKData<List<Map<String,String>>>
}
