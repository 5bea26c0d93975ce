/*
 * Dialog step posted by the download task: classId 0 shows dialog 1 on the chooser, and any other
 * value shows dialog 5.
 */
package com.zennorel;

public final class RemoteFileChooser$8$1 implements Runnable
{
	public final int classId;
	public final RemoteFileChooser$8 this$1;

	public RemoteFileChooser$8$1(RemoteFileChooser$8 task, int classId)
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
				this.this$1.this$0.showDialog(1);
				break;
			default:
				this.this$1.this$0.showDialog(5);
		}

	}
}
