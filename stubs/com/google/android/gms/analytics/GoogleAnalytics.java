// Stand-in for the Google Analytics instance: makes trackers from a tracker XML resource.
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /** One instance per application. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) instance = new GoogleAnalytics(app);
        return instance;
    }

    /** Reads the tracking id from the resource's {@code <string name="ga_trackingId">}. */
    public Tracker newTracker(int xmlResId) {
        // Only ga_trackingId is read here, unlike Google Analytics, whose newTracker also applies
        // other settings from this XML, such as ga_autoActivityTracking and ga_sampleFrequency.
        String trackingId = null;
        XmlResourceParser parser = context.getResources().getXml(xmlResId);
        try {
            for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
                if (e == XmlPullParser.START_TAG && "string".equals(parser.getName())
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    trackingId = parser.nextText().trim();
                }
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Unreadable tracker XML " + xmlResId, e);
        } finally {
            parser.close();
        }
        return new Tracker(trackingId);
    }
}
