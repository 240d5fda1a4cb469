package net.valvato.emuch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Finds views by type in what an activity shows. */
final class Views {

    static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(root, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view) && view.isShown()) {
            found.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), type, found);
            }
        }
    }

    /** The newest dialog's content, such as a full-screen fragment that was just shown. */
    static View dialog() {
        AppTestBase.waitFor("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Waits for the newest dialog to show this message and returns its view. */
    static View dialogSaying(String message) {
        AppTestBase.waitFor("dialog " + message, () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.message) != null
                && AppTestBase.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.message).equals(message));
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        AppTestBase.idleFor(100);
        assertLaidOutWhole(dialog);
        return dialog;
    }

    /** The confirm dialog shows its whole message, and its shown buttons side by side on one line each. */
    private static void assertLaidOutWhole(View dialog) {
        TextView message = dialog.findViewById(R.id.message);
        Rect shown = new Rect();
        assertTrue("message on screen", message.getGlobalVisibleRect(shown));
        assertEquals("message height shown", message.getHeight(), shown.height());
        assertTrue("every line of the message fits", message.getLayout().getHeight()
                <= message.getHeight() - message.getTotalPaddingTop() - message.getTotalPaddingBottom());
        List<Integer> tops = new ArrayList<>();
        for (int id : new int[] {R.id.negative_btn, R.id.positive_btn}) {
            TextView button = dialog.findViewById(id);
            if (button.isShown()) {
                assertEquals(button.getText() + " on one line", 1, button.getLineCount());
                tops.add(button.getTop());
            }
        }
        assertTrue("buttons side by side", tops.size() < 2 || tops.get(0).equals(tops.get(1)));
    }

    /** Waits for the view with this id to show in root and returns it. */
    static View shown(View root, int id) {
        AppTestBase.waitFor("view " + root.getResources().getResourceEntryName(id),
                () -> root.findViewById(id) != null && root.findViewById(id).isShown());
        return root.findViewById(id);
    }

    /** The adapter behind a list, under the header and footer wrapper that a list may add. */
    static android.widget.ListAdapter adapter(ListView list) {
        android.widget.ListAdapter adapter = list.getAdapter();
        return adapter instanceof android.widget.HeaderViewListAdapter
                ? ((android.widget.HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** Waits for a shown list in root whose adapter is of this type and holds this many rows. */
    static ListView list(View root, Class<?> adapterType, int rows) {
        final ListView[] found = new ListView[1];
        AppTestBase.waitFor(rows + " rows of " + adapterType.getSimpleName(), () -> {
            found[0] = null;
            for (ListView list : all(root, ListView.class)) {
                if (adapterType.isInstance(adapter(list)) && adapter(list).getCount() == rows) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The article list shown in the current tab. */
    static ListView articleList(Activity activity) {
        final ListView[] list = new ListView[1];
        AppTestBase.waitFor("an article list", () -> {
            List<ListView> lists = all(activity.getWindow().getDecorView(), ListView.class);
            list[0] = lists.isEmpty() ? null : lists.get(0);
            return list[0] != null;
        });
        return list[0];
    }
}
