/*
 * Hosts a four-tab bar whose selection swaps fragments in one container, and asks for a second
 * back press before exiting. onCreate builds the tab titles and both icon lists, selects the tab
 * named by the "defautindex" extra and registers itself as the tab listener. onCheckedChanged
 * detaches whatever fragment is in the container. It then re-attaches the cached fragment for that
 * tab id, or creates and adds a new one. The cache holds soft references, so the system may clear
 * idle fragments under memory pressure, and they are then rebuilt. Intents from onCreate and
 * onNewIntent both pass through onReceivedIntent.
 */
package net.valvato.emuch.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.widget.RadioGroup;
import android.widget.Toast;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import net.valvato.emuch.Const;
import net.valvato.emuch.R;
import net.valvato.emuch.fragment.FavoriteTagFragment;
import net.valvato.emuch.fragment.HotTagFragment;
import net.valvato.emuch.fragment.MoreTagFragment;
import net.valvato.emuch.fragment.SubScriptionTagFragment;
import net.valvato.framework.tools.Tools;
import net.valvato.framework.ui.activity.BaseActivity;
import net.valvato.framework.ui.widget.CustomToast;
import net.valvato.framework.ui.widget.TabBar;

public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Keyed by the tab id that onCheckedChanged receives. It is static, so all instances share it,
	 * and each onCreate replaces it with an empty array.
	 */
	public static SparseArray<SoftReference<Fragment>> mFragmentCache;
	private TabBar mTabBar;
	/**
	 * 0 means no pending press. 1 means the exit prompt is showing, and another back press within
	 * 3 seconds exits.
	 */
	private int mBackCount = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFragmentCache = new SparseArray<SoftReference<Fragment>>(4);
		
		setContentView(R.layout.main_activity);
		mTabBar = (TabBar) findViewById(R.id.tab_bar);
		
		// The three lists are matched by position, so they must keep the same length and order.
		ArrayList<String> tabTitles = new ArrayList<String>();
		tabTitles.add("导读");
		tabTitles.add("版块");
		tabTitles.add("我的");
		tabTitles.add("设置");
		ArrayList<Integer> tabIcons = new ArrayList<Integer>();
		tabIcons.add(R.drawable.hot_tab_btn_unselect);
		tabIcons.add(R.drawable.subscription_tab_btn_unselect);
		tabIcons.add(R.drawable.home_tab_btn_unselect);
        tabIcons.add(R.drawable.more_tab_btn_unselect);
        ArrayList<Integer> tabIndicatorIcons = new ArrayList<Integer>();
        tabIndicatorIcons.add(R.drawable.hot_tab_btn_selected);
        tabIndicatorIcons.add(R.drawable.subscription_tab_btn_selected);
        tabIndicatorIcons.add(R.drawable.home_tab_btn_selected);
        tabIndicatorIcons.add(R.drawable.more_tab_btn_selected);
        mTabBar.setTabs(tabTitles, tabIcons, tabIndicatorIcons);
        mTabBar.setTabTextSize(getResources().getDimension(R.dimen.tab_text_szie));
        mTabBar.setTabTextColor(getResources().getColor(R.color.title_font_normal_color));
        mTabBar.setTabTextIndicatorColor(getResources().getColor(R.color.skyblue));
        mTabBar.setOnCheckedChangeListener(this);
        
        Intent intent = this.getIntent();
		// Runs before the tab selection, so the intent's event is handled even if the selected tab
		// never changes.
		onReceivedIntent(intent);
        // The extra name is read as spelled here. Without the extra, the first tab is selected.
        int index=intent.getIntExtra("defautindex", 0);
        mTabBar.setSelection(index);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// One transaction holds both the detach and the attach or add, so the swap commits as a
		// single step.
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		Fragment oldFragment = mFragmentManager.findFragmentById(R.id.tag_container);
		if (oldFragment != null) {
			// Detach rather than remove keeps the fragment instance alive, so it can be attached
			// again from the cache.
			ft.detach(oldFragment);
		}
		
		Fragment fragment = null;
		// The fragment stays null either when the id has no entry or when its soft reference has
		// been cleared. Both cases fall through to creating a new fragment.
		SoftReference<Fragment> oldCache = mFragmentCache.get(checkedId);
		if (oldCache != null) {
			fragment = mFragmentCache.get(checkedId).get();
		}
		if (fragment == null) {
			switch (checkedId) {
			case 0:
				fragment = HotTagFragment.newInstance();
				break;
			case 1:
				fragment = SubScriptionTagFragment.newInstance();
				break;
			case 2:
				fragment = FavoriteTagFragment.newInstance();
				break;
			case 3:
				fragment = MoreTagFragment.newInstance();
				break;
			}
			SoftReference<Fragment> newCache = new SoftReference<Fragment>(fragment);
			// Overwrites any cleared entry for the same id.
			mFragmentCache.put(checkedId, newCache);
			// The fragment's toString is used as its tag.
			ft.add(R.id.tag_container, fragment, fragment.toString());
		} else {
			ft.attach(fragment);
		}
		ft.commit();
	}
	
	@Override
	protected boolean onBackKeyEvent() {
		boolean handled = true;
		// Example: a first press at 0 s sets the count to 1 and shows the prompt. A press at 2 s
		// takes the branch below and exits. With no second press, the timer resets the count to 0
		// at 3 s.
		if (mBackCount == 0) {
			mBackCount = 1;
			CustomToast.getInstance(this).showToast("再按一次退出", Toast.LENGTH_LONG);
			final Timer timer = new Timer();
			// Runs on the Timer's own thread, not the UI thread, and ends that thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					// 3 秒以后如果没有再次触发 back 事件就归零 mBackCount
					mBackCount = 0;
					// The timer holds a single task, so cancelling it here lets its thread end.
					timer.cancel();
				}
			}, 3000);
		} else if (mBackCount == 1) {
			// 3 秒内再次按下返回键：标记退出应用，交给父类处理
			isExitApp = true;
			handled = super.onBackKeyEvent();
		} else {
			handled = super.onBackKeyEvent();
		}
		return handled;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		onReceivedIntent(intent);
	}
	
	private void onReceivedIntent(Intent intent) {
		// Intents without the event extra default to EVENT_NONE, and the switch does nothing for
		// them.
		int event = intent.getIntExtra(Const.INTENT_EVENT, Const.EVENT_NONE);
		switch (event) {
		case Const.EVENT_POLLING:
			// The "aId" string is passed to gotoUrlByWebView as its URL argument.
			String aId = intent.getStringExtra("aId");
			Tools.gotoUrlByWebView(this, aId);
			break;
		}
	}
}
