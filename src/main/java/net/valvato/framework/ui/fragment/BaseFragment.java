/*
 * Abstract fragment base that gives subclasses loading overlays, error and empty pages with
 * tap-to-retry, and a login check. While attaching to a BaseActivity it registers a back-key
 * listener: if a loading overlay is showing, the listener dismisses it, calls onLoadCancelled and
 * consumes the key; otherwise the activity handles back. Subclasses implement onLoadData, which a
 * tap on the error or empty page calls. Error and empty pages share one InfoPage, which is
 * replaced on each show.
 */
package net.valvato.framework.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import net.valvato.emuch.R;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.listener.OnFragmentKeyDownListener;
import net.valvato.framework.ui.widget.InfoPage;
import net.valvato.framework.ui.widget.Loading;

public abstract class BaseFragment extends Fragment {
	
	public enum LoadActionType {
		FirstLoad, HeadRefresh, FooterLoad
	}

	protected BaseActivity mActivity;
	protected Loading mLoading;
	private InfoPage mInfoPage;
	
	public BaseFragment() {
	
	}
	
	@Override
	public void onAttach(Activity activity) {
		if(activity instanceof BaseActivity) {
			mActivity = (BaseActivity) activity;
			// Registration replaces any listener set by another fragment of the same activity, so
			// the fragment attached last owns back presses.
			mActivity.setOnFragmentKeyDownListener(new OnFragmentKeyDownListener() {
				
				@Override
				public boolean onBackKeyDown() {
					boolean isFinished = false;
					if (mLoading != null && mLoading.isShown()) {
						mLoading.dismissLoading();
						onLoadCancelled();
						isFinished = true;					
					}
					return isFinished;
				}
			});
		}
		super.onAttach(activity);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// If onAttach left mActivity unset, the same back listener is registered here from
		// getActivity.
		if (mActivity == null) {
			Activity activity = getActivity();
			if (activity instanceof BaseActivity) {
				mActivity = (BaseActivity) activity;
				mActivity.setOnFragmentKeyDownListener(new OnFragmentKeyDownListener() {
					@Override
					public boolean onBackKeyDown() {
						boolean isFinished = false;
						if (mLoading != null && mLoading.isShown()) {
							mLoading.dismissLoading();
							onLoadCancelled();
							isFinished = true;							
						}
						return isFinished;
					}
				});
			}
		}
		super.onActivityCreated(savedInstanceState);
		// Runs after super, so the activity and this fragment's view exist when a subclass
		// refreshes.
		onRefreshFragment();
	}
	
	public void onRefreshFragment() {
		
	}
	
	public void showLoading(String loadingText) {
		showLoading(loadingText, R.id.fragment_base_layout);
	}

	/**
	 * Any earlier overlay is dismissed and a new Loading is built in the given view on each call;
	 * getView must be non-null, so this works only while the fragment has a view.
	 */
	public void showLoading(String loadingText, int parentViewId) {
		if (mActivity != null) {
			dismissLoading();
			mLoading = new Loading(mActivity, (ViewGroup) getView().findViewById(parentViewId));
		}
		// A null text uses the loading_text string resource.
		String text = (loadingText == null ? getString(R.string.loading_text) : loadingText);
		mLoading.showLoading(text);
	}

	abstract protected void onLoadCancelled();
	
	public void dismissLoading() {
		if (mLoading != null) {
			mLoading.dismissLoading();
		}
	}
	
	/**
	 * The old page is hidden before the reference is replaced, so it does not stay on screen.
	 */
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

		// The caller's text wins; without it the stored "error_msg" value is shown, or the default
		// string when none is stored ("-1").
		String text = errorText != null ? errorText : GlobalDBHelper.getInstance().getValue("error_msg");
		String value = (text == null || "-1".equals(text) ? getString(R.string.default_error_text) : text);
		if (mInfoPage != null) {
			mInfoPage.showInfo(value, R.drawable.icon_loading_failed);
			setOnInfoClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Retry hides the page first, so a reload that fails at once can show a new one.
					hideError();
					onLoadData();
				}
			});
		}
	}

	protected void showEmpty(String emptyText, int emptyImgId, int parentViewId) {
		// A parentViewId of 0 means the fragment's default container, and an emptyImgId of 0 below
		// means the failure icon.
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
	 * A uid below 1 counts as not logged in: the login activity is started and false is returned
	 * so the caller can skip the action. It needs mActivity to be set.
	 */
	public boolean userLogin() {
		boolean result;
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
