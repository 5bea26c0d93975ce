/*
 * Runnable for two chooser chores picked by classId: 0 restores the list's scroll position, and
 * any other value deletes the chooser's temporary folder and ignores any error.
 */
package com.zennorel;

import java.io.File;

public final class RemoteFileChooser$7 implements Runnable
{
	public final int classId;
	public final RemoteFileChooser this$0;

	public RemoteFileChooser$7(RemoteFileChooser chooser, int classId)
	{
		this.classId = classId;
		this.this$0 = chooser;
	}

	/**
	 * Deletes depth-first so each directory is empty before it is removed itself. The first child
	 * that fails stops the walk and returns false. A directory whose listing is null throws here,
	 * and run's catch-all absorbs it.
	 */
	public static boolean delete(File file)
	{
		if (file.isDirectory())
		{
			String[] children = file.list();

			for (int i = 0; i < children.length; ++i)
			{
				if (delete(new File(file, children[i])) == false)
				{
					return false;
				}
			}
		}

		return file.delete();
	}

	@Override
	public final void run()
	{
		switch (this.classId)
		{
			case 0:
				this.this$0.adjustScroll();
				break;
			default:
				try
				{
					delete(this.this$0.tmpDir);
				}
				catch (Throwable e)
				{
					;
				}
		}

	}
}
