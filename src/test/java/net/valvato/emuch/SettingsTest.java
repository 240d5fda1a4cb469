/*
 * Tests of the settings tab, which is tab index 3. Each test opens it with settings(), which waits
 * until the settings views exist, then clicks its rows and checkboxes. The checks cover static
 * Config values, values stored in GlobalDBHelper, services started or stopped, toasts, and the
 * confirm dialogs the rows open. One test destroys MainActivity during a pending login to show
 * that the login still completes.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.storage.GlobalDBHelper;
import net.valvato.framework.service.CoreService;
import net.valvato.framework.tools.ImageLoader;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class SettingsTest extends AppTestBase {

    /**
     * Waiting for the image-mode checkbox to show ensures that findViewById on the settings views
     * succeeds afterwards.
     */
    private static MainActivity settings() {
        MainActivity main = startApp();
        MyFavoritesTest.selectTab(main, 3);
        Views.shown(main.getWindow().getDecorView(), R.id.image_mode_show);
        return main;
    }

    /** The thumbnail of the first article row, article 1001, which names an image. */
    private static ImageView thumbnail(MainActivity main) {
        ListView list = Views.articleList(main);
        // More than one child is required so that getChildAt(1), the row of article 1001, exists.
        waitFor("rows", () -> ChannelArticlesTest.articles(list).getCount() == 10 && list.getChildCount() > 1);
        return (ImageView) list.getChildAt(1).findViewById(R.id.thumbnail);
    }

    @Test
    public void boxesStoreTheirChoiceAndActOnIt() {
        MainActivity main = settings();
        MyFavoritesTest.selectTab(main, 0);
        ImageView shown = thumbnail(main);
        // Waits until the thumbnail shows something other than the default picture, which means
        // the image loaded.
        waitFor("a loaded thumbnail", () -> shadowOf(shown.getDrawable()).getCreatedFromResId() != R.drawable.article_list_default_pic);

        MyFavoritesTest.selectTab(main, 3);
        View decor = main.getWindow().getDecorView();
        ((CheckBox) decor.findViewById(R.id.image_mode_show)).performClick();
        assertFalse(Config.IS_SHOW_PIC);
        assertEquals(0, GlobalDBHelper.getInstance().getPicMod());
        MyFavoritesTest.selectTab(main, 0);
        ImageView hidden = thumbnail(main);
        // The idle gives any image load time to run. The thumbnail must still show the default
        // picture.
        idleFor(500);
        assertEquals(R.drawable.article_list_default_pic, shadowOf(hidden.getDrawable()).getCreatedFromResId());

        MyFavoritesTest.selectTab(main, 3);
        ((CheckBox) decor.findViewById(R.id.dateline_order_show)).performClick();
        // After the click, Config.ORDER_DATELINE reads 1 while the stored order mode reads 0.
        assertEquals(1, Config.ORDER_DATELINE);
        assertEquals(0, GlobalDBHelper.getInstance().getOrderMod());

        Application app = RuntimeEnvironment.getApplication();
        ((CheckBox) decor.findViewById(R.id.article_push)).performClick();
        // Unticking push stores push mode 0 and stops CoreService.
        assertEquals(0, GlobalDBHelper.getInstance().getPushMod());
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // Drains the queue of started services, including the start made at launch, so the next
        // read sees only the start caused by ticking the box again.
        while (shadowOf(app).getNextStartedService() != null) {
            // drops the start at launch
        }
        ((CheckBox) decor.findViewById(R.id.article_push)).performClick();
        assertTrue(Config.IS_PUSHING);
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void accountRowLogsInAndLogoutAsksFirst() {
        MainActivity main = settings();
        View decor = main.getWindow().getDecorView();
        decor.findViewById(R.id.bind_qq_tv).performClick();
        waitForStarted(QQLogin.class);
        login("alice", "alice123");
        // After login, the account row shows the user name.
        assertEquals("alice", text(Views.shown(decor, R.id.cancel_bind_qq_account), R.id.bind_qq_info));

        decor.findViewById(R.id.cancel_qq_bind).performClick();
        View confirm = Views.dialogSaying("您的个性化信息在退出后将不再显示！");
        // Logout asks first: the uid is still 101 until the dialog is confirmed.
        assertEquals(101, GlobalDBHelper.getInstance().getUid());
        confirm.findViewById(R.id.positive_btn).performClick();
        // Confirming resets the uid to -1 and the user name to an empty string.
        assertEquals(-1, GlobalDBHelper.getInstance().getUid());
        assertEquals("", GlobalDBHelper.getInstance().getUserName());
        assertEquals("退出登录成功!", latestToast());
        Views.shown(decor, R.id.bind_qq_tv);
    }

    @Test
    public void clearCacheConfirmsThenRemovesTheImageFolder() throws Exception {
        MainActivity main = settings();
        File images = ImageLoader.getImageCachePath(main);
        // Creating a file makes sure the image cache folder exists before clearing.
        assertTrue(new File(images, "cached").createNewFile());
        main.findViewById(R.id.clear_cache).performClick();
        View confirm = Views.dialogSaying("确定要清除所有缓存数据?");
        assertTrue(confirm.findViewById(R.id.msg_icon).isShown());
        confirm.findViewById(R.id.positive_btn).performClick();
        assertEquals("清除缓存成功!", latestToast());
        // The folder may be removed after the toast, so the test waits for it to go instead of
        // asserting at once.
        waitFor("the folder to go", () -> !images.exists());
    }

    @Test
    public void aboutShowsTheAppAndBackCloses() {
        MainActivity main = settings();
        main.findViewById(R.id.about_group).performClick();
        View about = Views.dialog();
        assertEquals(main.getString(R.string.appname), text(about, R.id.app_name));
        assertEquals(main.getString(R.string.copyright), text(about, R.id.copyright));
        about.findViewById(R.id.back_btn).performClick();
        idleFor(100);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void checkUpdateSaysNoneOrOffersTheNewVersion() {
        MainActivity main = settings();
        main.findViewById(R.id.check_update).performClick();
        View none = Views.dialogSaying("暂无可更新版本!");
        // The "no update" dialog shows only the positive button; the offer dialog also shows the
        // negative one.
        assertFalse(none.findViewById(R.id.negative_btn).isShown());
        none.findViewById(R.id.positive_btn).performClick();

        // The two arguments are passed as they stand; afterwards the server offers version 2.
        STUB.offerVersion(2, 0);
        main.findViewById(R.id.check_update).performClick();
        View offer = Views.dialogSaying("新版本 2：更快的启动速度");
        assertTrue(offer.findViewById(R.id.negative_btn).isShown());
        offer.findViewById(R.id.positive_btn).performClick();
        // Accepting the offer stores the new version under "new_version" and starts the download
        // link.
        assertEquals("2", GlobalDBHelper.getInstance().getValue("new_version"));
        Intent download = waitForStarted(null);
        assertEquals("http://forum.example/download/app-2.apk", download.getDataString());
    }

    @Test
    public void loginAfterTheSettingsTabIsGoneStillLogsIn() {
        // Uses the controller so the activity can be taken through pause, stop and destroy while
        // QQLogin is pending.
        ActivityController<MainActivity> controller = startAppController();
        MyFavoritesTest.selectTab(controller.get(), 3);
        Views.shown(controller.get().getWindow().getDecorView(), R.id.bind_qq_tv).performClick();
        waitForStarted(QQLogin.class);
        controller.pause().stop().destroy();
        login("alice", "alice123");
        // The login still stores uid 101 even though the settings tab that started it is gone.
        assertEquals(101, GlobalDBHelper.getInstance().getUid());
    }
}
