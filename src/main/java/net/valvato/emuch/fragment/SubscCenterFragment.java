/*
 * Full-screen dialog that lists subscription categories and shows the sites of the selected one in
 * a child fragment under site_list_layout. The category request starts when the view is created.
 * On success an extra entry with id -1 is put at index 0, and showSiteList maps negative ids to
 * MySiteListFragment and all others to SubScribeSiteListFragment. Row taps and subscription
 * changes both go through refreshCategList. dismiss cancels the request and notifies the
 * registered listener so the caller can reload.
 */
package net.valvato.emuch.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

import net.valvato.emuch.R;
import net.valvato.emuch.adapter.CategAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.api.SubscriptionCategoriesApi;
import net.valvato.emuch.listener.OnSubscriptionChangedListener;
import net.valvato.emuch.model.SubscriptionCategoriesModel;
import net.valvato.emuch.model.submodel.CategoryItem;
import net.valvato.framework.asynctask.AsyncListener;
import net.valvato.framework.ui.fragment.BaseFullScreenDialogFragment;
import net.valvato.framework.ui.widget.TitleBar;
import net.valvato.framework.ui.widget.ToolBar;

/**
 * 类名：SubscCenterFragment.java
 * 描述：订阅-版块中心
 */
public class SubscCenterFragment extends BaseFullScreenDialogFragment implements OnSubscriptionChangedListener{
	private ListView mCategList;  
	private CategAdapter mCategAdapter;
	/**
	 * Holds the reply's categories plus the inserted entry at position 0, so list positions index
	 * this list directly.
	 */
	private ArrayList<CategoryItem> mCategories;
	private SubscriptionCategoriesApi mSubscriptionCategoriesApi;
	private OnSubscriptionChangedListener mOnSubscriptionChangedListener;
	
