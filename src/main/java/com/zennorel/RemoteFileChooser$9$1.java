/*
 * Runs one of three follow-up steps for the Ftp$1 task it holds, chosen by classId. 0 shows dialog
 * 1 on the task's RemoteFileChooser, 1 closes the task's progress dialog and shows dialog 1, and
 * any other value closes it and shows dialog 2.
 */
package com.zennorel;

import android.app.ProgressDialog;

import com.zennorel.ftp.Ftp$1;

public final class RemoteFileChooser$9$1 implements Runnable
{
	public final int classId;
	public final Ftp$1 this$1;

	public RemoteFileChooser$9$1(Ftp$1 task, int classId)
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
				((RemoteFileChooser) this.this$1.this$0).showDialog(1);
				break;
			case 1:
				// The isShowing check leaves a progress dialog that is already closed untouched.
				if (((ProgressDialog) this.this$1.val$ctx).isShowing())
				{
					((ProgressDialog) this.this$1.val$ctx).dismiss();
				}

				((RemoteFileChooser) this.this$1.this$0).showDialog(1);
				break;
			default:
				if (((ProgressDialog) this.this$1.val$ctx).isShowing())
				{
					((ProgressDialog) this.this$1.val$ctx).dismiss();
				}

				((RemoteFileChooser) this.this$1.this$0).showDialog(2);
		}

	}
}
