package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import net.valvato.emuch.activity.MainActivity;
import net.valvato.emuch.activity.SplashActivity;
import net.valvato.emuch.storage.GlobalDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class StartUpdateTest extends AppTestBase {

    private static final String BRIEF = "新版本 2：更快的启动速度";

    @Test
    public void newerVersionIsOfferedOnceAndCancelEnters() {
        STUB.offerVersion(2, 0);
        Robolectric.buildActivity(SplashActivity.class).setup();
        View dialog = Views.dialogSaying(BRIEF);
        assertTrue(dialog.findViewById(R.id.negative_btn).isShown());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("2", GlobalDBHelper.getInstance().getValue("new_version"));
        dialog.findViewById(R.id.negative_btn).performClick();
        waitForStarted(MainActivity.class);

        ShadowDialog.reset();
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitForStarted(MainActivity.class);
        assertNull("the same version is not offered again", ShadowDialog.getLatestDialog());
    }

    @Test
    public void upgradeOpensTheDownloadAndEntersOnReturn() {
        STUB.offerVersion(2, 0);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Views.dialogSaying(BRIEF).findViewById(R.id.positive_btn).performClick();
        Intent download = waitForStarted(null);
        assertEquals("http://forum.example/download/app-2.apk", download.getDataString());
        shadowOf(splash).receiveResult(download, Activity.RESULT_CANCELED, null);
        waitForStarted(MainActivity.class);
    }

    @Test
    public void forcedUpgradeHasNoCancelAndClosesOnReturn() {
        GlobalDBHelper.getInstance().save("new_version", "2");
        STUB.offerVersion(2, 1);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View dialog = Views.dialogSaying(BRIEF);
        assertFalse(dialog.findViewById(R.id.negative_btn).isShown());
        dialog.findViewById(R.id.positive_btn).performClick();
        Intent download = waitForStarted(null);
        shadowOf(splash).receiveResult(download, Activity.RESULT_CANCELED, null);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
