/*
 * Tests of the first start. The app stores the channels it fetches, shows them in the SubNavbar,
 * starts CoreService, and broadcasts an install-shortcut intent only once. Stored channels are
 * reused while the stored channel version matches Config.CLOUD_CHANNEL_VERSION and are fetched
 * again when it rises. channelTitles reads the titles shown in the navbar.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.SplashActivity;
import net.valvato.emuch.model.submodel.ArticleItem;
import net.valvato.emuch.storage.ChannelDBHelper;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.service.CoreService;
import net.valvato.framework.ui.widget.SubNavbar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    /**
     * Collects the text of every TextView inside the first SubNavbar, in view order.
     */
    static List<String> channelTitles(MainActivity main) {
        List<String> titles = new ArrayList<>();
        SubNavbar navbar = Views.all(main.getWindow().getDecorView(), SubNavbar.class).get(0);
        for (TextView title : Views.all(navbar, TextView.class)) {
            titles.add(title.getText().toString());
        }
        return titles;
    }

    @Test
    public void startStoresChannelsAndShowsTheFirstChannel() {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        waitFor("articles", () -> list.getAdapter().getCount() > 10);
        // Row 1 holds the first article, 1001.
        assertEquals("1001", ((ArticleItem) list.getAdapter().getItem(1)).getAId());
        assertEquals(List.of("热帖", "精华", "资源"), channelTitles(main));
        // Three channels are stored, looked up by id, and the channel version 1 is stored with
        // them.
        assertEquals(3, ChannelDBHelper.getInstance().getAll().size());
        assertEquals("资源", ChannelDBHelper.getInstance().getChannel(3));
        assertEquals(1, GlobalDBHelper.getInstance().getChannelVersion());
        assertEquals(CoreService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        int shortcuts = 0;
        // Counts every install-shortcut broadcast sent so far.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, shortcuts);

        // The next start sends no second shortcut.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(MainActivity.class);
        shortcuts = 0;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcuts += "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction()) ? 1 : 0;
        }
        assertEquals(1, shortcuts);
    }

    @Test
    public void storedChannelsAreReadBackWhileTheirVersionIsCurrent() {
        startApp();
        // The server title changes, but the stored version is still current, so the app shows the
        // stored name.
        STUB.channels.put(3, "资源新");
        try {
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("titles", () -> channelTitles(again).size() == 3);
            assertEquals("资源", channelTitles(again).get(2));

            // A newer channel version on the server makes the tab fetch and store them again.
            STUB.channelVersion = 2;
            // Both the server's version and the app's expected version rise to 2, making the
            // stored channels stale.
            Config.CLOUD_CHANNEL_VERSION = 2;
            MainActivity third = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitFor("new titles", () -> channelTitles(third).contains("资源新"));
            assertEquals("资源新", ChannelDBHelper.getInstance().getAll().get(2).getName());
            assertTrue(GlobalDBHelper.getInstance().getChannelVersion() == 2);
        } finally {
            // Restores the shared STUB state for later tests.
            STUB.channels.put(3, "资源");
            STUB.channelVersion = 1;
        }
    }
}
