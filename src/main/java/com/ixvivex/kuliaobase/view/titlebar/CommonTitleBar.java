/*
 * A title bar view that inflates a fixed layout into itself, then sets up the back button, title,
 * right-side icon or text, and background color from XML attributes. Every constructor ends in
 * init, which looks up the child views once into fields and applies the styled attributes. The
 * public setters and listener methods later change those same children, so init must have run
 * first. Each right-side setter shows one of icon or text and hides the other, and the search box
 * and title container are swapped so only one of them is shown.
 */
package com.ixvivex.kuliaobase.view.titlebar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvivex.kuliaobase.R;

public class CommonTitleBar extends RelativeLayout {

    private Context mContext;

    private View mBackContainer;
    private View mRightContainer;
    private ImageView mIvBack;
    private TextView mTvTitle;
    private LinearLayout mTitleContainer;
    private ImageView mIvDown;
    private RelativeLayout mSearchBoxContainer;
    private EditText mEtSearch;
    private TextView mTvRight;
    private ImageView mIvRight;
    private RelativeLayout mCommonTitleBar;

    public CommonTitleBar(Context context) {
        super(context);
        init(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * The one-argument constructor passes null attrs. Lookups must follow inflate, because the
     * children only exist once the layout is attached.
     */
    private void init(Context context, AttributeSet attrs) {
        this.mContext = context;
        // Passing this as the root attaches the inflated views as children of this view, which is
        // what lets the findViewById calls below find them.
        inflate(context, R.layout.common_title_bar, this);
        mBackContainer = findViewById(R.id.back_container);
        mRightContainer = findViewById(R.id.right_container);
        mIvBack = findViewById(R.id.iv_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTitleContainer = findViewById(R.id.ll_wrap_title);
        mIvDown = findViewById(R.id.iv_down);
        mTvRight = findViewById(R.id.tv_right);
        mIvRight = findViewById(R.id.iv_right);
        mEtSearch = findViewById(R.id.et_search);
        mSearchBoxContainer = findViewById(R.id.rl_wrap_search_box);
        mCommonTitleBar = findViewById(R.id.common_title_bar);

        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.CommonTitleBar);
        boolean showBackIcon = typedArray.getBoolean(R.styleable.CommonTitleBar_ShowBackIcon, true);
        Drawable backIcon = typedArray.getDrawable(R.styleable.CommonTitleBar_BackIcon);
        String titleText = typedArray.getString(R.styleable.CommonTitleBar_TitleText);
        // A value of -1 marks a color or size that is unset, and the matching setter call below is
        // then skipped so the layout's own value stays.
        int titleTextColor = typedArray.getColor(R.styleable.CommonTitleBar_TitleTextColor, -1);
        // The dimension is read as whole pixels and applied with COMPLEX_UNIT_PX below, so it is
        // not scaled a second time.
        int titleTextSize = typedArray.getDimensionPixelOffset(R.styleable.CommonTitleBar_TitleTextSize, -1);
        Drawable rightIcon = typedArray.getDrawable(R.styleable.CommonTitleBar_RightIcon);
        String rightText = typedArray.getString(R.styleable.CommonTitleBar_RightText);
        int rightTextColor = typedArray.getColor(R.styleable.CommonTitleBar_RightTextColor, -1);
        int rightTextSize = typedArray.getDimensionPixelOffset(R.styleable.CommonTitleBar_RightTextSize, -1);
        int commonTitleBarColor = typedArray.getColor(R.styleable.CommonTitleBar_TitleBarColor, -1);
        // All values are copied out first because the TypedArray must not be read after recycle.
        typedArray.recycle();

        // INVISIBLE rather than GONE keeps the back slot's space in the layout.
        mBackContainer.setVisibility(showBackIcon ? VISIBLE : INVISIBLE);
        if (backIcon != null) {
            mIvBack.setImageDrawable(backIcon);
        }
        if (!TextUtils.isEmpty(titleText)) {
            mTvTitle.setText(titleText);
        }
        if (titleTextColor != -1) {
            mTvTitle.setTextColor(titleTextColor);
        }
        if (titleTextSize != -1) {
            mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        // The container is shown if either an icon or text was given; each child's own visibility
        // is decided next.
        if (rightIcon != null || !TextUtils.isEmpty(rightText)) {
            mRightContainer.setVisibility(VISIBLE);
        } else {
            mRightContainer.setVisibility(INVISIBLE);
        }
        if (rightIcon != null) {
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageDrawable(rightIcon);
            mTvRight.setVisibility(GONE);
        }

        // Text is checked after the icon, so when both attributes are set the text is shown and
        // the icon hidden.
        if (!TextUtils.isEmpty(rightText)) {
            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(rightText);
            mIvRight.setVisibility(GONE);
        }
        if (rightTextColor != -1) {
            mTvRight.setTextColor(rightTextColor);
        }
        if (rightTextSize != -1) {
            mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        }
        if (commonTitleBarColor != -1) {
            mCommonTitleBar.setBackgroundColor(commonTitleBarColor);
        }
    }

    /**
     * Null or empty titles are ignored, so this method cannot clear the title.
     */
    public void setTitle(CharSequence title) {
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
    }

    /**
     * Only -1 is rejected; any other id goes straight to setText.
     */
    public void setTitle(int resId) {
        if (resId != -1) {
            mTvTitle.setText(resId);
        }
    }

    public String getTitle() {
        return mTvTitle.getText().toString();
    }

    /**
     * Switches the right slot to text mode, showing the container in case it was hidden.
     */
    public void setRightText(String text) {
        if (!TextUtils.isEmpty(text)) {
            mRightContainer.setVisibility(VISIBLE);
            mIvRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(text);
        }
    }

    public void setRightText(int resId) {
        if (resId != -1) {
            mRightContainer.setVisibility(VISIBLE);
            mIvRight.setVisibility(GONE);
            mTvRight.setVisibility(VISIBLE);
            mTvRight.setText(resId);
        }
    }

    public void setRightIcon(int resId) {
        if (resId != -1) {
            mRightContainer.setVisibility(VISIBLE);
            mTvRight.setVisibility(GONE);
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageResource(resId);
        }
    }

    /**
     * The scale type is set even when resId is -1, in which case setRightIcon changes nothing
     * else.
     */
    public void setRightIconWithCenter(int resId){
        setRightIcon(resId);
        mIvRight.setScaleType(ImageView.ScaleType.CENTER);
    }

    public void setRightIconWithCenterInside(int resId){
        setRightIcon(resId);
        mIvRight.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    public void setRightIcon(Drawable drawable) {
        if (drawable != null) {
            mRightContainer.setVisibility(VISIBLE);
            mTvRight.setVisibility(GONE);
            mIvRight.setVisibility(VISIBLE);
            mIvRight.setImageDrawable(drawable);
        }
    }

    /**
     * Only the container is hidden, so showRightContainer brings back whichever of icon or text
     * was last shown.
     */
    public void hideRightContainer() {
        mRightContainer.setVisibility(INVISIBLE);
    }

    public void showRightContainer() {
        mRightContainer.setVisibility(VISIBLE);
    }

    public void hideDownIcon() {
        mIvDown.setVisibility(GONE);
    }

    public void showDownIcon() {
        mIvDown.setVisibility(VISIBLE);
    }

    /**
     * The search box takes the title's place; hideSearchBox reverses both changes.
     */
    public void showSearchBox() {
        mSearchBoxContainer.setVisibility(VISIBLE);
        mTitleContainer.setVisibility(GONE);
    }

    public void hideSearchBox() {
        mSearchBoxContainer.setVisibility(GONE);
        mTitleContainer.setVisibility(VISIBLE);
    }

    /**
     * A null listener is ignored rather than clearing an existing one; the other listener setters
     * below follow the same rule.
     */
    public void setEditTextOnEditorActionListener(TextView.OnEditorActionListener listener) {
        if (listener != null) {
            mEtSearch.setOnEditorActionListener(listener);
        }
    }

    /**
     * Returns the View visibility constant, such as VISIBLE or GONE.
     */
    public int getDownIconVisibility() {
        return mIvDown.getVisibility();
    }

    public void setTitleContainerClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mTitleContainer.setOnClickListener(listener);
        }
    }

    /**
     * The listener is on the container, so it fires for taps on either the right icon or the right
     * text.
     */
    public void setRightClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mRightContainer.setOnClickListener(listener);
        }
    }

    public void setTitleTextClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mTvTitle.setOnClickListener(listener);
        }
    }

    public void setBackClickListener(View.OnClickListener listener) {
        if (listener != null) {
            mBackContainer.setOnClickListener(listener);
        }
    }

    /**
     * Returns the back container, not the icon inside it.
     */
    public View getBackView() {
        return mBackContainer;
    }
}
