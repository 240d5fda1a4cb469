/*
 * Abstract full-screen dialog fragment with the same loading, error, empty and login helpers as
 * the plain fragment base, but it handles back on its own dialog. Its key listener is installed
 * once the activity is created and acts only on back key-down. If a loading overlay is showing, it
 * is dismissed and onLoadCancelled called; otherwise onBackKeyDown runs, which by default
 * dismisses the dialog. Nothing is registered with the activity, so the activity's fragment back
 * listener stays as it was.
 */
package net.valvato.framework.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import net.valvato.emuch.R;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.widget.InfoPage;
import net.valvato.framework.ui.widget.Loading;

public abstract class BaseFullScreenDialogFragment extends DialogFragment {
	
	public enum LoadActionType {
		FirstLoad, HeadRefresh, FooterLoad
	}

	protected BaseActivity mActivity;
	protected Loading mLoading;
	private InfoPage mInfoPage;
	
	public BaseFullScreenDialogFragment() {

	}
	
	@Override
	public void onAttach(Activity activity) {
		// Set in onAttach so the style is in place before the dialog is created, giving a
		// full-screen light theme with no title.
		setStyle(STYLE_NO_TITLE,android.R.style.Theme_Light_NoTitleBar);		
		
		if(activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Needs the fragment shown as a dialog so that getDialog returns one; this listener
		// replaces any key listener already set on it.
		Dialog dlg = getDialog();
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean isFinished = false;
				// Checking ACTION_DOWN keeps the matching key-up from running the handler a second
				// time.
				if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
					if (mLoading != null && mLoading.isShown()){
						mLoading.dismissLoading();
						onLoadCancelled();
						isFinished = true;
					}else
						isFinished = onBackKeyDown();						
				}
				return isFinished;
			}
		});
	}	
	
	/**
	 * Subclasses override this to intercept back; returning false lets the dialog apply its own
	 * default back handling.
	 */
	protected boolean onBackKeyDown() {
		dismiss();
		return true;
	}
	
	public void showLoading(String loadingText) {
		showLoading(loadingText, R.id.fragment_base_layout);
	}

	/**
	 * Any earlier overlay is dismissed and a new one built on each call; getView must be non-null
	 * here.
	 */
	public void showLoading(String loadingText, int parentViewId) {
		if (mActivity != null) {
			dismissLoading();
			mLoading = new Loading(mActivity, (ViewGroup) getView().findViewById(parentViewId));
		}
		String text = (loadingText == null ? getString(R.string.loading_text) : loadingText);
		mLoading.showLoading(text);
	}

	abstract protected void onLoadCancelled();
	
	public void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismissLoading();
		}
	}
	
	private void setNewInfoPage(View contentView, int parentViewId) {
		hideError();
		mInfoPage = new InfoPage(mActivity, (ViewGroup) contentView.findViewById(parentViewId));
	}

	/**
	 * 显示错误页
	 */
	protected void showError(String errorText, int parentViewId) {
		// With no activity or no view, no new page is built and the page from an earlier call, if
		// any, is shown again.
		if (mActivity != null) {
			View contentView = getView();
			if (contentView != null) {
				setNewInfoPage(contentView, parentViewId);
			}
		}

		// The caller's text wins; without it the stored "error_msg" value or, when none is stored
		// ("-1"), the default text is shown.
		String text = errorText != null ? errorText : GlobalDBHelper.getInstance().getValue("error_msg");
		String value = (text == null || "-1".equals(text) ? getString(R.string.default_error_text) : text);
		if (mInfoPage != null) {
			mInfoPage.showInfo(value, R.drawable.icon_loading_failed);
			setOnInfoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideError();
					onLoadData();
				}
			});
		}
	}

	protected void showEmpty(String emptyText, int emptyImgId, int parentViewId) {
		// A parentViewId of 0 means the default container, and an emptyImgId of 0 below means the
		// failure icon.
		if (parentViewId == 0) {
			parentViewId = R.id.fragment_base_layout;
		}

		if (mActivity != null) {
			View contentView = getView();
			if (contentView != null) {
				setNewInfoPage(contentView, parentViewId);
			}
		}

		if (emptyText == null)
			emptyText = getString(R.string.default_empty_text);

		if(mInfoPage != null) {
			final int imgId = (emptyImgId == 0 ? R.drawable.icon_loading_failed : emptyImgId);
			mInfoPage.showInfo(emptyText, imgId);
			setOnInfoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Like the fragment version, this hides the empty page before reloading.
					hideEmpty();
					onLoadData();
				}
			});
		}
	}

	protected void showError() {
		showError(null);
	}

	protected void showEmpty() {
		showEmpty(null, 0, 0);
	}

	protected void showError(int parentViewId) {
		showError(null, parentViewId);
	}

	protected void showError(String errorText) {
		showError(errorText, R.id.fragment_base_layout);
	}

	abstract protected void onLoadData();

	/**
	 * 隐藏错误页
	 */
	protected void hideError() {
		if (mInfoPage != null) {
			mInfoPage.hideInfo();
		}
	}
	
	protected void hideEmpty() {
		if (mInfoPage != null) {
			mInfoPage.hideInfo();
		}
	}
	
	protected void setOnInfoClickListener(View.OnClickListener l) {
		if (mInfoPage != null) {
			mInfoPage.setOnClickListener(l);
		}		
	}

	/**
	 * Returns false for every key, so this method never reports a key as handled; back goes
	 * through the dialog key listener.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		return false;		
	}
	
	public boolean userLogin() {
		boolean result;
		// A uid below 1 starts the login activity and returns false; mActivity must be set, so
		// this works only after attaching to a BaseActivity.
		if (GlobalDBHelper.getInstance().getUid() < 1) {
			Intent intent = new Intent();
			intent.setClass(mActivity,QQLogin.class);
			mActivity.startActivity(intent);
			result = false;
		} else {
			result = true;
		}
		return result;
	}

}
