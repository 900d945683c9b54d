/*
 * Discovers icon packs by asking the package manager which activities answer the icon-pack intent
 * actions, and keeps them in a map shared by every IconHelpers instance. Each IconPack parses its
 * appfilter only on the first icon lookup. It then turns an app's package into a drawable name,
 * and that name into a drawable from the pack's own resources. Because IconPack is an inner class,
 * parsing uses the context of the IconHelpers that found it.
 */
package com.ixvono.pixelADI.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the installed icon packs: apps answering a launcher's icon-pack intents, each with an
 * appfilter that maps app components to the pack's drawables.
 */
public class IconHelpers {
    /**
     * A pack that answers several of these actions is found more than once but kept only once,
     * under its package name.
     */
    private static final String[] ICON_PACK_ACTIONS = {"org.adw.launcher.THEMES",
            "com.gau.go.launcherex.theme", "com.novalauncher.THEME", "com.anddoes.launcher.THEME"};
    private static Map<String, IconPack> iconPacks;
    private final Context context;

    public IconHelpers(Context context) {
        this.context = context;
    }

    /**
     * Keyed by package name. The packs found are kept until forceReload asks for a new search.
     */
    public synchronized Map<String, IconPack> getIconPacks(boolean forceReload) {
        if (iconPacks == null || forceReload) {
            // A reload makes new IconPack objects, so appfilters parsed before are read again on
            // next use.
            iconPacks = new HashMap<>();
            PackageManager pm = context.getPackageManager();
            for (String action : ICON_PACK_ACTIONS) {
                for (ResolveInfo info : pm.queryIntentActivities(new Intent(action), PackageManager.GET_META_DATA)) {
                    IconPack pack = new IconPack(info.activityInfo.packageName, info.loadLabel(pm).toString());
                    iconPacks.put(pack.packageName, pack);
                }
            }
        }
        // The map is copied but the IconPack objects are shared, so a parsed appfilter stays with
        // the cache.
        return new HashMap<>(iconPacks);
    }

    public class IconPack {
        public final String packageName;
        public final String label;
        private Map<String, String> appFilter;
        private Resources resources;

        IconPack(String packageName, String label) {
            this.packageName = packageName;
            this.label = label;
        }

        /**
         * The pack's drawable for the app's package, or defaultIcon when the pack has none.
         */
        public Drawable getIconFor(String appPackageName, Drawable defaultIcon) {
            String drawableName = getAppFilter().get(appPackageName);
            // getIdentifier gives 0 when the drawable name is absent from the pack, which falls
            // back to defaultIcon just like an unmapped app; getAppFilter runs first so that
            // resources is set.
            int id = drawableName == null ? 0 : resources.getIdentifier(drawableName, "drawable", packageName);
            return id == 0 ? defaultIcon : resources.getDrawable(id, null);
        }

        /**
         * Reads the pack's appfilter (res/xml or assets) once: package of each component -> drawable.
         */
        private synchronized Map<String, String> getAppFilter() {
            if (appFilter == null) {
                appFilter = new HashMap<>();
                try {
                    resources = context.getPackageManager().getResourcesForApplication(packageName);
                    int id = resources.getIdentifier("appfilter", "xml", packageName);
                    XmlPullParser parser;
                    // res/xml/appfilter is preferred, and assets/appfilter.xml is read only when
                    // it is absent.
                    if (id != 0) {
                        parser = resources.getXml(id);
                    } else {
                        InputStream in = resources.getAssets().open("appfilter.xml");
                        parser = XmlPullParserFactory.newInstance().newPullParser();
                        parser.setInput(in, "utf-8");
                    }
                    for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                        if (event == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                            String component = parser.getAttributeValue(null, "component");
                            String drawable = parser.getAttributeValue(null, "drawable");
                            // component is written as ComponentInfo{package/activity}
                            if (component != null && drawable != null && component.contains("{") && component.contains("/"))
                                appFilter.put(component.substring(component.indexOf('{') + 1, component.indexOf('/')), drawable);
                        }
                    }
                } catch (Exception e) {
                    // A failure keeps whatever was parsed so far; since appFilter is no longer
                    // null, the read is not tried again for this pack.
                    e.printStackTrace();
                }
            }
            return appFilter;
        }
    }
}
