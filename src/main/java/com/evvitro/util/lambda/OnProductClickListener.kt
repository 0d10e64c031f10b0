/*
 * Declares the callbacks a product row reports, each given the product and its position. Only
 * removal has a default body, which does nothing.
 */
package com.evvitro.util.lambda

import android.view.View
import com.evvitro.data.ProductBean

interface OnProductClickListener {
    /** Element点击事件 */
    fun onItem(view:View, item: ProductBean, pos: Int)

    /** 加入购物车 */
    fun onAddShopCar(item: ProductBean, pos: Int)

    /** 选中 */
    fun onCheck(item: ProductBean, pos: Int)

    /** 数量+ */
    fun onAdd(item: ProductBean, pos: Int)

    /** 数量- */
    fun onReduce(item: ProductBean, pos: Int)
    fun onRemove()=Unit
}
