/*
 * Drives the login screen against the stub server and checks what is stored. Empty fields only
 * show a toast. Correct credentials store the user and call loginCallBack. A wrong password shows
 * an error and stores nothing.
 */
package net.valvato.emuch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import net.valvato.emuch.activity.QQLogin;
import net.valvato.emuch.storage.GlobalDBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LoginTest extends AppTestBase {

    @Test
    public void emptyAccountOrPasswordOnlyToasts() {
        // Both empty-field checks happen before any request, so they need no waiting.
        QQLogin login = Robolectric.buildActivity(QQLogin.class).setup().get();
        login.findViewById(R.id.qq_login_submit).performClick();
        assertEquals("请输入帐号!", latestToast());
        login.qq_login_name.setText("alice");
        login.findViewById(R.id.qq_login_submit).performClick();
        assertEquals("请输入密码!", latestToast());
        // Lets any delayed work run, so a screen that closed late would still be caught.
        idleFor(500);
        assertFalse(login.isFinishing());
        // A uid of -1 means no user is stored.
        assertEquals(-1, GlobalDBHelper.getInstance().getUid());
    }

    @Test
    public void successStoresTheUserClosesAndCallsBack() {
        // An array lets the anonymous callback record the call, because a local variable it
        // captures cannot be reassigned.
        final boolean[] called = new boolean[1];
        QQLogin.loginCallBack = new QQLogin.ILoginCallback<Object>() {
            @Override
            public void onSuccess(Object result) {
                called[0] = true;
            }

            @Override
            public void onFailure(Object result) {
            }
        };
        login("alice", "alice123");
        assertEquals("登录成功啦", latestToast());
        assertTrue(called[0]);
        // 101 is the uid the stub server gives alice.
        assertEquals(101, GlobalDBHelper.getInstance().getUid());
        assertEquals("alice", GlobalDBHelper.getInstance().getUserName());
        assertFalse(GlobalDBHelper.getInstance().getsKey().isEmpty());
    }

    @Test
    public void wrongPasswordToastsAndStoresNothing() {
        login("alice", "wrong");
        assertEquals("输入的帐号密码错误!", latestToast());
        assertEquals(-1, GlobalDBHelper.getInstance().getUid());
        // "-1" is the stored key when nobody is logged in.
        assertEquals("-1", GlobalDBHelper.getInstance().getsKey());
    }
}
