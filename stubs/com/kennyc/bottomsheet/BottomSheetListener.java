/* Stand-in for com.kennyc.bottomsheet.BottomSheetListener. */
package com.kennyc.bottomsheet;

import android.view.MenuItem;

public interface BottomSheetListener {
    /**
     * Never called by the BottomSheet here.
     */
    void onSheetShown(BottomSheet bottomSheet, Object object);

    void onSheetItemSelected(BottomSheet bottomSheet, MenuItem item, Object object);

    void onSheetDismissed(BottomSheet bottomSheet, Object object, int dismissEvent);
}
