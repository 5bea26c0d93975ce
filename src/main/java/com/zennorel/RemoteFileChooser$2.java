/*
 * Click handler for the chooser's four toolbar buttons, with classId set in
 * RemoteFileChooser.onCreate. 0 downloads the checked files into the local chooser's current
 * folder and then clears the selection. 1 and 2 step back or forward through the chooser's
 * visited-directory list, and any other value opens the synthetic ".." entry.
 */
package com.zennorel;

import android.view.View;

import com.zennorel.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedList;

import org.apache.commons.net.ftp.FTPFile;

public final class RemoteFileChooser$2 implements View.OnClickListener
{
	public final int classId;
	public final RemoteFileChooser this$0;

	public RemoteFileChooser$2(RemoteFileChooser chooser, int classId)
	{
		this.classId = classId;
		this.this$0 = chooser;
	}

	@Override
	public final void onClick(View view)
	{
		switch (this.classId)
		{
			case 0:
				ArrayList checkedItems = this.this$0.getCheckedItems();
				// The checked items are copied to an array first, so clearing the list's choices
				// right after does not change what is downloaded.
				this.this$0.downloadFile(null, LocalFileChooser.CURRENT_DIR, (FTPFile[]) checkedItems.toArray(new FTPFile[0]));
				this.this$0.getListView().clearChoices();
				this.this$0.fileAdapter.notifyDataSetChanged();
				this.this$0.downloadButton.setEnabled(false);
				break;
			case 1:
				LinkedList backCursor = this.this$0.cursor;
				// Back shows the cursor entry before CURRENT_DIR from the cache, without
				// reloading. This needs CURRENT_DIR in the list with an entry before it, and
				// updateButtons keeps the button off when CURRENT_DIR is the first entry.
				this.this$0.displayFiles(Utils.makeFTPFile((String) backCursor.get(backCursor.indexOf(RemoteFileChooser.CURRENT_DIR) - 1)), true, true);
				break;
			case 2:
				LinkedList forwardCursor = this.this$0.cursor;
				// Forward mirrors back with the entry after CURRENT_DIR; the button is kept off
				// when CURRENT_DIR is the last entry.
				this.this$0.displayFiles(Utils.makeFTPFile((String) forwardCursor.get(forwardCursor.indexOf(RemoteFileChooser.CURRENT_DIR) + 1)), true, true);
				break;
			default:
				// The ".." entry goes through the reload path, so its listing is fetched from the
				// server.
				this.this$0.displayFiles(this.this$0.goUPFile);
		}

	}
}
