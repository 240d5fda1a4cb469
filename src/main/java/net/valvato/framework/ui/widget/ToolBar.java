/*
 * Hosts back, reply, favorite, share and browser buttons, inflated from R.layout.tool_bar when the
 * view finishes inflating. setToolBarStyle picks which buttons show for a style constant and wires
 * click listeners by their position in its varargs. The remaining setters change the favorite
 * icon, the browser visibility or the favorite listener. Every one of these methods needs
 * onFinishInflate to have run first, since the button fields are null before it.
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

public class ToolBar extends FrameLayout {
    
    /**
     * Style constants for setToolBarStyle; BACK_BAR matches no branch there, so it only sets the
     * back listener and leaves the other buttons as inflated.
     */
    public final static int BACK_BAR = 0;
    public final static int COMMENT_BAR = 1;
    public final static int BROWSER_BAR = 2;
    public final static int ONLYCOMMENT_BAR = 3;
    
    private Context mContext;
    
    private ImageView mBackBtn;
    private TextView mReplyBtn;
    private ImageView mFavBtn;
    private ImageView mShareBtn;
    private ImageView mBrowserBtn;

    public ToolBar(Context context) {
        super(context);
        mContext = context;
    }

    public ToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        // Inflated with no parent and added as the only child; the lookups below search that tree.
        addView(LayoutInflater.from(mContext).inflate(R.layout.tool_bar, null));
        mBackBtn = (ImageView) findViewById(R.id.back_btn);
        mReplyBtn = (TextView) findViewById(R.id.reply_btn);
        mFavBtn = (ImageView) findViewById(R.id.fav_btn);
        mShareBtn = (ImageView) findViewById(R.id.share_btn);
        mBrowserBtn = (ImageView) findViewById(R.id.brower_btn);
    }
    
    /**
     * onClicks[0] is the back listener and must be present. Index 1 is reply for COMMENT_BAR and
     * ONLYCOMMENT_BAR, or browser for BROWSER_BAR; index 2 is favorite and 3 is share for
     * COMMENT_BAR. A button given no listener keeps its current visibility; for example,
     * COMMENT_BAR with two listeners shows reply and leaves favorite and share unchanged.
     */
    public void setToolBarStyle(int style, View.OnClickListener... onClicks) {
        mBackBtn.setOnClickListener(onClicks[0]);
        if (style == COMMENT_BAR) {
            mBrowserBtn.setVisibility(GONE);
            if (onClicks.length > 3) {
                mShareBtn.setVisibility(VISIBLE);
                mShareBtn.setOnClickListener(onClicks[3]);
            }
            if (onClicks.length > 2) {
                mFavBtn.setVisibility(VISIBLE);
                mFavBtn.setOnClickListener(onClicks[2]);
            }
            if (onClicks.length > 1) {
                mReplyBtn.setVisibility(VISIBLE);
                mReplyBtn.setOnClickListener(onClicks[1]);
            }
        } else if (style == BROWSER_BAR) {
            if (onClicks.length > 1) {
                mBrowserBtn.setVisibility(VISIBLE);
                mBrowserBtn.setOnClickListener(onClicks[1]);
            }
            mReplyBtn.setVisibility(GONE);
            mFavBtn.setVisibility(GONE);
            mShareBtn.setVisibility(GONE);
        } else if (style == ONLYCOMMENT_BAR){
            mBrowserBtn.setVisibility(GONE);
            if (onClicks.length > 1) {
                mReplyBtn.setVisibility(VISIBLE);
                mReplyBtn.setOnClickListener(onClicks[1]);
            }
        }
    }
    
    public void setFavBtnState(boolean isSelect) {
        // Only the icon switches; the click listener stays as it is.
        if (isSelect) {
            mFavBtn.setImageResource(R.drawable.favorite_tab_btn_selected);
        } else {
            mFavBtn.setImageResource(R.drawable.favorite_tab_btn_unselect);
        }
    }
    
    public void setBrowserVisibility(int visibility) {
        mBrowserBtn.setVisibility(visibility);
    }
    
    public void setFavBtnClickListener(View.OnClickListener l) {
        mFavBtn.setOnClickListener(l);
    }
    
}
