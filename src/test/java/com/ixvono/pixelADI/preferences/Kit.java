/*
 * Helpers shared by the preference tests. Several of them run the main looper's pending tasks
 * before they return or read, so that work the screens post to it, such as fragment commits,
 * snackbars and background results, is visible to the next assertion. Rows are found by their
 * shown title and then built or tapped through the list adapter, the same way a user would reach
 * them.
 */
package com.ixvono.pixelADI.preferences;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.preference.*;
import android.support.design.R;
import android.view.View;
import android.widget.*;

import com.b.a.a.a.c_2;
import com.ixvono.pixelADI.util.App;

import java.util.concurrent.Callable;

/** Test helpers: purchases, preference rows, snackbars, and waits for the app's worker threads. */
public class Kit {
    /**
     * Tests call this before building a screen, so that the screen starts in the paid state for
     * that product.
     */
    public static void buy(String product) {
        c_2.setPurchased(App.getAppContext(), product, true);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (the app's threads post back to it). */
    public static void waitUntil(Callable<Boolean> done) throws Exception {
        // The condition is checked before each sleep, so there is no delay when it already holds.
        // After 300 tries of 20 ms, about six seconds, the loop gives up quietly, which is why
        // callers still assert afterwards.
        for (int i = 0; i < 300 && !done.call(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    public static PreferenceFragment fragment(Activity activity, int id) {
        idle();
        return (PreferenceFragment) activity.getFragmentManager().findFragmentById(id);
    }

    static int position(ListView list, String title) {
        // String.valueOf turns a null title into the text "null" instead of throwing, so rows
        // without titles are simply skipped.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (title.equals(String.valueOf(((Preference) list.getAdapter().getItem(i)).getTitle())))
                return i;
        // A missing title fails the test here, with the title in the message.
        throw new AssertionError("no row " + title);
    }

    /** The row as the list shows it. */
    public static View row(PreferenceFragment fragment, String title) {
        ListView list = fragment.getListView();
        // Passing no view to recycle makes the adapter build a fresh row, which reflects the
        // current state of the preference.
        return list.getAdapter().getView(position(list, title), null, list);
    }

    /** A tap on the row. */
    public static void click(PreferenceFragment fragment, String title) {
        ListView list = fragment.getListView();
        int i = position(list, title);
        // The position is passed as both the position and the id, and the idle afterwards lets any
        // posted handlers run.
        list.performItemClick(row(fragment, title), i, i);
        idle();
    }

    public static String snackbar(Activity activity) {
        idle();
        // The id comes from the imported support design R, the library that supplies the snackbar
        // layout, not from the app's own resources.
        return ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString();
    }

    public static void snackbarAction(Activity activity) {
        activity.findViewById(R.id.snackbar_action).performClick();
        idle();
    }
}
