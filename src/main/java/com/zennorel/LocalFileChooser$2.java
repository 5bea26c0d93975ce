/*
 * Handles clicks on the local chooser's buttons; the classId given in onCreate picks the action: 0
 * upload, 1 back, 2 forward and any other value up. Back and forward move cursorIndex through the
 * chooser's history list and redisplay with historical set to true, which keeps the history
 * intact. They then restore the scroll position saved for the directory they land on.
 */
package com.zennorel;

import android.view.View;

import com.zennorel.utils.Pair;

import java.io.File;

public final class LocalFileChooser$2 implements View.OnClickListener {
    
    public final int classId;
    public final LocalFileChooser chooser;

    public LocalFileChooser$2(LocalFileChooser chooser, int i){
        this.classId = i;
        this.chooser = chooser;
    }

	@Override
	public final void onClick(View v) {
        switch (classId) {
            case 0:
                // The checked files are copied into an array before the choices are cleared, so
                // the upload thread keeps its own list.
                File[] filesArray = (File[]) chooser.getCheckedItems().toArray(new File[0]);
                chooser.showDialog(0);
                new Thread(new LocalFileChooser$8(chooser, filesArray), "upload").start();
                // The selection is cleared as soon as the thread starts, and the buttons are then
                // refreshed to match.
                chooser.getListView().clearChoices();
                chooser.fileAdapter.notifyDataSetChanged();
                chooser.updateButtons();
                return;
            case 1:
                // The pre-decrement steps to the previous history entry; the back button is
                // enabled only while cursorIndex > 0, which keeps the index in range.
                File dir = (File) chooser.cursor.get(--chooser.cursorIndex);
                chooser.displayFiles(dir, true);
                // displayFiles has already switched CURRENT_DIR to this directory and scrolled to
                // the top, so this reapplies the position recorded when the directory was last
                // left.
                Pair p = (Pair) chooser.scrollPositions.get(LocalFileChooser.CURRENT_DIR);
                if (p != null)
                    chooser.getListView().setSelectionFromTop(p.first, p.second);
                return;
            case 2:
                dir = (File) chooser.cursor.get(++chooser.cursorIndex);
                chooser.displayFiles(dir, true);
                p = (Pair) chooser.scrollPositions.get(LocalFileChooser.CURRENT_DIR);
                if (p != null)
                    chooser.getListView().setSelectionFromTop(p.first, p.second);
                return;
            default:
                // displayFiles reads a File named ".." as the parent of CURRENT_DIR, and
                // historical false records the move in the history.
                dir = new File("..");
                chooser.displayFiles(dir, false);
                return;
        }
	}
}
