/*
 * Holds one tab's title, a VmBean, a Fragment, an image resource id and a count. Each constructor
 * sets a different subset, and the fields it skips stay null or 0.
 */
package com.evvitro.data;

import androidx.fragment.app.Fragment;

public class TabItem {
    public String title;
    public VmBean vm;
    public Fragment fragment;

    public int imgId;
    public int count;

    public TabItem(String title) {
        this.title = title;
    }

    public TabItem(String title, VmBean vm, Fragment fragment) {
        this.title = title;
        this.vm = vm;
        this.fragment = fragment;
    }

    public TabItem(String title, int imgId, Fragment fragment) {
        this.title = title;
        this.imgId = imgId;
        this.fragment = fragment;
    }

}
