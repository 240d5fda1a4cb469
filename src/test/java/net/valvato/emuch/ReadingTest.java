/*
 * Tests of the thread view: tapping an article in the 导读 list opens a dialog whose WebView loads
 * the thread's mobile page. openThread and loadedUrl are shared by the tests. The tests then press
 * the view's buttons or call its WebViewClient directly and check the intents started or the URL
 * loaded. Two tests change shared STUB or Config state and set it back, or reset it, themselves.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.stub.ForumStubServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class ReadingTest extends AppTestBase {

    /** Starts the app and taps the article at this row of the 导读 list; returns the thread's view. */
    private static View openThread(int row) {
        MainActivity main = startApp();
        // Waits for all ten rows before tapping, so the row position maps to the intended article.
        // Row 1 is article 1001.
        ListView list = Views.articleList(main);
        waitFor("articles", () -> ChannelArticlesTest.articles(list).getCount() == 10);
        list.performItemClick(null, row, row);
        return Views.dialog();
    }

    private static String loadedUrl(View thread) {
        // Returns the last URL the shadow WebView was asked to load; this is null until the thread
        // page starts loading.
        return shadowOf((WebView) thread.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    @Test
    public void tappedArticleOpensItsThreadPageAndBackCloses() {
        View thread = openThread(1);
        waitFor("thread page", () -> loadedUrl(thread) != null);
        // Only the prefix is compared. The URL is passed as the assertion message, so a failure
        // prints what was loaded.
        assertTrue(loadedUrl(thread), loadedUrl(thread).startsWith("http://forum.example/bbs/viewthread.php?emobile=2&tid=1001&isshowpic=1&emobilehash=-1_-1"));

        thread.findViewById(R.id.back_btn).performClick();
        idleFor(100);
        // The back button hides the thread dialog rather than leaving it showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void threadShowsTheServersErrorWhenItIsGone() {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        waitFor("articles", () -> ChannelArticlesTest.articles(list).getCount() == 10);
        // Article 1001 is removed only after the list has loaded, so the tap asks for a thread the
        // server no longer has. The finally block restores it because STUB is shared by every
        // test.
        ForumStubServer.Article gone = STUB.articles.remove(0);
        try {
            list.performItemClick(null, 1, 1);
            View thread = Views.dialog();
            Views.shown(thread, R.id.info_text);
            assertEquals("帖子不存在", text(thread, R.id.info_text));
        } finally {
            STUB.articles.add(0, gone);
        }
    }

    @Test
    public void linkIdsOpenInTheWebView() {
        MainActivity main = startApp();
        Views.articleList(main);
        // A one-element array because the lambda can only capture effectively final locals, yet it
        // must hand back the list it found.
        final ListView[] essence = new ListView[1];
        waitFor("the 精华 list", () -> {
            for (ListView list : Views.all(main.getWindow().getDecorView(), ListView.class)) {
                // The 精华 list is told apart from the others by its second item's aId, which holds
                // a forum URL instead of a number. A count above 2 makes getItem(1) valid.
                if (list.getAdapter().getCount() > 2 && ChannelArticlesTest.articles(list).getItem(1).getAId().contains("forum.example")) {
                    essence[0] = list;
                }
            }
            return essence[0] != null;
        });
        // Row 2 of that list carries the link for tid=2002, which opens as an ACTION_VIEW intent
        // instead of a thread dialog.
        essence[0].performItemClick(null, 2, 2);
        Intent view = waitForStarted(null);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://forum.example/bbs/viewthread.php?tid=2002", view.getDataString());
    }

    @Test
    public void favoriteNeedsLoginThenAddsAndRemoves() {
        View thread = openThread(2);
        ImageView fav = (ImageView) Views.shown(thread, R.id.fav_btn);
        fav.performClick();
        // Without a login, the first tap starts QQLogin instead of adding the favorite.
        assertEquals(QQLogin.class.getName(), waitForStarted(QQLogin.class).getComponent().getClassName());

        login("alice", "alice123");
        // Clearing the flag first proves that this tap is what sets it.
        Config.FAVORITE_CHANGED = false;
        fav.performClick();
        waitFor("added", () -> latestToast().equals("收藏成功"));
        // The selected state is checked through the resource id the button's drawable was created
        // from.
        assertEquals(R.drawable.favorite_tab_btn_selected, shadowOf(fav.getDrawable()).getCreatedFromResId());
        assertTrue(Config.FAVORITE_CHANGED);

        // A second tap on the same button removes the favorite and restores the unselected
        // drawable.
        fav.performClick();
        waitFor("removed", () -> latestToast().equals("取消收藏成功"));
        assertEquals(R.drawable.favorite_tab_btn_unselect, shadowOf(fav.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void shareSendsSubjectAndSourceAndReplyOpensTheReplyPage() {
        View thread = openThread(1);
        waitFor("thread page", () -> loadedUrl(thread) != null);
        Views.shown(thread, R.id.share_btn).performClick();
        // Share goes through a chooser that wraps the ACTION_SEND intent.
        Intent chooser = waitForStarted(null);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("热帖第1篇", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the ending is compared, so the text may start with other content.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("热帖第1篇 http://forum.example/bbs/viewthread.php?tid=1001"));

        thread.findViewById(R.id.reply_btn).performClick();
        assertEquals("http://forum.example/bbs/post.php?emobile=2&action=reply&tid=1001",
                waitForStarted(null).getDataString());
    }

    @Test
    public void onlyForumLinksMarkedSelfStayInTheThreadView() {
        View thread = openThread(1);
        waitFor("thread page", () -> loadedUrl(thread) != null);
        WebView web = thread.findViewById(R.id.webView1);
        String elsewhere = "http://elsewhere.example/page?target=self";
        // Calls the client as if the page had followed the link. A link to another host goes to an
        // outside activity even when marked target=self, and the WebView keeps its thread page.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, elsewhere);
        assertEquals(elsewhere, waitForStarted(null).getDataString());
        assertTrue(loadedUrl(thread).startsWith("http://forum.example/bbs/viewthread.php"));

        String forum = "http://forum.example/bbs/viewthread.php?tid=1002&target=self";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, forum);
        // A forum link marked target=self is loaded inside the thread view.
        assertEquals(forum, loadedUrl(thread));
    }
}
