package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.adapter.CategAdapter;
import net.valvato.emuch.adapter.IndexSiteListAdapter;
import net.valvato.emuch.adapter.SubscriptionAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.submodel.SiteItem;

import org.junit.Test;

public class SubscriptionsTest extends AppTestBase {

    static void subscribe(int sId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("sId", sId);
        ApiFactory.getInstance().getSubscriptionAddApi(false, false).syncRequest(params);
    }

    /** Logs in, starts the app and opens the 版块 tab. */
    static MainActivity subscriptionTab(String account, String password) {
        login(account, password);
        MainActivity main = startApp();
        MyFavoritesTest.selectTab(main, 1);
        return main;
    }

    @Test
    public void mySitesShowTheirNewCountsAndATapOpensTheSite() throws Exception {
        login("alice", "alice123");
        subscribe(1);
        subscribe(13);
        MainActivity main = startApp();
        MyFavoritesTest.selectTab(main, 1);
        ListView list = Views.list(main.getWindow().getDecorView(), SubscriptionAdapter.class, 2);
        waitFor("rows", () -> list.getChildCount() > 1);
        SiteItem site = (SiteItem) list.getAdapter().getItem(0);
        assertEquals("有机化学", site.getSName());
        assertEquals("12", text(list.getChildAt(0), R.id.follows));
        assertEquals("热帖第11篇", text(list.getChildAt(0), R.id.subject));

        list.performItemClick(list.getChildAt(0), 0, 0);
        View page = Views.dialog();
        waitFor("site title", () -> text(page, R.id.title_textview).equals("有机化学"));
        assertEquals(0, site.getNew());
    }

    @Test
    public void noSitesShowTheEmptyViewThatOpensTheCenter() {
        MainActivity main = subscriptionTab("bob", "bob456");
        View info = Views.shown(main.getWindow().getDecorView(), R.id.info_text);
        assertEquals(main.getString(R.string.subscribe_empty_text), ((TextView) info).getText().toString());
        ((View) info.getParent()).performClick();
        Views.list(Views.dialog(), CategAdapter.class, 3);
    }

    @Test
    public void subscribingInTheCenterReloadsMySitesWhenItCloses() throws Exception {
        login("alice", "alice123");
        subscribe(13);
        MainActivity main = startApp();
        MyFavoritesTest.selectTab(main, 1);
        ListView mine = Views.list(main.getWindow().getDecorView(), SubscriptionAdapter.class, 1);
        waitFor("footer", () -> mine.getChildCount() == 2);
        mine.getChildAt(1).performClick();
        View center = Views.dialog();
        ListView sites = Views.list(center, IndexSiteListAdapter.class, 10);
        waitFor("rows", () -> sites.getChildCount() > 2);
        ImageView button = (ImageView) sites.getChildAt(1).findViewById(R.id.subscribe_btn);
        button.performClick();
        waitFor("subscribed", () -> latestToast().equals("订阅成功"));
        assertEquals(R.drawable.unsubscribe_btn, shadowOf(button.getDrawable()).getCreatedFromResId());

        center.findViewById(R.id.back_btn).performClick();
        ListView reloaded = Views.list(main.getWindow().getDecorView(), SubscriptionAdapter.class, 2);
        assertEquals("无机化学", ((SiteItem) reloaded.getAdapter().getItem(1)).getSName());
    }
}
