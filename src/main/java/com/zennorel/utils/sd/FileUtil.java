package com.zennorel.utils.sd;

import android.content.ContentResolver;
import android.net.Uri;
import android.provider.DocumentsContract;

import com.zennorel.AndroidApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.io.Util;

/**
 * Copies and deletes files through the File API, or through the storage-access-framework tree
 * that the user granted (AndroidApp.getStoragePermittedUri) where the File API cannot write, as on
 * a removable SD card.
 */
public final class FileUtil {
	public final AndroidApp app;

	public FileUtil(AndroidApp app) {
		this.app = app;
	}

	/**
	 * The document of the granted tree that stands for file: the tree's id is "VOLUME:path", and
	 * the file lies under /storage/VOLUME/.
	 */
	public final Uri getDocumentUri(Uri tree, File file) {
		// The volume is everything before the first colon: tree id "1234-5678:" gives "1234-5678".
		String volume = DocumentsContract.getTreeDocumentId(tree).split(":")[0];
		String path = file.getAbsolutePath();
		int at = path.indexOf("/" + volume + "/");
		// Skips "/VOLUME/" itself: in /storage/1234-5678/DCIM/a.jpg, at is 8, so the rest from 19
		// is "DCIM/a.jpg". A path without the volume maps to the tree's root.
		String relative = at < 0 ? "" : path.substring(at + volume.length() + 2);
		return DocumentsContract.buildDocumentUriUsingTree(tree, volume + ":" + relative);
	}

	public final boolean copyFile(File source, File target) {
		Uri tree = app.getStoragePermittedUri();
		try (InputStream in = new FileInputStream(source)) {
			OutputStream out;
			// The File API is used whenever no tree is granted or the parent can be written
			// directly; the tree is the fallback.
			if (tree == null || isWritable(target.getParentFile())) {
				out = new FileOutputStream(target);
			} else {
				ContentResolver resolver = app.getContentResolver();
				// An existing target is removed first, so the new document is made under the
				// target's own name.
				if (target.exists())
					deleteFile(target);
				Uri document = DocumentsContract.createDocument(resolver, getDocumentUri(tree, target.getParentFile()),
						"application/octet-stream", target.getName());
				out = resolver.openOutputStream(document);
			}
			Util.copyStream(in, out);
			out.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public final boolean deleteFile(File file) {
		// The tree is tried only after the plain delete fails.
		if (file.delete())
			return true;
		Uri tree = app.getStoragePermittedUri();
		try {
			return tree != null && DocumentsContract.deleteDocument(app.getContentResolver(), getDocumentUri(tree, file));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * For a directory: whether a file can be made in it; for a file: whether it can be written.
	 */
	public static boolean isWritable(File file) {
		if (file.isDirectory())
			file = new File(file, ".writable" + System.nanoTime());
		boolean existed = file.exists();
		try {
			// Append mode leaves an existing file's bytes as they were.
			new FileOutputStream(file, true).close();
		} catch (IOException e) {
			return false;
		}
		// Only a probe file that this call created is removed again.
		if (!existed)
			file.delete();
		return true;
	}
}
