/*
 * Applies the rename typed into a dialog's text field when the dialog's positive button is
 * pressed, passing the chooser, the original file and the field's text to
 * LocalFileChooser.renameFile.
 */
package com.zennorel;

import android.content.DialogInterface;
import android.widget.EditText;

import java.io.File;

public final class LocalFileChooser$10 implements DialogInterface.OnClickListener {
    
    /**
     * Both values run the same rename; the chooser builds id 0 from the context menu and id 1 from
     * the options menu.
     */
    public final int classId;
    public final LocalFileChooser chooser;
    public final File file;
    public final EditText input;

    public LocalFileChooser$10(LocalFileChooser chooser, File file, EditText input, int i){
        this.classId = i;
        this.chooser = chooser;
        this.file = file;
        this.input = input;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (classId) {
            case 0:
                // The text is read at click time, so it holds the user's edit rather than the
                // prefilled name.
                LocalFileChooser.renameFile(chooser, file, input.getText().toString());
                return;
            default:
                LocalFileChooser.renameFile(chooser, file, input.getText().toString());
                return;
        }
    }
}
