// Stand-in for the grid dividers library's divider builder.
package com.dividers.grid;

import android.graphics.drawable.Drawable;

public class DividerBuilder {
    private final Drawable drawable;

    private DividerBuilder(Drawable drawable) {
        this.drawable = drawable;
    }

    public static DividerBuilder from(Drawable drawable) {
        return new DividerBuilder(drawable);
    }

    public Divider build() {
        return new Divider(drawable);
    }
}
