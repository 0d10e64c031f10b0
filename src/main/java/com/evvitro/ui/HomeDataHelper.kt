/*
 * Loads the product list for one machine and passes it to the callback together with the caller's
 * tag. Machines whose vm_type is "8" are queried through apiRobot, and each goods item is
 * converted into a ProductBean with its price moved from fen to yuan. Other machines are queried
 * through apiYsera, whose pList values are used as they are, with the machine fields filled in. In
 * both paths a discount multiplier is applied when isUseful matches and discount is non-empty. Any
 * exception results in the callback receiving an empty list.
 */
package com.evvitro.ui

import android.content.Context
import com.norvetra.log.L
import com.evvitro.data.ProductBean
import com.evvitro.data.VmBean
import com.evvitro.data.store.DataByStoreBean
import com.evvitro.net.Req
import com.evvitro.util.Constant
import java.math.BigDecimal

class HomeDataHelper(context: Context) {


    val vm_type_youka = "8"
    private var mContext: Context

    init {
        mContext = context
    }


    /**
     * 获取货道商品列表
     *
     */
    suspend fun getProductList(
        isUseful: Int,
        discount: String?,
        tag: Int,
        vm: VmBean,
        call: (Int, List<ProductBean>?) -> Unit
    ) {

        val tmpList = arrayListOf<ProductBean>()


        // Only the non-"8" branch sends this map. The other branch keys the same code as
        // youka_vm_id.
        val params = mapOf("vmcode" to (vm.vm_code).toString())
        try {

            if (vm.vm_type == vm_type_youka) {
                val paramsYouka = mapOf("youka_vm_id" to (vm.vm_code).toString())

                val baseResponse: DataByStoreBean = Req.apiRobot.getYoukaProducts(paramsYouka)
                baseResponse.let {
                    val productList = it.goodslist
                    // When code is not 1 or the list is null, the caller gets an empty list for this
                    // tag.
                    if (productList != null &&  it.code == 1) {
                        for (bean in productList) {
                            val beanN = ProductBean()
                            beanN.description = bean.goodsdesc
                            beanN.productId = (bean.goodsno)
                            beanN.shortName = (bean.goodsname)
                            beanN.fullName = (bean.goodsname)
                            // The picture list is cleared, so it holds exactly the single
                            // goodspic.
                            if (beanN.picMap == null) {
                                beanN.picMap = ArrayList()
                            }
                            beanN.picMap.clear()
                            beanN.picMap.add(bean.goodspic)
                            beanN.num = (bean.goodsnum)
                            beanN.vmTypeId = (vm_type_youka)
                            beanN.vm_id = ((vm.vm_code).toString())

                            // 价格单位为分，转换为元
                            val price = bean.goodsprice
                            // Dividing by 100 always terminates, so there is no scale is needed.
                            // For example, 350 becomes 3.5, and toString gives "3.5", not "3.50".
                            val retailPrice: BigDecimal = BigDecimal(price).divide(BigDecimal("100"))
                            beanN.retailPrice = (retailPrice.toString())

                            // A discount such as "0.8" turns 3.5 into 2.80. Rounding half-up to
                            // two places always yields two decimals.
                            if (isUseful == Constant.isUseful_yes && !discount.isNullOrEmpty()) {
                                retailPrice.multiply(BigDecimal(discount))
                                    .setScale(2, BigDecimal.ROUND_HALF_UP)
                                    .toString().also { newPrice ->
                                        beanN.discountPrice = (newPrice)
                                    }
                            }
                            tmpList.add(beanN)

                        }
                    }
                    // The callback fires even when the list is empty.
                    call(tag, tmpList)
                }


            } else {
                val baseResponse: DataByStoreBean = Req.apiYsera.getProductList(params)
                baseResponse.let { response ->

                    response.data.pList.entries.forEach {

                        val newProduct: ProductBean = it.value
                        newProduct.setVm_id((vm.vm_code).toString())
                        newProduct.setVmTypeId(vm.vm_type)

                        if (isUseful == Constant.isUseful_yes && !discount.isNullOrEmpty()) {
                            // retailPrice here is already in yuan as sent by the server. A
                            // non-numeric price or discount throws, which drops the whole list to
                            // empty in the catch.
                            var newPrice = BigDecimal(newProduct.retailPrice).multiply(BigDecimal(discount))
                                .setScale(2, BigDecimal.ROUND_HALF_UP).toString()
                            newProduct.discountPrice = (newPrice)
                        }

                        tmpList.add(newProduct)
                    }
                    call(tag, tmpList)

                }
            }


        } catch (e: Exception) {
            L.d("getProductList==" + e.message)
            // On failure the caller gets an empty list for its tag instead of an error.
            call(tag, arrayListOf<ProductBean>())
        }

    }

}
