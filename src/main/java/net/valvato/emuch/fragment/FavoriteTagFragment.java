/*
 * Shows the user's favorite threads in a pull-to-refresh list and opens a tapped thread in a web
 * view. Every load goes through onLoadData, which picks cache flags and the paging offset from
 * mLoadActionType. The listener reads that same field to close the matching loading, header or
 * footer state, and when it keeps a reply it stores it in mFavoriteMyModel and calls refreshView.
 * Each entry point (onCreateView, onRefreshFragment and the two pull callbacks) sets
 * mLoadActionType before loading. Config.FAVORITE_CHANGED ties this screen to other code: while it
 * is set, onRefreshFragment loads again instead of redrawing the held list.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import java.util.HashMap;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.adapter.ThreadItemAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.FavoriteMyApi;
import net.valvato.emuch.model.FavoriteMyModel;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.PullToRefreshView;
import net.valvato.framework.ui.widget.TitleBar;

/**
 * 个人中心-我的收藏
 */
public class FavoriteTagFragment extends BaseFragment {

    /**
     * Created on the first load and reused afterwards; its cache strategy is reset before every
     * request.
     */
    private FavoriteMyApi mFavoriteMyApi;
    private View mView;
    private ListView mListView;
    /**
     * Last reply the listener accepted; footer loads send its current offset and put its articles
     * in front of the next page.
     */
    private FavoriteMyModel mFavoriteMyModel;
    private ThreadItemAdapter mAdapter;
    private PullToRefreshView mPullToRefresh;
    /**
     * Kind of load in progress; written before each onLoadData call and read back by the listener
     * when the reply arrives.
     */
    private LoadActionType mLoadActionType;

    public FavoriteTagFragment() {
        super();
    }

