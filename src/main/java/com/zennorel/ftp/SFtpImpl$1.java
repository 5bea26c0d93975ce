/*
 * Shows a keyboard-interactive login dialog on the thread it is posted to, built from the values
 * that SFtpImpl.replyToChallenge captured. The title is the optional name plus a fixed label, the
 * instruction comes first, and then one label and one single-line field follow for each prompt.
 * Fields whose echo flag is false are masked. The field array, this runnable (with its lock and
 * reply list) and the buttons and cancel handling are handed to the listener objects before the
 * dialog is shown.
 */
package com.zennorel.ftp;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zennorel.Login$15;
import com.zennorel.Login$5;
import com.zennorel.trial.R;

import java.util.ArrayList;

public final class SFtpImpl$1 implements Runnable {
	/**
	 * The same monitor that replyToChallenge waits on after posting this runnable; it reaches the
	 * dialog listeners only through this object.
	 */
	public final Object val$lock;
	public final String val$name;
	public final String val$instruction;
    public final String[] val$prompt;
    public final boolean[] val$echo;
    /**
     * replyToChallenge turns whatever this list holds into its String[] answer once its wait ends.
     */
    public final ArrayList val$replies;
    public final SFtpImpl this$0;

    public SFtpImpl$1(SFtpImpl impl, String name, String instruction, String[] prompt, boolean[] echo, ArrayList replies, Object lock) {
    	this.this$0 = impl;
        this.val$name = name;
        this.val$instruction = instruction;
        this.val$prompt = prompt;
        this.val$echo = echo;
        this.val$replies = replies;
        this.val$lock = lock;
    }
    
    @Override
    public final void run() {
        StringBuilder title = new StringBuilder();
        // A null or empty name leaves only the label as the title; name "host" gives "host - "
        // followed by the label.
        if (val$name != null && val$name.length() != 0) {
            title.append(val$name).append(" - ");
        }

        Context context = this$0.context;
        title.append(context.getResources().getString(R.string.label_key_interactive));
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title.toString());
        ScrollView scroll = new ScrollView(context);
        builder.setView(scroll);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(layout);
        TextView text = new TextView(context);
        text.setText(val$instruction);
        layout.addView(text);
        // The fields are kept in prompt order, so responses[i] answers val$prompt[i]; val$echo
        // must be at least as long as val$prompt.
        EditText[] responses = new EditText[val$prompt.length];

        for (int i = 0; i < val$prompt.length; i++) {
            text = new TextView(context);
            text.setTextColor(Color.WHITE);
            text.setText(val$prompt[i]);
            layout.addView(text);
            EditText response = new EditText(context);
            response.setSingleLine();
            // Prompts with echo false get password input type and dot masking, so typed secrets
            // are not shown.
            if (!val$echo[i]) {
                response.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
                response.setTransformationMethod(new PasswordTransformationMethod());
            }

            layout.addView(response);
            responses[i] = response;
        }

        // Each listener gets this runnable, which gives it access to the lock, the replies and the
        // SFtpImpl; the OK listener also gets the field array to read the answers from.
        builder.setPositiveButton(R.string.button_ok, new Login$5(7, this, responses));
        builder.setNegativeButton(R.string.button_cancel, new Login$15(this, 6));
        builder.setOnCancelListener(new Ftp$1$3(this, 2));
        builder.show();
    }
}
