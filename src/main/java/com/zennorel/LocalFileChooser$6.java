/*
 * Holds a chooser and an id; onCreate adds one of these to the parent activity's titleListeners
 * list.
 */
package com.zennorel;

public final class LocalFileChooser$6 {
        
    public final int classId;
    public final AbstractFileChooser owner;
            
    public LocalFileChooser$6(AbstractFileChooser chooser, int i){
        this.classId = i;
        this.owner = chooser;
    }
}
