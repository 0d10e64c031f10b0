/*
 * Holds one home tab: its title, a VmBean, the ProductListFragment shown for it, and a product
 * list that starts as an empty ArrayList.
 */
package com.evvitro.data;

import com.evvitro.ui.home.ProductListFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeTabItem {
    public String title;
    public VmBean vm;
    public ProductListFragment fragment;

    public List<ProductBean> productList = new ArrayList<>();

    public HomeTabItem(String title, VmBean vm, ProductListFragment fragment) {
        this.title = title;
        this.vm = vm;
        this.fragment = fragment;
    }
}
