/*
 * Reloads a chooser's listing after an upload and does nothing while that chooser's static
 * instance is null. Ids 0 and 1 both reload the remote chooser at RemoteFileChooser.CURRENT_DIR;
 * any other id reloads the local chooser's current directory.
 */
package com.zennorel;

import com.zennorel.utils.Utils;

import org.apache.commons.net.ftp.FTPFile;

public final class LocalFileChooser$8$2 implements Runnable {
    
    public final int classId;

    public LocalFileChooser$8$2(int i){
        this.classId = i;
    }

	@Override
	public final void run() {
        switch (classId) {
            case 0:
                // The static instance is null when no remote chooser has been registered, so it is
                // checked before use.
                if (RemoteFileChooser.instance != null) {
                    // Utils.makeFTPFile wraps the current remote path as the FTPFile that
                    // displayFiles takes as its target.
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    RemoteFileChooser.instance.displayFiles(remoteDir, false, false);
                }
                return;
            case 1:
                if (RemoteFileChooser.instance != null) {
                    FTPFile remoteDir = Utils.makeFTPFile(RemoteFileChooser.CURRENT_DIR);
                    RemoteFileChooser.instance.displayFiles(remoteDir, false, false);
                }
                return;
            case 2:
                if (LocalFileChooser.instance != null)
                    LocalFileChooser.instance.displayFiles(null, false);
                return;
            default:
                if (LocalFileChooser.instance != null)
                    LocalFileChooser.instance.displayFiles(null, false);
                return;
        }
	}
}
