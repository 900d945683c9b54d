// Stand-in for the bottom sheet library's listener (item tapped, shown, dismissed).
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    void onSheetItemSelected(BottomSheet sheet, MenuItem item, Object o);

    void onSheetShown(BottomSheet sheet, Object o);

    void onSheetDismissed(BottomSheet sheet, Object o, int dismissEvent);
}
