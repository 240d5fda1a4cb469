/*
 * Overlays a hidden info panel, with a text and an icon, on a parent view group and toggles it
 * from any thread. The constructor inflates the panel and adds it to the parent, filling and
 * centered, so nothing shows until showInfo. Both showInfo variants post to the main looper, check
 * their input, then set text and icon and make the panel visible; hideInfo hides the panel and
 * removes it from the parent.
 */
package net.valvato.framework.ui.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.valvato.emuch.R;
import net.valvato.framework.tools.DEBUG;

public class InfoPage {
	private Context mContext;
	private ViewGroup mParentView;
	private View mInfoView;// 提示view
	private TextView mInfoText;// 具体提示文字view
	private ImageView mInfoIcon;// 提示Icon
	private Handler mHandler;

	public InfoPage(Context context, ViewGroup parentView) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
		mParentView = parentView;
		init();
	}

	private void init() {
		// With a null parent nothing is inflated and mInfoView stays null, so the show and hide
		// runnables take their logging branch.
		if (mParentView != null) {
			// Inflated with no root, so the layout params are set here before adding.
			mInfoView = LayoutInflater.from(mContext).inflate(R.layout.info_page,
					null);
			mInfoText = (TextView) mInfoView.findViewById(R.id.info_text);
			mInfoIcon = (ImageView) mInfoView.findViewById(R.id.info_icon);
			mInfoView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			mInfoView.setLayoutParams(layoutParams);
			mParentView.addView(mInfoView);
		}

	}

	public void setOnClickListener(View.OnClickListener l) {
		mInfoView.setOnClickListener(l);
	}

	public void showInfo(final int infoTextId, final int infoIconId) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				// A zero text or icon id, or a panel that was never created, logs a usage message
				// instead of updating views.
				if (mInfoView == null || infoTextId == 0 || infoIconId == 0) {
					DEBUG.i("######showInfo用法不对######");
				} else {
					mInfoText.setText(infoTextId);
					mInfoIcon.setImageResource(infoIconId);
					mInfoView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void showInfo(final String infoText, final int infoIconId) {
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (mInfoView == null || infoText == null || infoIconId == 0) {
					DEBUG.i("######showInfo用法不对######");
				} else {
					mInfoText.setText(infoText);
					mInfoIcon.setImageResource(infoIconId);
					mInfoView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	public void hideInfo() {
		// Posted through the parent's own queue rather than mHandler, so it runs on the UI thread.
		mParentView.post(new Runnable() {
			
			@Override
			public void run() {
				if (mInfoView != null) {
					mInfoView.setVisibility(View.GONE);
					mParentView.removeView(mInfoView);
				} else {
					DEBUG.i("######hideError用法不对######");
				}
			}
		});
	}

	/**
	 * View.isShown also needs every ancestor visible and attached, so this is false after hideInfo
	 * removes the panel or while the parent is hidden.
	 */
	public boolean isShown() {
		return mInfoView != null && mInfoView.isShown();
	}

	/**
	 * Clears the panel, text view and handler; a later hideInfo finds the panel null and only
	 * logs.
	 */
	public void destroy() {
		mInfoView = null;
		mInfoText = null;
		mHandler = null;
	}
}
