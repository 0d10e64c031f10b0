/*
 * A ViewPager offering the two standard constructors, so it can be built in code or inflated from
 * a layout, and otherwise behaving as a plain ViewPager.
 */
package com.evvitro.ui.home.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

public class HomeViewPager extends ViewPager  {
    public HomeViewPager(@NonNull Context context) {
        super(context);
    }

    public HomeViewPager(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
