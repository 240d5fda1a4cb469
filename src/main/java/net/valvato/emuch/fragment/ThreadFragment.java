/*
 * Full-screen dialog that shows one forum thread in a WebView and offers reply, favorite and share
 * buttons in a toolbar. onActivityCreated fetches the article through ReadArticleApi unless a
 * model is already held. On success, refreshView builds the thread page address from the article
 * id, the picture setting, the stored user id and session key, and the device identifier, then
 * loads it. The favorite button calls the add or delete API depending on the model's current
 * state, and dismiss() reports favorite or subscription changes to registered listeners.
 */
package net.valvato.emuch.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.ReadArticleApi;
import net.valvato.emuch.app.ValvatoApp;
import net.valvato.emuch.listener.OnFavoriteChangedListener;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.ArticleModel;
import net.valvato.emuch.model.FavoriteModel;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.ToolBar;

public class ThreadFragment extends BaseFullScreenDialogFragment {
	
	
	private WebView mWebview = null;
	private ToolBar mToolBar;
	private ReadArticleApi mReadArticleApi;
	private ArticleModel mArticleModel;
	private String mAId;
	private boolean isFavChanged = false;
	private boolean isSubscriptionChanged = false;

	
	private OnFavoriteChangedListener mOnFavoriteChangedListener;
	private OnSubscriptionChangedListener mOnSubscriptionChangedListener;
	
	public static ThreadFragment newInstance(String aId) {
		ThreadFragment fragment =  new ThreadFragment();
		fragment.mAId = aId;
		return fragment;
	} 

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View  v = inflater.inflate(R.layout.thread_fragment, null);
		mWebview = (WebView) v.findViewById(R.id.webView1);
		mWebview.setWebViewClient(new CustomWebViewClient());
		// Exposes this fragment to page scripts under the name threadjava.
		mWebview.addJavascriptInterface(this, "threadjava");
		WebSettings ws = mWebview.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setLoadsImagesAutomatically(true);
		ws.setBuiltInZoomControls(true);
		ws.setSupportZoom(true);
		ws.setDomStorageEnabled(true);
		mToolBar = (ToolBar) v.findViewById(R.id.tool_bar);
		// This early toolbar has only the back handler; onLoadData replaces it with the full set
		// of button handlers.
		mToolBar.setToolBarStyle(ToolBar.COMMENT_BAR, mOnBackBtnClick);
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restores the id written by onSaveInstanceState when the fragment is recreated without
		// going through newInstance.
		if (savedInstanceState != null) {
			mAId = savedInstanceState.getString("aId");
		}

