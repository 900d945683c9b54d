/*
 * Opens the FAQ screen, checks that its list holds fourteen questions, clicks the last one and
 * reads the answer dialog that the click raises. The row passed to performItemClick comes from the
 * adapter's own getView, so the list's item-click listener gets the same view and position it
 * would on a device.
 */
package com.ixvono.pixelADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FAQActivityTest {
    @Test
    public void tapShowsThatQuestionsAnswer() {
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class).setup().get();
        ListView list = faq.findViewById(R.id.listview);
        assertEquals(14, list.getAdapter().getCount());
        View row = list.getAdapter().getView(13, null, list);
        list.performItemClick(row, 13, 13);
        // Draining the main looper runs any work the click posted, so the answer dialog exists
        // before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog answer = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("My app drawer icon on the homescreen got changed after the app update.",
                answer.getTitleView().getText().toString());
        assertTrue(answer.getContentView().getText().toString().startsWith("Whenever the app drawer icons are updated"));
    }
}
