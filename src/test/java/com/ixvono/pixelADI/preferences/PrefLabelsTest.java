/*
 * Checks that PrefLabels' preview grid follows each label preference. Setting a ListPreference
 * value updates its summary and restyles the first shown label, and a tap on a switch row changes
 * the shadow or hides the text. The first label is looked up again after each change, because the
 * grid rebinds its views.
 */
package com.ixvono.pixelADI.preferences;

import static org.junit.Assert.*;

import android.graphics.*;
import android.preference.*;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.TextView;

import com.ixvono.pixelADI.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PrefLabelsTest {
    PrefLabels screen;

    TextView firstLabel() {
        // Idling first lets the grid rebind after a preference change, so the view holder reflects
        // the new settings.
        Kit.idle();
        RecyclerView grid = screen.findViewById(R.id.recycler_view);
        return grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.single_app);
    }

    @Test
    public void previewFollowsEachLabelSetting() {
        screen = Robolectric.buildActivity(PrefLabels.class).setup().get();
        PreferenceFragment labels = Kit.fragment(screen, R.id.iconsAndLabelsOtherSettings);
        ListPreference colour = (ListPreference) labels.findPreference("label_color");
        ListPreference size = (ListPreference) labels.findPreference("label_size");
        ListPreference font = (ListPreference) labels.findPreference("label_font");
        // Defaults: grey colour, size 12, condensed font.
        assertEquals("Grey", colour.getSummary());
        assertEquals("12", size.getSummary());
        assertEquals("Condensed", font.getSummary());
        // Grey is drawn as #666666.
        assertEquals(Color.parseColor("#666666"), firstLabel().getCurrentTextColor());
        String name = firstLabel().getText().toString();
        // The default typeface is kept so the font change can be checked by identity.
        Typeface condensed = firstLabel().getTypeface();

        // Each setValue call updates both the summary and the preview.
        colour.setValue("White");
        size.setValue("14");
        font.setValue("fonts/Sans.ttf");
        assertEquals("White", colour.getSummary());
        assertEquals("14", size.getSummary());
        assertEquals("Sans", font.getSummary());
        TextView label = firstLabel();
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        // The label size is 14sp converted with the screen's display metrics, compared to within
        // 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, screen.getResources().getDisplayMetrics()), label.getTextSize(), 0.01);
        assertNotSame(condensed, label.getTypeface());
        // Labels start with no shadow.
        assertEquals(0f, label.getShadowRadius(), 0);

        Kit.click(labels, "Label shadow");
        // The shadow switch gives the labels a 2.5 radius without changing their text.
        assertEquals(2.5f, firstLabel().getShadowRadius(), 0);
        assertEquals(name, firstLabel().getText().toString());
        Kit.click(labels, "Hide labels");
        // Hiding labels leaves the text empty.
        assertEquals("", firstLabel().getText().toString());
    }
}
