/*
 * Runs when the OK button of the action dialog is pressed. It maps the spinner's selected label to
 * its value and saves that value as lastFeAction, and also as feAction when the checkbox is
 * ticked. It then appends the value to the owner's StringBuffer, dismisses the dialog and wakes
 * every thread waiting on the owner's lock.
 */
package com.zennorel.ftp;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.Spinner;

import java.util.ArrayList;

public final class Ftp$1$1 implements DialogInterface.OnClickListener {
    public final Ftp$1 this$1;
    public final ArrayList val$feValues;
    public final ArrayList val$feLabels;
    public final Spinner val$actions;
    public final SharedPreferences val$pref;
    public final CheckBox val$always;

    public Ftp$1$1(Ftp$1 owner, ArrayList feValues, ArrayList feLabels, Spinner actions, SharedPreferences pref,
            CheckBox always) {
        this$1 = owner;
        val$feValues = feValues;
        val$feLabels = feLabels;
        val$actions = actions;
        val$pref = pref;
        val$always = always;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // Labels and values are parallel lists with the same order, so the label's index selects
        // the value. For example, the third label yields the third value.
        String action = (String) val$feValues.get(val$feLabels.indexOf(val$actions.getSelectedItem()));
        val$pref.edit().putString("lastFeAction", action).commit();
        if (val$always.isChecked()) {
            val$pref.edit().putString("feAction", action).commit();
        }
        ((StringBuffer) this$1.val$actionString).append(action);
        dialog.dismiss();
        // notifyAll needs the lock's monitor to be held, or it throws
        // IllegalMonitorStateException. The buffer is appended before the notify, so a woken
        // waiter already sees the action.
        synchronized (this$1.val$lock) {
            this$1.val$lock.notifyAll();
        }
    }
}
