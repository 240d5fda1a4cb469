/*
 * One category row that inflates its layout into the frame. setCategoryItem shows the category
 * name and picks the focused or normal text color and background depending on whether the row is
 * selected.
 */
package net.valvato.emuch.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valvato.emuch.R;
import net.valvato.emuch.model.submodel.CategoryItem;

public class CategoryItemView extends FrameLayout {

    private Context mContext;
    private CategoryItem mCategoryItem;
    private TextView mSiteName;
    private RelativeLayout mRelativeLayout;

    /**
     * Built in code, so onFinishInflate is called by hand to add the layout and find the name and
     * background views; XML inflation calls it itself.
     */
    public CategoryItemView(Context context) {
        this(context, null);
        onFinishInflate();
    }

    public CategoryItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CategoryItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        addView(LayoutInflater.from(mContext).inflate(R.layout.subscribe_index_categ_item, null));
        mSiteName = (TextView) findViewById(R.id.catag_name_view);
        mRelativeLayout = (RelativeLayout) findViewById(R.id.catag_view);
    }

    public CategoryItem getCategoryModel() {
        return mCategoryItem;
    }

    /**
     * isSelected is a boxed Boolean unboxed by both conditionals, so passing null throws a
     * NullPointerException.
     */
    public void setCategoryItem(CategoryItem categoryItem, Boolean isSelected) {
        mCategoryItem = categoryItem;
        mSiteName.setText(mCategoryItem.getCategoryName());
        mSiteName.setTextColor(mContext.getResources().getColor(isSelected?R.color.categroy_focus_font_color:R.color.category_unfocus_font_color));
        mRelativeLayout.setBackgroundResource(isSelected ? R.drawable.categ_list_item_focused : R.drawable.categ_list_item_normal);
    }

}
