/*
 * Stand-in for com.kennyc.bottomsheet, which no registry here serves: the called members only.
 * A dialog listing the items of a menu resource; a tap tells the listener which item, with the
 * object handed to the builder; closing tells it the sheet is gone.
 */
package com.kennyc.bottomsheet;

import android.content.Context;
import android.support.v7.app.AppCompatDialog;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain dialog with a text list here; the library's sheet rises from the bottom and can show
 * icons and grids.
 */
public class BottomSheet extends AppCompatDialog {

    private BottomSheet(final Builder builder) {
        super(builder.context, builder.style);
        setTitle(builder.title);
        final Menu menu = new PopupMenu(builder.context, null).getMenu();
        new MenuInflater(getContext()).inflate(builder.sheet, menu);
        List<CharSequence> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle());
        }
        ListView list = new ListView(getContext());
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> {
            MenuItem item = menu.getItem(position);
            dismiss();
            builder.listener.onSheetItemSelected(this, item, builder.object);
        });
        setContentView(list);
        // The sheet tells no dismiss events apart: 0 for all.
        setOnDismissListener(dialog -> builder.listener.onSheetDismissed(this, builder.object, 0));
    }

    public static class Builder {
        private final Context context;
        private final int style;
        private int sheet;
        private String title;
        private BottomSheetListener listener;
        private Object object;

        public Builder(Context context, int style) {
            this.context = context;
            this.style = style;
        }

        public Builder setSheet(int sheet) {
            this.sheet = sheet;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setListener(BottomSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder object(Object object) {
            this.object = object;
            return this;
        }

        public BottomSheet show() {
            BottomSheet sheet = new BottomSheet(this);
            // Nothing here calls onSheetShown, which the library calls once the sheet is on
            // screen.
            sheet.show();
            return sheet;
        }
    }
}
