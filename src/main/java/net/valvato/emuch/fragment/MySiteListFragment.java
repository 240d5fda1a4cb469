/*
 * Shows the user's subscribed sites in a list inside a PullToRefreshView with header refresh
 * turned off, and tapping a row opens a SiteFragment for that site's id. Data comes from a lazily
 * created SubscriptionMyApi whose async result goes to onMySitesListener. A non-empty list goes to
 * refreshView, an empty one shows an empty view whose tap is passed to OnMySiteEmptyListener, and
 * a failure shows the error view. mLoadActionType decides whether onLoadData shows the loading
 * overlay: FirstLoad does and FooterLoad does not. onSubscriptionChanged and onRefreshFragment
 * both reset it to FirstLoad before loading.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import net.valvato.emuch.R;
import net.valvato.emuch.adapter.IndexSiteListAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.SubscriptionMyApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.SubscriptionMyModel;
import net.valvato.emuch.model.SubscriptionSitesModel;
import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.PullToRefreshView;
import net.valvato.framework.ui.widget.PullToRefreshView.OnRefreshListener;

public class MySiteListFragment extends BaseFragment implements OnSubscriptionChangedListener {
	/**
	 * UI控件
	 */
	private PullToRefreshView mPullToRefresh;

	/**
	 * 加载模式
	 */
	private LoadActionType mLoadActionType;

	/**
	 * API
	 */
	private SubscriptionMyApi mSubscriptionMyApi;

	/**
	 * 数据
	 */
	private IndexSiteListAdapter mSiteListAdapter;
	private SubscriptionSitesModel mSitesModel;

	/**
	 * Listener
	 */
	private OnMySiteEmptyListener mOnMySiteEmptyListener;

	/**
	 * Uses the clicked position directly as an index into the adapter's site list.
	 */
	private OnItemClickListener mOnSubscriptionItemClick = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SiteFragment siteFragment = SiteFragment.newInstance();
			siteFragment.setSiteid(mSiteListAdapter.getSiteList().get(position).getSId());
			siteFragment.show(getFragmentManager(), SiteFragment.class.getName());
		}
	};

	/**
	 * Pulling the header does nothing; only footer loading starts a request.
	 */
	private OnRefreshListener onRefresh = new OnRefreshListener() {

		@Override
		public void onHeaderRefreshing(PullToRefreshView view) {
		}

		@Override
		public void onFooterLoading(PullToRefreshView view) {
			// FooterLoad makes onLoadData skip the full-screen loading overlay.
			mLoadActionType = LoadActionType.FooterLoad;
			onLoadData();
		}

		public void onCancel() {
		};
	};
	/**
	 * Both outcomes dismiss the loading overlay first, because onLoadData may have shown it.
	 */
	private AsyncListener<SubscriptionMyModel> onMySitesListener = new AsyncListener<SubscriptionMyModel>() {

		@Override
		public void onSucceed(SubscriptionMyModel result, boolean isCache) {
			dismissLoading();
			ArrayList<SiteItem> sites = result.getSites();
			if (sites.size() > 0) {
				refreshView(sites);
			} else {
				// The tap handler only forwards when an OnMySiteEmptyListener has been set;
				// otherwise a tap does nothing.
				showEmpty(getString(R.string.subscribe_empty_text), R.drawable.subscribe_empty_img, 0);
				setOnInfoClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnMySiteEmptyListener != null) {
							mOnMySiteEmptyListener.onMySiteEmpty();
						}
					}
				});
			}
		}

		@Override
		public void onFailed(String error) {
			dismissLoading();
			showError();
		}
	};

	public MySiteListFragment() {
	}

	public static MySiteListFragment newInstance() {
		return new MySiteListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout fragmentBaseLayout = (RelativeLayout) inflater.inflate(R.layout.base_empty_fragment, null);
		fragmentBaseLayout.setBackgroundColor(getResources().getColor(R.color.white));

		ListView siteList = new ListView(mActivity);
		siteList.setDividerHeight(0);
		mSiteListAdapter = new IndexSiteListAdapter(mActivity);
		siteList.setOnItemClickListener(mOnSubscriptionItemClick);

		mPullToRefresh = new PullToRefreshView(mActivity);
		// FOOTER_MODE_NO_MORE is also what refreshView falls back to when there is no further page.
		mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_DONT_REFRESH);
		mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		mPullToRefresh.setOnRefreshListener(onRefresh);
		mPullToRefresh.setListView(siteList, mSiteListAdapter);

		fragmentBaseLayout.addView(mPullToRefresh);
		return fragmentBaseLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onRefreshFragment() {
		mLoadActionType = LoadActionType.FirstLoad;
		// Reuses sites already held in mSitesModel without a request; a null or empty model starts
		// a fresh load.
		if (mSitesModel != null && mSitesModel.getSites().size() != 0) {
			refreshView(mSitesModel.getSites());
		} else {
			onLoadData();
		}
	}

	/**
	 * 刷新界面
	 * @param sites
	 */
	private void refreshView(ArrayList<SiteItem> sites) {
		mSiteListAdapter.setSiteList(sites);

		// The footer is switched to FOOTER_MODE_HAVE_MORE only when the model reports a current page
		// above 0 and the "more" footer is not already shown.
		if (mSitesModel != null && mSitesModel.getCurrent() > 0) {
			if (!mPullToRefresh.isMoreShown()) {
				mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
			}
		} else {
			mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		}
		mSiteListAdapter.notifyDataSetChanged();
	}

	@Override
	public void onDestroy() {
		// Cancels any request still in flight before dropping the listener it would call back.
		onLoadCancelled();
		onMySitesListener = null;
		super.onDestroy();
	}

	@Override
	public void onSubscriptionChanged() {
		mLoadActionType = LoadActionType.FirstLoad;
		// Clears a previous empty state so the reload can show the list or a new empty view.
		hideEmpty();
		onLoadData();
	}

	@Override
	protected void onLoadData() {
		if (mLoadActionType == LoadActionType.FirstLoad) {
			showLoading(null);
		}

		// The API object is created on first use and reused for later first and footer loads.
		if (mSubscriptionMyApi == null) {
			mSubscriptionMyApi = ApiFactory.getInstance().getSubscriptionMyApi(false, false);
		}
		// Sends the same request with null parameters whatever the load type.
		mSubscriptionMyApi.asyncRequest(null, onMySitesListener);
	}

	@Override
	protected void onLoadCancelled() {
		if (mSubscriptionMyApi != null) {
			mSubscriptionMyApi.cancelAsyncRequest();
		}
	}

	/**
	 * Accepts null, which turns empty-view taps back into no-ops.
	 */
	public void setOnMySiteEmptyListener(OnMySiteEmptyListener l) {
		mOnMySiteEmptyListener = l;
	}

	public interface OnMySiteEmptyListener {
		public void onMySiteEmpty();
	}
}
