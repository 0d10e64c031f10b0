/*
 * Builds a reusable header bar by inflating a fixed layout into this FrameLayout. It fills a
 * title, a return button, and left and right slots that can hold text, an image or added views.
 * initView reads the XML attributes once and applies them, and the public setters change the same
 * child views afterwards. Every call that puts content on the left hides the return button, while
 * no call on the right side touches it. By default a click on the return button casts the view's
 * context to AppCompatActivity and finishes it.
 */
package com.evvitro.util.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.evvitro.R;

/**
 * 功能：抽取统一header布局
 */

public class UBarView extends FrameLayout {
    /**
     * Filled from getContext() after the FrameLayout constructor has run, so it is ready before
     * initView uses it.
     */
    private Context context = getContext();

    //默认图片的大小
    private int defaultImageSize = 16;
    //左边图片的默认宽高
    private float imgLeftWidth = 0, imgLeftHeight = 0;
    //右边图片的默认宽高
    private float imgRightWidth = 0, imgRightHeight = 0;

    private TextView tvTitle;
    private TextView tvLeft;
    private TextView tvRight;
    private ImageView imgReturn;
    private LinearLayout linLeft;
    private LinearLayout linRight;
    private ImageView imgLeft;
    private ImageView imgRight;

    //左边文字
    private String leftContent;
    //右边文字
    private String rightContent;
    //返回是否可见
    private boolean returnVisible;

    public UBarView(Context context) {
        super(context);
        initView(null);
    }

