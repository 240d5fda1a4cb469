package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.adapter.CategAdapter;
import net.valvato.emuch.adapter.IndexSiteListAdapter;
import net.valvato.emuch.storage.GlobalDBHelper;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SubscriptionCenterTest extends AppTestBase {

    /** bob has no sites, so the 版块 tab's empty view opens the center. */
    static View openCenter() {
        return openCenter(SubscriptionsTest.subscriptionTab("bob", "bob456"));
    }

    private static View openCenter(MainActivity main) {
        ((View) Views.shown(main.getWindow().getDecorView(), R.id.info_text).getParent()).performClick();
        return Views.dialog();
    }

    /** Opens the center while its categories request is held, as on a slow network. */
    private static ActivityController<MainActivity> centerWaitingForCategories() throws Exception {
        login("bob", "bob456");
        ActivityController<MainActivity> controller = startAppController();
        MyFavoritesTest.selectTab(controller.get(), 1);
        Views.shown(controller.get().getWindow().getDecorView(), R.id.info_text);
        holdRequests();
        openCenter(controller.get());
        return controller;
    }

    private static ImageView subscribeButton(ListView sites, int row) {
        waitFor("rows", () -> sites.getChildCount() > row);
        return (ImageView) sites.getChildAt(row).findViewById(R.id.subscribe_btn);
    }

    @Test
    public void categoryPagesItsSitesAndRowsSubscribeAndOpen() {
        View center = openCenter();
        ListView categories = Views.list(center, CategAdapter.class, 3);
        waitFor("categories", () -> categories.getChildCount() == 3);
        assertEquals("常用版块", text(categories.getChildAt(0), R.id.catag_name_view));
        ListView sites = Views.list(center, IndexSiteListAdapter.class, 10);
        waitFor("footer", () -> sites.getFooterViewsCount() == 1);
        ChannelArticlesTest.scrollToEnd(sites);
        waitFor("next page", () -> Views.adapter(sites).getCount() == 12);
        sites.setSelection(0);
        idleFor(100);

        ImageView button = subscribeButton(sites, 0);
        button.performClick();
        waitFor("subscribed", () -> latestToast().equals("订阅成功"));
        assertEquals(R.drawable.unsubscribe_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
        button.performClick();
        waitFor("unsubscribed", () -> latestToast().equals("取消订阅成功"));
        assertEquals(R.drawable.subscribe_btn, shadowOf(button.getDrawable()).getCreatedFromResId());

        sites.performItemClick(sites.getChildAt(2), 2, 2);
        View site = Views.dialog();
        waitFor("site title", () -> text(site, R.id.title_textview).equals("分析化学"));
    }

    @Test
    public void subscribingLoggedOutAsksToLogIn() {
        View center = openCenter();
        ListView sites = Views.list(center, IndexSiteListAdapter.class, 10);
        GlobalDBHelper.getInstance().saveUid(-1);
        ImageView button = subscribeButton(sites, 0);
        button.performClick();
        waitFor("refused", () -> latestToast().equals("请先登录再订阅"));
        assertEquals(R.drawable.subscribe_btn, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void mySitesEntryListsTheSubscribedSites() {
        View center = openCenter();
        ListView sites = Views.list(center, IndexSiteListAdapter.class, 10);
        subscribeButton(sites, 3).performClick();
        waitFor("subscribed", () -> latestToast().equals("订阅成功"));

        ListView categories = Views.list(center, CategAdapter.class, 3);
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        ListView mine = Views.list(center, IndexSiteListAdapter.class, 1);
        waitFor("row", () -> mine.getChildCount() > 0);
        assertEquals("物理化学", ((TextView) mine.getChildAt(0).findViewById(R.id.site_name)).getText().toString());
    }

    @Test
    public void categoriesArrivingAfterTheCenterIsGoneAreDropped() throws Exception {
        centerWaitingForCategories().pause().stop().destroy();
        releaseRequests();
    }

    @Test
    public void searchFromACenterWithoutCategoriesClosesBackToIt() throws Exception {
        MainActivity main = SubscriptionsTest.subscriptionTab("bob", "bob456");
        Views.shown(main.getWindow().getDecorView(), R.id.info_text);
        serverDown();
        View center = openCenter(main);
        Views.shown(center, R.id.info_text);
        serverUp();
        Views.shown(center, R.id.right_btn).performClick();
        waitFor("search", () -> Views.dialog() != center);
        View search = Views.dialog();
        SiteSearchTest.search(search, "科学");
        Views.list(search, net.valvato.emuch.adapter.SubScribeSearchAdapter.class, 4);
        search.findViewById(R.id.right_btn).performClick();
        idleFor(100);
        Views.shown(center, R.id.info_text);
    }
}
