package com.zennorel;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;

/**
 * Select by filter: checks the files of the current local directory whose names contain the
 * typed text; the filter replaces the old selection.
 */
public final class Login$12 implements DialogInterface.OnClickListener {
    public final LocalFileChooser this$0;
    public final EditText val$fileText;

    public Login$12(LocalFileChooser chooser, EditText fileText) {
        this.this$0 = chooser;
        this.val$fileText = fileText;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ListView listView = this$0.getListView();
        listView.clearChoices();
        // listFiles returns null when the directory cannot be read, which the loop condition
        // allows for.
        File[] files = LocalFileChooser.CURRENT_DIR.listFiles(new LocalFileChooser$16$1(this));
        for (int i = 0; files != null && i < files.length; i++) {
            // A file that the adapter does not list gives -1 and is left unchecked.
            int position = this$0.fileAdapter.getPosition(files[i]);
            if (position > -1)
                listView.setItemChecked(position, true);
        }
        // The buttons depend on how many rows are checked, so they are refreshed after the new
        // selection.
        this$0.updateButtons();
    }
}
