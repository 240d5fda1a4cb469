/*
 * Lays out a row of icon-and-label tabs and tracks which one is selected. setTabs stores parallel
 * lists of titles, normal icons and selected icons, and refreshTabs creates one TabView per title,
 * then selects the first. On each measure pass reLayout gives every tab a quarter of the bar's
 * width. A click on an unselected tab, or setSelection, updates mCurrentTab and passes the tab
 * index to the RadioGroup.OnCheckedChangeListener; updateTabStatus then swaps colors and icons
 * between the selected tab and the rest. TabView reads the outer bar's height and padding fields,
 * so tab sizes come from values set in the constructor.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class TabBar extends LinearLayout {

    /**
     * Height in dp, used when layout_height is not a fixed dimension; 94 px at density 2.
     */
    private static final int DEFAULT_HEIGHT = 47;
    /**
     * Index 0 is the background color, 1 paddingTop and 2 layout_height, as the constructor reads
     * them.
     */
    private final static int[] ATTRS = new int[] { android.R.attr.background, 
                                                   android.R.attr.paddingTop, 
                                                   android.R.attr.layout_height };

    /**
     * Divisor for the tab width: each tab gets mWidth / 4, e.g. 180 px on a 720 px bar.
     */
    private static final float MAX_TITLE_COUNT_ON_SIGHT = 4;

    private Context mContext;
    
    private float mDensity;
    
    private View mCurrentTab;
    
    /**
     * Parallel lists indexed by tab position; both icon lists need at least as many entries as
     * mTabTitles.
     */
    private ArrayList<String> mTabTitles;
    private ArrayList<Integer> mTabNormalIcons;
    private ArrayList<Integer> mTabIndicatorIcons;

    /**
     * Tabs keyed 0..n-1 in append order, so a key equals its array index, which updateTabStatus
     * uses.
     */
    private SparseArray<TabView> mTabBtnViews;
    
    private RadioGroup.OnCheckedChangeListener mOnCheckedChangeListener;
    
    /**
     * Pixels; 0 leaves the TextView's default size.
     */
    private float mTabTextSize;
    
    private int mTabTextColor;
    
    private int mTabTextIndicatorColor;
    
    private int mTabPaddingTop;
    
    /**
     * Never assigned in this class, so it stays 0 and only mTabPaddingTop reduces the tab height.
     */
    private int mTabPaddingBottom;
    
    /**
     * Computed only in reLayout, so it is 0 before the first measure pass.
     */
    private int mTabMaxWidth;
    
    private int mWidth;
    private float mLayoutHeight;

    public TabBar(Context context) {
        this(context, null);
    }

    public TabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        mDensity = context.getResources().getDisplayMetrics().density;
        mTabTextColor = Color.BLACK;
        mTabTextIndicatorColor = Color.BLUE;

        final TypedArray attributes = context.obtainStyledAttributes(attrs, ATTRS);
        // A height of wrap_content or match_parent is no dimension; the default height serves then.
        TypedValue height = attributes.peekValue(2);
        mLayoutHeight = height != null && height.type == TypedValue.TYPE_DIMENSION
                ? attributes.getDimension(2, 0) : DEFAULT_HEIGHT * mDensity;

        Drawable background = getBackground();
        if (background == null) {
            int bgColor = attributes.getColor(0, Color.WHITE);
            setBackgroundColor(bgColor);
        } else {
            setBackgroundDrawable(background);
        }
        // Saved for the tab height math; the super constructor has already applied
        // android:paddingTop.
        mTabPaddingTop = getPaddingTop();

        initWidget();

        attributes.recycle();
    }
    
    private void initWidget() {
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.LEFT);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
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
            // An UNSPECIFIED spec carries no usable size, so a fixed 480 pixels is used.
            result = 480;
        }
        return result;
    }
    
    private void reLayout() {
        // mWidth 720 gives 180 px per tab; with more than four tabs their total exceeds mWidth.
        mTabMaxWidth = (int)(mWidth / MAX_TITLE_COUNT_ON_SIGHT);
        
        int childCount = getChildCount();
        
        // The bar keeps its own width, so all four tabs share the screen.
        for (int i = 0; i < childCount; i++) {
            View view = getChildAt(i);
            
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            lp.width = mTabMaxWidth;
            view.setLayoutParams(lp);
        }
        invalidate();
    }
    
    public void setOnCheckedChangeListener(final RadioGroup.OnCheckedChangeListener checkedChangeListener) {
        mOnCheckedChangeListener = checkedChangeListener;
    }
    
    public void setTabs(ArrayList<String> titles, ArrayList<Integer> normalIcons, 
                        ArrayList<Integer> indicatorIcons) {
        mTabTitles = titles;
        mTabNormalIcons = normalIcons;
        mTabIndicatorIcons = indicatorIcons;
        // A new map is made per call, so refreshTabs always creates new TabViews rather than
        // reusing old ones; titles must not be null.
        mTabBtnViews = new SparseArray<TabView>(mTabTitles.size());

        refreshTabs();
    }

    private void refreshTabs() {
        // Old tabs are removed first, so each TabView has only one parent.
        removeAllViews();

        if (mTabTitles != null) {
            int viewCount = mTabTitles.size();
            for (int i = 0; i < viewCount; i++) {
                String title = mTabTitles.get(i);
                int iconResId = mTabNormalIcons.get(i);
                TabView childView = mTabBtnViews.get(i);
                if (childView == null) {
                    childView = createTab(i, title, iconResId);
                    mTabBtnViews.append(i, childView);
                } else {
                    childView.setTabText(title);
                    childView.setIcon(iconResId);
                }

                // The width is mTabMaxWidth, which is 0 before the first measure; weight 1 spreads
                // the bar evenly until reLayout sets fixed widths. The height is the bar height
                // less the paddings: 94 - 4 - 0 = 90 px at density 2 with 4 px top padding.
                LinearLayout.LayoutParams childLp = new LinearLayout.LayoutParams(
                                                            mTabMaxWidth,
                                                            (int)(mLayoutHeight
                                                                  - mTabPaddingTop
                                                                  - mTabPaddingBottom));
                childLp.weight = 1;
                addView(childView, childLp);
            }
            // The first tab is selected after every refresh; updateTabStatus then needs at least
            // one title, since an empty list leaves mCurrentTab null.
            mCurrentTab = getChildAt(0);
            updateTabStatus();
        }
    }

    private TabView createTab(final int index, String title, int iconResId) {
        TabView tabView = new TabView(mContext);
        
        // A stored 0, which is also Color.TRANSPARENT, keeps the TextView default; a size of 0
        // does the same.
        if (mTabTextColor != 0) {
            tabView.setTabTextColor(mTabTextColor);
        }
        
        if (mTabTextSize != 0) {
            tabView.setTabTextSize(mTabTextSize);
        }
        
        tabView.setTabText(title);
        tabView.setIcon(iconResId);

        tabView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Re-clicking the selected tab is ignored; the listener gets a null group and the
                // tab index as the checked id.
                if (mCurrentTab != v) {
                    mCurrentTab = v;
                    
                    if (mOnCheckedChangeListener != null) {
                        mOnCheckedChangeListener.onCheckedChanged(null, index);
                    }
                    
                    updateTabStatus();
                }
            }
        });
        
        return tabView;
    }

    private void updateTabStatus() {
        TabView currentTab = (TabView) mCurrentTab;
        currentTab.setTabTextColor(mTabTextIndicatorColor);
        
        // An identity lookup; because keys run 0..n-1, this index also picks the icon from both
        // lists.
        int currentIndex = mTabBtnViews.indexOfValue(currentTab);
        currentTab.setIcon(mTabIndicatorIcons.get(currentIndex));
        
        int size = mTabBtnViews.size();
        for (int i = 0; i < size; i++) {
            if (i != currentIndex) {
                TabView tabView = mTabBtnViews.get(i);
                tabView.setTabTextColor(mTabTextColor);
                tabView.setIcon(mTabNormalIcons.get(i));
            }
        }
    }

    /**
     * position must be an index of a created tab; the listener is called even when that tab is
     * already selected, unlike a click.
     */
    public void setSelection(int position) {
        mCurrentTab = mTabBtnViews.get(position);
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(null, position);
        }
        updateTabStatus();
    }

    public int getTabTextColor() {
        return mTabTextColor;
    }

    public void setTabTextColor(int tabTextColor) {
        mTabTextColor = tabTextColor;
        if (mTabBtnViews == null || mTabBtnViews.size() <= 0) {
            return;
        }

        int size = mTabBtnViews.size();
        for (int i = 0; i < size; i++) {
            TabView tabView = mTabBtnViews.get(i);
            // The selected tab keeps its indicator color.
            if (tabView != mCurrentTab) {
                tabView.setTabTextColor(tabTextColor);
            }
        }
    }

    public float getTabTextSize() {
        return mTabTextSize;
    }

    public void setTabTextSize(float titleTextSize) {
        mTabTextSize = titleTextSize;
        if (mTabBtnViews == null || mTabBtnViews.size() <= 0) {
            return;
        }

        int size = mTabBtnViews.size();
        for (int i = 0; i < size; i++) {
            TabView tabView = mTabBtnViews.get(i);
            tabView.setTabTextSize(titleTextSize);
        }
    }

    public int getTabTextIndicatorColor() {
        return mTabTextIndicatorColor;
    }

    public void setTabTextIndicatorColor(int tabTextIndicatorColor) {
        // Only stored; tabs change color on the next updateTabStatus.
        mTabTextIndicatorColor = tabTextIndicatorColor;
    }
    
    /**
     * A non-static inner class: its constructor reads mLayoutHeight and the paddings of the
     * enclosing TabBar, so those must be set before tabs are built.
     */
    public class TabView extends LinearLayout {
        
        /**
         * The icon gets 1.6/3 and the text 1.4/3 of the tab height; for 90 px that is 48 px and 42
         * px.
         */
        private final int TOTAL_WEIGHT = 3;
        private final float ICON_WEIGHT = 1.6F;
        private final float TEXT_WEIGHT = 1.4F;
        
        private ImageView mIcon;
        private TextView mTabText;

        public TabView(Context context) {
            this(context, null);
        }
        
        public TabView(Context context, AttributeSet attrs) {
            super(context, attrs);
            
            setOrientation(LinearLayout.VERTICAL);
            
            mIcon = new ImageView(context);
            mIcon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
                                                    LayoutParams.MATCH_PARENT,
                                                    (int) ((mLayoutHeight - mTabPaddingTop - mTabPaddingBottom) * ICON_WEIGHT / TOTAL_WEIGHT));
            addView(mIcon, lpIcon);

            mTabText = new TextView(context);
            mTabText.setGravity(Gravity.CENTER_HORIZONTAL);
            LinearLayout.LayoutParams lpText = new LinearLayout.LayoutParams(
                                                        LayoutParams.MATCH_PARENT, 
                                                        (int) ((mLayoutHeight - mTabPaddingTop - mTabPaddingBottom) * TEXT_WEIGHT / TOTAL_WEIGHT));
            addView(mTabText, lpText);
        }
        
        public void setTabTextSize(float titleTextSize) {
            // Pixels, matching how the bar stores mTabTextSize.
            mTabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        }

        public void setIcon(int iconResId) {
            mIcon.setImageResource(iconResId);
        }

        public void setTabTextColor(int tabTextColor) {
            mTabText.setTextColor(tabTextColor);
        }

        public void setTabText(String title) {
            mTabText.setText(title);
        }
        
    }

}
