/*
 * Writes the shopping cart and the store list to named files through ListCacheFactory and reads
 * them back. Each call builds a new factory for its file name, so nothing is kept in memory
 * between calls. Saving the cart also reports the cart's total item count to the companion's
 * onListenerChange.
 */
package com.evvitro.util

import android.content.Context

import com.evvitro.App
import com.evvitro.data.ProductBean
import com.evvitro.data.StoreBean
import com.evvitro.util.file.ListCacheFactory

class UCache(var context: Context = App.getApp()) {

    /***
     * 门店缓存
     */
    fun cacheStore(newsList: List<StoreBean>) {
        val fileNameListCache =
            ListCacheFactory<StoreBean>(context, file_store)
        fileNameListCache.cacheList(newsList)
    }


    fun getCacheStore(): MutableList<StoreBean> {
        val fileNameListCache = ListCacheFactory<StoreBean>(
            App.getApp(), file_store
        )
        return fileNameListCache.list
    }

    /***
     * 购物车缓存
     */
    fun cacheShopCarList(newsList: List<ProductBean?>) {
        // The total is summed over UShopCarData.shopCartList, not over newsList. Every entry and
        // its shopCount must be non-null, or the !! throws before anything is written.
        var finalCount = 0
        for (bean : ProductBean? in UShopCarData.shopCartList) {
            finalCount += bean!!.shopCount!!
        }
        onListenerChange(finalCount)
        val fileNameListCache =
            ListCacheFactory<ProductBean?>(context, file_nama_shopcar)
        fileNameListCache.cacheList(newsList)

    }

    fun getCacheShopCarList(): MutableList<ProductBean?> {
        val fileNameListCache = ListCacheFactory<ProductBean?>(context, file_nama_shopcar)
        return fileNameListCache.list
    }

    companion object {

        /**
         * File names that serve as cache keys; the private setters keep other classes from
         * changing them.
         */
        var file_nama_shopcar = "shop_car_list"
            private set
        var file_store = "store"
            private set

        var onListenerChange: (size: Int) -> Unit = {}

        fun getInstance(context: Context) = com.evvitro.UCacheFactory()

        fun newInstance(context: Context) = getInstance(context)

        val getAllPList2Callback = com.evvitro.ProductListSetter
    }
}
