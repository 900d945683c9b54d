// Stand-in for the styled dialog library: a material dialog with a coloured icon header above the text.
package com.github.javiersantos.materialstyleddialogs;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;

public class MaterialStyledDialog {
    public static class Builder {
        private final Context context;
        private Integer icon;
        private String description;
        private int headerColor;
        private String positiveText;
        private boolean cancelable = true;
        private MaterialDialog.SingleButtonCallback onPositive;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setIcon(Integer icon) {
            this.icon = icon;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        /**
         * The style argument is ignored in this stub, so the header is always the coloured bar
         * with the icon; the library lays the header out according to the style it is given.
         */
        public Builder setStyle(Style style) {
            return this;
        }

        public Builder setHeaderColorInt(int headerColor) {
            this.headerColor = headerColor;
            return this;
        }

        public Builder setPositiveText(String positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public Builder setCancelable(Boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder onPositive(MaterialDialog.SingleButtonCallback onPositive) {
            this.onPositive = onPositive;
            return this;
        }

        public MaterialDialog show() {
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
