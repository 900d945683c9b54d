// Stand-in for the bottom sheet library's listener (item tapped, shown, dismissed).
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface b_2 {
    void a(a_2 sheet, MenuItem item, Object o);

    void a(a_2 sheet, Object o);

    void a(a_2 sheet, Object o, int dismissEvent);
}