	private AdapterView.OnItemClickListener mCategListClickListener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			refreshCategList(position);
		}
	};
	
	private View.OnClickListener onSearchBtnClick = new View.OnClickListener(){ 
		public void onClick(View v) { 
			showSearchFragment(); 
		} 
	};
	
	private AsyncListener<SubscriptionCategoriesModel> mCategoriesListener = new  AsyncListener<SubscriptionCategoriesModel>(){
		
		public void onSucceed(SubscriptionCategoriesModel result, boolean iscache) {
			mCategList.setVisibility(View.VISIBLE);
			dismissLoading();
			
			mCategories = result.getCategories();
			// The id -1 makes showSiteList choose MySiteListFragment for this first row.
			CategoryItem item=new CategoryItem(-1,"常用版块");
			mCategories.add(0,item);
			
			init();
		}

		public void onFailed(String msg) {
			dismissLoading();
			mCategList.setVisibility(View.GONE);
			
			showError();
			
			// Retrying from the error view repeats the same request, and the listener is still
			// set, so success rebuilds the list through init.
			setOnInfoClickListener(new  View.OnClickListener(){
				@Override
				public void onClick(View v) {
					loadData();
					hideError();
				}
			});	
		}
	};
	
	private View.OnClickListener onBackBtnClick = new View.OnClickListener(){ 
		public void onClick(View v) { 
			dismiss();
		} 
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.subscribe_center_fragment, null);
		
		mCategList=(ListView) view.findViewById(R.id.categ_list_view);
		
		TitleBar titleBar = (TitleBar) view.findViewById(R.id.title_bar);
		titleBar.setTitle("版块选择");
		titleBar.setRightBtn(R.drawable.search_btn_selector, onSearchBtnClick);
		
		ToolBar toolBar = (ToolBar) view.findViewById(R.id.tool_bar);
		toolBar.setToolBarStyle(ToolBar.BACK_BAR, onBackBtnClick);
		
		// The request is made here rather than in onLoadData, which is left empty.
		loadData();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (savedInstanceState != null ) { 
			// A restored search dialog has lost its listener, so it is found by the tag used in
			// showSearchFragment and reattached.
			Fragment searchFragment=getChildFragmentManager().findFragmentByTag(SubscribeSearchFragment.class.getName());
			if (searchFragment!=null &&searchFragment instanceof SubscribeSearchFragment) {
				((SubscribeSearchFragment) searchFragment).setOnSearchedListener(this);
			}
		} 
	}
	
	@Override
	public void onDestroy() {
		onLoadCancelled();
		// Dropped after cancelling so no late reply touches the destroyed views.
		mCategoriesListener = null;
		super.onDestroy();
	}
	
	private void loadData(){
		if (mSubscriptionCategoriesApi == null) {
			mSubscriptionCategoriesApi = ApiFactory.getInstance().
					getSubscriptionCategoriesApi(false, false);
		}
		
		mSubscriptionCategoriesApi.asyncRequest(null, mCategoriesListener);
	}
	
	private void init() {
		mCategAdapter = new CategAdapter(mActivity, mCategories);
		mCategList.setAdapter(mCategAdapter);
		mCategList.setVerticalScrollBarEnabled(false);
		mCategList.setOnItemClickListener(mCategListClickListener);
		mCategList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		
		// Starts on index 1, the first category from the reply, rather than the inserted entry at
		// 0.
		mCategAdapter.setSelectIndex(1);
		
		showSiteList(mCategories.get(1).getCategoryId());
	}
	
	
	public void showSiteList(int categId) {
		Fragment siteList;
		if(categId<0){
			MySiteListFragment mySiteList=MySiteListFragment.newInstance();
			mySiteList.setOnMySiteEmptyListener(new MySiteListFragment.OnMySiteEmptyListener() {
				
				@Override
				public void onMySiteEmpty() {
					// When the user's own site list becomes empty, the selection falls back to
					// index 1, the same start as init.
					mCategAdapter.setSelectIndex(1);
					showSiteList(mCategories.get(1).getCategoryId());
				}
			});
			siteList= mySiteList;
		}else{
			siteList =SubScribeSiteListFragment.newInstance(categId);
		}

		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.site_list_layout, siteList);
		// The categories reply may come after the activity saved its state; the list is rebuilt
		// from the categories on restore, so losing it there is harmless.
		ft.commitAllowingStateLoss();
	}
	
	private void showSearchFragment() {
		SubscribeSearchFragment fragment = SubscribeSearchFragment.newInstance();
		fragment.setOnSearchedListener(this);
		fragment.show(getChildFragmentManager(),SubscribeSearchFragment.class.getName());
	}
	
	private void refreshCategList(int position) {
		// setSelection scrolls to the row, setItemChecked marks it for single choice, and the
		// adapter index drives its highlight. The adapter index is also what onSubscriptionChanged
		// reads back.
		mCategList.setSelection(position);
		mCategList.setItemChecked(position, true);
		mCategAdapter.setSelectIndex(position);
		showSiteList(mCategories.get(position).getCategoryId());
		
	}

	/**
	 * Cancels the category request and notifies the listener before closing.
	 * SubScriptionTagFragment then reloads only if Config.SUBSCRIPTION_CHANGED is set.
	 */
	public void dismiss() {
		onLoadCancelled();
		if(mOnSubscriptionChangedListener!=null){
			mOnSubscriptionChangedListener.onSubscriptionChanged();
		}
		super.dismiss();
	}
	
	@Override
	protected void onLoadData() {}

	@Override
	protected void onLoadCancelled() {
		if (mSubscriptionCategoriesApi != null) {
			mSubscriptionCategoriesApi.cancelAsyncRequest();
		}
	}
	
	/**
	 * Only one listener is held, and each call replaces the previous one.
	 */
	public void setOnSubscriptionChangedListener(OnSubscriptionChangedListener l){
		mOnSubscriptionChangedListener=l;
	}

	@Override
	public void onSubscriptionChanged() {
		// Re-shows the selected category so its list matches the changed subscriptions, once init
		// has built the categories.
		if (mCategAdapter != null) {
			refreshCategList(mCategAdapter.getSelectIndex());
		}
	}
	
}
