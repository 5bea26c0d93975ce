/*
 * Handles a click on a browse row's check box. It leaves that row as the only checked row in the
 * list, or leaves no row checked.
 */
package com.zennorel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * classId 1: a browse row's check box checks that row alone, or unchecks it.
 */
public final class Login$11 implements View.OnClickListener {
    public final int classId;
    public final FileBrowserArrayAdapter this$0;
    public final ViewGroup val$parent;
    public final FileBrowserArrayAdapter$ViewHolder val$holder;

    public Login$11(FileBrowserArrayAdapter adapter, ViewGroup parent, FileBrowserArrayAdapter$ViewHolder holder, int classId) {
        this.classId = classId;
        this.this$0 = adapter;
        this.val$parent = parent;
        this.val$holder = holder;
    }

    @Override
    public final void onClick(View v) {
        ListView listView = (ListView) val$parent;
        // The new state is read before clearChoices, because clearing first would always report
        // the row as unchecked.
        boolean checked = !listView.isItemChecked(val$holder.pos);
        // All choices are cleared first, so at most one row is checked afterwards.
        listView.clearChoices();
        listView.setItemChecked(val$holder.pos, checked);
        this$0.notifyDataSetChanged();
    }
}
