/*
 * Caches one file row's views and its current list position, stored as the row's tag.
 */
package com.zennorel;

import android.widget.CheckedTextView;
import android.widget.TextView;

public final class FileBrowserArrayAdapter$ViewHolder {

    public TextView dummy;
    public TextView text;
    public CheckedTextView check;
    public int pos;
}
