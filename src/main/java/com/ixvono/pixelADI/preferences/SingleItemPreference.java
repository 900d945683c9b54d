/*
 * A preference row using the mypreference layout, with an extra status line chosen by the row's
 * title. Once "designkit" is bought the status is hidden; otherwise the lowercased title picks the
 * text.
 */
package com.ixvono.pixelADI.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ixvono.pixelADI.R;
import com.ixvono.pixelADI.util.AppUtils;

public class SingleItemPreference extends Preference {
    
    public SingleItemPreference (Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.mypreference);
    }
    
    @Override
    public void onBindView (View view) {
        super.onBindView(view);
        
        TextView status = (TextView) view.findViewById(R.id.status);
    
        // The early return skips every title check below.
        if (AppUtils.isPurchased("designkit")) {
            status.setVisibility(View.GONE);
            return;
        }
        
        String title = getTitle().toString();
        
        // The checks run in order and a later match overwrites earlier text; a title that matches
        // none keeps the layout's text.
        if (title.toLowerCase().contains("design kit"))
            status.setText("Tap to unlock the features below.");
        
        if (title.toLowerCase().contains("hide apps")) {
            status.setText("Can be viewed for free.");
        }
        
        if (title.toLowerCase().contains("drawer icon"))
            status.setText("Can be viewed for free.");
        
        // A "drawer icon" row hides its status when "all_icons" is bought, even though its text
        // was just set.
        if (AppUtils.isPurchased("all_icons") && title.toLowerCase().contains("drawer icon"))
            status.setVisibility(View.GONE);
    }
}
