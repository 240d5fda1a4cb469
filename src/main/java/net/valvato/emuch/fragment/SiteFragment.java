/*
 * Shows one site's articles in a full-screen dialog and loads them page by page through an
 * asynchronous request. Pull gestures and lifecycle callbacks set mLoadActionType and then call
 * onLoadData, which builds the request parameters. The shared listener reads the same field to
 * finish the matching UI state, merges pages, and passes the model to refreshView. The listener
 * resets the field to FirstLoad after every response, so each refresh or footer load must set it
 * before calling onLoadData. The site id must be set through setSiteid before the activity is
 * created, and the saved state carries it across recreation.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.adapter.ThreadItemAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.ReadSiteArticlesApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.ReadSiteArticlesModel;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;
import net.valvato.framework.ui.widget.TitleBar;
import net.valvato.framework.ui.widget.ToolBar;

public class SiteFragment extends BaseFullScreenDialogFragment {
	private TitleBar mTitleBar;
	private ToolBar mToolBar;
	private ListView mListView;
	private View mSiteUnsubscribeFooter;
	private ThreadItemAdapter mAdapter;
	private PullToRefreshView mPullToRefresh;
	private ReadSiteArticlesApi mReadSiteArticlesApi;
	/**
	 * Kind of load in flight. onLoadData reads it to choose parameters and the response listener
	 * reads it to choose UI handling.
	 */
	private LoadActionType mLoadActionType;
	private String mURL;
	private final int PAGESIZE=10;
	/**
	 * Site whose articles are loaded; it is sent as sId and restored from the saved state under
	 * siteId.
	 */
	private int mSiteId=0;
	/**
	 * Last non-empty response, holding every page merged so far; its current value is the paging
	 * cursor for footer loads and decides whether the footer offers more.
	 */
	private ReadSiteArticlesModel mReadSiteArticlesModel;
	private OnSubscriptionChangedListener mOnSubscriptionChangedListener;
	private boolean isSubscriptionChanged=false;
	public void setSiteid(int siteId){
		mSiteId=siteId;
	}

	/**
	 * A header pull reloads from the start because no start parameter is sent; a footer pull asks
	 * for the next page from the stored cursor.
	 */
	private PullToRefreshView.OnRefreshListener mOnRefresh = new PullToRefreshView.OnRefreshListener() {

		@Override
		public void onHeaderRefreshing(PullToRefreshView pullToRefreshView) {
			mLoadActionType = LoadActionType.HeadRefresh;
			onLoadData();
		}

		@Override
		public void onFooterLoading(PullToRefreshView pullToRefreshView) {
			mLoadActionType = LoadActionType.FooterLoad;
			onLoadData();
		}

		@Override
		public void onCancel() {

		}
	};
	public static SiteFragment newInstance() {
		return new SiteFragment();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.site_fragment, null);
		RelativeLayout mainContainer=(RelativeLayout) view.findViewById(R.id.main_container);

		mAdapter = new ThreadItemAdapter(mActivity);
		mAdapter.showDates();
		// The pull-to-refresh view wraps the list and is added to main_container in code, where
		// the first-load loading, empty and error views are also placed.
		mPullToRefresh=new PullToRefreshView(mActivity);
		mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_NEED_REFRESH);
		mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);

		mSiteUnsubscribeFooter=inflater.inflate(R.layout.site_unsubscribe_footer, null);
		mListView=(ListView) inflater.inflate(R.layout.article_list_view, null);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.setOnItemClickListener(mOnThreadItemClick);

		mPullToRefresh.setOnRefreshListener(mOnRefresh);
		mPullToRefresh.setListView(mListView, mAdapter);

		mainContainer.addView(mPullToRefresh,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mTitleBar=(TitleBar) view.findViewById(R.id.title_bar);
		mTitleBar.setRightBtn(R.drawable.subscribe_btn, mOnSubscribeBtnClick);

		// The subscribe button stays hidden until the first load succeeds and the site name is
		// known.
		mTitleBar.setRightBtnVisibility(false);
		mToolBar=(ToolBar) view.findViewById(R.id.tool_bar);
		// Starts with a back-only bar; onSucceed switches to a bar with a browser button once a
		// non-empty site URL arrives.
		mToolBar.setToolBarStyle(ToolBar.BACK_BAR, mOnBackBtnClick);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Reset to FirstLoad so this load shows the loading view and sets up the title bar.
		mLoadActionType=LoadActionType.FirstLoad;
		if(savedInstanceState!=null){
			mSiteId=savedInstanceState.getInt("siteId");
		}
		// When a model is already held, it is redrawn without sending a new request.
		if(mReadSiteArticlesModel==null){
			onLoadData();
		}else{
			refreshView();
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		if(outState!=null){
			outState.putInt("siteId", mSiteId);
		}
		super.onSaveInstanceState(outState);
	}

	private void refreshView(){
		mAdapter.setArticleList(mReadSiteArticlesModel.getArticles());
		// A positive current value means more pages exist. HAVE_MORE is set only when the more-row
		// is not already shown, so repeated redraws leave an active footer as it is.
		if(mReadSiteArticlesModel.getCurrent()>0){

			if(mPullToRefresh.isMoreShown()==false){
				mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
			}
		}else{
			mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		}
		mAdapter.setArticleList(mReadSiteArticlesModel.getArticles());
		mAdapter.notifyDataSetChanged();
	}
	@Override
	protected void onLoadData() {
		// Only the first load covers main_container with the loading view; refreshes and footer
		// loads show progress in the pull-to-refresh control.
		if (mLoadActionType == LoadActionType.FirstLoad)
			showLoading(null, R.id.main_container);
		HashMap<String,Object> params = new HashMap<String, Object>();
		// start is sent only for footer loads once a model exists, taken from its current value.
		// For example, after a page reporting current 10, the next request sends start=10 and
		// count=10.
		if(mLoadActionType==LoadActionType.FooterLoad&&mReadSiteArticlesModel!=null){
			params.put("start", mReadSiteArticlesModel.getCurrent());
		}
		params.put("sId", mSiteId);
		params.put("count", PAGESIZE);
		params.put("datelineOrder", Config.ORDER_DATELINE);
		// Created once and reused, so onLoadCancelled can cancel the pending request.
		if(mReadSiteArticlesApi==null){
			mReadSiteArticlesApi = ApiFactory.getInstance().getReadSiteArticlesApi(false, false);
		}
		mReadSiteArticlesApi.asyncRequest(params, mReadSiteArticlesListener);
	}
	private AsyncListener<ReadSiteArticlesModel> mReadSiteArticlesListener=new AsyncListener<ReadSiteArticlesModel>(){

		@Override
		public void onSucceed(ReadSiteArticlesModel result, boolean isCache) {
			DEBUG.i("==mReadSiteArticlesListener onSucceed");
			if(mLoadActionType==LoadActionType.FirstLoad){
				dismissLoading();
				if(result.getArticles().size()==0){
					showEmpty(null, 0, R.id.main_container);
				}
				mTitleBar.setRightBtnVisibility(true);
				mTitleBar.setTitle(result.getSiteName());
				mURL=result.getURL();
				if(!mURL.equals("")){
					mToolBar.setToolBarStyle(ToolBar.BROWSER_BAR, mOnBackBtnClick, mOnBrowserBtnClick);
				}

				TextView tip=(TextView) mSiteUnsubscribeFooter.findViewById(R.id.site_name_tip);
				tip.setText("");
				tip.setVisibility(View.GONE);

			}else if(mLoadActionType==LoadActionType.FooterLoad){
				mPullToRefresh.getMoreFinish(true,"");
				if(mReadSiteArticlesModel!=null&&mReadSiteArticlesModel.getArticles().size()>0){
					// Earlier articles are inserted before the new page so the result holds the
					// whole list in order; 10 held plus 10 new gives 20 in the adapter.
					result.getArticles().addAll(0, mReadSiteArticlesModel.getArticles());
				}else{
					mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
				}

			}else if(mLoadActionType==LoadActionType.HeadRefresh){
				mPullToRefresh.refreshFinish(true,"");
			}
			// An empty result never replaces the held model, so the list keeps its earlier
			// articles.
			if(result.getArticles().size()>0){
				mReadSiteArticlesModel=result;
				refreshView();
			}
			// Back to FirstLoad so a load started by the lifecycle behaves as a first load.
			mLoadActionType=LoadActionType.FirstLoad;
		}

		@Override
		public void onFailed(String error) {
			if(mLoadActionType==LoadActionType.FirstLoad){
				dismissLoading();
				// With nothing loaded yet the error view replaces the content; otherwise the list
				// stays and only a toast appears.
				if (mReadSiteArticlesModel == null)
					showError(R.id.main_container);
				else
					CustomToast.getInstance(mActivity).showToast(getString(R.string.load_failed_toast_text));
			}else if (mLoadActionType == LoadActionType.FooterLoad) {
				mPullToRefresh.getMoreFinish(false, getString(R.string.load_failed_toast_text));
			}else if(mLoadActionType==LoadActionType.HeadRefresh){
				mPullToRefresh.refreshFinish(false, getString(R.string.load_failed_toast_text));
			}
			mLoadActionType=LoadActionType.FirstLoad;
		}

	};
	private View.OnClickListener mOnBackBtnClick=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
		}
	};
	private  View.OnClickListener mOnBrowserBtnClick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			Tools.gotoUrlByWebView(mActivity, mURL);

		}

	};
	private AdapterView.OnItemClickListener mOnThreadItemClick=new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// An id containing the link host is opened in the web view as a URL; any other id is
			// treated as a thread id.
			String theAid = mAdapter.getItem(position).getAId();
			// ids that are forum links open in the web view, others as a thread
			if (theAid.contains("forum.example")) {
				Tools.gotoUrlByWebView(mActivity, theAid);
			} else {
				// The thread dialog is marked as opened from here and shown through the child
				// fragment manager, so it belongs to this dialog.
				ThreadFragment fragment = ThreadFragment.newInstance(theAid);
				fragment.setFromSiteFragment();
				fragment.show(getChildFragmentManager(),"");
			}

		}
	};
	private  View.OnClickListener mOnSubscribeBtnClick=new View.OnClickListener(){

		@Override
		public void onClick(View v) {

			// Opens a web-view page whose query carries this site's id as fid.
			Tools.gotoUrlByWebView(mActivity, "http://forum.example/bbs/post.php?emobile=2&action=newthread&fid="+mSiteId);
		}

	};
	@Override
	public void onDestroy() {
		// Cancels any pending request and drops the listener before teardown.
		onLoadCancelled();
		mReadSiteArticlesListener = null;
		super.onDestroy();
	}
	@Override
	public void dismiss() {
		// The listener is called only when the subscription flag is set and a listener is present,
		// and always before the dialog closes.
		if(isSubscriptionChanged==true&&mOnSubscriptionChangedListener!=null){
			mOnSubscriptionChangedListener.onSubscriptionChanged();
		}
		super.dismiss();
	}
	@Override
	protected void onLoadCancelled() {
		if (mReadSiteArticlesApi != null)
			mReadSiteArticlesApi.cancelAsyncRequest();
	}

}
