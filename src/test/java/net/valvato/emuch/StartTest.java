package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.model.submodel.ArticleItem;
import net.valvato.emuch.storage.ChannelDBHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class StartTest extends AppTestBase {

    @Test
    public void startOpensMainWithChannelsAndArticles() {
        MainActivity main = startApp();
        ListView list = Views.articleList(main);
        waitFor("articles", () -> list.getAdapter().getCount() > 2);
        ArticleItem first = (ArticleItem) list.getAdapter().getItem(1);
        assertEquals("1001", first.getAId());
        assertEquals(3, ChannelDBHelper.getInstance().getAll().size());
        boolean shortcut = false;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            shortcut |= "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction());
        }
        assertTrue(shortcut);
    }
}
