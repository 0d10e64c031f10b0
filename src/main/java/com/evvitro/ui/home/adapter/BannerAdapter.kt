/*
 * Supplies ViewPager pages for a banner list. It keeps one Glide request manager tied to the given
 * context, and it reports Int.MAX_VALUE pages to the pager.
 */
package com.evvitro.ui.home.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import com.bumptech.glide.Glide
import com.bumptech.glide.RequestManager

class BannerAdapter(context:Context, banners: List<BannerData>) : PagerAdapter() {

    var requestManager: RequestManager? = Glide.with(context)
    var bannerList: List<BannerData>?=null

    override fun getCount(): Int {
        return Int.MAX_VALUE
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        // A page matches only when the key that instantiateItem returned is that same view object.
        return view == obj
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return super.instantiateItem(container, position)
    }
}
