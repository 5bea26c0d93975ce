/*
 * UI step for a LocalFileChooser$9 task owned by the chooser, chosen by classId. 0 shows dialog 1
 * and 1 toasts that the top level is reached. 2 and any value above 3 set the title to the shared
 * CURRENT_DIR, and 3 toasts that the directory could not be changed.
 */
package com.zennorel;

import android.widget.Toast;

import com.zennorel.trial.R;

import org.apache.commons.net.ftp.FTPFile;

public final class RemoteFileChooser$13$1 implements Runnable
{
	public final int classId;
	public final LocalFileChooser$9 this$1;

	public RemoteFileChooser$13$1(LocalFileChooser$9 task, int classId)
	{
		this.classId = classId;
		this.this$1 = task;
	}

	@Override
	public final void run()
	{
		switch (this.classId)
		{
			case 0:
				((RemoteFileChooser) this.this$1.owner).showDialog(1);
				break;
			case 1:
				Toast.makeText((AbstractFileChooser) this.this$1.owner, R.string.message_top_level_reached, Toast.LENGTH_LONG).show();
				break;
			case 2:
				((AbstractFileChooser) this.this$1.owner).setTitle(RemoteFileChooser.CURRENT_DIR);
				break;
			case 3:
				int messageId;
				// For case 3 the task's files field must hold a single FTPFile, or the cast fails.
				// A symbolic link gets its own message.
				if (((FTPFile) this.this$1.files).isSymbolicLink())
				{
					messageId = R.string.message_couldNot_change_dir_symlink;
				}
				else
				{
					messageId = R.string.message_couldNot_change_dir;
				}

				Toast.makeText((AbstractFileChooser) this.this$1.owner, messageId, Toast.LENGTH_LONG).show();
				break;
			default:
				((AbstractFileChooser) this.this$1.owner).setTitle(RemoteFileChooser.CURRENT_DIR);
		}

	}
}
