/*
 * Checks the Design Kit list inside MainActivity and the purchase flow across the kit screens. It
 * reads each row's status line and summary through Kit's row helpers, and it follows a Buy tap
 * through the started purchase intent to the "Billing" log line written when an unverifiable
 * result comes back. Paid states are set up in advance with Kit.buy, and each test builds fresh
 * activities afterwards so that they read that state.
 */
package com.ixvono.pixelADI.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.*;

import com.ixvono.pixelADI.MainActivity;
import com.ixvono.pixelADI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DesignKitTest {
    /**
     * Set by start, so a test can read the activities started from the list.
     */
    MainActivity main;

    PreferenceFragment start() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Kit.fragment idles the looper first, so the fragment transaction has been committed
        // before the lookup.
        return Kit.fragment(main, R.id.design_kit_container);
    }

    static String status(PreferenceFragment kit, String title) {
        TextView status = Kit.row(kit, title).findViewById(R.id.status);
        // Returns null when the status view is hidden, which lets tests tell a hidden status apart
        // from an empty one.
        return status.getVisibility() == View.VISIBLE ? status.getText().toString() : null;
    }

    static String summary(PreferenceFragment kit, String title) {
        return ((TextView) Kit.row(kit, title).findViewById(android.R.id.summary)).getText().toString();
    }

    /** Buy starts the purchase, and its result goes to the billing processor (which logs it). */
    static void buyAndReturn(Activity screen, View buy) {
        buy.performClick();
        Intent purchase = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("designkit", purchase.getStringExtra("productId"));
        // The log is cleared just before the result, so index 0 is the line this result produced.
        ShadowLog.reset();
        // The result carries an empty intent with no purchase data, so the log is expected to say
        // that nothing was marked bought.
        shadowOf(screen).receiveResult(purchase, Activity.RESULT_OK, new Intent());
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Billing");
        // The screen's class name is the assertion message, so a failure shows which kit screen
        // broke.
        assertEquals(screen.getClass().getSimpleName(), "unverifiable purchase result -1, nothing marked bought", logs.get(0).msg);
    }

    @Test
    public void unpaidListOpensEachScreenWithStatusLines() {
        PreferenceFragment kit = start();
        // Unpaid, the kit row asks to unlock and the free-to-view rows say so.
        assertEquals("Tap to unlock the features below.", status(kit, "Design Kit"));
        assertEquals("Can be viewed for free.", status(kit, "Hide Apps"));
        assertEquals("Can be viewed for free.", status(kit, "Drawer Icon"));
        // Titles and screen classes are parallel arrays: the row at index i must open screens[i].
        String[] titles = {"Hide Apps", "App Labels", "App Icons", "Drawer Background", "Drawer Icon"};
        Class<?>[] screens = {PrefHideApps.class, PrefLabels.class, PrefIcons.class, PrefDrawerBg.class, PrefChooseADI.class};
        for (int i = 0; i < titles.length; i++) {
            // Unpaid rows show an empty summary; the descriptive summaries appear only once the
            // kit is paid.
            assertEquals("", summary(kit, titles[i]));
            Kit.click(kit, titles[i]);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void purchaseRowOpensSheetWhoseBuyShowsPriceAndBuys() throws Exception {
        Kit.click(start(), "Design Kit");
        assertEquals(View.VISIBLE, main.findViewById(R.id.purchase_sheet).getVisibility());
        Button buy = main.findViewById(R.id.buy);
        // The price arrives asynchronously, so the test idles until the button shows it rather
        // than asserting at once.
        Kit.waitUntil(() -> buy.getText().equals("$2.99"));
        assertEquals("$2.99", buy.getText());
        buyAndReturn(main, buy);
    }

    @Test
    public void kitScreensOfferBuyWithPriceUntilPaid() throws Exception {
        Class<?>[] screens = {PrefLabels.class, PrefIcons.class, PrefDrawerBg.class};
        for (Class<?> type : screens) {
            // The cast is unchecked, but every entry in the array is an Activity subclass.
            Activity screen = Robolectric.buildActivity((Class<? extends Activity>) type).setup().get();
            Button buy = screen.findViewById(R.id.btnBuy);
            Kit.waitUntil(() -> buy.getText().equals("$2.99"));
            assertEquals("$2.99", buy.getText());
            buyAndReturn(screen, buy);
        }
        // Purchase results in the loop never mark anything bought, so the kit is bought directly
        // here. The freshly built screens must then hide their Buy buttons.
        Kit.buy("designkit");
        for (Class<?> type : screens)
            assertEquals(View.GONE, Robolectric.buildActivity((Class<? extends Activity>) type).setup().get().findViewById(R.id.btnBuy).getVisibility());
    }

    @Test
    public void allIconsKeepsTheDrawerIconRowAndDesignKitDropsPurchaseAndStatus() {
        // Buying "all_icons" alone gives the Drawer Icon row its summary and removes its status.
        // App Icons keeps an empty summary, so that purchase does not cover it.
        Kit.buy("all_icons");
        PreferenceFragment kit = start();
        assertNull(status(kit, "Drawer Icon"));
        assertEquals("Icon of the home-screen button", summary(kit, "Drawer Icon"));
        assertEquals("", summary(kit, "App Icons"));

        // Once the full kit is bought, the purchase category disappears and Hide Apps also
        // switches to its descriptive summary.
        Kit.buy("designkit");
        kit = start();
        assertNull(kit.findPreference("purchasecategory"));
        assertNull(status(kit, "Hide Apps"));
        assertEquals("Hide apps from the drawer", summary(kit, "Hide Apps"));
    }
}
