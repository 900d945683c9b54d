/*
 * Covers the root swipe-up path: DummyActivityADI starts ServiceSwipeUpADI and finishes, and the
 * service writes an input swipe command to the static suProcess and records each opening. The
 * tests put a cat process in place of suProcess, so every line the service writes comes back on
 * its input stream, where the test reads it. An @After hook destroys that process because the
 * static field outlives each test.
 */
package com.ixvono.pixelADI.background;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.Prefs;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SwipeUpTest {
    @After
    public void closeShell() {
        // The field is static, so without this step a live process would leak into the next test,
        // which could then read a stale shell.
        if (ServiceSwipeUpADI.suProcess != null) ServiceSwipeUpADI.suProcess.destroy();
        ServiceSwipeUpADI.suProcess = null;
    }

    @Test
    public void rootShortcutStartsSwipeService() {
        DummyActivityADI dummy = Robolectric.buildActivity(DummyActivityADI.class).create().get();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(ServiceSwipeUpADI.class.getName(), started.getComponent().getClassName());
        assertTrue(dummy.isFinishing());
    }

    /** Starts the service as Android would and returns the line it wrote to the su shell. */
    private static String swipe(BufferedReader shell, int opening) throws Exception {
        // The start id is set to the opening number, and the same number is the count of openings
        // expected so far in Prefs.
        Robolectric.buildService(ServiceSwipeUpADI.class).create().startCommand(0, opening);
        // Blocks until the service writes its command; cat echoes it back unchanged.
        String line = shell.readLine();
        List<Map<String, String>> sent = ((App) App.getAppContext()).getTracker().sent;
        // The counter hit, then the "Rooted" "Opened" hit with the count.
        for (int i = 0; i < 200 && sent.size() < 2 * opening; i++) Thread.sleep(10);
        assertEquals(opening, Prefs.getInt("count_root_drawer_open", 0));
        // The hit at index 2·opening−1 is the second hit of this opening, the one that carries the
        // count.
        assertEquals("Opened", sent.get(2 * opening - 1).get("&ea"));
        assertEquals(String.valueOf(opening), sent.get(2 * opening - 1).get("&ev"));
        return line;
    }

    @Test
    public void swipeCommandFollowsOrientationAndOpeningsAreCounted() throws Exception {
        ServiceSwipeUpADI.suProcess = new ProcessBuilder("cat").start();
        BufferedReader shell = new BufferedReader(new InputStreamReader(ServiceSwipeUpADI.suProcess.getInputStream()));

        // Portrait 731dp at xxhdpi (3×) is 2193 px tall. The expected swipe starts 100 px above
        // that bottom and moves 600 px up, from 2093 to 1493.
        RuntimeEnvironment.setQualifiers("w411dp-h731dp-port-xxhdpi");
        assertEquals("input swipe 0 2093 0 1493 75", swipe(shell, 1));
        // In landscape the expected swipe runs at x 250 from 1228 to 628, still 600 px long. The
        // count goes on to 2 because Prefs keep the first opening.
        RuntimeEnvironment.setQualifiers("w731dp-h411dp-land-xxhdpi");
        assertEquals("input swipe 250 1228 250 628 75", swipe(shell, 2));
    }
}
