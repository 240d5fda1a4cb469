/*
 * Shows one channel's threads in a pull-to-refresh list whose first row is an empty FrameLayout
 * header. A tapped thread opens either in a web view or in a ThreadFragment dialog. The channel id
 * comes from newInstance, is kept across state saves, and is sent with every request.
 * mLoadActionType is set before each onLoadData call and picks the cache flags and start offset;
 * the listener reads it again to finish the matching indicator and to merge footer pages into the
 * held model. Only replies with at least one article replace mReadChannelArticlesModel, which
 * refreshView then passes to the adapter and uses to set the footer mode.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.valvato.emuch.R;
import net.valvato.emuch.adapter.HotThreadsAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.ReadChannelArticlesApi;
import net.valvato.emuch.model.ReadChannelArticlesModel;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.DEBUG;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;

/**
 * 热帖和精华的页面 . 各个频道的热帖或者精华帖都有这个页面来显示
 */
public class HotThreadsFragment extends BaseFragment {

    private ReadChannelArticlesApi mReadChannelArticlesApi;
    /**
     * Last reply that was accepted; its current offset drives paging and the footer mode.
     */
    private ReadChannelArticlesModel mReadChannelArticlesModel;
    private HotThreadsAdapter mHotThreadAdapter;
    private PullToRefreshView mPullToRefresh;
    /**
     * Empty header row, so list positions are one ahead of adapter indices.
     */
    private FrameLayout mTopThreadView;
    /**
     * Channel id; sent as cnId on every request and saved in and restored from the instance state.
     */
    private int mCnId;

    private LoadActionType mLoadActionType;

    public HotThreadsFragment() {
        super();
    }

    public static HotThreadsFragment newInstance(int cnId) {
        HotThreadsFragment fragment = new HotThreadsFragment();
        // Kept only in a field, so after recreation it comes back through the cnId entry written
        // in onSaveInstanceState.
        fragment.mCnId = cnId;
        return fragment;
    }

    /**
     * onCreateView
     * 
     * @param inflater
     *            LayoutInflater
     * @param container
     *            ViewGroup
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLoadActionType = LoadActionType.FirstLoad;

        RelativeLayout fragmentBaseLayout = (RelativeLayout) inflater.inflate(R.layout.base_empty_fragment, null);
        ListView hotThreadList = (ListView) inflater.inflate(R.layout.article_list_view, null);

        hotThreadList.setOnItemClickListener(mOnHotThreadsItemClick);
        mTopThreadView = new FrameLayout(mActivity);
        hotThreadList.addHeaderView(mTopThreadView);
        mHotThreadAdapter = new HotThreadsAdapter(getActivity());

        mPullToRefresh = new PullToRefreshView(mActivity);
        mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_NEED_REFRESH);
        // Paging stays off until refreshView sees an offset above 0.
        mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
        mPullToRefresh.setOnRefreshListener(mOnRefresh);

        mPullToRefresh.setListView(hotThreadList, mHotThreadAdapter);
        fragmentBaseLayout.addView(mPullToRefresh);
        return fragmentBaseLayout;
    }

    /**
     * onActivityCreated
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the channel id after recreation; without it the field keeps its default of
            // 0.
            mCnId = savedInstanceState.getInt("cnId");
        }
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onSaveInstanceState
     * 
     * @param outState
     *            Bundle
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            outState.putInt("cnId", mCnId);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * onRefreshFragment. refresh this fragment.
     */
    @Override
    public void onRefreshFragment() {
        mLoadActionType = LoadActionType.FirstLoad;
        // The held model is reused if either regular or top threads are present.
        if (mReadChannelArticlesModel != null && (mReadChannelArticlesModel.getArticles().size() != 0 || mReadChannelArticlesModel.getArticlesTop().size() != 0)) {
            refreshView();
        } else {
            onLoadData();
        }
        super.onRefreshFragment();
    }

