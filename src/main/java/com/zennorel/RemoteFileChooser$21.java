/*
 * Positive-button handler shared by two text-input dialogs. classId 0 creates a remote directory
 * with the typed name through a LocalFileChooser$9 task (classId 10) on a new thread. Any other
 * value checks every non-directory row whose name contains the typed text.
 */
package com.zennorel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.zennorel.trial.R;

import org.apache.commons.net.ftp.FTPFile;

public final class RemoteFileChooser$21 implements DialogInterface.OnClickListener
{
	public final int classId;
	public final RemoteFileChooser this$0;
	public final EditText val$input;

	public RemoteFileChooser$21(RemoteFileChooser chooser, EditText input, int classId)
	{
		this.classId = classId;
		this.this$0 = chooser;
		this.val$input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.classId)
		{
			case 0:
				String name = this.val$input.getText().toString();
				// An empty name stops here with a toast, and no worker thread starts.
				if (name.length() == 0)
				{
					Toast.makeText(this.this$0, R.string.message_mkdir_empty_name, Toast.LENGTH_LONG).show();
					return;
				}

				ProgressDialog progress = ProgressDialog.show(this.this$0, "", this.this$0.getString(R.string.message_mkdir_progress, name), true);
				(new Thread(new LocalFileChooser$9(this.this$0, progress, name, 10))).start();
				break;
			default:
				ListView listView = this.this$0.getListView();
				listView.clearChoices();

				// The selection is rebuilt from nothing: choices are cleared, then each matching
				// row is checked, ignoring case. E.g. the filter "JPG" matches "photo.jpg"; an
				// empty filter leaves nothing checked.
				for (int i = 0; i < this.this$0.getListAdapter().getCount(); ++i)
				{
					FTPFile file = (FTPFile) listView.getItemAtPosition(i);
					// Rows that hold no FTPFile are skipped.
					if (file != null)
					{
						String filter = this.val$input.getText().toString().toLowerCase();
						if (filter.length() > 0 && file.isDirectory() == false && file.getName().toLowerCase().contains(filter))
						{
							listView.setItemChecked(i, true);
						}
					}
				}

				// Refreshes button and menu states for the new selection.
				this.this$0.updateButtons();
		}
	}
}
