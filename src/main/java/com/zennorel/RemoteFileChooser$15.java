/*
 * Positive-button handler of the rename dialog. At click time it takes the old name from the
 * FTPFile and the new one from the EditText, and hands both to RemoteFileChooser's rename helper.
 * That helper rejects an unchanged name with a toast or starts the rename on a worker thread.
 * classId only tells the context-menu dialog (0) from the options-menu dialog (1); both branches
 * act the same.
 */
package com.zennorel;

import android.content.DialogInterface;
import android.widget.EditText;

import org.apache.commons.net.ftp.FTPFile;

public final class RemoteFileChooser$15 implements DialogInterface.OnClickListener
{
	public final int classId;
	public final RemoteFileChooser this$0;
	public final FTPFile val$f;
	public final EditText val$input;

	public RemoteFileChooser$15(RemoteFileChooser chooser, FTPFile file, EditText input, int classId)
	{
		this.classId = classId;
		this.this$0 = chooser;
		this.val$f = file;
		this.val$input = input;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		switch (this.classId)
		{
			case 0:
			{
				String oldName = this.val$f.getName();
				String newName = this.val$input.getText().toString();
				RemoteFileChooser._$$Nest$mrenameFile(this.this$0, oldName, newName);
				break;
			}
			default:
			{
				String oldName = this.val$f.getName();
				String newName = this.val$input.getText().toString();
				RemoteFileChooser._$$Nest$mrenameFile(this.this$0, oldName, newName);
			}
		}
	}
}
