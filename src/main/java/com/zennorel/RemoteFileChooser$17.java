/*
 * Positive-button handler of the file properties dialog. It reads the nine permission checkboxes
 * and packs them into a Unix mode number, which it turns into a three-digit octal string. It then
 * starts an Ftp$1 task with classId 3 on a new thread to apply that string to the file, with a
 * progress dialog shown meanwhile.
 */
package com.zennorel;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.zennorel.ftp.Ftp$1;
import com.zennorel.trial.R;

import java.text.DecimalFormat;

import org.apache.commons.net.ftp.FTPFile;

public final class RemoteFileChooser$17 implements DialogInterface.OnClickListener
{
	public final RemoteFileChooser this$0;
	public final CheckBox val$owner_read;
	public final CheckBox val$owner_write;
	public final CheckBox val$owner_execute;
	public final CheckBox val$group_read;
	public final CheckBox val$group_write;
	public final CheckBox val$group_execute;
	public final CheckBox val$other_read;
	public final CheckBox val$other_write;
	public final CheckBox val$other_execute;
	public final FTPFile val$f;
	
	public RemoteFileChooser$17(RemoteFileChooser chooser, CheckBox ownerRead, CheckBox ownerWrite, CheckBox ownerExecute, CheckBox groupRead, CheckBox groupWrite, CheckBox groupExecute, CheckBox otherRead, CheckBox otherWrite, CheckBox otherExecute, FTPFile file)
	{
		this.this$0 = chooser;
		this.val$owner_read = ownerRead;
		this.val$owner_write = ownerWrite;
		this.val$owner_execute = ownerExecute;
		this.val$group_read = groupRead;
		this.val$group_write = groupWrite;
		this.val$group_execute = groupExecute;
		this.val$other_read = otherRead;
		this.val$other_write = otherWrite;
		this.val$other_execute = otherExecute;
		this.val$f = file;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		boolean ownerRead = this.val$owner_read.isChecked();
		boolean ownerWrite = this.val$owner_write.isChecked();
		boolean ownerExecute = this.val$owner_execute.isChecked();
		boolean groupRead = this.val$group_read.isChecked();
		boolean groupWrite = this.val$group_write.isChecked();
		boolean groupExecute = this.val$group_execute.isChecked();
		boolean otherRead = this.val$other_read.isChecked();
		boolean otherWrite = this.val$other_write.isChecked();
		boolean otherExecute = this.val$other_execute.isChecked();
		// Each box sets one bit of the rwxrwxrwx layout, from owner read 256 (octal 400) down to
		// other execute 1. E.g. owner read and write plus group and other read give 256+128+32+4 =
		// 420.
		int mode;
		if (ownerRead)
		{
			mode = 256;
		}
		else
		{
			mode = 0;
		}
		
		if (ownerWrite)
		{
			mode |= 128;
		}
		
		if (ownerExecute)
		{
			mode |= 64;
		}
		
		if (groupRead)
		{
			mode |= 32;
		}
		
		if (groupWrite)
		{
			mode |= 16;
		}
		
		if (groupExecute)
		{
			mode |= 8;
		}
		
		if (otherRead)
		{
			mode |= 4;
		}
		
		if (otherWrite)
		{
			mode |= 2;
		}
		
		if (otherExecute)
		{
			mode |= 1;
		}
		
		// octal digits of the mode, written as a three digit string like "755"
		int octal = Integer.parseInt(Integer.toOctalString(mode));
		// toOctalString gives the digits, parseInt rereads them as a decimal number and the "000"
		// pattern zero-pads that number. E.g. group and other read only give 36, octal "44",
		// number 44, string "044". No boxes checked gives "000".
		String perms = (new DecimalFormat("000")).format(octal);
		// The progress dialog has an empty title and an indeterminate bar. It is handed to the
		// Ftp$1 task together with the file and the mode string, and the task runs off the UI
		// thread.
		ProgressDialog progress = ProgressDialog.show(this.this$0, "", this.this$0.getString(R.string.message_setting_perms, new Object[]{
			this.val$f.getName()
		}), true);
		(new Thread(new Ftp$1(this.this$0, progress, this.val$f, perms, 3))).start();
	}
}
