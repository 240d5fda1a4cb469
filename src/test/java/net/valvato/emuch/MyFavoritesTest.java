/*
 * Robolectric tests of the favorites tab, which is tab index 2, run against the STUB server. Each
 * test logs in (or doesn't), starts the app and switches tabs with selectTab, then reads the list
 * through Views helpers. The list checks rely on the paging the server does: twelve favorites show
 * ten rows, then twelve after scrolling to the end. Config.FAVORITE_CHANGED is static state that
 * the tab reads on its next visit. SettingsTest also calls selectTab.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.HashMap;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.adapter.ThreadItemAdapter;
import net.valvato.emuch.api.ApiFactory;
import net.valvato.emuch.model.CommentsModel;
import net.valvato.emuch.model.FavoriteMyModel;
import net.valvato.emuch.model.ReadSiteArticlesModel;
import net.valvato.framework.ui.widget.TabBar;

import org.junit.Test;

public class MyFavoritesTest extends AppTestBase {

    /**
     * Package-private so other test classes can switch tabs. The 100 ms idle lets the tab switch
     * and its fragment work run before the caller looks for views.
     */
    static void selectTab(MainActivity main, int index) {
        ((TabBar) main.findViewById(R.id.tab_bar)).getChildAt(index).performClick();
        idleFor(100);
    }

    /**
     * Adds the favorite through the API with a synchronous request, so the server already holds it
     * when the app starts or reloads. The two false flags are passed as they stand.
     */
    private static void addFavorite(String aId) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        params.put("aId", aId);
        ApiFactory.getInstance().getFavoriteAddApi(false, false).syncRequest(params);
    }

    private static ThreadItemAdapter favorites(ListView list) {
        return (ThreadItemAdapter) Views.adapter(list);
    }

    @Test
    public void favoritesPageAndOpenTheirSiteAndReloadAfterAChange() throws Exception {
        login("alice", "alice123");
        // Adds ids 1001 through 1012, which is twelve favorites: a first page of ten and a second
        // page of two.
        for (int i = 1; i <= 12; i++) {
            addFavorite(String.valueOf(1000 + i));
        }
        MainActivity main = startApp();
        selectTab(main, 2);
        ListView list = favoriteList(main);
        ChannelArticlesTest.scrollToEnd(list);
        // Reaching the end of the list loads the second page: 10 + 2 = 12 rows.
        waitFor("next page", () -> favorites(list).getCount() == 12);

        // waitForStarted(null) returns the next started activity intent, whatever its target
        // class. Tapping row 0 opens the forum display page for fid=1 in a browser.
        list.performItemClick(null, 0, 0);
        Intent site = waitForStarted(null);
        assertEquals("http://forum.example/bbs/forumdisplay.php?fid=1", site.getDataString());

        // A favorite changed elsewhere makes the next visit load the list again.
        addFavorite("2001");
        // The flag is set by hand here; in ReadingTest the thread's favorite button sets it.
        Config.FAVORITE_CHANGED = true;
        // The reload is triggered only by leaving the tab and coming back, so both tab switches
        // are needed.
        selectTab(main, 0);
        selectTab(main, 2);
        ListView reloaded = favoriteList(main);
        ChannelArticlesTest.scrollToEnd(reloaded);
        // The twelve earlier favorites plus 2001 make 13 rows once both pages are loaded.
        waitFor("the new favorite", () -> favorites(reloaded).getCount() == 13);
    }

    /** The favorites list once its first page of ten shows with the footer. */
    private static ListView favoriteList(MainActivity main) {
        ListView list = Views.list(main.getWindow().getDecorView(), ThreadItemAdapter.class, 10);
        // Returning before the footer is attached would let scrollToEnd run before the list can
        // ask for a next page.
        waitFor("footer", () -> list.getFooterViewsCount() == 1);
        return list;
    }

    @Test
    public void noFavoritesShowsTheEmptyView() {
        // bob has no favorites on the server, so the tab shows its empty text instead of rows.
        login("bob", "bob456");
        MainActivity main = startApp();
        selectTab(main, 2);
        View info = Views.shown(main.getWindow().getDecorView(), R.id.info_text);
        assertEquals(main.getString(R.string.fav_empty_text), ((android.widget.TextView) info).getText().toString());
    }

    @Test
    public void loggedOutShowsTheServersError() {
        // With no login, the server's error text is shown exactly as the server sent it.
        MainActivity main = startApp();
        selectTab(main, 2);
        View info = Views.shown(main.getWindow().getDecorView(), R.id.info_text);
        assertEquals("请先登录", ((android.widget.TextView) info).getText().toString());
    }

    @Test
    public void successfulAnswersWithoutTheirListParseAsEmptyLists() throws Exception {
        // The JSON says success (code 0), but res holds no list. Each of the three parsers must
        // return an empty list rather than fail, while FavoriteMyModel still reads total and cnId.
        String noList = "{\"code\":0,\"msg\":\"\",\"res\":{\"current\":0,\"total\":3,\"cnId\":2}}";
        FavoriteMyModel favorites = FavoriteMyModel.parseJson(noList);
        assertTrue(favorites.getArticles().isEmpty());
        assertEquals(3, favorites.getTotal());
        assertEquals(2, favorites.getCnId());
        assertTrue(ReadSiteArticlesModel.parseJson(noList).getArticles().isEmpty());
        assertTrue(CommentsModel.parseJson(noList).getComments().isEmpty());
    }
}