    private AdapterView.OnItemClickListener mOnHotThreadsItemClick = new AdapterView.OnItemClickListener() {
        /**
         * onItemClick
         * 
         * @param parent
         *            AdapterView<?> parent
         * @param view
         *            View view
         * @param position
         *            int position
         * @param id
         *            long id
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position - 1 skips the list header view
        	String theAid = mHotThreadAdapter.getItem(position - 1).getAId();
        	// An id that contains the forum's host is treated as a link and opened in a web view;
        	// any other is a thread id shown in a dialog.
        	if(theAid.contains("forum.example") ) {
                Tools.gotoUrlByWebView(mActivity, theAid);
        	} else {
        		ThreadFragment fragment = ThreadFragment.newInstance(theAid);
        		fragment.show(getChildFragmentManager(), "");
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
            mLoadActionType = LoadActionType.FooterLoad;
            onLoadData();
        }

        @Override
        public void onCancel() {

        }

    };

    private void refreshView() {
        mHotThreadAdapter.setArticleList(mReadChannelArticlesModel.getArticles());
        // Unlike the favorites screen, HAVE_MORE is set without checking whether the footer is
        // already shown.
        if (mReadChannelArticlesModel.getCurrent() > 0) { // 表示还有更多的
            mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
        } else {
            mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
        }
        mHotThreadAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // Sent for every load type, so each page belongs to this channel.
        params.put("cnId", mCnId);
        boolean cacheable = false; // 获取数据之后，是否把数据保存到本地缓存中
        boolean readable = false; // 获取接口数据的时候，是否使用缓存
        if (mLoadActionType == LoadActionType.FirstLoad) {
            // The overlay is shown with no container id here.
            showLoading(null);
            cacheable = true;
            readable = true;
        } else if (mLoadActionType == LoadActionType.HeadRefresh) {
            cacheable = true;
            readable = false;
        } else if (mLoadActionType == LoadActionType.FooterLoad) {
            if (mReadChannelArticlesModel != null) {
                params.put("start", mReadChannelArticlesModel.getCurrent());
            }
        }

        if (mReadChannelArticlesApi == null) {
            // 设置是否从缓存获取, 以及是否把结果保存到数据库中
            mReadChannelArticlesApi = ApiFactory.getInstance().getReadChannelArticlesApi(cacheable, readable);
        }
        // Reset on every call because the api object keeps the flags from when it was created.
        mReadChannelArticlesApi.setCacheStrategy(cacheable, readable);
        mReadChannelArticlesApi.asyncRequest(params, mOnArticlesLoaded);
    }

    @Override
    protected void onLoadCancelled() {
        if (mReadChannelArticlesApi != null) {
            mReadChannelArticlesApi.cancelAsyncRequest();
        }
    }

    /**
     * onDestroy override function, will be called when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        onLoadCancelled();
        super.onDestroy();
    }

    private AsyncListener<ReadChannelArticlesModel> mOnArticlesLoaded = new AsyncListener<ReadChannelArticlesModel>() {
        @Override
        public void onSucceed(ReadChannelArticlesModel result, boolean isLocalData) {
            DEBUG.i("==onArticlesLoaded onSucceed");
            if (mLoadActionType == LoadActionType.FirstLoad) {
                dismissLoading();
                // Empty first-load replies show the empty page whether they came from the cache or
                // the server.
                if (result.getArticles().size() == 0) {
                    showEmpty();
                }
            } else if (mLoadActionType == LoadActionType.FooterLoad) {
                // Top threads are replaced by the held ones, so a footer page never changes them.
                result.getArticlesTop().clear();
                result.getArticlesTop().addAll(mReadChannelArticlesModel.getArticlesTop());
                // add the most update list to the bottom
                result.getArticles().addAll(0, mReadChannelArticlesModel.getArticles());
                mPullToRefresh.getMoreFinish(true, "");
            } else if (mLoadActionType == LoadActionType.HeadRefresh) {
                mPullToRefresh.refreshFinish(true, "");
            }
            // After a footer merge the list also holds the old articles, so it is kept even if the
            // new page was empty; an empty first load or header refresh leaves the held model as
            // it was.
            if (result.getArticles().size() > 0) {
                mReadChannelArticlesModel = result;
                refreshView();
            }
        }

        @Override
        public void onFailed(String errMsg) {
            if (mLoadActionType == LoadActionType.FirstLoad) {
                dismissLoading();
                // The error page shows only if nothing has ever loaded; otherwise the held list
                // stays and a toast reports the failure.
                if (mReadChannelArticlesModel == null) {
                    showError();
                } else {
                    // 显示TOAST
                    CustomToast.getInstance(mActivity).showToast(getString(R.string.load_failed_toast_text));
                }
            } else if (mLoadActionType == LoadActionType.FooterLoad) {
                mPullToRefresh.getMoreFinish(false, getString(R.string.load_failed_toast_text));
            } else if (mLoadActionType == LoadActionType.HeadRefresh) {
                mPullToRefresh.refreshFinish(false, getString(R.string.load_failed_toast_text));
            }
        }

    };
}
