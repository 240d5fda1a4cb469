/*
 * Lays a full-size loading overlay over a parent view and lets callers show it with a message,
 * then remove it. If the parent is null, every method does nothing.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valvato.emuch.R;

/**
 * A loading view laid over its parent: added hidden, shown by showLoading.
 */
public class Loading {
	private ViewGroup mParentView;
	private View mLoadingView;
	private TextView mLoadingText;

	public Loading(Context context, ViewGroup parentView) {
		mParentView = parentView;
		if (mParentView != null) {
			// Inflated with a null root, so the match-parent params set below decide its size.
			mLoadingView = LayoutInflater.from(context).inflate(R.layout.loading, null);
			mLoadingText = (TextView) mLoadingView.findViewById(R.id.loading_text);
			mLoadingView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mLoadingView.setLayoutParams(lp);
			mParentView.addView(mLoadingView);
		}
	}

	public void showLoading(String text) {
		if (mLoadingView != null) {
			mLoadingText.setText(text);
			mLoadingView.setVisibility(View.VISIBLE);
		}
	}

	public void dismissLoading() {
		if (mLoadingView != null) {
			mLoadingView.setVisibility(View.GONE);
			// Removing the view also detaches it from the parent, so showLoading on the same
			// instance no longer shows anything on screen.
			mParentView.removeView(mLoadingView);
		}
	}

	public boolean isShown() {
		// isShown is also false once the view has been removed from its parent.
		return mLoadingView != null && mLoadingView.isShown();
	}
}
