/*
 * Collects static helpers used across the app: formatting byte sizes, splitting file names and
 * joining remote paths, gathering media files recursively by matching extensions against
 * MEDIA_TYPES, turning profile text (XML or Java properties) into a string map, making part of a
 * TextView a clickable link, and building directory FTPFile entries and simple OK dialogs.
 */
package com.zennorel.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zennorel.AndroidApp;
import com.zennorel.trial.R;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.internal.measurement.zzfb;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.net.ftp.FTPFile;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public abstract class Utils {
	/**
	 * Lowercase extensions that include the leading dot, because getMediaFiles compares them with
	 * a substring that starts at the dot.
	 */
	public static final ArrayList<String> MEDIA_TYPES =
			new ArrayList<String>();
	/**
	 * Always gives two decimals, for example 1.5 becomes "1.50", with the default locale's
	 * separator.
	 */
	public static final DecimalFormat DECIMAL_FORMAT =
			new DecimalFormat("#0.00");
	@SuppressWarnings("unused")
	private static final DateFormat SHORT_DATE_FORMAT =
			DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
	public static final DateFormat MEDIUM_DATE_FORMAT =
			DateFormat.getDateTimeInstance(
					DateFormat.MEDIUM,
					DateFormat.MEDIUM);

	static {
		Utils.MEDIA_TYPES.add(".mp3");
		Utils.MEDIA_TYPES.add(".ogg");
		Utils.MEDIA_TYPES.add(".wma");
		Utils.MEDIA_TYPES.add(".mp4");
		Utils.MEDIA_TYPES.add(".m4a");
		Utils.MEDIA_TYPES.add(".m4b");
		Utils.MEDIA_TYPES.add(".m4p");
		Utils.MEDIA_TYPES.add(".mpc");
		Utils.MEDIA_TYPES.add(".mp+");
		Utils.MEDIA_TYPES.add(".ape");
		Utils.MEDIA_TYPES.add(".flac");
		Utils.MEDIA_TYPES.add(".mp+");
		Utils.MEDIA_TYPES.add(".mpg");
		Utils.MEDIA_TYPES.add(".mpeg");
		Utils.MEDIA_TYPES.add(".divx");
		Utils.MEDIA_TYPES.add(".wmv");
		Utils.MEDIA_TYPES.add(".avi");
		Utils.MEDIA_TYPES.add(".png");
		Utils.MEDIA_TYPES.add(".gif");
		Utils.MEDIA_TYPES.add(".jpg");
		Utils.MEDIA_TYPES.add(".jpeg");
	}

	/**
	 * Divides by 1024 at most three times, each time only while the value is strictly above 1024.
	 * For example, 1024 gives "1024.00 B" and 1536 gives "1.50 KB". Values beyond the GB step stay
	 * in GB, so 2048 GB shows as "2048.00 GB".
	 */
	public static String formatSize(long size) {
		double temp = size;
		String unit = " B";

		if (temp > 1024) {
			temp = temp / 1024;
			unit  = " KB";
		}

		if (temp > 1024) {
			temp = temp / 1024;
			unit = " MB";
		}

		if (temp > 1024) {
			temp = temp / 1024;
			unit = " GB";
		}

		return DECIMAL_FORMAT.format(temp) + unit;
	}
	
	/**
	 * Cuts at the last dot, so "a.tar.gz" gives "a.tar", ".bashrc" gives "", and a name without a
	 * dot comes back unchanged.
	 */
	public static String getBasename(String filename) {
		final int dotPos = filename.lastIndexOf('.');

		return dotPos > -1 ?
				filename.substring(0, dotPos) : filename;
	}

	/**
	 * Returns the text after the last dot, without the dot: "a.tar.gz" gives "gz". No dot, or a
	 * trailing dot, gives "".
	 */
	public static String getExtension(String filename) {
		final int dotPos = filename.lastIndexOf('.');
		
		return dotPos > -1 ?
				filename.substring(dotPos + 1) : "";
	}
	
	/**
	 * For example, ("/pub", "..") gives "/", ("/pub/x", "..") gives "/pub", ("/", "a") gives "/a"
	 * and ("/pub", "a") gives "/pub/a". With "..", a folder that has no slash makes substring
	 * throw StringIndexOutOfBoundsException.
	 */
	public static String getFullPath(String folder, String filename) {
	    if (filename.equals("..") && folder.lastIndexOf("/") == 0)
            folder = "/";
        else if (filename.equals(".."))
            folder = folder.substring(0, folder.lastIndexOf("/"));
        else
            folder =
            		(folder.equals("/") ? "" : folder) + "/" +
            		filename;
	    
	    return folder;
	}
	
	/**
	 * Get all audio, images and video from the array of files 
	 * and its subdirectories.
	 * @param files - files to process
	 * @return set of all media files
	 */
	public static HashSet<File> getMediaFiles(File... files) {
		// The set drops a file that is reached twice, for example through overlapping arguments.
		HashSet<File> allFiles = new HashSet<File>();

		for (File file : files) {
			if (file.isDirectory()) {
				final File[] children = file.listFiles();

				// listFiles returns null for unreadable directories or on I/O errors, and those
				// are skipped.
				if (children != null)
					allFiles.addAll(
							getMediaFiles(children));
			} else if (file.getName().length() > 4) {
				final String name = file.getName().toLowerCase();
				final int dotPos = name.lastIndexOf('.');
				
				// The name is lowercased first, so "PHOTO.JPG" matches ".jpg".
				if (dotPos > -1 && MEDIA_TYPES.contains(name.substring(dotPos)))
					allFiles.add(file);
			}
		}

		return allFiles;
	}
	
	/**
	 * Parse profile data, which is either an XML or Java properties file.
	 */
	public static HashMap<String, String> getProfileMap(String data)
			throws IOException, ParserConfigurationException, SAXException {
		HashMap<String, String> map = new HashMap<String, String>();
		
		// The check is exact and case-sensitive, so leading whitespace or a byte order mark sends
		// XML text to the properties parser.
		if (data.startsWith("<?xml")) {
			/* Do XML */
			final DocumentBuilderFactory dbf =
					DocumentBuilderFactory.newInstance();

			try {
				// With this feature, a document with any DOCTYPE fails to parse with a
				// SAXException. Parsers without the feature fall through to the setting below.
				dbf.setFeature(
						"http://apache.org/xml/features/disallow-doctype-decl",
						true);
			} catch (ParserConfigurationException e) {
				/* Feature not supported by this parser */
			}
			dbf.setExpandEntityReferences(false);

			final DocumentBuilder db = dbf.newDocumentBuilder();

			Document dom = db.parse(new ByteArrayInputStream(
					data.getBytes("UTF-8")));
			
			// string elements take their value from the text content, while int and boolean
			// elements take it from the value attribute. A later element with the same name
			// overwrites an earlier one. An element with no name attribute gives a null from
			// getNamedItem and so a NullPointerException.
			NodeList nodes =
					dom.getElementsByTagName("string");
			
			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				map.put(node.getAttributes().getNamedItem(
						"name").getNodeValue(),
						node.getTextContent());
			}

			nodes = dom.getElementsByTagName("int");

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				map.put(node.getAttributes().getNamedItem(
						"name").getNodeValue(),
						node.getAttributes().getNamedItem(
								"value").getNodeValue());
			}

			nodes = dom.getElementsByTagName("boolean");

			for (int i = 0; i < nodes.getLength(); i++) {
				Node node = nodes.item(i);

				map.put(node.getAttributes().getNamedItem(
						"name").getNodeValue(),
						node.getAttributes().getNamedItem(
								"value").getNodeValue());
			}
		} else {
			/* Do Java Properties */
			Properties properties = new Properties();

			properties.load(new StringReader(data));

			// Properties.load fills keys and values only with Strings, so these casts hold.
			for (Map.Entry<Object, Object> entry : properties.entrySet())
				map.put((String)entry.getKey(), (String)entry.getValue());
		}

		return map;
	}

	/**
	 * Make the first occurrence of substring in the text view a
	 * clickable link to url.
	 */
	public static void linkify(
			final Activity activity,
			final TextView tv,
			final String substring,
			final String url) {
		CharSequence text = tv.getText();
		final String string = text.toString();

		URLSpan span = new URLSpan(url) {
			@Override
			public void onClick(View widget) {
				zzfb analytics =
						FirebaseAnalytics.getInstance(activity).zzb;

				// Each click reports a "clickedLink" event carrying the url through
				// FirebaseAnalytics before any action.
				analytics.zzk(null, "clickedLink", url, false);
				
				/* Process consent manually */
				if (url.startsWith("method://") &&
					url.endsWith("processConsent")) {
					final AdView adView =
							(AdView)activity.findViewById(R.id.adView);

					if (adView != null)
						((AndroidApp)activity.getApplicationContext())
								.processConsent(adView, true);

					return;
				}

				super.onClick(widget);
			}
		};

		// Only the first occurrence is linked; when none is found, nothing changes.
		final int start = string.indexOf(substring, 0);
		final int end = start + substring.length();

		if (start == -1)
			return;

		// Text that is already Spannable gets the span in place. Otherwise a SpannableString copy
		// is made and set back on the view.
		if (text instanceof Spannable) {
			((Spannable)text).setSpan(span, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		} else {
			SpannableString s = SpannableString.valueOf(text);

			s.setSpan(span, start, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv.setText(s);
		}

		MovementMethod m = tv.getMovementMethod();

		// Clicks reach a URLSpan only through LinkMovementMethod, so any other movement method is
		// replaced.
		if (m == null || !(m instanceof LinkMovementMethod))
			tv.setMovementMethod(LinkMovementMethod.getInstance());
	}
	
	/**
	 * Only the name and directory type are set; every other field keeps FTPFile's defaults.
	 */
	public static FTPFile makeFTPFile(String name) {
		FTPFile ftpFile = new FTPFile();
		ftpFile.setName(name);
		ftpFile.setType(FTPFile.DIRECTORY_TYPE);
		return ftpFile;
	}
	
	public static AlertDialog showOKAlert(
			final Context context, final String title, final String message) {
		// Returns null instead of showing a dialog on a destroyed Activity, so callers must allow
		// for null. Non-Activity contexts skip this check. The OK button has no listener and
		// simply dismisses the dialog.
		if (context instanceof Activity && ((Activity)context).isDestroyed())
			return null;

		return new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(R.string.button_ok, null)
				.show();
	}
}
