/*
 * Full-screen dialog that searches subscribable boards by keyword and pages through the results in
 * a pull-to-refresh list. The search button resets paging and sends a first request from a short
 * delayed runnable. Reaching the footer sets FooterLoad and calls onLoadData, which adds the saved
 * start offset. Both paths share searchListener, whose branches depend on mLoadActionType, so that
 * field must be set before each request. Tapping a row opens a SiteFragment for that board, and
 * dismissing notifies the registered listener once any search has succeeded.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.adapter.SubScribeSearchAdapter;
import net.valvato.emuch.api.SubscriptionSearchApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.SubscriptionSearchModel;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;
import net.valvato.framework.ui.widget.TitleBar;

public class SubscribeSearchFragment extends BaseFullScreenDialogFragment implements OnSubscriptionChangedListener {
	
	private EditText mSearchUrl = null;
	private ListView mSearchListView = null;
	/**
	 * Paging offset taken from the last non-empty result's getCurrent(); it is sent only with
	 * footer loads and is reset to 0 by a new search.
	 */
	private int start = 0;
	/**
	 * Set after any successful response, even an empty one; dismiss() checks it before notifying
	 * mOnSubscriptionChangedListener.
	 */
	private boolean isSearched = false;
	private RelativeLayout mCleanButton;
	private SubScribeSearchAdapter mSearchListAdapter;
	private PullToRefreshView mPullToRefresh;
	/**
	 * Selects how searchListener reacts: FirstLoad uses the blocking loading view, while
	 * FooterLoad finishes the footer indicator and passes true to the adapter.
	 */
	private LoadActionType mLoadActionType;
	private SubscriptionSearchApi mSearchApi;
	
	private OnSubscriptionChangedListener mOnSubscriptionChangedListener;
	
	public static SubscribeSearchFragment newInstance() {
		return new SubscribeSearchFragment();
	} 
	
	public SubscribeSearchFragment () {}
	
	@Override
	protected void onLoadData() {
		// Only a first load shows the blocking loading view; footer loads rely on the
		// pull-to-refresh footer indicator.
		if (mLoadActionType == LoadActionType.FirstLoad) {
			showLoading(null);
		}
		final HashMap<String, Object> params = new HashMap<String, Object>();
		
		// 添加请求参数
		params.put("words", mSearchUrl.getText().toString().trim());
		// A first load omits start entirely, while a footer load continues from the offset
		// returned with the previous page.
		if (mLoadActionType == LoadActionType.FooterLoad) {
			params.put("start", start);
		}
		params.put("count", 10);
		
		// A new API object is built per request and kept in mSearchApi so that onLoadCancelled
		// cancels the latest one.
		mSearchApi = new SubscriptionSearchApi(false, false);
		mSearchApi.asyncRequest(params, searchListener);
		
	}
	
	private AsyncListener<SubscriptionSearchModel> searchListener = new AsyncListener<SubscriptionSearchModel>() {
		
		@Override
		public void onSucceed(SubscriptionSearchModel result, boolean isCache) {
			if (mLoadActionType == LoadActionType.FirstLoad) {
				DEBUG.i("=== LoadActionType.FirstLoad====");
				dismissLoading();
			} else if (mLoadActionType == LoadActionType.FooterLoad) {
				DEBUG.i("=== LoadActionType.FooterLoad====");
				mPullToRefresh.getMoreFinish(true, "");
			} 
			// A null or empty page leaves the list, start and the footer mode untouched, and only
			// shows a no-data toast.
			if (result == null || result.getSites() == null || result.getSites().size() <= 0) {
				CustomToast.getInstance(mActivity).showToast("暂无数据");
			} else {
				start = result.getCurrent();
				// The second argument is true only for footer loads, so the adapter can tell a
				// further page from a fresh search.
				mSearchListAdapter.setSiteList(result.getSites(), mLoadActionType == LoadActionType.FirstLoad ? false : true);
				// A positive current value is read as the next page's offset. For example, current
				// 10 enables the have-more footer, while 0 marks the last page.
				if (result.getCurrent() > 0) {
					mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
				} else {
					mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
				}
				mSearchListAdapter.notifyDataSetChanged();
			}
			isSearched = true;
		}

		@Override
		public void onFailed(String error) {
			// An empty error string is treated as no data: loading is dismissed for either load
			// type and a toast is shown. A non-empty error shows the error view on first loads, or
			// a failure text in the footer.
			if (Tools.stringIsNullOrEmpty(error)) {
				dismissLoading();
				if (mLoadActionType == LoadActionType.FooterLoad) {
					mPullToRefresh.getMoreFinish(false, "");
				}
				CustomToast.getInstance(mActivity).showToast("暂无数据");
			} else {
				DEBUG.i("=====wrong==search======" + error);
				if (mLoadActionType == LoadActionType.FirstLoad) {
					dismissLoading();
					showError();
				} else if (mLoadActionType == LoadActionType.FooterLoad) {
					mPullToRefresh.getMoreFinish(false, getString(R.string.load_failed_toast_text));
				}
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.subscribe_search_fragment, null);  
		
		mLoadActionType = LoadActionType.FirstLoad;
		
		// add search listview
		LinearLayout sub_container = (LinearLayout) v.findViewById(R.id.listview_container);
		mSearchListView = (ListView) v.findViewById(R.id.subscribe_listview);
		// The XML ListView is detached from its container and reattached inside PullToRefreshView,
		// which then holds both the list and its adapter.
		sub_container.removeView(mSearchListView);
		// Must run before setListView so that the adapter passed there is not null.
		initSearchAdapter();
		mPullToRefresh = new PullToRefreshView(mActivity);
		// Pull-down refresh is disabled and only footer loading is used, starting in no-more mode
		// until a result reports a further page.
		mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_DONT_REFRESH);
		mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		mPullToRefresh.setOnRefreshListener(new SearchPullToRefreshListener());
		mPullToRefresh.setListView(mSearchListView, mSearchListAdapter);
		sub_container.addView(mPullToRefresh);
		
		//add titlebar
		TitleBar titleBar = (TitleBar) v.findViewById(R.id.title_bar);
		titleBar.setTitle("搜索版块");
		titleBar.setRightBtn(R.drawable.comment_close_btn_selector, new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Tools.hideSoftInput(mActivity, mSearchUrl);
				dismiss();
			}
		});
		
		// search listener
		mSearchUrl = (EditText) v.findViewById(R.id.subscribe_search_url);
		mSearchUrl.addTextChangedListener(new TextWatcher(){
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {								
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Shows the clear button only while the box holds any text, whitespace included.
				mCleanButton.setVisibility(mSearchUrl.getText().toString().length() == 0 ? View.GONE: View.VISIBLE);				
			}			
		});
		
		v.findViewById(R.id.subscribe_seach_btn_box).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input triggers a prompt toast instead of a search.
				if (mSearchUrl.getText().toString().trim().length() > 0) {
					Tools.hideSoftInput(mActivity, mSearchUrl);
					// The request starts 100 ms after the soft keyboard is asked to hide.
					mSearchUrl.postDelayed(new Runnable() {
						@Override
						public void run() {
							showLoading(getResources().getString(R.string.loading_text));
							// Resets the load type and offset and clears the adapter before
							// requesting, so rows from an earlier query are not kept. The footer
							// stays in no-more mode until searchListener sees a positive current
							// value.
							mLoadActionType = LoadActionType.FirstLoad;
							start = 0;
							mSearchUrl.clearFocus();
							mSearchListAdapter.clear();
							HashMap<String, Object> params = new HashMap<String, Object>();
							//添加请求参数
							params.put("words", mSearchUrl.getText().toString().trim());
							params.put("start", start);
							params.put("count", 10);
							mSearchApi = new SubscriptionSearchApi(false, false);
							mSearchApi.asyncRequest(params, searchListener);
							mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
						}
					}, 100);
				} else {
					CustomToast.getInstance(mActivity).showToast("请输入要搜索的关键字");
				}
			}
		});
		
		//clean button
		mCleanButton = (RelativeLayout) v.findViewById(R.id.clear_search_url);
		mCleanButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				mSearchUrl.getText().clear();
				mCleanButton.setVisibility(View.GONE);
			}
		});
		
		// Opens the keyboard on the search box as soon as the view is built.
		Tools.showSoftInput(mActivity, mSearchUrl);
		return v;
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	
	}
	
	void initSearchAdapter() {
		mSearchListAdapter = new SubScribeSearchAdapter(mActivity, null, false);
		mSearchListAdapter.setSiteList(null, false);
		mSearchListView.setSelector(R.drawable.subscribe_item_selector);
		// A transparent cache colour hint keeps the list from drawing a solid background behind
		// rows while scrolling.
		mSearchListView.setCacheColorHint(0x00000000);
		mSearchListView.setAdapter(mSearchListAdapter);
		mSearchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mSearchUrl.clearFocus();
				Tools.hideSoftInput(mActivity, mSearchUrl);
				SiteFragment siteshow = SiteFragment.newInstance();
				// Opens the board dialog with the site id of the tapped result.
				siteshow.setSiteid(mSearchListAdapter.getItem(position).getSId());
				siteshow.show(getFragmentManager(), SiteFragment.class.getName());
			}
		
		});
	}
	
	/**
	 * Only footer loading does any work here, because header refresh is disabled in onCreateView.
	 */
	public class SearchPullToRefreshListener implements PullToRefreshView.OnRefreshListener {

		@Override
		public void onHeaderRefreshing(PullToRefreshView view) {
			
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onFooterLoading(PullToRefreshView view) {
				// The mode must be set before onLoadData so that the start offset is added and
				// searchListener takes the footer branches.
				mLoadActionType = LoadActionType.FooterLoad;
	            onLoadData();
		}
	}
	
	@Override
	public void onDestroy() {
		// Cancels the latest search request before the view references are dropped.
		onLoadCancelled();
		mPullToRefresh = null;
		mSearchUrl = null;
		mSearchListView = null;
		mSearchListAdapter = null;
		super.onDestroy();
	}
	
	@Override
	protected void onLoadCancelled() {
		if (mSearchApi != null) {
			mSearchApi.cancelAsyncRequest();
		}
	}

	@Override
	public void dismiss() {
		// The listener is notified only if at least one search succeeded and a listener was
		// registered through setOnSearchedListener.
		if (isSearched && mOnSubscriptionChangedListener != null) {
			mOnSubscriptionChangedListener.onSubscriptionChanged();
		}
		super.dismiss();
	}

	@Override
	public void onSubscriptionChanged() {
		// Reruns the box's current query as a first load, with the blocking loading view and a
		// non-append adapter update.
		mLoadActionType = LoadActionType.FirstLoad;
		hideEmpty();
		onLoadData();
	}

	public void setOnSearchedListener(OnSubscriptionChangedListener onSubscriptionChangedListener) {
		mOnSubscriptionChangedListener = onSubscriptionChangedListener;
	}
}
