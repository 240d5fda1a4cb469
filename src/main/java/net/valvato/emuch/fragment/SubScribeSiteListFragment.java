/*
 * Lists subscribed sites for one category, loads them page by page, and opens a SiteFragment
 * dialog for a tapped site. A load starts from onRefreshFragment or onSubscriptionChanged, which
 * set FirstLoad, or from a footer pull, which sets FooterLoad. onLoadData builds the request, and
 * mSitesListener merges each page into mSitesModel and calls refreshView. newInstance supplies the
 * category id, and the saved state keeps it across recreation.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.adapter.IndexSiteListAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.SubscriptionSitesApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.SubscriptionSitesModel;
import net.valvato.emuch.model.submodel.SiteItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;

public class SubScribeSiteListFragment extends BaseFragment implements OnSubscriptionChangedListener {
	private int mCategId;
	private IndexSiteListAdapter mSiteListAdapter;
	private SubscriptionSitesApi mSubscriptionSitesApi;
	private SubscriptionSitesModel mSitesModel;
	private PullToRefreshView mPullToRefresh;
	private LoadActionType mLoadActionType;

	public static SubScribeSiteListFragment newInstance(int categId) {
		SubScribeSiteListFragment fragment = new SubScribeSiteListFragment();
		// The category is stored on the instance rather than in the arguments, so
		// onSaveInstanceState must carry it across recreation.
		fragment.mCategId = categId;
		return fragment;
	}
	private AdapterView.OnItemClickListener mOnSubscriptionItemClick=new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			SiteFragment fragment=SiteFragment.newInstance();
			// The position indexes the adapter's current list, which holds every merged page.
			fragment.setSiteid(mSiteListAdapter.getSiteList().get(position).getSId());
			fragment.show(getFragmentManager(),SiteFragment.class.getName());

		}
	};
	private PullToRefreshView.OnRefreshListener onRefresh = new PullToRefreshView.OnRefreshListener() {

		// Header refresh is turned off by HEADER_MODE_DONT_REFRESH, so this callback does nothing.
		public void onHeaderRefreshing(PullToRefreshView pullToRefreshView) {
		}

		public void onFooterLoading(PullToRefreshView pullToRefreshView) {
			mLoadActionType = LoadActionType.FooterLoad;
			onLoadData();
		}

		public void onCancel() {

		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		RelativeLayout fragmentBaseLayout = (RelativeLayout) inflater.inflate(R.layout.base_empty_fragment, null);
		fragmentBaseLayout.setBackgroundColor(getResources().getColor(R.color.white));
		ListView siteList = new ListView(mActivity);
		siteList.setDividerHeight(0);
		mSiteListAdapter = new IndexSiteListAdapter(mActivity);
		siteList.setOnItemClickListener(mOnSubscriptionItemClick);
		mPullToRefresh = new PullToRefreshView(mActivity);
		mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_DONT_REFRESH);
		mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		mPullToRefresh.setOnRefreshListener(onRefresh);
		mPullToRefresh.setListView(siteList, mSiteListAdapter);
		fragmentBaseLayout.addView(mPullToRefresh);
		return fragmentBaseLayout;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The category is restored before super is called.
		if (savedInstanceState != null) {
			mCategId = savedInstanceState.getInt("categId");
		}
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (outState != null)
			outState.putInt("categId", mCategId);
		super.onSaveInstanceState(outState);
	}
	@Override
	public void onRefreshFragment() {
		mLoadActionType = LoadActionType.FirstLoad;
		// Only an absent or empty model triggers a request; otherwise the held sites are redrawn,
		// so returning to the fragment does not fetch again.
		if (mSitesModel == null
				|| mSitesModel.getSites().size() == 0)
			onLoadData();
		else
			refreshView(mSitesModel.getSites());
		super.onRefreshFragment();
	}
	private void refreshView(ArrayList<SiteItem> sites) {
		mSiteListAdapter.setSiteList(sites);
		// The footer offers more when the model's current value is positive; HAVE_MORE is set only
		// if the more-row is not already shown.
		if (mSitesModel != null && mSitesModel.getCurrent() > 0) {
			if (mPullToRefresh.isMoreShown() == false) {
				mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
			}
		} else {
			mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
		}
		mSiteListAdapter.notifyDataSetChanged();

	}
	@Override
	public void onDestroy() {
		onLoadCancelled();
		mSitesListener = null;
		super.onDestroy();
	}
	@Override
	protected void onLoadData() {
		if (mLoadActionType == LoadActionType.FirstLoad)
			showLoading(null);
		// A request is sent only for a positive category id.
		if(mCategId>0){
			HashMap<String, Object> params = new HashMap<String, Object>();
			// A footer load resumes at the model's current value; a first load starts at zero.
			params.put("start", mSitesModel == null || mLoadActionType == LoadActionType.FirstLoad
					? 0 : mSitesModel.getCurrent());
			// count is sent as the string 10, while start and categoryId are sent as integers.
			params.put("count", "10");
			params.put("categoryId", mCategId);
			if (mSubscriptionSitesApi == null)
				mSubscriptionSitesApi = ApiFactory.getInstance().getSubscriptionSitesApi(false, false);
			mSubscriptionSitesApi.asyncRequest(params, mSitesListener);
		}
	}
	@Override
	protected void onLoadCancelled() {
		if (mSubscriptionSitesApi != null)
			mSubscriptionSitesApi.cancelAsyncRequest();
	}
	private AsyncListener<SubscriptionSitesModel> mSitesListener = new AsyncListener<SubscriptionSitesModel>() {
		@Override
		public void onSucceed(SubscriptionSitesModel result, boolean isCache) {
			DEBUG.i("==mSitesListener onSucceed");
			if (mLoadActionType == LoadActionType.FirstLoad) {
				dismissLoading();
				if (result.getSites().size() == 0)
					showEmpty();
			} else if (mLoadActionType == LoadActionType.FooterLoad) {
				// The held sites are inserted before the new page so the new model holds every
				// page in order; 10 held plus 10 new gives 20.
				result.getSites().addAll(0, mSitesModel.getSites());
				mPullToRefresh.getMoreFinish(true, "");
			}
			// An empty page never replaces the held model.
			if(result.getSites().size()>0){
				mSitesModel = result;
				refreshView(mSitesModel.getSites());
			}
		}

		@Override
		public void onFailed(String error) {
			if (mLoadActionType == LoadActionType.FirstLoad) {
				dismissLoading();
				// With nothing loaded the error view is shown; otherwise the current list stays
				// and only a toast appears.
				if (mSitesModel == null)
					showError();
				else
					CustomToast.getInstance(mActivity).showToast(getString(R.string.load_failed_toast_text));
			} else if (mLoadActionType == LoadActionType.FooterLoad) 
				mPullToRefresh.getMoreFinish(false, getString(R.string.load_failed_toast_text));
		}

	};
	@Override
	public void onSubscriptionChanged() {
		// A subscription change reloads from the start: FirstLoad sends start 0. The empty view is
		// hidden first so the new result decides whether it returns.
		mLoadActionType=LoadActionType.FirstLoad;
		hideEmpty();
		onLoadData();

	}
}
