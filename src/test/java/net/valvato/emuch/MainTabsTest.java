/*
 * Checks MainActivity's four tabs and its Back handling. Switching tabs reattaches the fragments
 * that were already built, the "defautindex" extra picks the first tab shown, and two Back presses
 * within three seconds finish the activity and kill the process. It also builds the tab bar,
 * sub-navigation bar and tool bar in edge cases that must not throw.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;

import java.util.ArrayList;
import java.util.List;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.fragment.FavoriteTagFragment;
import net.valvato.emuch.fragment.HotTagFragment;
import net.valvato.emuch.fragment.MoreTagFragment;
import net.valvato.emuch.fragment.SubScriptionTagFragment;
import net.valvato.framework.ui.widget.SubNavbar;
import net.valvato.framework.ui.widget.TabBar;
import net.valvato.framework.ui.widget.ToolBar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

public class MainTabsTest extends AppTestBase {

    private static Object shownTab(MainActivity main) {
        // The fragment currently attached in the tab container, which is the tab on screen.
        return main.getSupportFragmentManager().findFragmentById(R.id.tag_container);
    }

    @Test
    public void tabsSwitchAndReattachTheFragmentsTheyBuilt() {
        MainActivity main = startApp();
        TabBar bar = (TabBar) main.findViewById(R.id.tab_bar);
        assertEquals(main.getWindow().getDecorView().getWidth(), bar.getWidth());
        // The fourth tab's right edge must fit within the bar, so all four tabs are visible.
        assertTrue("the 设置 tab is on the screen", bar.getChildAt(3).getRight() <= bar.getWidth());
        Object hot = shownTab(main);
        assertTrue(hot instanceof HotTagFragment);
        MyFavoritesTest.selectTab(main, 1);
        assertTrue(shownTab(main) instanceof SubScriptionTagFragment);
        MyFavoritesTest.selectTab(main, 2);
        assertTrue(shownTab(main) instanceof FavoriteTagFragment);
        MyFavoritesTest.selectTab(main, 3);
        assertTrue(shownTab(main) instanceof MoreTagFragment);

        MyFavoritesTest.selectTab(main, 0);
        // The same instance, not a new one, shows that the tab's fragment is reattached rather
        // than rebuilt.
        assertSame(hot, shownTab(main));
        waitFor("articles again", () -> ChannelArticlesTest.articles(Views.articleList(main)).getCount() == 10);
    }

    @Test
    public void defautindexPicksTheFirstTab() {
        // Index 3 selects the fourth tab, the more tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("defautindex", 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertTrue(shownTab(main) instanceof MoreTagFragment);
    }

    @Test
    public void backTwiceWithinThreeSecondsLeaves() throws Exception {
        // Runs the splash first so that start-up has finished before the MainActivity under test
        // is built.
        startApp();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        waitFor("articles", () -> ChannelArticlesTest.articles(Views.articleList(main)).getCount() == 10);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出", latestToast());
        // Sleeps in real time past the three-second window, so the next press counts as a first
        // press again.
        Thread.sleep(3300);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a second press after 3 s only warns again", main.isFinishing());

        // A press soon after the previous one falls within the window and finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The killed-process record is cleared so that it does not carry over into later tests.
        ShadowProcess.clearKilledProcesses();
    }

    @Test
    public void barsTakeAnyHeightNoPagesAndTheBackButtonAlone() {
        MainActivity main = startApp();
        AttributeSet wrap = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.layout_height, "wrap_content").build();
        TabBar tabs = new TabBar(main, wrap);
        tabs.setTabs(new ArrayList<>(List.of("导读")), new ArrayList<>(List.of(R.drawable.hot_tab_btn_unselect)),
                new ArrayList<>(List.of(R.drawable.hot_tab_btn_selected)));
        // The tab bar falls back to 47 dp when asked to wrap its content; at density 2.0 that is
        // 94 pixels.
        int defaultHeight = (int) (47 * main.getResources().getDisplayMetrics().density);
        assertEquals(defaultHeight, tabs.getChildAt(0).getLayoutParams().height);

        // An adapter with no pages must be accepted without throwing.
        new SubNavbar(main, wrap).setAdapter(new FragmentPagerAdapter(main.getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 0;
            }
        });

        ToolBar toolBar = (ToolBar) LayoutInflater.from(main).inflate(R.layout.thread_fragment, null)
                .findViewById(R.id.tool_bar);
        // The comment-only bar style must work with just the tool bar from the thread layout; the
        // test passes if nothing throws.
        toolBar.setToolBarStyle(ToolBar.ONLYCOMMENT_BAR, v -> { });
    }
}
