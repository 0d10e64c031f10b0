/*
 * Keeps the in-memory cart as a process-wide list of ProductBean, where an entry is identified by
 * its vm_id and productId pair. Each add or subtract call changes shopCount on the passed bean and
 * then recomputes the total of all shopCount values. It reports that total to onListenerChange and
 * writes the list to disk through UCache.
 */
package com.evvitro.util

import com.evvitro.App
import com.evvitro.data.ProductBean

object UShopCarData {

    var shopCartList = mutableListOf<ProductBean>()//选择的商品

    var onListenerChange: (size: Int) -> Unit = {}

    fun findItem(item: ProductBean): ProductBean? {
        if (shopCartList.size > 0) {
            for (cartItem in shopCartList) {
                if (cartItem.vm_id == item.vm_id && cartItem.productId == item.productId) {
                    return cartItem
                }
            }
        }

        return null
    }

    fun isHasProduct(arrayItem: ProductBean): Boolean {
        if (shopCartList.isNotEmpty()) {
            for (item in shopCartList) {
                if (item.vm_id == arrayItem.vm_id && item.productId == arrayItem.productId) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 增加购物车 同一个商品加车
     * 判断选择， 判断shopcount
     */
    fun addShopCar(item: ProductBean) {
        item.checked = true
        var isHas = false
        if (isHasProduct(item)) {
            isHas = true
        }
        // shopCount must be non-null. The passed bean's own count goes up, for example from 0 to
        // 1. The bean is appended only when no entry with the same vm_id and productId is present,
        // so a bean already in the list is counted up in place.
        var shopCount: Int = item.shopCount!!
        if (isHas) {
            shopCount++
            item.shopCount = shopCount
        } else {
            shopCount++
            item.shopCount = shopCount
            shopCartList.add(item)
        }
        var finalCount = 0
        for (bean in shopCartList) {
            finalCount += bean.shopCount!!
        }
        onListenerChange(finalCount)
        UCache(App.getApp()).cacheShopCarList(shopCartList)

    }

    // 增加购车
    fun addShopCarCount(item: ProductBean) {
        // Assumes the bean is already in shopCartList; its count goes up, but the list itself is
        // not changed.
        var shopCount: Int = item.shopCount!!
        shopCount++

        item.shopCount = shopCount
        item.checked = true
        var finalCount = 0
        for (bean in shopCartList) {
            finalCount += bean.shopCount!!
        }
        onListenerChange(finalCount)
        UCache(App.getApp()).cacheShopCarList(shopCartList)

    }

    // 减少购车
    fun subShopCarCount(item: ProductBean) {

        var shopCount: Int = item.shopCount!!
        shopCount--

        item.shopCount = shopCount
        // A bean that reaches zero is unchecked but stays in shopCartList, so it still adds 0 to
        // the total.
        if (item.shopCount == 0) {
            item.checked = false
        }

        var finalCount = 0
        for (bean in shopCartList) {
            finalCount += bean.shopCount!!
        }
        onListenerChange(finalCount)
        UCache(App.getApp()).cacheShopCarList(shopCartList)

    }

}
