/*
 * Writes one connection profile into the private shared-preferences file called name, using the
 * keys that Login.connect later reads back. Each widget's current text, selection or checked state
 * is read and stored, and the batch is committed in one step at the end.
 */
package com.zennorel;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Stores a profile edited in Profile under the keys that Profile and Login read.
 */
public final class BrowserService {

	public static void setPreferences(Context context, String name, EditText port, EditText session, EditText keyPath,
			Spinner mode, EditText host, EditText user, EditText password, CheckBox savePassword, Spinner charset,
			CheckBox passive, CheckBox binary, EditText remotePath, EditText localPath) {
		// The file is named after the profile, so Login.connect can open it with
		// getSharedPreferences(name) under the same name.
		SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
		editor.putString("session", session.getText().toString());
		editor.putString("host", host.getText().toString());
		editor.putString("user", user.getText().toString());
		// The password is kept only when the profile saves it; otherwise Login asks on connect.
		if (savePassword.isChecked())
			editor.putString("password", password.getText().toString());
		else
			editor.remove("password");
		// If the port field is empty or not a number, parseInt throws here, before commit, so none
		// of the staged values are written.
		editor.putInt("port", Integer.parseInt(port.getText().toString()));
		// The spinner's label is stored as text; Login.connect finds its index in
		// R.array.ftp_modes to pick the protocol.
		editor.putString("mode", mode.getSelectedItem().toString());
		editor.putString("keyPath", keyPath.getText().toString());
		editor.putString("charset", charset.getSelectedItem().toString());
		editor.putBoolean("passive", passive.isChecked());
		editor.putBoolean("binary", binary.isChecked());
		editor.putBoolean("savePassword", savePassword.isChecked());
		editor.putString("remotePath", remotePath.getText().toString());
		editor.putString("localPath", localPath.getText().toString());
		// commit writes synchronously, so a screen that opens the file right after this call reads
		// the new values.
		editor.commit();
	}
}