		// A model that is already held skips the network request and only reloads the page.
		if (mArticleModel == null) {
			onLoadData();
		} else {
			refreshView();
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			outState.putString("aId", mAId);
		} 
		super.onSaveInstanceState(outState);
	}
	
	private void refreshView() {
		// The thread page address is built from query parameters: emobilehash joins the user id
		// and session key with an underscore, and isshowpic is 1 or 0 from Config.IS_SHOW_PIC.
		String url = "http://forum.example/bbs/viewthread.php?emobile=2";
		url += "&tid=" + mArticleModel.getAId();
		url += "&isshowpic=" + (Config.IS_SHOW_PIC ? 1 : 0);
		url += "&emobilehash=" + GlobalDBHelper.getInstance().getUid() + "_"+ GlobalDBHelper.getInstance().getsKey();
		url += "&euuid=" + Tools.getIMEI(ValvatoApp.getInstance());
		mWebview.loadUrl(url);
		
		// The favorite icon mirrors the model, so the icon shown matches the add-or-delete choice
		// the click handler makes.
		mToolBar.setFavBtnState(mArticleModel.isFavorite());
	}

	@Override
	protected void onLoadData() {	
		mToolBar.setToolBarStyle(ToolBar.COMMENT_BAR, mOnBackBtnClick, mOnReplyBtnClick,mOnFavBtnClick,mOnShareBtnClick);	
		// The loading view covers only main_container.
		showLoading(null,R.id.main_container);
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("aId", mAId);
		// The API object is created once and reused, so onLoadCancelled cancels whichever read
		// request is current.
		if (mReadArticleApi ==null) {
			mReadArticleApi = ApiFactory.getInstance().getReadArticleApi(false, false);
		}
		mReadArticleApi.asyncRequest(map, mOnArticleReadedListener);
	}
	
	AsyncListener<ArticleModel> mOnArticleReadedListener = new AsyncListener<ArticleModel>() {

		@Override
		public void onSucceed(ArticleModel result, boolean isCache) {
			
			DEBUG.i("==mOnArticleReadedListener onSucceed");
			dismissLoading();
			mArticleModel = result;
			refreshView();
			mToolBar.setToolBarStyle(ToolBar.COMMENT_BAR, mOnBackBtnClick, mOnReplyBtnClick, mOnFavBtnClick, mOnShareBtnClick);
		}

		@Override
		public void onFailed(String error) {
			DEBUG.i("==mOnArticleReadedListener onFailed");
			dismissLoading();
			// The error view appears only when nothing is loaded yet: either there is no model, or
			// the model has no contents.
			if (mArticleModel ==null || mArticleModel.getContents().size() == 0) {
				showError(null,R.id.main_container);
			}
		}
	};

	@Override
	public void onDestroy() {
		onLoadCancelled();
		mOnArticleReadedListener = null;
		mOnSubscriptionChangedListener = null;
		super.onDestroy();
	}

	@Override
	protected void onLoadCancelled() {
		if (mReadArticleApi != null) {
			mReadArticleApi.cancelAsyncRequest();
		}
	}
	
	@Override 
	public void dismiss() {
		// Each listener fires only if its flag was set during this dialog's lifetime and a
		// listener was registered.
		if (isFavChanged && mOnFavoriteChangedListener != null) {
			mOnFavoriteChangedListener.onFavoriteChanged();
		}
		
		if (isSubscriptionChanged && mOnSubscriptionChangedListener != null) {
			mOnSubscriptionChangedListener.onSubscriptionChanged();
		}
		super.dismiss();
	}
	
	// Forum links marked "target=self" open in this view; all others go to the external web view.
	private class CustomWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A link stays in this WebView only when it contains target=self and its host is the
			// forum host; any other link goes to Tools.gotoUrlByWebView. Returning true in both
			// cases stops the WebView from loading the URL on its own.
			if (url.contains("target=self") && "forum.example".equals(Uri.parse(url).getHost())) {
				view.loadUrl(url);				
			} else {
				Tools.gotoUrlByWebView(mActivity,url);
			}
			return true;
		}
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Stops and blanks the page before the default error handling runs.
			view.stopLoading();
			view.clearView();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	private View.OnClickListener mOnBackBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	
	private View.OnClickListener mOnReplyBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Opens the forum's reply page for this thread id through Tools.gotoUrlByWebView
			// instead of this WebView.
			String articleUrl = "http://forum.example/bbs/post.php?emobile=2&action=reply&tid="+mAId;
			Tools.gotoUrlByWebView(mActivity,articleUrl);
		}
	};
	
	private View.OnClickListener mOnFavBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Nothing happens unless userLogin() returns true.
			if (userLogin()) {
				// Removing the click listener ignores repeat taps until mOnFavChangedListener
				// restores it in either callback.
				mToolBar.setFavBtnClickListener(null);
				showLoading(null);
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("aId", mAId);
				// Delete is used when the model is known to be a favorite; add is used when it is
				// not, or when no model has loaded yet.
				if (mArticleModel != null && mArticleModel.isFavorite()) {
					ApiFactory.getInstance().getFavoriteDelApi(false, false).asyncRequest(params, mOnFavChangedListener);
				} else {
					ApiFactory.getInstance().getFavoriteAddApi(false, false).asyncRequest(params, mOnFavChangedListener);	
				}
			}
		}
	};
	
	private AsyncListener<FavoriteModel> mOnFavChangedListener = new AsyncListener<FavoriteModel>() {

		@Override
		public void onSucceed(FavoriteModel result, boolean isCache) {
			dismissLoading();
			// A null result or a null article list is reported as a failed operation.
			if (result == null || result.getArticles() == null) {
				CustomToast.getInstance(mActivity).showToast("操作失败");
			} else {
				// The global Config.FAVORITE_CHANGED flag is set on each non-null result. The
				// model's state is then flipped locally instead of being fetched again.
				Config.FAVORITE_CHANGED = true;
				if (mArticleModel != null) {
					if (mArticleModel.isFavorite()) {
						mArticleModel.setFavoriteState(false);
						mToolBar.setFavBtnState(false);
						CustomToast.getInstance(mActivity).showToast("取消收藏成功");
					} else {
						mArticleModel.setFavoriteState(true);
						mToolBar.setFavBtnState(true);
						CustomToast.getInstance(mActivity).showToast("收藏成功");
					}
				} else {
					CustomToast.getInstance(mActivity).showToast("操作失败");
				}
				
			}
			// Set on every onSucceed call, including the null-result branch, so that dismiss()
			// notifies the favorite listener.
			isFavChanged = true;
			mToolBar.setFavBtnClickListener(mOnFavBtnClick);
		}

		@Override
		public void onFailed(String error) {
			dismissLoading();
			CustomToast.getInstance(mActivity).showToast("操作失败");	
			mToolBar.setFavBtnClickListener(mOnFavBtnClick);
		}
		
	};
	
	private Boolean shareBtnLock = false;
	private View.OnClickListener mOnShareBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Sharing does nothing until the article model has loaded.
			if (mArticleModel == null || shareBtnLock) {
				return;
			}
			
			String shareContent = getString(R.string.share_from_text) + ":" + mArticleModel.getSubject();
			// Falls back to the forum's fixed mobile address when the article has no source url.
			String sourceUrl = Tools.stringIsNullOrEmpty(mArticleModel.getSourceUrl()) ? "http://forum.example/3g" : mArticleModel.getSourceUrl();
			
			shareContent += " " + sourceUrl;											
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain"); 
			intent.putExtra(Intent.EXTRA_SUBJECT, mArticleModel.getSubject()); 
			intent.putExtra(Intent.EXTRA_TEXT, shareContent); 
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(Intent.createChooser(intent, "好帖分享")); 
		}
	};
	
	public void setFromSiteFragment() {
	}

	public void setOnSubscriptionChangedListener(OnSubscriptionChangedListener onSubscriptionChangedListener) {
		mOnSubscriptionChangedListener = onSubscriptionChangedListener;
	}
}
