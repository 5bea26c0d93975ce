/*
 * Lists File objects in a checkable file browser. Each row gets an icon chosen by directory status
 * or extension, the file name, and a check box. Directory and file selectability enable or disable
 * that check box. Rows are recycled: a newly inflated row stores a
 * FileBrowserArrayAdapter$ViewHolder as its tag and has its click listener attached once. Every
 * bind then refreshes the holder's position, the icon, the text and the check state, which is read
 * from the parent ListView.
 */
package com.zennorel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.trial.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public final class FileBrowserArrayAdapter extends ArrayAdapter {
    public final boolean dirSelectable;
    public final boolean fileSelectable;
    public final TextUtils.TruncateAt ellipsize;
    /**
     * Keys are lower-cased extensions including the dot, such as ".pdf", and values are Integer
     * drawable ids.
     */
    public final Map icons;

    public FileBrowserArrayAdapter(final Activity context, final ArrayList files, final boolean dirSelectable, final boolean fileSelectable, final Map icons) {
        super(context, R.layout.file_browser_preference_listrow, files);
        this.dirSelectable = dirSelectable;
        this.fileSelectable = fileSelectable;
        this.icons = icons;
        this.ellipsize = Login.ELLIPSIZE;
    }

    @Override
    public final View getView(final int position, View convertView, final ViewGroup parent) {
        LinearLayout retval;
        FileBrowserArrayAdapter$ViewHolder viewHolder;
        TextView text;
        View dummy;
        CheckedTextView check;
        File f = (File) getItem(position);
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            retval = (LinearLayout) inflater.inflate(R.layout.file_browser_preference_listrow, null);
            viewHolder = new FileBrowserArrayAdapter$ViewHolder();
            viewHolder.text = (TextView) retval.findViewById(R.id.listrow_text1);
            viewHolder.dummy = (TextView) retval.findViewById(R.id.dummy_text);
            viewHolder.check =(CheckedTextView) retval.findViewById(R.id.listrow_text2);
            // The listener is attached only when a row is inflated; it receives the holder, whose
            // pos is rewritten on every bind, so a recycled row carries its current position.
            viewHolder.check.setOnClickListener(new Login$11(this, parent, viewHolder, 1));
            retval.setTag(viewHolder);
        } else {
            retval = (LinearLayout) convertView;
            viewHolder = (FileBrowserArrayAdapter$ViewHolder) retval.getTag();
        }
        text = viewHolder.text;
        dummy = viewHolder.dummy;
        check = viewHolder.check;
        check.setVisibility(View.VISIBLE);
        viewHolder.pos = position;

        Drawable icon = retval.getResources().getDrawable(R.drawable.unknown);
        final String filename = f.getName();
        String extension = "";
        // The extension runs from the last dot and is lower-cased: "Report.PDF" gives ".pdf",
        // "a.tar.gz" gives ".gz", and a name without a dot keeps "", which is looked up like any
        // other key.
        if (filename.lastIndexOf(".") > -1) {
            extension = f.getName().substring(f.getName().lastIndexOf(".")).toLowerCase();
        }
        // Directories always get the folder icon; files whose extension is not in the map keep the
        // unknown icon.
        if (f.isDirectory()) {
            icon = retval.getResources().getDrawable(R.drawable.folder);
        } else if (this.icons.containsKey(extension)) {
            icon = retval.getResources().getDrawable(((Integer)this.icons.get(extension)).intValue());
        }
        // Copies the bounds of the text view's existing left drawable, so the row layout must
        // already define one.
        icon.setBounds(text.getCompoundDrawables()[0].getBounds());
        text.setCompoundDrawables(icon, null, null, null);
        text.setEllipsize(this.ellipsize);
        text.setText(f.getName());
        if (f.isFile()) {
            check.setEnabled(this.fileSelectable);
        }
        if (f.isDirectory()) {
            check.setEnabled(this.dirSelectable);
        }
        // The ".." parent entry hides the check box and dummy text but keeps their space, so names
        // stay aligned.
        check.setVisibility(f.getName().equals("..") ? View.INVISIBLE : View.VISIBLE);
        dummy.setVisibility(f.getName().equals("..") ? View.INVISIBLE : View.VISIBLE);
        // Check state comes from the ListView on every bind, so a recycled row does not keep
        // another item's check; the parent must be a ListView.
        check.setChecked(((ListView) parent).isItemChecked(position));
        return retval;
    }

}
