/*
 * Filters a directory listing down to existing non-directory entries whose names contain, ignoring
 * case, the text typed into the filter field held by the owning Login$12.
 */
package com.zennorel;

import java.io.File;
import java.io.FilenameFilter;

public final class LocalFileChooser$16$1 implements FilenameFilter {
	public final Login$12 owner;

	public LocalFileChooser$16$1(Login$12 ref){
		this.owner = ref;
	}

	@Override
	public final boolean accept(File dir, String name) {
		File f = new File(dir, name);
		if (f.exists() && !f.isDirectory()){
			// The filter text is read again for every name checked.
			String filter = owner.val$fileText.getText().toString().toLowerCase();
			// An empty filter matches nothing rather than everything.
			return (filter.length() > 0 && name.toLowerCase().contains(filter));
		}
		return false;
	}
}
