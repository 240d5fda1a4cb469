/*
 * Shows a horizontally scrolling row of page titles taken from a FragmentPagerAdapter and marks
 * one of them as selected. setAdapter builds one TextView per page inside a LinearLayout held by a
 * HorizontalScrollView, and stores each title's measured pixel width in its tag. Every measure
 * pass then reapplies those widths through reLayout. A click on an unselected title, or a call to
 * setSelection, sets mCurrentTitle; updateTitleStatus then recolors all titles and scrolls the
 * strip when the selected one sits near an edge. mTitleViews is keyed by page index from 0 and is
 * shared by the refresh, the recoloring and the setters, so setAdapter must run before
 * setSelection.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentPagerAdapter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SubNavbar extends FrameLayout {

    /**
     * Height in dp, used when layout_height is not a fixed dimension; at density 2 it gives 94 px.
     */
    private static final int DEFAULT_HEIGHT = 47;
    /**
     * Read with obtainStyledAttributes, so index 0 is the background color and index 1 the layout
     * height, matching the indices the constructor reads.
     */
    private final static int[] ATTRS = new int[] { android.R.attr.background, android.R.attr.layout_height };
    
    /**
     * Per-side title padding in dp; the constructor turns it into pixels, and it is added to each
     * title's text width.
     */
    private final static int TITLE_PADDING_LEFT = 6;
    private final static int TITLE_PADDING_RIGHT = 6;
    
    private Context mContext;
    
    private HorizontalScrollView mScrollView;
    
    private LinearLayout mTitleContainer;
    
    /**
     * The selected title; it is null until titles exist, and stays null when the adapter has no
     * pages.
     */
    private View mCurrentTitle;
    
    private FragmentPagerAdapter mAdapter;
    
    /**
     * Title views keyed by page index 0..n-1 in append order, so a key and its position in the
     * array match; updateTitleStatus relies on this.
     */
    private SparseArray<TextView> mTitleViews;
    
    private AdapterView.OnItemClickListener mOnItemClickListener;
    
    /**
     * Text size in pixels; 0 means the size from the text appearance is kept.
     */
    private float mTitleTextSize;
    
    private int mTitleTextColor;
    
    private int mTitleIndicatorColor;
    
    private int mTitlePaddingLeft;
    private int mTitlePaddingRight;
    
    /**
     * Width from the last measure pass, used by reLayout and by the edge test in
     * updateTitleStatus.
     */
    private int mWidth;
    private float mLayoutHeight;
    
    public SubNavbar(Context context) {
        this(context, null);
    }

    public SubNavbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubNavbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        
        // Example at density 2: each padding becomes 12 px.
        float density = context.getResources().getDisplayMetrics().density;
        mTitlePaddingLeft = (int) (TITLE_PADDING_LEFT * density);
        mTitlePaddingRight = (int) (TITLE_PADDING_RIGHT * density);
        
        mTitleTextColor = Color.BLACK;
        mTitleIndicatorColor = Color.BLUE;
        
        final TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        // A height of wrap_content or match_parent is no dimension; the default height serves then.
        TypedValue height = attributes.peekValue(1);
        mLayoutHeight = height != null && height.type == TypedValue.TYPE_DIMENSION
                ? attributes.getDimension(1, 0) : DEFAULT_HEIGHT * density;
        
        // The super constructor has already set a drawable when android:background named one;
        // otherwise the background attribute's color, or white, is applied.
        Drawable background = getBackground();
        if (background == null) {
            int bgColor = attributes.getColor(0, Color.WHITE);
            setBackgroundColor(bgColor);
        } else {
            setBackgroundDrawable(background);
        }
        
        // Must follow the height computation, since initWidget sizes the scroll view from
        // mLayoutHeight.
        initWidget();
        
        attributes.recycle();
    }
    
    private void initWidget() {
        mScrollView = new HorizontalScrollView(mContext);
        mScrollView.setFadingEdgeLength(0);
        mScrollView.setHorizontalScrollBarEnabled(false);
        
        mTitleContainer = new LinearLayout(mContext);
        mTitleContainer.setOrientation(LinearLayout.HORIZONTAL);
        mTitleContainer.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        mScrollView.addView(mTitleContainer);
        
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int) mLayoutHeight);
        addView(mScrollView, lp);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        // The width comes from the spec, not from the measured size, and reLayout runs on every
        // measure pass.
        mWidth = measureWidth(widthMeasureSpec);
        
        reLayout();
    }
    
    private int measureWidth(int measureSpec) {
        int result = 0;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            // An UNSPECIFIED spec carries no usable size, so a fixed 480 pixels is taken.
            result = 480;
        }
        return result;
    }
    
    private void reLayout() {
        int childCount = mTitleContainer.getChildCount();
        
        ViewGroup.LayoutParams lp = mTitleContainer.getLayoutParams();
        // The container is made mWidth times the title count wide; with 720 px and 5 titles that
        // is 3600 px.
        lp.width = mWidth * childCount;
        mTitleContainer.setLayoutParams(lp);
        
        for (int i = 0; i < childCount; i++) {
            View view = mTitleContainer.getChildAt(i);
            
            lp = view.getLayoutParams();
            // Every child must carry an Integer tag; refreshTitles sets it to the measured title
            // width, and a child without one would fail this cast.
            lp.width = (Integer) view.getTag();
            view.setLayoutParams(lp);
        }
        invalidate();
    }
    
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        mOnItemClickListener = l;
    }
    
    public void setAdapter(FragmentPagerAdapter adapter) {
        mAdapter = adapter;
        // A fresh map is made per adapter, so refreshTitles creates a new TextView for each page
        // instead of reusing old ones.
        mTitleViews = new SparseArray<TextView>(adapter.getCount());
        
        refreshTitles();
    }
    
    private void refreshTitles() {
        // Old titles are detached first, so re-adding a view never gives it two parents.
        mTitleContainer.removeAllViews();
        if (mAdapter != null) {
            int viewCount = mAdapter.getCount();
            for (int i = 0; i < viewCount; i++) {
                CharSequence title = mAdapter.getPageTitle(i);
                TextView childView = mTitleViews.get(i);
                if (childView == null) {
                    childView = createTitle(i, title);
                    mTitleViews.append(i, childView);
                } else {
                    childView.setText(title);
                }
                
                // Width is text width plus both paddings; a 100 px wide title at density 2 yields
                // 124 px. A null title is measured as empty, giving just the padding.
                Integer width = (int) childView.getPaint().measureText(title == null ? "" : title.toString())
                                + mTitlePaddingLeft + mTitlePaddingRight;
                childView.setTag(width);
                
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(width, LayoutParams.MATCH_PARENT);
                // Weight 1 lets the titles share any spare container width beyond their measured
                // widths.
                lp.weight = 1;
                mTitleContainer.addView(childView, lp);
            }
            // The first title is selected after every refresh. An adapter with zero pages leaves
            // mCurrentTitle null, with no title to mark.
            mCurrentTitle = mTitleContainer.getChildAt(0);
            if (mCurrentTitle != null) {
                updateTitleStatus();
            }
        }
    }
    
    private TextView createTitle(final int index, CharSequence title) {
        TextView titleView = new TextView(mContext);
        
        titleView.setTextAppearance(mContext, android.R.style.TextAppearance_Large);
        // A stored 0, which is also Color.TRANSPARENT, keeps the color from TextAppearance_Large;
        // a size of 0 likewise keeps the appearance's size.
        if (mTitleTextColor != 0) titleView.setTextColor(mTitleTextColor);
        if (mTitleTextSize != 0) titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTitleTextSize);
        
        titleView.setGravity(Gravity.CENTER);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setPadding(mTitlePaddingLeft, 0, mTitlePaddingRight, 0);
        titleView.setText(title);
        titleView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click on the already selected title does nothing, so the listener hears only
                // real changes; it gets a null parent and the page index as both position and id.
                if (mCurrentTitle != v) {
                    mCurrentTitle = v;
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(null, v, index, index);
                    }
                    updateTitleStatus();
                }
            }
        });
        
        return titleView;
    }
    
    private void updateTitleStatus() {
        // The cast holds because only TextViews are stored here; mCurrentTitle must be non-null
        // when this runs.
        TextView currentTitle = (TextView) mCurrentTitle;
        currentTitle.setTextColor(mTitleIndicatorColor);
        
        // indexOfValue compares by identity; since keys are 0..n-1, this index is also the page
        // index, and the loop uses i both as array index and as key.
        int currentIndex = mTitleViews.indexOfValue(currentTitle);
        int size = mTitleViews.size();
        for (int i = 0; i < size; i++) {
            if (i != currentIndex) {
                TextView titleTextView = mTitleViews.get(i);
                titleTextView.setTextColor(mTitleTextColor);
            }
        }
        
        int[] location = new int[2];
        mCurrentTitle.getLocationOnScreen(location);
        
        // Example with mWidth 720 and a 124 px title: at screen x 40 on a title that is not the
        // first, the strip scrolls left by 84; at x 550 the room to the right, 170, is under 248,
        // so it scrolls right by 124.
        int selectX = location[0];
        Integer widthTitle = (Integer) currentTitle.getTag();
        // Scroll so the selected title is fully visible near either edge
        if (selectX < widthTitle && currentIndex > 0) {
            mScrollView.smoothScrollBy(-(widthTitle - selectX), location[1]);
        } else if (mWidth - selectX < widthTitle * 2) {
            mScrollView.smoothScrollBy(widthTitle, location[1]);
        }
    }
    
    /**
     * position must be a page index of the current adapter; a missing one leaves mCurrentTitle
     * null and updateTitleStatus fails. Unlike a click, this does not call the item click
     * listener.
     */
    public void setSelection(int position) {
        mCurrentTitle = mTitleViews.get(position);
        updateTitleStatus();
    }

    public int getTitleTextColor() {
        return mTitleTextColor;
    }

    public void setTitleTextColor(int titleTextColor) {
        mTitleTextColor = titleTextColor;
        // Before setAdapter there are no views, so only the stored color changes, and createTitle
        // applies it later.
        if (mTitleViews == null || mTitleViews.size() <= 0) {
            return;
        }
        
        int size = mTitleViews.size();
        for (int i = 0; i < size; i++) {
            TextView titleTextView = mTitleViews.get(i);
            // The selected title keeps the indicator color.
            if (titleTextView != mCurrentTitle) {
                titleTextView.setTextColor(titleTextColor);
            }
        }
    }

    public float getTitleTextSize() {
        return mTitleTextSize;
    }

    public void setTitleTextSize(float titleTextSize) {
        mTitleTextSize = titleTextSize;
        if (mTitleViews == null || mTitleViews.size() <= 0) {
            return;
        }
        
        int size = mTitleViews.size();
        for (int i = 0; i < size; i++) {
            TextView titleTextView = mTitleViews.get(i);
            // The size is in pixels, the same unit createTitle uses.
            titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }
    }

    public int getTitleIndicatorColor() {
        return mTitleIndicatorColor;
    }

    public void setTitleIndicatorColor(int titleIndicatorColor) {
        // Only stored; visible titles change on the next updateTitleStatus.
        mTitleIndicatorColor = titleIndicatorColor;
    }

}
