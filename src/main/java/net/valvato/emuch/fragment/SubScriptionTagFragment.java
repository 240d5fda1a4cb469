/*
 * Shows the user's subscribed sites in a pull-to-refresh list and loads them through
 * SubscriptionMyApi. Before each request, mLoadActionType is set to say what triggered it, and the
 * shared callback reads it to choose between dismissing the loading overlay and finishing the pull
 * header. Tapping the list footer, the empty view or the search button opens a child dialog
 * (SubscCenterFragment or SubscribeSearchFragment) with this fragment as its listener. On that
 * callback, and in onRefreshFragment, the static Config.SUBSCRIPTION_CHANGED flag decides whether
 * to reload or reuse the model already held.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.adapter.SubscriptionAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.SubscriptionMyApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.SubscriptionMyModel;
import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;
import net.valvato.framework.ui.widget.TitleBar;

/**
 * 类名：SubScriptionTagFragment.java
 * 描述：订阅-标签唯一的子项
 */
public class SubScriptionTagFragment extends BaseFragment implements
		OnSubscriptionChangedListener {

	private PullToRefreshView mPullToRefresh;
	private ListView mListView;
	private SubscriptionAdapter mAdapter;

	private SubscriptionMyApi mSubscriptionMyApi;
	private SubscriptionMyModel mSubscriptionMyModel;
	/**
	 * Records what triggered the current request. It must be assigned before onLoadData, because
	 * both the cache choice there and the completion callback read it.
	 */
	private BaseFragment.LoadActionType mLoadActionType;

	AsyncListener<SubscriptionMyModel> mOnSubscriptionMyLoaded = new AsyncListener<SubscriptionMyModel>() {

		@Override
		public void onSucceed(SubscriptionMyModel result, boolean isCache) {

			DEBUG.i("==onSubscriptionMyLoaded onSucceed");
			// Clears the shared flag so the next onRefreshFragment reuses this model instead of
			// requesting again.
			Config.SUBSCRIPTION_CHANGED = false;
			boolean needRefresh = true;
			if (mLoadActionType == LoadActionType.FirstLoad) {
				dismissLoading();
			} else if (mLoadActionType == LoadActionType.HeadRefresh) {
				mPullToRefresh.refreshFinish(true, "");
				// On a pull refresh, an empty reply keeps the model and list already shown: a list
				// of 3 sites stays at 3. On a first load, an empty reply goes to refreshView and
				// shows the empty view.
				if (result.getSites().size() <= 0) {
					needRefresh = false;
				}
			}
			if (needRefresh) {
				mSubscriptionMyModel = result;
				refreshView();
			}
		}

		@Override
		public void onFailed(String error) {
			// A failed first load shows the full error view only when there is nothing to display;
			// otherwise it toasts and leaves the old list visible.
			if (mLoadActionType == LoadActionType.FirstLoad) {
				dismissLoading();
				if (mSubscriptionMyModel == null
						|| mSubscriptionMyModel.getSites().size() == 0) {
					showError(R.id.main_container);
				} else {
					CustomToast
							.getInstance(mActivity)
							.showToast(
									getString(R.string.load_failed_toast_text));
				}
			} else if (mLoadActionType == LoadActionType.HeadRefresh) {
				// The failure text is passed to the header, so the pull refresh reports the error
				// itself and the list is left unchanged.
				mPullToRefresh.refreshFinish(false,
						getString(R.string.load_failed_toast_text));
			}
		}
	};

	private PullToRefreshView.OnRefreshListener mOnRefresh = new PullToRefreshView.OnRefreshListener() {

		@Override
		public void onHeaderRefreshing(PullToRefreshView view) {
			mLoadActionType = LoadActionType.HeadRefresh;
			onLoadData();
		}

		@Override
		public void onFooterLoading(PullToRefreshView view) {
		}

		@Override
		public void onCancel() {
		}
	};

	/**
	 * Registering this fragment as the listener lets the center dialog call onSubscriptionChanged
	 * when it is dismissed.
	 */
	private View.OnClickListener mOnMoreSubscriptionBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SubscCenterFragment fragment = new SubscCenterFragment();
			fragment.setOnSubscriptionChangedListener(SubScriptionTagFragment.this);
			fragment.show(getChildFragmentManager(),
					SubscCenterFragment.class.getName());

		}
	};

	public static SubScriptionTagFragment newInstance() {

		return new SubScriptionTagFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Each newly built view starts as a first load, so the next load shows the loading
		// overlay.
		mLoadActionType = LoadActionType.FirstLoad;

		View view = inflater.inflate(R.layout.subscription_fragment, null);
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.setRightBtn(R.drawable.search_btn_selector, onSearchBtnClick);

		RelativeLayout mainContainer = (RelativeLayout) view
				.findViewById(R.id.main_container);

		// The pull view and list are built in code and added into main_container. They stay GONE
		// until refreshView finds at least one site, so the empty and error views have the
		// container to themselves.
		mPullToRefresh = new PullToRefreshView(mActivity);
		mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_NEED_REFRESH);
		mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);

		View footerView = inflater.inflate(R.layout.moresubscription_footer,
				null);
		footerView.setOnClickListener(mOnMoreSubscriptionBtnClick);

		mListView = new ListView(mActivity);
		mListView.setSelector(R.drawable.subscribe_item_selector);
		mListView.setCacheColorHint(0);
		mListView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mListView.setOnItemClickListener(onSubscriptionItemClick);
		mListView.setFooterDividersEnabled(false);
		mListView.setDivider(null);
		// The footer scrolls as part of the list, so the link to the subscription center is
		// visible only while the list is.
		mListView.addFooterView(footerView);
		mPullToRefresh.setOnRefreshListener(mOnRefresh);
		mAdapter = new SubscriptionAdapter(mActivity);
		mPullToRefresh.setListView(mListView, mAdapter);
		mainContainer.addView(mPullToRefresh,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		mPullToRefresh.setVisibility(View.GONE);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Restored child dialogs come back without their listener fields, so they are looked up by
		// the same tags used in show() and reattached.
		if (savedInstanceState != null) {
			Fragment subscCenterFragment = getChildFragmentManager()
					.findFragmentByTag(SubscCenterFragment.class.getName());
			if (subscCenterFragment != null
					&& subscCenterFragment instanceof SubscCenterFragment) {
				((SubscCenterFragment) subscCenterFragment)
						.setOnSubscriptionChangedListener(this);
			}
			Fragment searchFragment = getChildFragmentManager()
					.findFragmentByTag(SubscribeSearchFragment.class.getName());
			if (searchFragment != null
					&& searchFragment instanceof SubscribeSearchFragment) {
				((SubscribeSearchFragment) searchFragment)
						.setOnSearchedListener(this);
			}
		}
	}

	@Override
	public void onRefreshFragment() {
		mLoadActionType = LoadActionType.FirstLoad;
		// Reloads when there is no model, the model has no sites, or a subscription changed;
		// otherwise it only redraws from the held model.
		if (mSubscriptionMyModel == null
				|| mSubscriptionMyModel.getSites().size() == 0
				|| Config.SUBSCRIPTION_CHANGED) {
			hideError();
			onLoadData();
		} else {
			refreshView();
		}
		super.onRefreshFragment();
	}

	/**
	 * Requires mSubscriptionMyModel to be set: callers reach it only after a successful load or a
	 * non-null check.
	 */
	private void refreshView() {
		if (mSubscriptionMyModel.getSites().size() == 0) {
			mPullToRefresh.setVisibility(View.GONE);
			showEmpty(getString(R.string.subscribe_empty_text),
					R.drawable.subscribe_empty_img, R.id.main_container);
			// With no sites, tapping the empty view opens the subscription center, the same as the
			// footer.
			setOnInfoClickListener(mOnMoreSubscriptionBtnClick);
		} else {
			mPullToRefresh.setVisibility(View.VISIBLE);
			mAdapter.setSiteList(mSubscriptionMyModel.getSites());
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onLoadData() {

		// Both flags are passed to setCacheStrategy. Only FirstLoad sets readable, so a pull
		// refresh is the one path that turns it off.
		boolean cacheable = false;
		boolean readable = false;

		if (mLoadActionType == LoadActionType.FirstLoad) {
			showLoading(null, R.id.main_container);
			cacheable = true;
			readable = true;
		} else if (mLoadActionType == LoadActionType.HeadRefresh) {
			cacheable = true;
			readable = false;
		}
		// Created once and reused, so onLoadCancelled always has the API holding the pending
		// request.
		if (mSubscriptionMyApi == null) {
			mSubscriptionMyApi = ApiFactory.getInstance()
					.getSubscriptionMyApi(false, false);
		}
		mSubscriptionMyApi.setCacheStrategy(cacheable, readable);
		mSubscriptionMyApi.asyncRequest(null, mOnSubscriptionMyLoaded);

		hideError();
	}

	@Override
	public void onDestroy() {
		onLoadCancelled();
		// After cancelling, the callback is dropped so that no UI updates reach a destroyed
		// fragment.
		mOnSubscriptionMyLoaded = null;
		super.onDestroy();
	}

	@Override
	protected void onLoadCancelled() {
		if (mSubscriptionMyApi != null) {
			mSubscriptionMyApi.cancelAsyncRequest();
		}
	}

	private View.OnClickListener onSearchBtnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			SubscribeSearchFragment fragment = SubscribeSearchFragment
					.newInstance();
			fragment.setOnSearchedListener(SubScriptionTagFragment.this);
			fragment.show(getChildFragmentManager(),
					SubscribeSearchFragment.class.getName());
		}
	};

	private AdapterView.OnItemClickListener onSubscriptionItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {
			SiteItem item = mAdapter.getItem(position);

			// Clears the item's new mark and redraws the row before the site dialog opens over it.
			item.cleanNew();
			mAdapter.notifyDataSetChanged();

			SiteFragment fragment = SiteFragment.newInstance();
			fragment.setSiteid(item.getSId());
			fragment.show(getChildFragmentManager(),
					SiteFragment.class.getName());
		}
	};

	@Override
	public void onSubscriptionChanged() {
		// The flag is consumed here, so a center dialog closed without changes leaves the list as
		// it is, and a second notification does not load twice.
		if (Config.SUBSCRIPTION_CHANGED) {
			Config.SUBSCRIPTION_CHANGED = false;
			mLoadActionType = LoadActionType.FirstLoad;
			onLoadData();
		}
	}

}
