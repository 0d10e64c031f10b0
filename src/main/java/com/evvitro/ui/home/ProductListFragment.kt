/*
 * Shows one home tab's products in a two-column grid and turns row actions into cart changes or a
 * detail screen. onVCreated creates the adapter and registers its item, add, reduce and
 * add-to-cart callbacks. Count changes go through UShopCarData and then redraw the whole list.
 * notifyUI reads this tab's list from HomeFragment.tabItemList, sorts it and hands it to the
 * adapter, so nothing is shown until onVCreated has created the adapter.
 */
package com.evvitro.ui.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import androidx.core.util.Pair
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvetra.log.L
import com.tencent.bugly.crashreport.CrashReport
import com.evvitro.R
import com.evvitro.ui.global.ProductDetailsActivity
import com.evvitro.ui.home.adapter.ProductAdapter
import com.evvitro.ui.main.fragment.LazyLoadFragment
import com.evvitro.util.UShopCarData
import com.minovio.ext.dialog.toast
import com.minovio.ext.jumpActivityAnimation
import kotlinx.android.synthetic.main.fragment_product_list.*

class ProductListFragment() : LazyLoadFragment() {
    var adapter: ProductAdapter? = null
    // Selects the entry in HomeFragment.tabItemList; it stays 0 when the no-arg constructor is
    // used.
    private var tabIndex = 0

    constructor(tabIndex: Int) : this() {
        this.tabIndex = tabIndex
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        L.d("onCreateView $this")
        return inflater.inflate(R.layout.fragment_product_list, container, false)
    }

    override fun onVCreated() {

        // Two columns, scrolling vertically, in normal (not reversed) order.
        rv_products.layoutManager = GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false)
        adapter = ProductAdapter(activity!!)
        rv_products.adapter = adapter
        adapter?.setClickCallBack {
            //点击产品
            item { view, data, pos ->
                val imageView = view.findViewById<ImageView>(R.id.p_img)
                val nameView = view.findViewById<TextView>(R.id.p_name)
                val discountPriceView = view.findViewById<TextView>(R.id.p_discount_price)
                // Only the image is passed as a shared element below, so the detail screen's entry
                // animation starts from this image under the name "imgUrl".
                ViewCompat.setTransitionName(imageView, "imgUrl")
                ViewCompat.setTransitionName(nameView, "tvName")
                val pair = Pair<View, String>(imageView, "imgUrl")
                val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity!!, pair).toBundle()
                jumpActivityAnimation(
                    ProductDetailsActivity::class.java,
                    ProductDetailsActivity.key_product to data,
                    bundle = options!!
                )
            }
            // Blocks the increment once the cart count has reached the stock num. For example, num
            // 3 with shopCount 3 shows a toast and returns, and a null shopCount throws.
            add { data, pos ->
                if (data.shopCount!! >= data.num) {
                    toast("没有更多商品了~")
                    return@add
                }
                UShopCarData.addShopCarCount(data)
                // Redraws every row so the changed count is shown.
                adapter?.notifyDataSetChanged()
            }
            reduce { data, pos ->
                UShopCarData.subShopCarCount(data)
                adapter?.notifyDataSetChanged()
            }
            // Applies the same stock check as add when the item is put in the cart.
            addShopCar { data, pos ->
                if (data.shopCount!! >= data.num) {
                    toast("库存不足~")
                    return@addShopCar
                }
                UShopCarData.addShopCar(data)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onFragmentFirstVisible() {
        L.d("onFragmentFirstVisible")
    }

    override fun onFragmentVisibleChange(isVisible: Boolean) {

    }

    fun notifyUI() {
        try {
            // An out-of-range tabIndex or any other failure is caught and reported to the crash
            // reporter instead of crashing.
            val data = HomeFragment.tabItemList[tabIndex].productList
            // Sorts the shared list in place by num, highest first, so nums 2, 5, 0 become 5, 2,
            // 0; other readers of tabItemList see the new order.
            if (data.size > 1) {
                data.sortByDescending {
                    it.num
                }
            }
            // Skipped silently while the adapter is still null.
            adapter?.setNewData(data)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e)
        }
    }

    override fun onResume() {
        super.onResume()

    }
}
