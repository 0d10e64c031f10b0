/*
 * Draws a thick horizontal line under the selected tab of a TabLayout and slides it between tabs
 * while an attached ViewPager scrolls. setupWithTabLayout hides the TabLayout's own indicator,
 * mirrors its horizontal scroll and registers this view for tab events, and setupWithViewPager
 * adds page events. A tab selection either moves the pager or, when there is no pager, rebuilds
 * the path at once. Page scroll callbacks rebuild the shared mShapePath through generatePath2 and
 * invalidate, and onDraw strokes it. setupWithTabLayout must run before page callbacks arrive,
 * because onPageSelected reads mTabLayout without a null check.
 */
package com.evvitro.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.evvitro.R;

public class TeamIndicatorView extends View implements TabLayout.OnTabSelectedListener, ViewPager.OnPageChangeListener {

    private final String TAG = "ShapeIndicatorView---";
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    // 横线上下跟选中项对齐
    private Paint mShapePaint;
    /**
     * Reused across updates: generatePath2 resets and refills this one instance, and drawPath
     * skips drawing while it is null or empty.
     */
    private Path mShapePath;
    /**
     * Inset in pixels from each side of the tab's bounds, read with getInteger, so the attribute
     * is a plain number rather than a dimension.
     */
    private int mShapeHorizontalSpace = 0;
    private int mShapeColor = 0xFF000000;

    /**
     * Set by onPageSelected, or by onTabSelected when no ViewPager is attached.
     */
    private int selectedPos;
    private OnTabListener onTabListener;

    public TeamIndicatorView(Context context) {
        this(context, (AttributeSet) null);
    }

