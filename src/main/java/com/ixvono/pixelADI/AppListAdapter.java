/*
 * Shows AppInfo entries as icon-over-label rows in a fast-scroll RecyclerView and handles their
 * taps. A tap starts the app's launch intent, and a long press opens a bottom sheet built from
 * DrawerActivity.menu for app info, uninstall, APK sharing and adding a home-screen shortcut.
 * filter() rebuilds the visible list from the full one and pads short results with blank entries.
 * The label setters change only stored fields, so they take effect after refresh() rebinds the
 * rows. The static appLaunched flag records that a row started an activity until hasLaunchedApp()
 * consumes it.
 */
package com.ixvono.pixelADI;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvono.pixelADI.util.App;
import com.ixvono.pixelADI.util.AppUtils;
import com.ixvono.pixelADI.util.IconHelpers;
import com.ixvono.pixelADI.util.PrefKeys;
import com.ixvono.pixelADI.util.Prefs;
import com.ixvono.pixelADI.util.Toaster;
import com.kennyc.bottomsheet.BottomSheet;
import com.kennyc.bottomsheet.BottomSheetListener;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps two lists: apps is what the RecyclerView shows, and allApps holds the
 * full set that filter() rebuilds apps from.
 */
public class AppListAdapter extends RecyclerView.Adapter implements FastScrollRecyclerView.SectionedAdapter {
    /**
     * Static, so the flag is shared by every adapter instance. It is set whenever a row starts
     * another activity, and hasLaunchedApp() reads and clears it.
     */
    static boolean appLaunched = false;

    private final Context context;
    private ArrayList<AppInfo> apps;
    private ArrayList<AppInfo> allApps;
    private boolean interactive;
    private boolean showLabels;
    private boolean shadowEnabled;
    private Typeface typeface;
    private int textSize;
    private int textColor;
    /**
     * Fetched once in the constructor; bindAppView passes it to each AppInfo, which uses it only
     * the first time it builds its icon.
     */
    private IconHelpers.IconPack iconPack;

    public AppListAdapter(Context context, List<AppInfo> apps, boolean interactive, boolean hideLabels,
                          String fontAssetName, String textSize, String textColorName, boolean shadowEnabled) {
        // Both lists are copies of the argument, so filter() can clear apps without losing entries
        // and the caller's list is not changed.
        this.apps = new ArrayList<>(apps.size());
        this.allApps = new ArrayList<>(apps.size());
        this.apps.addAll(apps);
        this.allApps.addAll(apps);
        this.context = context;
        this.interactive = interactive;
        this.showLabels = !hideLabels;
        this.shadowEnabled = shadowEnabled;

        // Strips any folder prefix and extension and then adds them back, so "fonts/Roboto.ttf"
        // and "Roboto" both load the asset "fonts/Roboto.ttf".
        fontAssetName = fontAssetName.replace("fonts/", "");
        fontAssetName = fontAssetName.replace(".ttf", "");
        this.typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/" + fontAssetName + ".ttf");

        // textSize arrives as a string and must hold an integer, or parseInt throws
        // NumberFormatException.
        this.textSize = Integer.parseInt(textSize);
        this.textColor = parseTextColor(textColorName);
        iconPack = AppUtils.getIconPack();
    }

    /**
     * Case-insensitive: "white" and "WHITE" give the white resource, "Black" gives black, and any
     * other name gives the gray #666666.
     */
    private int parseTextColor(String textColorName) {
        return textColorName.equalsIgnoreCase("Black") ? ContextCompat.getColor(App.getAppContext(), R.color.black) :
                textColorName.equalsIgnoreCase("White") ? ContextCompat.getColor(App.getAppContext(), R.color.white) :
                        Color.parseColor("#666666");
    }

