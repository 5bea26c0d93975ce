/*
 * Runs on the handler for the upload task LocalFileChooser$8 and touches the chooser's UI. Id 0
 * shows dialog 1 after the connection check fails, id 1 shows dialog 4 after a
 * FileNotFoundException, and any other id refreshes the buttons from the upload's finally block.
 */
package com.zennorel;

public final class LocalFileChooser$8$1 implements Runnable {
    
    public final int classId;
    public final LocalFileChooser$8 owner;

    public LocalFileChooser$8$1(LocalFileChooser$8 ref, int i){
        this.classId = i;
        this.owner = ref;
    }

	@Override
	public final void run() {
        switch (classId) {
            case 0:
                owner.chooser.showDialog(1);
                return;
            case 1:
                owner.chooser.showDialog(4);
                return;
            default:
                owner.chooser.updateButtons();
                return;
        }
	}
}
