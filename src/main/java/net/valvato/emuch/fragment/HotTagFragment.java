/*
 * Shows a channel title bar above a pager that holds one HotThreadsFragment per channel.
 * onRefreshFragment calls onLoadData, which uses the channels stored in the local database if
 * there are any and their stored version is not below Config.CLOUD_CHANNEL_VERSION. Otherwise it
 * asks the server, and the listener replaces the stored channels and version. Either way
 * refreshView builds a new pager adapter over mChannels and links the pager and SubNavbar, so
 * swipes and title taps keep each other in step. mChannels backs the adapter and must be set
 * before refreshView runs.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;

import net.valvato.emuch.Config;
import net.valvato.emuch.R;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.ReadChannelsApi;
import net.valvato.emuch.model.ReadChannelsModel;
import net.valvato.emuch.model.submodel.ChannelItem;
import net.valvato.emuch.storage.ChannelDBHelper;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.ui.fragment.BaseFragment;
import net.valvato.framework.ui.widget.SubNavbar;

/**
 * 顶部Title和用于切换不同频道的ViewPager
 */
public class HotTagFragment extends BaseFragment {

    private ViewPager mContentPager; // 内容的ViewPager
    private SubNavbar mSubNavbar;
    private HotThreadPagerAdapter mAdapter;
    /**
     * List index is both the page index and the title position in the SubNavbar.
     */
    private ArrayList<ChannelItem> mChannels;
    private ReadChannelsApi mReadChannelsApi;

    public static HotTagFragment newInstance() {
        return new HotTagFragment();
    }

    public HotTagFragment() {
        super();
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
        View view = inflater.inflate(R.layout.hot_tag_fragment, null);

        mContentPager = (ViewPager) view.findViewById(R.id.content_pager);

        mSubNavbar = (SubNavbar) view.findViewById(R.id.sub_navbar);
        mSubNavbar.setTitleTextSize(getResources().getDimension(R.dimen.sub_nav_bar_text_szie));
        mSubNavbar.setTitleTextColor(getResources().getColor(R.color.title_font_normal_color));
        mSubNavbar.setTitleIndicatorColor(getResources().getColor(R.color.title_font_selected_color));
        mSubNavbar.setBackgroundResource(R.drawable.bg_titlebar);

        return view;
    }

    /**
     * onRefreshFragment. refresh this fragment.
     */
    @Override
    public void onRefreshFragment() {
        // Each refresh reads the channels again and builds a new adapter.
        onLoadData();
        super.onRefreshFragment();
    }

    private class HotThreadPagerAdapter extends FragmentPagerAdapter {
        public HotThreadPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page gets its own fragment bound to that channel's id; FragmentPagerAdapter
            // calls this only for pages it has not created yet.
            return HotThreadsFragment.newInstance(mChannels.get(position).getCnId());
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mChannels.get(position).getName();
        }

        @Override
        public int getCount() {
            return mChannels.size();
        }
    }

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the highlighted title on the page shown after a swipe.
            mSubNavbar.setSelection(position);
        }
    };

    private AdapterView.OnItemClickListener mOnTitleClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Moves the pager with animation; the page change listener then moves the title
            // highlight.
            mContentPager.setCurrentItem(position, true);
        }
    };

    private void refreshView() {
        // The child fragment manager makes the page fragments belong to this fragment.
        mAdapter = new HotThreadPagerAdapter(getChildFragmentManager());
        // Keeps one page on each side of the current one alive.
        mContentPager.setOffscreenPageLimit(1);
        mContentPager.setAdapter(mAdapter);
        mContentPager.setOnPageChangeListener(mOnPageChangeListener);
        mSubNavbar.setAdapter(mAdapter);
        mSubNavbar.setOnItemClickListener(mOnTitleClick);
    }

    @Override
    protected void onLoadData() {
        mChannels = ChannelDBHelper.getInstance().getAll();

        int localChannelVer = GlobalDBHelper.getInstance().getChannelVersion();
        // Version check example: with a cloud version of 3 and a stored version of 2 the list is
        // fetched; a stored version of 3 uses the local list.
        if (mChannels != null && mChannels.size() != 0 && Config.CLOUD_CHANNEL_VERSION <= localChannelVer) {
            refreshView();
        } else {
            // 先从服务器上获取最新的频道信息
            showLoading(null, R.id.content_pager);

            // No cache read or save here; the listener writes the result to the channel tables
            // itself.
            mReadChannelsApi = ApiFactory.getInstance().getReadChannelsApi(false, false);
            mReadChannelsApi.asyncRequest(null, mReadChannelsListener);
        }
    }

    @Override
    protected void onLoadCancelled() {
        if (mReadChannelsApi != null) {
            mReadChannelsApi.cancelAsyncRequest();
        }
    }

    private AsyncListener<ReadChannelsModel> mReadChannelsListener = new AsyncListener<ReadChannelsModel>() {

        @Override
        public void onSucceed(ReadChannelsModel result, boolean isLocalData) {
            dismissLoading();
            // The new channels are shown first and stored afterwards.
            mChannels = result.getChannels();
            refreshView();

            // Deleting before saving makes the stored list exactly the server's, with no channels
            // left from an older list.
            ChannelDBHelper.getInstance().deleteAll();
            ChannelDBHelper.getInstance().saveAll(mChannels);
            // Saving the version makes later loads take the local path while it is not below the
            // cloud version.
            GlobalDBHelper.getInstance().saveChannelVersion(result.getChannel());
        }

        @Override
        public void onFailed(String errMsg) {
            // Posted to the UI thread because it changes views.
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    dismissLoading();
                    showError();
                }
            });
        }

    };

    /**
     * onDestroy override function, will be called when fragment is destroyed
     */
    @Override
    public void onDestroy() {
        onLoadCancelled();
        // Cleared after cancelling so a late reply has no listener to reach.
        mReadChannelsListener = null;
        super.onDestroy();
    }
}
