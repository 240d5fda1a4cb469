/*
 * Base activity that sends the back key first to a listener registered by a fragment and then to
 * an overridable handler. It passes activity results to one optional listener before the framework
 * sees them. It shows loading and error overlays inside the R.id.ValvatoActivityBox layout.
 * Fragments register their listener while attaching, so only the most recently registered one
 * receives back presses. When isExitApp is set, destroying the activity also calls onTerminate on
 * the application singleton.
 */
package net.valvato.framework.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import net.valvato.emuch.R;
import net.valvato.emuch.app.ValvatoApp;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.ui.listener.OnFragmentKeyDownListener;
import net.valvato.framework.ui.widget.InfoPage;
import net.valvato.framework.ui.widget.Loading;

public class BaseActivity extends FragmentActivity {

	/**
	 * Set in onCreate and null before it, so subclasses can use it only once onCreate has run.
	 */
	protected FragmentManager mFragmentManager;
	/**
	 * Subclasses set this to mark the activity whose destruction ends the application; onDestroy
	 * reads it after the framework teardown.
	 */
	protected boolean isExitApp = false;
	protected Loading loading;
	private InfoPage mErrorPage;
	private OnFragmentKeyDownListener mOnFragmentKeyDownListener;
	private PreferenceManager.OnActivityResultListener mOnActivityResultListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mFragmentManager = getSupportFragmentManager();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The listener sees every result, but super is still called afterwards, so fragments that
		// started activities for a result still receive theirs.
		if (mOnActivityResultListener != null) {
			mOnActivityResultListener.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Back is consumed (true) when either the fragment listener or onBackKeyEvent reports it
	 * handled; other keys and unhandled back presses go to the default handling. With the default
	 * onBackKeyEvent, which returns true, super is never reached for back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			boolean isKeyEventFinished = false;
			if (mOnFragmentKeyDownListener != null) {
				isKeyEventFinished = mOnFragmentKeyDownListener.onBackKeyDown();
			}
			if (!isKeyEventFinished) {
				isKeyEventFinished = onBackKeyEvent();
			}

			if (isKeyEventFinished) {
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isExitApp) {
			ValvatoApp.getInstance().onTerminate();
		}
	}

	/**
	 * Default back handling finishes the activity and reports the key as handled; subclasses
	 * override this to keep the activity open.
	 */
	protected boolean onBackKeyEvent() {
		if (isExitApp) {
			this.finish();
		} else {
			this.finish();
		}
		return true;
	}

	public PreferenceManager.OnActivityResultListener getOnActivityResultListener() {
		return mOnActivityResultListener;
	}

	public void setOnActivityResultListener(PreferenceManager.OnActivityResultListener onActivityResultListener) {
		this.mOnActivityResultListener = onActivityResultListener;
	}
	
	public void showLoading(String _loadingText){
		// A Loading is built once and then reused; the layout must contain R.id.ValvatoActivityBox
		// or the cast parent is null.
		if(loading == null){
			dismissLoading();
			loading = new Loading(this,(RelativeLayout)findViewById(R.id.ValvatoActivityBox));
		}
		// A null text falls back to a fixed default message.
		String text = _loadingText == null ? "正在提交..." : _loadingText;
		loading.showLoading(text);
	}
		
	public void dismissLoading(){
		if (loading != null){
			loading.dismissLoading();
		}		
	}
	
	public void setOnFragmentKeyDownListener(OnFragmentKeyDownListener listener) {
		mOnFragmentKeyDownListener = listener;
	}
	
	/**
	 * 显示错误页
	 */
	protected void showError(String errorText) {
		// The earlier page is hidden and its click listener cleared, then a fresh InfoPage is
		// built on every call.
		hideError();
		
		mErrorPage = new InfoPage(this, (RelativeLayout) findViewById(R.id.ValvatoActivityBox));
		// The caller's text wins; without it the stored "error_msg" value is shown, and the string
		// resource when none is stored ("-1").
		String text = errorText != null ? errorText : GlobalDBHelper.getInstance().getValue("error_msg");
		String value = text == null || "-1".equals(text) ? getString(R.string.default_error_text) : text;
		mErrorPage.showInfo(value, R.drawable.icon_loading_failed);
	}
	
	protected void showError(){
		showError(null);
	}
	
	/**
	 * 隐藏错误页
	 */
	protected void hideError() {		
		if (mErrorPage != null) {
			mErrorPage.hideInfo();
			mErrorPage.setOnClickListener(null);
		}
	}
	
	/**
	 * Acts only on the page currently shown: before the first showError it does nothing, and each
	 * later showError starts the new page with no listener.
	 */
	protected void setOnErrorClickListener(View.OnClickListener l) {
		if (mErrorPage != null) {
			mErrorPage.setOnClickListener(l);
		}
	}
}
