/*
 * Follow-up step for a LocalFileChooser$9 task whose owner is a RemoteFileChooser, picked by
 * classId. 0 shows dialog 1, 1 closes the task's progress dialog and shows dialog 1, and any other
 * value closes it and shows dialog 2.
 */
package com.zennorel;

import android.app.ProgressDialog;

public final class RemoteFileChooser$12$1 implements Runnable
{
	public final int classId;
	public final LocalFileChooser$9 this$1;

	public RemoteFileChooser$12$1(LocalFileChooser$9 task, int classId)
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
				// Dismissing only while showing lets this step run even if the progress dialog was
				// closed already.
				if (((ProgressDialog) this.this$1.dialog).isShowing())
				{
					((ProgressDialog) this.this$1.dialog).dismiss();
				}

				((RemoteFileChooser) this.this$1.owner).showDialog(1);
				break;
			default:
				if (((ProgressDialog) this.this$1.dialog).isShowing())
				{
					((ProgressDialog) this.this$1.dialog).dismiss();
				}

				((RemoteFileChooser) this.this$1.owner).showDialog(2);
		}

	}
}
