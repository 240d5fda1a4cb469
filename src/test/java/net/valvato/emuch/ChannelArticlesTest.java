/*
 * Runs the channel article list against the stub server. The list loads pages of ten as the footer
 * scrolls into view, and a pull-down refreshes it. The tests also cover the error page, a single
 * retry from the footer however often it is tapped, and the default error when no connection is
 * possible. Each test that changes the shared STUB data restores it in a finally block, because
 * the server outlives the test.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.SplashActivity;
import net.valvato.emuch.adapter.HotThreadsAdapter;
import net.valvato.stub.ForumStubServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ChannelArticlesTest extends AppTestBase {

    static HotThreadsAdapter articles(ListView list) {
        // The list has header and footer views, so its adapter is a wrapper around the real
        // article adapter.
        return (HotThreadsAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    /** Scrolls to the list's end, which makes the footer load the next page. */
    static void scrollToEnd(ListView list) {
        list.setSelection(list.getAdapter().getCount() - 1);
        // Setting the selection alone does not lay the rows out, and the footer only starts
        // loading once it is laid out.
        list.requestLayout();
        idleFor(100);
    }

    @Test
    public void footerLoadsTheNextPagesAndPullDownRefreshes() {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        waitFor("first page", () -> articles(list).getCount() == 10);
        waitFor("footer", () -> list.getFooterViewsCount() == 1);

        scrollToEnd(list);
        waitFor("second page", () -> articles(list).getCount() == 20);
        assertEquals("1020", articles(list).getItem(19).getAId());
        idleFor(100);
        scrollToEnd(list);
        // With 25 articles, the third page adds only five, and the footer then goes away because
        // nothing is left.
        waitFor("last page", () -> articles(list).getCount() == 25);
        idleFor(100);
        assertEquals("the footer goes at the end", 0, list.getFooterViewsCount());

        list.setSelection(0);
        idleFor(100);
        ForumStubServer.Article fresh = new ForumStubServer.Article("1100", 1, 1, "新帖", "刚刚发的新帖。",
                System.currentTimeMillis() / 1000, false);
        // Putting the article first in the stub's list makes it the first item of page one, which
        // is what the refresh check looks for.
        STUB.articles.add(0, fresh);
        try {
            // The pull-to-refresh view is the list's parent, so the drag is sent to it.
            pullDown((View) list.getParent());
            waitFor("refreshed first page", () -> articles(list).getCount() == 10
                    && "1100".equals(articles(list).getItem(0).getAId()));
        } finally {
            STUB.articles.remove(fresh);
        }
    }

    @Test
    public void serverErrorShowsTheErrorPageAndATapRetries() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash finishes with the channel still present; only the MainActivity built below
        // sees it missing.
        waitForStarted(MainActivity.class);
        String name = STUB.channels.remove(1);
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            View decor = main.getWindow().getDecorView();
            waitFor("error page", () -> decor.findViewById(R.id.info_text) != null
                    && decor.findViewById(R.id.info_text).isShown());
            assertEquals("频道不存在", text(decor, R.id.info_text));

            // The channel is restored before the tap, so the retry succeeds and the error page has
            // to go away.
            STUB.channels.put(1, name);
            ((View) decor.findViewById(R.id.info_text).getParent()).performClick();
            ListView list = Views.articleList(main);
            waitFor("articles after retry", () -> articles(list).getCount() == 10);
            assertTrue(decor.findViewById(R.id.info_text) == null || !decor.findViewById(R.id.info_text).isShown());
        } finally {
            // Resets the whole map to the stub's default channels, even if an assertion failed
            // before the put above.
            STUB.channels.clear();
            STUB.channels.put(1, "热帖");
            STUB.channels.put(2, "精华");
            STUB.channels.put(3, "资源");
        }
    }

    @Test
    public void failedFooterRetriesOnceHoweverOftenItIsTapped() throws Exception {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        waitFor("first page", () -> articles(list).getCount() == 10);
        waitFor("footer", () -> list.getFooterViewsCount() == 1);
        serverDown();
        scrollToEnd(list);
        // The toast shows that the footer's load failed and the footer is in its retry state.
        waitFor("the footer's retry", () -> latestToast().equals(main.getString(R.string.load_failed_toast_text)));
        serverUp();
        View footer = (View) list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        // A second tap while the first retry is still in flight must not start another load.
        footer.performClick();
        waitFor("second page", () -> articles(list).getCount() == 20);
        // Gives a duplicate load time to arrive, so a count of 20 proves that only one page was
        // added.
        letAnswersArrive();
        assertEquals("one load, not two", 20, articles(list).getCount());
    }

    @Test
    public void unreachableServerShowsTheDefaultError() throws Exception {
        // Every request fails to connect from the first load, so the page shows the default error
        // text rather than a server message.
        serverDown();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View decor = main.getWindow().getDecorView();
        assertEquals(main.getString(R.string.default_error_text), text(Views.shown(decor, R.id.info_text), R.id.info_text));
    }
}
