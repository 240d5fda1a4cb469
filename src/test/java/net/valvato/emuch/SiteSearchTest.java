/*
 * Tests of the site search dialog, opened from the subscription tab while logged in as bob. search
 * types keywords and taps the search button. The tests cover blank input, paging, subscribing,
 * opening a site, refused or failed subscriptions, no match, and an answer that arrives after the
 * dialog is closed.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.adapter.SubScribeSearchAdapter;
import net.valvato.emuch.storage.GlobalDBHelper;

import org.junit.Test;

public class SiteSearchTest extends AppTestBase {

    private static View openSearch() {
        // SubscriptionsTest.subscriptionTab logs in and shows the subscription tab; right_btn
        // opens the search dialog.
        MainActivity main = SubscriptionsTest.subscriptionTab("bob", "bob456");
        Views.shown(main.getWindow().getDecorView(), R.id.right_btn).performClick();
        return Views.dialog();
    }

    static void search(View search, String words) {
        ((EditText) Views.shown(search, R.id.subscribe_search_url)).setText(words);
        search.findViewById(R.id.subscribe_seach_btn_box).performClick();
        // The idle lets the search request and its toast or result run.
        idleFor(150);
    }

    @Test
    public void emptyKeywordOnlyToasts() {
        View search = openSearch();
        // A keyword of spaces counts as empty.
        search(search, "  ");
        assertEquals("请输入要搜索的关键字", latestToast());
    }

    @Test
    public void resultsPageSubscribeAndOpenTheSite() {
        View search = openSearch();
        search(search, "学");
        ListView results = Views.list(search, SubScribeSearchAdapter.class, 10);
        waitFor("footer", () -> results.getFooterViewsCount() == 1);
        ChannelArticlesTest.scrollToEnd(results);
        // Ten rows plus a second page of four make 14.
        waitFor("next page", () -> Views.adapter(results).getCount() == 14);
        // Scrolls back to the top so the list's children are again its first rows.
        results.setSelection(0);
        idleFor(100);

        waitFor("rows", () -> results.getChildCount() > 1);
        ImageView button = (ImageView) results.getChildAt(1).findViewById(R.id.subscribe_btn);
        button.performClick();
        // A successful subscribe swaps the button to the subscribed drawable.
        waitFor("subscribed", () -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.subscribed_btn);

        results.performItemClick(results.getChildAt(0), 0, 0);
        View site = Views.dialog();
        waitFor("site title", () -> text(site, R.id.title_textview).equals("有机化学"));
    }

    @Test
    public void refusedOrFailedSubscribeLeavesTheRowToTapAgain() throws Exception {
        View search = openSearch();
        search(search, "科学");
        ListView results = Views.list(search, SubScribeSearchAdapter.class, 4);
        waitFor("rows", () -> results.getChildCount() > 1);
        ImageView button = (ImageView) results.getChildAt(0).findViewById(R.id.subscribe_btn);

        // A uid of -1 is the logged-out state, so the subscribe is refused with a login toast.
        GlobalDBHelper.getInstance().saveUid(-1);
        button.performClick();
        waitFor("refused", () -> latestToast().equals("请先登录再订阅"));
        assertTrue(button.isShown());
        assertEquals(R.drawable.subscribe_btn, shadowOf(button.getDrawable()).getCreatedFromResId());

        // With the server down, the request fails and the button stays for another tap.
        serverDown();
        button.performClick();
        waitFor("failed", () -> latestToast().equals("操作失败"));
        assertTrue(button.isShown());
    }

    @Test
    public void noMatchToastsNoData() {
        View search = openSearch();
        search(search, "天文");
        waitFor("no data", () -> latestToast().equals("暂无数据"));
    }

    @Test
    public void closingWhileASearchIsPendingIgnoresItsAnswer() throws Exception {
        View search = openSearch();
        // The search answer is held while the dialog is closed and released afterwards. The test
        // passes as long as the late answer throws nothing.
        holdRequests();
        search(search, "学");
        search.findViewById(R.id.right_btn).performClick();
        idleFor(100);
        releaseRequests();
    }
}
