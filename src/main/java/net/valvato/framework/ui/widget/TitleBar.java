/*
 * Builds a top bar from the title_bar layout and exposes setters for its title and its right-hand
 * image button.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import net.valvato.emuch.R;

/**
 * The screen's top bar: a title and an optional button on the right.
 */
public class TitleBar extends FrameLayout {

    private Context mContext;
    private TextView mTitle;
    private ImageView mRightBtn;

    /**
     * Only the XML constructor exists, so the bar is created from a layout file.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children are added after XML inflation has finished, so mTitle and mRightBtn stay
        // null until then. Calling a setter earlier throws.
        addView(LayoutInflater.from(mContext).inflate(R.layout.title_bar, null));
        mTitle = (TextView) findViewById(R.id.title_textview);
        mRightBtn = (ImageView) findViewById(R.id.right_btn);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public void setRightBtn(int drawableId, View.OnClickListener listener) {
        mRightBtn.setImageResource(drawableId);
        mRightBtn.setOnClickListener(listener);
        // Setting a button always shows it, even if it was hidden with setRightBtnVisibility.
        mRightBtn.setVisibility(VISIBLE);
    }

    public void setRightBtnVisibility(boolean visible) {
        mRightBtn.setVisibility(visible ? VISIBLE : GONE);
    }
}
