/*
 * Handles the path bar's keyboard action: the Go action sends the bar text to
 * Main.alertTitleChanged and consumes the event, and any other action returns false so default
 * handling continues.
 */
package com.zennorel;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class Main$1 implements TextView.OnEditorActionListener {

    public final Main main;

    public Main$1(Main main) {
        this.main = main;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_GO) {
            String path = v.getText().toString();
            Main.alertTitleChanged(this.main, path);
            return true;
        }
        return false;
    }
}