    /**
     * One flag per item of DrawerActivity.menu, by index: the first two items are always shown,
     * the third and fourth only for apps that are not system apps, and any later item stays false.
     * The menu must hold at least four items.
     */
    private boolean[] getMenuVisibility(String packageName) {
        boolean[] visible = new boolean[DrawerActivity.menu.size()];
        visible[0] = true;
        visible[1] = true;
        visible[2] = !AppUtils.isSystemApp(App.getAppContext().getPackageManager(), packageName);
        visible[3] = !AppUtils.isSystemApp(App.getAppContext().getPackageManager(), packageName);

        return visible;
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * Returning the position makes every row its own view type, so the RecyclerView pool only
     * reuses a holder at the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createAppViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppView((AppViewHolder) holder, position);
    }

    public void bindAppView(final AppViewHolder holder, final int position) {
        // The icon is the label's top compound drawable, so one TextView draws both the icon and
        // the text under it.
        holder.label.setCompoundDrawablesWithIntrinsicBounds(null, apps.get(position).getIcon(iconPack), null, null);
        holder.label.setText(apps.get(position).getLabel());
        if (interactive)
            holder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is captured at bind time and looked up on click;
                    // notifyDataSetChanged in filter() rebinds rows, so the index points into the
                    // current list.
                    String packageName = apps.get(position).getPackageName();
                    // Blank padding entries have an empty package name, so tapping one does
                    // nothing.
                    if (!packageName.equals("")) {
                        // Set before starting the activity, so hasLaunchedApp() reports the launch
                        // even if the start fails.
                        appLaunched = true;
                        try {
                            // getLaunchIntentForPackage gives null for a package with no launch
                            // intent; the NullPointerException branch treats that case as an app
                            // that is not installed and closes the drawer.
                            context.startActivity(App.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName));
                        } catch (NullPointerException e) {
                            Toaster.show(context, "App not installed");
                            if (DrawerActivity.instance != null)
                                DrawerActivity.instance.finish();
                        } finally {
                            // Runs whether the start succeeded or threw.
                            AppUtils.setAppLaunched(packageName, false);
                        }

                        // With the preference on, the drawer is closed by a simulated back press
                        // 100 ms later, posted to the Handler of the thread running the click.
                        if (Prefs.getBoolean(PrefKeys.closeDrawerInstantlyKey, false)) {
                            if (DrawerActivity.instance != null)
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        DrawerActivity.instance.onBackPressed();
                                    }
                                }, 100);
                        }
                    }
                }
            });

        if (interactive)
            holder.label.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long presses on blank entries show no sheet but are still consumed by the
                    // return below.
                    final String packageName = apps.get(position).getPackageName();
                    if (!packageName.equals("")) {
                        boolean[] visible = getMenuVisibility(apps.get(position).getPackageName());

                        // The sheet's title is the app's label, also with labels hidden, with
                        // " (System App)" added for system packages.
                        BottomSheet.Builder menuSheet =
                                new BottomSheet.Builder(context)
                                        .setTitle(apps.get(position).getLabel() +
                                                (AppUtils.isSystemApp(App.getAppContext().getPackageManager(), apps.get(position).getPackageName()) ?
                                                        " (System App)" : ""))
                                        .setListener(new BottomSheetListener() {
                                            @Override
                                            public void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item,
                                                          Object o) {
                                                Intent intent;
                                                switch (item.getItemId()) {
                                                    // Opens the system settings detail page for the
                                                    // package through a "package:" URI.
                                                    case R.id.menuitem_app_info:
                                                        appLaunched = true;
                                                        intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                                Uri.fromParts("package", apps.get(position).getPackageName(), null));
                                                        context.startActivity(intent);
                                                        break;
                                                    // ACTION_DELETE with the package URI asks the system
                                                    // to uninstall that app.
                                                    case R.id.menuitem_uninstall_app:
                                                        appLaunched = true;
                                                        intent = new Intent(Intent.ACTION_DELETE,
                                                                Uri.fromParts("package", apps.get(position).getPackageName(), null));
                                                        context.startActivity(intent);
                                                        break;
                                                    // Resolves the app's launcher activity, takes the
                                                    // first match, and shares the file at its
                                                    // applicationInfo.publicSourceDir as a file URI
                                                    // through a chooser.
                                                    case R.id.menuitem_app_share:
                                                        appLaunched = true;
                                                        intent = context.getPackageManager().getLaunchIntentForPackage(apps.get(position).getPackageName());
                                                        ResolveInfo resolveInfo = context.getPackageManager().queryIntentActivities(intent, 0).get(0);
                                                        Intent i = new Intent(Intent.ACTION_SEND);
                                                        i.setType("application/vnd.android.package-archive");
                                                        i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(resolveInfo.activityInfo.applicationInfo.publicSourceDir)));
                                                        context.startActivity(Intent.createChooser(i, "Share apk using"));
                                                        AppUtils.logEvent("shared_apk_of_an_app");
                                                        break;
                                                    case R.id.menuitem_add_to_home_screen:
                                                        // On API 26 and later, a pinned shortcut is requested;
                                                        // below that, the legacy install broadcast is sent.
                                                        // Both add a shortcut for the pressed app, using its
                                                        // launch intent, label and icon.
                                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                                            // The package name is the shortcut id, so repeated
                                                            // requests for the same app use one id.
                                                            ShortcutInfo.Builder shortcutInfoBuilder = new ShortcutInfo.Builder(App.getAppContext(), packageName);
                                                            shortcutInfoBuilder.setShortLabel(apps.get(position).getLabel());
                                                            shortcutInfoBuilder.setLongLabel(apps.get(position).getLabel());
                                                            shortcutInfoBuilder.setIcon(Icon.createWithBitmap(AppUtils.toBitmap(apps.get(position).getIcon(AppUtils.getIconPack()))));

                                                            Intent shortcutIntent = App.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName);

                                                            shortcutInfoBuilder.setIntent(shortcutIntent);
                                                            ShortcutInfo info = shortcutInfoBuilder.build();

                                                            ShortcutManager mShortcutManager = App.getAppContext().getSystemService(ShortcutManager.class);
                                                            mShortcutManager.requestPinShortcut(info, null);
                                                        } else {
                                                            Intent addIntent = new Intent();
                                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
                                                                    App.getAppContext().getPackageManager().getLaunchIntentForPackage(packageName));
                                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, apps.get(position).getLabel());
                                                            addIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                                                                    AppUtils.toBitmap(apps.get(position).getIcon(AppUtils.getIconPack())));
                                                            addIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
                                                            context.sendBroadcast(addIntent);
                                                        }
                                                        ((Activity) context).finish();
                                                        break;
                                                }
                                            }

                                            @Override
                                            public void onSheetShown(BottomSheet bottomSheet, Object o) {
                                            }

                                            @Override
                                            public void onSheetDismissed(BottomSheet bottomSheet, Object o, int dismissEvent) {
                                            }
                                        });

                        // Items are added in menu order, skipping those whose visibility flag is
                        // false.
                        for (int idx = 0; idx < DrawerActivity.menu.size(); idx++)
                            if (visible[idx])
                                menuSheet.addMenuItem(DrawerActivity.menu.getItem(idx));

                        menuSheet.show();
                    }
                    // Consumed, so lifting the finger does not also click (launch) the app.
                    return true;
                }
            });


        // Dims the row to half opacity on ACTION_DOWN and restores full opacity on every other
        // action, such as move, up or cancel. Returning false leaves the event to the click and
        // long-click listeners.
        if (interactive)
            holder.label.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    holder.label.setAlpha(event.getAction() == MotionEvent.ACTION_DOWN ? 0.5f : 1.0f);
                    return false;
                }
            });
        // Type-1 entries span the full width and get a 32-pixel bottom margin. Other types keep
        // the layout parameters from the inflated layout.
        if (apps.get(position).getType() == 1) {
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 32);
            holder.label.setLayoutParams(lp);
        }
        // With labels hidden, the text set above is cleared, and typeface, color and shadow are
        // not applied; the text size below is still set.
        if (!showLabels)
            holder.label.setText("");
        else {
            holder.label.setTypeface(typeface);
            holder.label.setTextColor(textColor);
            // Shadow radius 2.5 with a 1.5-pixel offset in both directions in black; a zero radius
            // turns the shadow off.
            if (shadowEnabled)
                holder.label.setShadowLayer(2.5f, 1.5f, 1.5f, ContextCompat.getColor(App.getAppContext(), R.color.black));
            else
                holder.label.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        holder.label.setTextSize(textSize);
    }

    /**
     * Like the other label setters, only stores the value; call refresh() to redraw the rows.
     */
    public void setLabelColor(String textColorName) {
        this.textColor = parseTextColor(textColorName);
    }

    public void setLabelHidden(boolean labelsHidden) {
        this.showLabels = !labelsHidden;
    }

    public void setLabelShadow(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    /**
     * Rebuilds apps from allApps. An entry matches if any space-separated word of its label,
     * or the whole label, starts with the trimmed lowercase query. For example, "ma" and "google
     * ma" both match "Google Maps". An empty query matches everything.
     */
    public boolean filter(String query) {
        apps.clear();

        String lowerCaseQuery = query.trim().toLowerCase();
        for (AppInfo app : allApps) {
            String appName = app.getLabel().toLowerCase();
            // With a non-empty query, type-1 entries never match; an empty query keeps them in the
            // rebuilt list.
            if (!lowerCaseQuery.equals("") && app.getType() == 1) continue;
            String[] words = appName.split(" ");
            for (String split : words) {
                // The whole-label test lets multi-word queries match even though each word on its
                // own is shorter than the query.
                if (split.startsWith(lowerCaseQuery) || appName.startsWith(lowerCaseQuery)) {
                    apps.add(app);
                    break;
                }
            }
        }
        // Pad a non-empty result with blank entries up to the minimum count
        int minAppCount = AppUtils.getMinAppCount();
        while (apps.size() > 0 && apps.size() < minAppCount) apps.add(new AppInfo());
        notifyDataSetChanged();
        // True when anything is shown, counting padding, and false only when no entry matched.
        return !(apps.size() == 0);
    }

    /**
     * Rebinds every row, so label and icon changes made through the setters show.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * The shown entries that are apps, without the blank padding.
     */
    public int getResultCount() {
        int count = 0;
        for (AppInfo app : apps)
            if (!app.getPackageName().equals(""))
                count++;
        return count;
    }

    public AppViewHolder createAppViewHolder(ViewGroup parent, int viewType) {
        // Inflated without attaching to the parent; the RecyclerView attaches the row itself.
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.single_app, parent, false));
    }

    /**
     * Unlike the constructor, does not strip a prefix or extension: pass a bare name such as
     * "Roboto" to load "fonts/Roboto.ttf".
     */
    public void setFont(String fontAsset) {
        typeface = Typeface.createFromAsset(App.getAppContext().getAssets(), "fonts/" + fontAsset + ".ttf");
    }

    /**
     * Removes the index from each list on its own and leaves a list holding a single entry
     * unchanged. No notify call is made here, so the caller has to update the view.
     */
    public void removeItem(int position) {
        if (apps.size() > 1)
            apps.remove(position);
        if (allApps.size() > 1)
            allApps.remove(position);
    }

    public void setLabelSize(String textSize) {
        this.textSize = Integer.parseInt(textSize);
    }

    /**
     * Reads and clears the shared flag: after one launch the first call returns true and later
     * calls return false until another row starts an activity.
     */
    boolean hasLaunchedApp() {
        if (appLaunched) {
            appLaunched = false;
            return true;
        }
        return false;
    }

    /**
     * Gives the fast-scroll bubble text: the uppercased first letter of the label, "…" for a label
     * starting with a digit or symbol, and an empty string for type-1 entries. For example, "maps"
     * gives "M" and "7-Zip" gives "…".
     */
    @Override
    public String getSectionName(int position) {
        char firstChar = apps.get(position).getLabel().toUpperCase().charAt(0);
        return apps.get(position).getType() == 1 ? "" :
                Character.isLetter(firstChar) ? ("" + firstChar) :
                        "\u2026";
    }

    /**
     * Holds the one TextView of the single_app layout, which shows both the label and the icon.
     */
    class AppViewHolder extends RecyclerView.ViewHolder {
        TextView label;

        AppViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.single_app);
        }
    }
}
