/*
 * Covers PrefChooseADI's icon grid. A tap on an icon either leads, through a snackbar, to storing
 * the icon under "adi" and pinning a shortcut (paid, or restored "all_icons"), or, unpaid, to a
 * save prompt on Back that starts the "designkit" purchase. Grid views are built on demand through
 * the adapter, and dialogs are reached through the latest shown MaterialDialog.
 */
package com.ixvono.pixelADI.preferences;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.*;

import com.afollestad.materialdialogs.*;
import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PrefChooseADITest {
    PrefChooseADI screen;
    GridView grid;

    void start() {
        screen = Robolectric.buildActivity(PrefChooseADI.class).setup().get();
        grid = screen.findViewById(R.id.gridview);
    }

    View icon(int position) {
        // Builds a fresh view for the position, so its background shows the current selection
        // state.
        return grid.getAdapter().getView(position, null, grid);
    }

    void tap(int position) {
        // The position is passed as both the position and the id, matching how the grid reports a
        // real tap.
        grid.performItemClick(icon(position), position, position);
    }

    View dialogButton(DialogAction which) {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(which);
    }

    @Test
    public void paidApplyStoresIconPinsButtonAndLocates() {
        Kit.buy("designkit");
        start();
        // The grid has 60 entries, with the "Default" text entry at position 0.
        assertEquals(60, grid.getAdapter().getCount());
        assertEquals("Default", ((TextView) icon(0)).getText().toString());
        // With nothing stored, Default is the chosen entry and carries the highlight colour, while
        // other icons, such as position 7, have no background.
        assertEquals(screen.getColor(R.color.chosenADIBackground), ((ColorDrawable) icon(0).getBackground()).getColor());
        assertNull(icon(7).getBackground());

        tap(7);
        assertEquals("Apply Green Nougat as the app drawer button icon?", Kit.snackbar(screen));
        Kit.snackbarAction(screen);
        // The resource id of the tapped icon is what gets stored under "adi".
        assertEquals(R.drawable.b3, Prefs.getInt("adi", 0));
        assertEquals(1, screen.getSystemService(ShortcutManager.class).getPinnedShortcuts().size());
        // After applying, a dialog offers "Locate", and its positive button finishes the screen
        // and goes to the home screen.
        assertEquals("Locate", ((TextView) dialogButton(DialogAction.POSITIVE)).getText().toString());
        dialogButton(DialogAction.POSITIVE).performClick();
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void unpaidBackAfterTapAsksToSaveAndYesStartsBuy() {
        start();
        tap(7);
        screen.onBackPressed();
        assertEquals("Save changes?", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        dialogButton(DialogAction.POSITIVE).performClick();
        assertEquals("designkit", shadowOf(screen).getNextStartedActivityForResult().intent.getStringExtra("productId"));
        // Agreeing to save only starts the purchase; nothing is stored under "adi" while the kit
        // is unpaid.
        assertEquals(0, Prefs.getInt("adi", 0));
    }

    @Test
    public void allIconsBuyerIsToldOfTheRestoredPurchaseAndMayApply() {
        Kit.buy("all_icons");
        start();
        // The restore snackbar only appears after a delay, so the clock is moved on 600 ms before
        // reading it.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(Kit.snackbar(screen).startsWith("Your purchase of drawer icons from previous version has been restored."));
        tap(1);
        // The clock is moved on a second so that the apply snackbar from the tap replaces the
        // restore snackbar before its action is clicked.
        shadowOf(screen.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Kit.snackbarAction(screen);
        assertEquals(R.drawable.a2, Prefs.getInt("adi", 0));
    }
}