    public UBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(attrs);
    }

    public UBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(attrs);
    }

    /**
     * 初始化view
     *
     * @param attrs 属性
     */
    private void initView(AttributeSet attrs) {
        //默认图片的大小
        int defaultSize = dp2px(defaultImageSize);
        // All four image sizes start at 16 dp converted to pixels, for example 32 px at density
        // 2.0, and a size attribute that is present overrides only its own value.
        imgLeftWidth = imgLeftHeight = imgRightWidth = imgRightHeight = defaultSize;
        //获取layout 布局
        View.inflate(context, R.layout.ubar_head, this);
        //获取标题文字
        tvTitle = (TextView) findViewById(R.id.tv_head_title);
        // 获取左边和右边的文字
        tvLeft = (TextView) findViewById(R.id.tv_head_left);
        tvRight = (TextView) findViewById(R.id.tv_head_right);
        //获取返回
        imgReturn = (ImageView) findViewById(R.id.img_head_return);
        //左边按钮的父布局
        linLeft = (LinearLayout) findViewById(R.id.lin_head_left);
        //右边按钮的父布局
        linRight = (LinearLayout) findViewById(R.id.lin_head_right);
        //左边图片
        imgLeft = (ImageView) findViewById(R.id.img_head_left);
        //右边图片
        imgRight = (ImageView) findViewById(R.id.img_head_right);

        //获取自定义属性
        Drawable leftDrawable = null;
        Drawable rightDrawable = null;
        // Without attributes, the text fields stay null and returnVisible stays false, so a bar
        // built from code alone hides the return button. With attributes, a missing
        // return-visibility attribute reads as true.
        if (attrs != null) {
            //获取自定义属性
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.UBarView);

            //标题message
            String titleMessage = typedArray.getString(R.styleable.UBarView_title);
            tvTitle.setText(titleMessage);

            //左边按钮图片
            leftDrawable = typedArray.getDrawable(R.styleable.UBarView_leftPicture);
            //左边图片的大小
            imgLeftWidth = typedArray.getDimension(R.styleable.UBarView_left_width, defaultSize);
            imgLeftHeight = typedArray.getDimension(R.styleable.UBarView_left_height, defaultSize);

            //右边按钮图片
            rightDrawable = typedArray.getDrawable(R.styleable.UBarView_rightPicture);
            //右边图片的大小
            imgRightWidth = typedArray.getDimension(R.styleable.UBarView_right_width, defaultSize);
            imgRightHeight = typedArray.getDimension(R.styleable.UBarView_right_height, defaultSize);
            //左边文字
            leftContent = typedArray.getString(R.styleable.UBarView_text_left_content);
            //右边文字
            rightContent = typedArray.getString(R.styleable.UBarView_text_right_content);
            //返回是否可见
            returnVisible = typedArray.getBoolean(R.styleable.UBarView_text_return_visible, true);
            typedArray.recycle();
        }

        //返回默认可见
        if (!returnVisible) {
            imgReturn.setVisibility(GONE);
        }

        //左边文字
        if (!TextUtils.isEmpty(leftContent)) {
            // Left text takes the place of the return button, and the left container and text view
            // are shown only when the text is non-empty.
            imgReturn.setVisibility(GONE);
            linLeft.setVisibility(VISIBLE);
            tvLeft.setVisibility(VISIBLE);
            tvLeft.setText(leftContent);
        }
        //左边按钮图片
        if (leftDrawable != null) {
            // A left image also replaces the return button. It is sized from the attribute or the
            // default size, and because the drawable is set as the background it stretches to that
            // size.
            imgReturn.setVisibility(GONE);
            linLeft.setVisibility(VISIBLE);
            imgLeft.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = imgLeft.getLayoutParams();
            layoutParams.width = (int) imgLeftWidth;
            layoutParams.height = (int) imgLeftHeight;
            imgLeft.setLayoutParams(layoutParams);
            imgLeft.setBackgroundDrawable(leftDrawable);
        }

        //右边文字
        if (!TextUtils.isEmpty(rightContent)) {
            // Routed through setRightContent with no listener, which shows tvRight but does not
            // change linRight's visibility.
            setRightContent(rightContent, null);
        }
        //右边按钮图片
        if (rightDrawable != null) {
            // Only the image is made visible here; linRight keeps whatever visibility the layout
            // gives it.
            imgRight.setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = imgRight.getLayoutParams();
            layoutParams.width = (int) imgRightWidth;
            layoutParams.height = (int) imgRightHeight;
            imgRight.setLayoutParams(layoutParams);
            imgRight.setBackgroundDrawable(rightDrawable);
        }

        //退出当前页面, also when setReturnVisible shows the button later
        imgReturn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AppCompatActivity) context).finish();
            }
        });
    }

    /**
     * 根据手机分辨率把dp转成px
     */
    protected int dp2px(int dp) {
        // applyDimension returns a float and the cast truncates, so 3 dp at density 2.625 (7.875)
        // becomes 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * 设置标题内容
     *
     * @param titleContent
     */
    public void setTitle(String titleContent) {
        tvTitle.setText(titleContent);
    }

    /**
     * 设置返回是否可见
     *
     * @param visible true-可见   false-不可见
     */
    public void setReturnVisible(boolean visible) {
        // GONE rather than INVISIBLE, so a hidden return button takes up no room.
        imgReturn.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置右边文字内容及监听
     *
     * @param rightContent       文字内容
     * @param rightOnclickListen 监听（不需要可以写null）
     */
    public void setRightContent(CharSequence rightContent, OnClickListener rightOnclickListen) {
        tvRight.setVisibility(VISIBLE);
        tvRight.setText(rightContent);
        // A null listener leaves any listener set earlier on tvRight in place.
        if (rightOnclickListen != null) {
            tvRight.setOnClickListener(rightOnclickListen);
        }
    }

    /**
     * 设置右边文字按钮可见性
     *
     * @param visible true-可见   false-不可见
     */
    public void setRightContentVisible(boolean visible) {
        tvRight.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * 设置返回监听
     *
     * @param onClickListener 监听
     */
    public void setImgReturnOnClickListener(OnClickListener onClickListener) {
        // Shows the return button and replaces its default listener, which finishes the activity.
        imgReturn.setVisibility(VISIBLE);
        imgReturn.setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮监听
     *
     * @param onClickListener
     */
    public void setLinLeftOnClickListener(OnClickListener onClickListener) {
        // The listener goes on the whole left container, and showing that container hides the
        // return button.
        imgReturn.setVisibility(GONE);
        linLeft.setVisibility(VISIBLE);
        linLeft.setOnClickListener(onClickListener);
    }

    /**
     * 设置右边按钮监听
     *
     * @param onClickListener
     */
    public void setLinRightOnClickListener(OnClickListener onClickListener) {
        // Only sets the listener; linRight's visibility is left as it is.
        linRight.setOnClickListener(onClickListener);
    }

    /**
     * 设置左边按钮图片
     *
     * @param bitmap 图片
     */
    public void setImgLeftDrawable(Drawable bitmap) {
        // Passing 0 for both sizes selects the stored left size from attributes or the default.
        setImgLeftDrawable(bitmap, 0, 0);
    }

    /**
     * 设置右边按钮图片
     *
     * @param bitmap 图片
     */
    public void setImgRightDrawable(Drawable bitmap) {
        setImgRightDrawable(bitmap, 0, 0);
    }

    /**
     * 设置左边图片
     *
     * @param bitmap 图片
     * @param width  宽度
     * @param height 高度
     */
    public void setImgLeftDrawable(Drawable bitmap, int width, int height) {
        imgReturn.setVisibility(GONE);
        linLeft.setVisibility(VISIBLE);
        imgLeft.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = imgLeft.getLayoutParams();
        // If either size is 0, the widget falls back to the attribute or default size. The image
        // cannot be sized to 0 in only one dimension.
        if (width == 0 || height == 0) {
            layoutParams.width = (int) imgLeftWidth;
            layoutParams.height = (int) imgLeftHeight;
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        imgLeft.setLayoutParams(layoutParams);
        imgLeft.setBackgroundDrawable(bitmap);
    }

    /**
     * 设置右边图片
     *
     * @param bitmap 图片
     * @param width  宽度
     * @param height 高度
     */
    public void setImgRightDrawable(Drawable bitmap, int width, int height) {
        imgRight.setVisibility(VISIBLE);
        ViewGroup.LayoutParams layoutParams = imgRight.getLayoutParams();
        if (width == 0 || height == 0) {
            // Without attributes the fallback is the default size.
            layoutParams.width = (int) imgRightWidth;
            layoutParams.height = (int) imgRightHeight;
        } else {
            layoutParams.width = width;
            layoutParams.height = height;
        }
        imgRight.setLayoutParams(layoutParams);
        imgRight.setBackgroundDrawable(bitmap);
    }


    /**
     * 添加左边自定义view
     *
     * @param leftCustomView
     */
    public void setLinLeftCustomView(View leftCustomView) {
        if (leftCustomView != null) {
            imgReturn.setVisibility(GONE);
            linLeft.setVisibility(VISIBLE);
            // Each call appends another child; earlier custom views and the left text and image
            // stay in the container.
            linLeft.addView(leftCustomView);
        }
    }

    /**
     * 添加右边自定义view
     *
     * @param rightResId 布局文件
     */
    public void setLinRightCustomView(int rightResId) {
        // 不直接挂到linRight上，由下面的addView添加
        View rightCustomView = LayoutInflater.from(context).inflate(rightResId, linRight, false);
        // Inflated against linRight so that it gets that container's layout params, then added as
        // its last child.
        setLinRightCustomView(rightCustomView);
    }

    /**
     * 添加右边自定义view
     *
     * @param rightCustomView
     */
    public void setLinRightCustomView(View rightCustomView) {
        if (rightCustomView != null) {
            linRight.addView(rightCustomView);
        }
    }

    /**
     * 设置返回是否可视
     *
     * @param visibility GONE
     */
    public void setImgReturnVisiable(int visibility) {
        // Takes a raw View visibility constant such as VISIBLE, INVISIBLE or GONE.
        imgReturn.setVisibility(visibility);
    }

    /**
     * 设置右边按钮图片
     *
     * @param mipmap ic_launcher_round
     */
    public void setImgRightDrawable(int mipmap) {
        // Resolves the drawable resource in this view's context; the image then takes the stored
        // right size.
        setImgRightDrawable(ContextCompat.getDrawable(context, mipmap));
    }

    /**
     * 设置左边文字
     *
     * @param content 内容
     */
    public void setLeftContent(String content) {
        // Shows the left container and sets the text, but leaves tvLeft's own visibility as it
        // was.
        imgReturn.setVisibility(GONE);
        linLeft.setVisibility(VISIBLE);
        tvLeft.setText(content);
    }

    /**
     * 设置右边文字
     *
     * @param stringResId 文字ID
     */
    public void setRightContent(int stringResId) {
        // getText returns a CharSequence, so any styling in the string resource is kept.
        setRightContent(getContext().getResources().getText(stringResId), null);
    }

    /**
     * 设置右边文字
     *
     * @param rightContent 文字内容
     */
    public void setRightContent(CharSequence rightContent) {
        setRightContent(rightContent, null);
    }

    /**
     * 设置右边文字按钮监听
     *
     * @param stringResId
     * @param rightOnclickListen
     */
    public void setRightContent(int stringResId, OnClickListener rightOnclickListen) {
        setRightContent(getContext().getResources().getText(stringResId), rightOnclickListen);
    }
}
