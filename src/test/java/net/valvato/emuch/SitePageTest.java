/*
 * Tests of SiteFragment, shown as a dialog over MainActivity for a given site id. The tests check
 * paging, the title, the browser and new-thread buttons, post-time order, and the error for an
 * unknown id, all against the STUB server.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.adapter.ThreadItemAdapter;
import net.valvato.emuch.fragment.SiteFragment;
import net.valvato.emuch.model.submodel.ArticleItem;

import org.junit.Test;

public class SitePageTest extends AppTestBase {

    /**
     * The site id is set before show so the fragment loads that site. Views.dialog returns the
     * dialog's view.
     */
    private static View openSite(int sId) {
        MainActivity main = startApp();
        SiteFragment fragment = SiteFragment.newInstance();
        fragment.setSiteid(sId);
        fragment.show(main.getSupportFragmentManager(), SiteFragment.class.getName());
        return Views.dialog();
    }

    @Test
    public void sitePagesItsArticlesAndOpensItsPages() {
        View site = openSite(1);
        ListView list = Views.list(site, ThreadItemAdapter.class, 10);
        assertEquals("有机化学", text(site, R.id.title_textview));
        waitFor("footer", () -> list.getFooterViewsCount() == 1);
        ChannelArticlesTest.scrollToEnd(list);
        // Scrolling to the end adds the second page: 10 + 2 = 12.
        waitFor("next page", () -> Views.adapter(list).getCount() == 12);

        Views.shown(site, R.id.brower_btn).performClick();
        assertEquals("http://forum.example/bbs/forumdisplay.php?fid=1", waitForStarted(null).getDataString());
        // The right button opens the new-thread post page for the same fid.
        site.findViewById(R.id.right_btn).performClick();
        assertEquals("http://forum.example/bbs/post.php?emobile=2&action=newthread&fid=1", waitForStarted(null).getDataString());

        list.performItemClick(null, 0, 0);
        View thread = Views.dialog();
        Views.shown(thread, R.id.webView1);
    }

    @Test
    public void postTimeOrderPutsTheNewestFirst() {
        // Config.ORDER_DATELINE is set before the site opens so its first request already uses
        // post-time order, which puts 1011 first.
        Config.ORDER_DATELINE = 1;
        ListView list = Views.list(openSite(1), ThreadItemAdapter.class, 10);
        assertEquals("1011", ((ArticleItem) Views.adapter(list).getItem(0)).getAId());
    }

    @Test
    public void unknownSiteShowsTheServersError() {
        // Site 99 is unknown to the server, so the fragment shows the server's error text.
        View site = openSite(99);
        Views.shown(site, R.id.info_text);
        assertEquals("版块不存在", text(site, R.id.info_text));
    }
}