    public static FavoriteTagFragment newInstance() {
        return new FavoriteTagFragment();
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
        // A new view always starts as a first load, so it gets the loading overlay and the cache
        // read.
        mLoadActionType = LoadActionType.FirstLoad;
        mView = inflater.inflate(R.layout.favorite_fargment, null);
        TitleBar titleBar = (TitleBar) mView.findViewById(R.id.title_bar);
        titleBar.setTitle("个人中心");

        RelativeLayout mainContainer = (RelativeLayout) mView.findViewById(R.id.main_container);

        mAdapter = new ThreadItemAdapter(mActivity);
        // The pull-to-refresh wrapper is built in code, given the list and adapter, and then added
        // to main_container filling it.
        mPullToRefresh = new PullToRefreshView(mActivity);
        mPullToRefresh.setHeaderMode(PullToRefreshView.HEADER_MODE_NEED_REFRESH);

        mListView = (ListView) inflater.inflate(R.layout.article_list_view, null);
        mListView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mListView.setOnItemClickListener(mOnThreadItemClick);
        mPullToRefresh.setOnRefreshListener(mOnRefresh);
        mPullToRefresh.setListView(mListView, mAdapter);

        mainContainer.addView(mPullToRefresh, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        return mView;
    }
    
    /**
     * onActivityCreated
     * 
     * @param savedInstanceState
     *            Bundle
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * onRefreshFragment. refresh this fragment.
     */
    @Override
    public void onRefreshFragment() {
        // Reset here so this reload gets the overlay and cache rules, and not those of whichever
        // pull ran last.
        mLoadActionType = LoadActionType.FirstLoad;

        // The held list is reused only if it is non-empty and the flag is clear; for example, 5
        // held articles with the flag false only redraws, while an empty list or a set flag starts
        // a new request.
        if (mFavoriteMyModel != null && mFavoriteMyModel.getArticles().size() != 0 && !Config.FAVORITE_CHANGED) {
            refreshView();
        } else {
            // Removes an empty placeholder left by an earlier empty reply before loading again.
            hideEmpty();
            onLoadData();
        }
        super.onRefreshFragment();
    }

    /**
     * onDestroy override function, will be called when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        // The request is cancelled and the listener dropped so no reply is delivered after the
        // fragment is gone.
        onLoadCancelled();
        mFavoriteMyListener = null;
        super.onDestroy();
    }

    @Override
    protected void onLoadData() {
        HashMap<String, Object> params = new HashMap<String, Object>();
        boolean cacheable = false; // 获取数据之后，是否把数据保存到本地缓存中
        boolean readable = false; // 获取接口数据的时候，是否使用缓存
        // Cache rules by load type: first load reads and saves the cache, header refresh saves it
        // without reading, footer load neither reads nor saves.
        if (mLoadActionType == LoadActionType.FirstLoad) {
            showLoading(null, R.id.main_container);
            cacheable = true;
            readable = true;
        } else if (mLoadActionType == LoadActionType.HeadRefresh) {
            cacheable = true;
            readable = false;
        } else if (mLoadActionType == LoadActionType.FooterLoad) {
            if (mFavoriteMyModel != null) {
                params.put("start", mFavoriteMyModel.getCurrent());
            }
        }

        if (mFavoriteMyApi == null) {
            // 设置是否从缓存获取, 以及是否把结果保存到数据库中
            mFavoriteMyApi = ApiFactory.getInstance().getFavoriteMyApi(cacheable, readable);
        }
        // Set on every call because the api object keeps the flags it was created with; a later
        // footer load turns both off this way.
        mFavoriteMyApi.setCacheStrategy(cacheable, readable);
        mFavoriteMyApi.asyncRequest(params, mFavoriteMyListener);
    }

    @Override
    protected void onLoadCancelled() {
        if (mFavoriteMyApi != null) {
            mFavoriteMyApi.cancelAsyncRequest();
        }
    }
    
    private AsyncListener<FavoriteMyModel> mFavoriteMyListener = new AsyncListener<FavoriteMyModel>() {
        @Override
        public void onSucceed(FavoriteMyModel result, boolean isLocalData) {
            // A reply from the server clears the changed flag, so onRefreshFragment reuses this
            // list until the flag is set again; a cached reply leaves it set.
            if (!isLocalData) {
                Config.FAVORITE_CHANGED = false;
            }
            // Decides whether this result replaces mFavoriteMyModel and is drawn.
            boolean needRefresh = true;
            if (mLoadActionType == LoadActionType.FirstLoad) {
                // An empty first-load reply from the server shows the empty page; an empty cached
                // reply changes nothing and leaves the loading overlay up.
                if (result.getArticles().size() == 0) {
                    if (!isLocalData) {
                        dismissLoading();
                        // 加载空的界面
                        showEmpty(getString(R.string.fav_empty_text), R.drawable.fav_empty_img, R.id.main_container);
                    }
                } else {
                    dismissLoading();
                }
            } else if (mLoadActionType == LoadActionType.FooterLoad) {
                // Old articles go first so the page extends the list; 20 held plus 10 new gives
                // 30, with the new ones at the end.
                result.getArticles().addAll(0, mFavoriteMyModel.getArticles());
                mPullToRefresh.getMoreFinish(true, "");
            } else if (mLoadActionType == LoadActionType.HeadRefresh) {
                mPullToRefresh.refreshFinish(true, "");
                // An empty header refresh keeps the current list on screen instead of clearing it.
                needRefresh = result.getArticles().size()>0? true:false;
            }
            if(needRefresh) {
                mFavoriteMyModel = result;
                refreshView();
            }
        }

        @Override
        public void onFailed(String errMsg) {
            if (mLoadActionType == LoadActionType.FirstLoad) {
                dismissLoading();
                // The error page is shown only when there is nothing to display; a failure with a
                // list already on screen keeps it and shows a toast.
                if (mFavoriteMyModel == null || (mFavoriteMyModel != null && mFavoriteMyModel.getArticles().size() == 0)) {
                	showError(R.id.main_container);
                } else {
                    //显示TOAST
                    CustomToast.getInstance(mActivity).showToast(getString(R.string.load_failed_toast_text));
                }
            } else if (mLoadActionType == LoadActionType.FooterLoad) {
                mPullToRefresh.getMoreFinish(false, getString(R.string.load_failed_toast_text));
            } else if (mLoadActionType == LoadActionType.HeadRefresh) {
                mPullToRefresh.refreshFinish(false, getString(R.string.load_failed_toast_text));
            }
        }

    };
    
    /**
     * Needs mFavoriteMyModel to be non-null; every caller checks or sets it first.
     */
    private void refreshView() {
        mAdapter.setArticleList(mFavoriteMyModel.getArticles());
        // A current offset above 0 means more pages exist; FOOTER_MODE_HAVE_MORE is set only when
        // the footer is not already showing more, and FOOTER_MODE_NO_MORE is used at the end.
        if (mFavoriteMyModel.getCurrent() > 0) { // 表示还有更多的
            if (!mPullToRefresh.isMoreShown()) {
                mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_HAVE_MORE);
            }
        } else {
            mPullToRefresh.setFooterMode(PullToRefreshView.FOOTER_MODE_NO_MORE);
        }
        mAdapter.notifyDataSetChanged();
    }

    private AdapterView.OnItemClickListener mOnThreadItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	
            // This list has no header view, so the tapped position is used as the adapter index
            // unchanged.
            Tools.gotoUrlByWebView(mActivity, mAdapter.getItem(position).getSUrl());
        }
    };

    private PullToRefreshView.OnRefreshListener mOnRefresh = new PullToRefreshView.OnRefreshListener() {

        @Override
        public void onHeaderRefreshing(PullToRefreshView view) {
            // The type has to be set before onLoadData, which reads it to choose cache flags and
            // whether to send a start offset.
            mLoadActionType = LoadActionType.HeadRefresh;
            onLoadData();
        }

        @Override
        public void onFooterLoading(PullToRefreshView view) {
            mLoadActionType = LoadActionType.FooterLoad;
            onLoadData();
        }

        // Nothing to undo; a cancelled pull leaves mLoadActionType as it was last set.
        @Override
        public void onCancel() {

        }

    };
}
