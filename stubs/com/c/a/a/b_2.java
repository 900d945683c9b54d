// Stand-in for the styled dialog library: a material dialog with a coloured icon header above the text.
package com.c.a.a;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

public class b_2 {
    public static class a_2 {
        private final Context context;
        private Integer icon;
        private String description;
        private int headerColor;
        private String positiveText;
        private boolean cancelable = true;
        private MaterialDialog.SingleButtonCallback onPositive;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(Integer icon) {
            this.icon = icon;
            return this;
        }

        public a_2 a(String description) {
            this.description = description;
            return this;
        }

        public a_2 a(com.c.a.a.a.b_2 style) {
            return this;
        }

        public a_2 a(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public a_2 b(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public a_2 a(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public a_2 a(MaterialDialog.SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public MaterialDialog b() {
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            ImageView header = new ImageView(context);
            header.setBackgroundColor(headerColor);
            if (icon != null)
                header.setImageResource(icon);
            header.setPadding(0, 48, 0, 48);
            layout.addView(header);
            TextView text = new TextView(context);
            text.setText(description);
            text.setPadding(0, 36, 0, 0);
            layout.addView(text);
            return new MaterialDialog.Builder(context)
                    .customView(layout, false)
                    .positiveText(positiveText)
                    .onPositive(onPositive)
                    .cancelable(cancelable)
                    .show();
        }
    }
}
