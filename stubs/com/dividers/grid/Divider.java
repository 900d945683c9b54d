// Stand-in for the grid dividers library's divider: the drawable to draw.
package com.dividers.grid;

import android.graphics.drawable.Drawable;

public class Divider {
    final Drawable drawable;

    Divider(Drawable drawable) {
        this.drawable = drawable;
    }
}
