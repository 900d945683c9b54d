// Stand-in for the bottom sheet library's sheet: a dialog at the bottom listing menu items under a title.
package com.kennyc.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class BottomSheet extends Dialog {
    private BottomSheet(Context context, String title, List<MenuItem> items, final BottomSheetListener listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        TextView head = new TextView(context);
        head.setText(title);
        head.setPadding(48, 36, 48, 36);
        list.addView(head);
        for (final MenuItem item : items) {
            TextView row = new TextView(context);
            row.setText(item.getTitle());
            row.setTextColor(Color.BLACK);
            row.setPadding(48, 36, 48, 36);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onSheetItemSelected(BottomSheet.this, item, null);
                    dismiss();
                }
            });
            list.addView(row);
        }
        setContentView(list);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                listener.onSheetShown(BottomSheet.this, null);
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Every dismissal reports a null object and event 0 in this stub, whatever closed
                // the sheet. The library passes the object set on its builder and a code for the
                // cause, such as an item tap or a swipe.
                listener.onSheetDismissed(BottomSheet.this, null, 0);
            }
        });
    }

    public static class Builder {
        private final Context context;
        private final List<MenuItem> items = new ArrayList<>();
        private String title;
        private BottomSheetListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder addMenuItem(MenuItem item) {
            items.add(item);
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(context, title, items, listener);
            sheet.show();
            return sheet;
        }
    }
}
