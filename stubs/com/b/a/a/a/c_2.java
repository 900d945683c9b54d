// Stand-in for the in-app billing processor. It answers unpaid: purchases are read from the
// "billing_standin" SharedPreferences file, which only the test hook setPurchased writes.
package com.b.a.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class c_2 {
    private static final int PURCHASE_REQUEST = 32459;
    private static final String PREFS = "billing_standin";
    private final Context context;
    private volatile boolean ready;

    public c_2(Context context) {
        this.context = context;
        ready = true;
    }

    /** Test-only hook: marks a product bought or not. The app never calls it. */
    public static void setPurchased(Context context, String productId, boolean bought) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(productId, bought).commit();
    }

    /** Ready. */
    public boolean d() {
        return ready;
    }

    /** The product's details from the store catalogue; null for unknown ids or after release. */
    public h c(String productId) {
        String price = "designkit".equals(productId) ? "$2.99" : "all_icons".equals(productId) ? "$0.99" : null;
        return ready && price != null ? new h(price) : null;
    }

    /** Is purchased. */
    public boolean b(String productId) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(productId, false);
    }

    /** Opens the store's purchase screen; false when there is none. */
    public boolean a(Activity activity, String productId) {
        try {
            activity.startActivityForResult(new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra("productId", productId), PURCHASE_REQUEST);
            return true;
        } catch (ActivityNotFoundException e) {
            Log.w("Billing", "no store to buy " + productId);
            return false;
        }
    }

    /** Consumes purchase results but marks nothing bought: the stand-in can't verify a signature. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST) return false;
        Log.w("Billing", "unverifiable purchase result " + resultCode + ", nothing marked bought");
        return true;
    }

    /** Release. */
    public void c() {
        ready = false;
    }
}