    public TeamIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TeamIndicatorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The three-argument constructor passes 0 as the style resource, so only attributes from
        // XML, the theme's default style and the view's defaults apply here.
        initViews(context, attrs, defStyle, 0);
    }

    public TeamIndicatorView(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        super(context, attrs, defStyle, styleRes);
        initViews(context, attrs, defStyle, styleRes);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle, int styleRes) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TeamIndicatorView, defStyle, styleRes);
        mShapeHorizontalSpace = typedArray.getInteger(R.styleable.TeamIndicatorView_shapeHorizontalSpace, mShapeHorizontalSpace);
        mShapeColor = typedArray.getColor(R.styleable.TeamIndicatorView_shapeColor, mShapeColor);
        typedArray.recycle();
        mShapePaint = new Paint();
        mShapePaint.setAntiAlias(true);
        mShapePaint.setDither(true);

        mShapePaint.setColor(mShapeColor);
        mShapePaint.setStyle(Paint.Style.STROKE);
        // The width is fixed at 15 pixels and is not read from attributes; with STROKE style the
        // two-point path renders as a thick bar.
        mShapePaint.setStrokeWidth(15);
    }

    public void setupWithTabLayout(TabLayout tabLayout) {
        this.mTabLayout = tabLayout;
        tabLayout.setSelectedTabIndicatorColor(0x00000000);
        tabLayout.setSelectedTabIndicatorHeight(0);
        tabLayout.addOnTabSelectedListener(this);

        // Keeps this view's scroll offset equal to the TabLayout's, so a line drawn in tab-strip
        // coordinates stays under its tab as the strip scrolls.
        tabLayout.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (mTabLayout.getScrollX() != getScrollX()) {
                    scrollTo(mTabLayout.getScrollX(), mTabLayout.getScrollY());
                }

            }
        });
        // Gives this view the same elevation as the TabLayout, so both sit at the same z level.
        ViewCompat.setElevation(this, ViewCompat.getElevation(this.mTabLayout));

        // Posted to the TabLayout's queue rather than run during setup; it feeds tab 0 to
        // onTabSelected whenever any tabs exist, whichever tab is actually selected.
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                if (mTabLayout.getTabCount() > 0) {
                    onTabSelected(mTabLayout.getTabAt(0));
                }
            }
        });
        // 让tab布局里面的选中项背景失效,使用指示器来做背景
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            View tab = getTabViewByPosition(i);
            tab.setBackgroundResource(0);
        }

    }


    public void setupWithViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPath(canvas);
    }

    private void drawPath(Canvas canvas) {
        // The path stays null until the first successful generatePath2 call, so nothing is drawn
        // before a tab is selected or a page scrolls.
        if (mShapePath == null || mShapePath.isEmpty()) {
            return;
        }
        int save = canvas.save();
        canvas.drawPath(mShapePath, mShapePaint);
        canvas.restoreToCount(save);
    }

    /**
     * Rebuilds mShapePath for a tab position plus a fraction toward the next tab. It returns null
     * when the tab view is missing, and callers ignore the return value and rely on the field.
     */
    private Path generatePath2(int position, float positionOffset) {
        RectF rect = new RectF();
        View curView = getTabViewByPosition(position);
        if (curView == null) {
            return null;
        }
        // Interpolates between the current tab and the next while a scroll is in progress; the
        // last tab has no right neighbour, so it takes the static branch. Example: current tab
        // 0..200, next tab 200..400 and offset 0.25 give left 50 and right 250; with an inset of
        // 10 the line spans 60..240.
        if (positionOffset > 0 && position < (mTabLayout.getTabCount() - 1)) {
            // 两个view进行滚动
            View rightView = getTabViewByPosition(position + 1);
            int right = (int) ((curView.getRight() * (1 - positionOffset)) + (rightView.getRight() * positionOffset)) + 0;
            int left = (int) ((curView.getLeft() * (1 - positionOffset)) + (rightView.getLeft() * positionOffset)) + 0;
            rect.set(left + mShapeHorizontalSpace, curView.getTop() + getPaddingTop(), right - mShapeHorizontalSpace, curView.getBottom() - getPaddingBottom());

        } else {
            // 静态滚动
            int left = curView.getLeft() + mShapeHorizontalSpace;
            int right = curView.getRight() - mShapeHorizontalSpace;
            rect.set(left, curView.getTop() + getPaddingTop(), right, curView.getBottom() - getPaddingBottom());
            // A tab no wider than twice the inset gives an empty rectangle, so the previous path
            // is returned unchanged and the line stays where it was.
            if (rect.isEmpty()) {
                return mShapePath;
            }
        }
        if (mShapePath == null) {
            mShapePath = new Path();
        }


        Rect tabAerea = getTabArea();
        tabAerea.right = (int) (tabAerea.right + rect.width());
        tabAerea.left += rect.left;

        // The path is one segment along the rectangle's bottom edge, which sits getPaddingBottom()
        // above the tab's bottom; the top edge is never drawn.
        mShapePath.reset();
        mShapePath.moveTo(rect.left, rect.bottom);
        mShapePath.lineTo(rect.right, rect.bottom);
        mShapePath.close();
        return mShapePath;
    }

    private Rect getTabArea() {
        Rect rect = null;
        if (mTabLayout != null) {
            View v = mTabLayout.getChildAt(0);
            rect = new Rect();

            v.getHitRect(rect);
        }
        return rect;
    }

    /**
     * Tab views are read as children of the TabLayout's first child, so their left and right are
     * in that strip's coordinates. The result is null when no TabLayout is set, when it has no
     * tabs, or when the position lies beyond the strip's children.
     */
    private View getTabViewByPosition(int position) {
        View tabItem = null;
        if (mTabLayout != null && mTabLayout.getTabCount() > 0) {
            ViewGroup container = (ViewGroup) mTabLayout.getChildAt(0);

            if (container != null) {
                tabItem = container.getChildAt(position);
            }
        }
        return tabItem;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {


        // With a pager attached, selecting a tab only changes the page and the line follows
        // through onPageScrolled; the equality check avoids re-setting the page already shown.
        if (mViewPager != null) {
            if (tab.getPosition() != mViewPager.getCurrentItem()) mViewPager.setCurrentItem(tab.getPosition());
        } else {
            selectedPos = tab.getPosition();
            generatePath2(tab.getPosition(), 0f);
            invalidate();
        }

        // The listener hears every selection, including the one posted for tab 0 during setup.
        if (onTabListener != null) onTabListener.onTabSelected(tab.getPosition());

    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // When a page settles, the offset is 0 and the static branch draws the line under that tab
        // alone.
        generatePath2(position, positionOffset);
        invalidate();
    }

    public int getSelectedPos() {
        return selectedPos;
    }

    @Override
    public void onPageSelected(int position) {
        // Selecting the tab re-enters onTabSelected, which finds the pager already on this page
        // and leaves it alone; the check skips the call when the tab is already selected.
        if (mTabLayout.getSelectedTabPosition() != position) {
            mTabLayout.getTabAt(position).select();
        }
        selectedPos = position;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void setOnTabListener(OnTabListener onTabListener) {
        this.onTabListener = onTabListener;
    }

    public interface OnTabListener {
        void onTabSelected(int position);
    }

}
