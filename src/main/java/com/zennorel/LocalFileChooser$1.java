/*
 * Orders file listings for the choosers. Directories come ahead of plain files, then entries are
 * ordered by the key and direction held in the static fields Login.SORTING and
 * Login.SORT_ASCENDING. The classId chosen at construction decides the operand type: 0 means
 * java.io.File objects and any other value means FTPFile entries. Both settings are read on every
 * compare call, so a list has to be re-sorted after either one changes.
 */
package com.zennorel;

import java.io.File;
import java.util.Comparator;

import org.apache.commons.net.ftp.FTPFile;

public final class LocalFileChooser$1 implements Comparator {
	
	/**
	 * Selects the branch taken in compare and stays fixed for the comparator's lifetime.
	 */
	public final int classId;

	public LocalFileChooser$1(int i){
		this.classId = i;
	}

	@Override
	public final int compare(Object o1, Object o2) {
		switch (classId) {
			case 0:
				File f1 = (File) o1;
				File f2 = (File) o2;
				// A mixed directory/file pair is settled here, before the sort key is consulted,
				// so directories stay on top whichever direction is chosen.
				if (f1.isDirectory() && f2.isFile())
					return -1;
				else if (f1.isFile() && f2.isDirectory())
					return 1;
				else if (Login.SORTING == 1) {
					// SORTING 1 orders by name, ignoring case.
					int result = f1.getName().compareToIgnoreCase(f2.getName());
					if (Login.SORT_ASCENDING)
						return result;
					// Negating the result gives descending order.
					return result * -1;
				} else if (Login.SORTING == 3) {
					// SORTING 3 orders by size. Lengths are reduced to -1, 0 or 1 instead of
					// subtracting two longs, because the difference could not be narrowed to an
					// int without losing its sign.
					int result = 0;
					if (f1.length() > f2.length())
						result = 1;
					else if (f1.length() < f2.length())
						result = -1;
					if (Login.SORT_ASCENDING)
						return result;
					return result * -1;
				} else if (Login.SORTING == 2) {
					// SORTING 2 orders by last-modified time; any other SORTING value makes all
					// same-kind pairs compare equal.
					int result = 0;
					if (f1.lastModified() > f2.lastModified())
						result = 1;
					else if (f1.lastModified() < f2.lastModified())
						result = -1;
					if (Login.SORT_ASCENDING)
						return result;
					return result * -1;
				} else
					return 0;
			// Any classId other than 0 treats both operands as FTPFile entries.
			default:
				FTPFile ftpFile1 = (FTPFile) o1;
				FTPFile ftpFile2 = (FTPFile) o2;
				// For remote entries a symbolic link sorts after directories and ahead of plain
				// files. Two links, or a link paired with an entry of another type, fall through
				// to the sort key.
				if (ftpFile1.isDirectory() && ftpFile2.isFile())
					return -1;
				else if (ftpFile1.isFile() && ftpFile2.isDirectory())
					return 1;
				else if (ftpFile1.isSymbolicLink() && ftpFile2.isDirectory())
					return 1;
				else if (ftpFile1.isSymbolicLink() && ftpFile2.isFile())
					return -1;
				else if (ftpFile2.isSymbolicLink() && ftpFile1.isDirectory())
					return -1;
				else if (ftpFile2.isSymbolicLink() && ftpFile1.isFile())
					return 1;
				else if (Login.SORTING == 1){
					int result = ftpFile1.getName().compareToIgnoreCase(ftpFile2.getName());
					if (Login.SORT_ASCENDING)
						return result;
					return result * -1;
				} else if (Login.SORTING == 3){
					int result = 0;
					if (ftpFile1.getSize() > ftpFile2.getSize())
						result = 1;
					else if (ftpFile1.getSize() < ftpFile2.getSize())
						result = -1;
					if (Login.SORT_ASCENDING)
						return result;
					return result * -1;
				} else if (Login.SORTING == 2){
					int result = 0;
					// FTPFile timestamps are Calendar values, so they are compared in
					// milliseconds.
					if (ftpFile1.getTimestamp().getTimeInMillis() > ftpFile2.getTimestamp().getTimeInMillis())
						result = 1;
					else if (ftpFile1.getTimestamp().getTimeInMillis() < ftpFile2.getTimestamp().getTimeInMillis())
						result = -1;
					if (Login.SORT_ASCENDING)
						return result;
					return result * -1;
				} else
					return 0;
		}
	}

}
