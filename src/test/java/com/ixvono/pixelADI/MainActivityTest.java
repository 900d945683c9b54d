package com.ixvono.pixelADI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.preference.PreferenceFragment;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void startShowsFabAndDesignKitList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View fab = activity.findViewById(R.id.fab);
        assertNotNull(fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        PreferenceFragment designKit = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.design_kit_container);
        assertNotNull(designKit.findPreference("designKitCategory"));
    }
}
