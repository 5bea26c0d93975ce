package com.zennorel;

import org.apache.commons.net.ProtocolCommandEvent;

/**
 * Appends one protocol line to the log; kind 0 marks a sent command with "<" and any other kind
 * marks a reply with ">".
 */
final class ProtocolLogTask implements Runnable {
    private final ProtocolCommandEvent event;
    private final AbstractFileChooser chooser;
    private final int kind;

    ProtocolLogTask(AbstractFileChooser chooser, ProtocolCommandEvent event, int kind) {
        this.kind = kind;
        this.chooser = chooser;
        this.event = event;
    }

    public final void run() {
        switch (kind) {
            case 0:
                try {
                    ProtocolCommandEvent tmpEvent = event;
                    AbstractFileChooser tmpChooser = chooser;
                    tmpChooser.mLog.append("\n<");
                    if (tmpEvent.getMessage() == null) {
                        tmpChooser.mLog.append("");
                    } else {
                        tmpChooser.mLog.append(tmpEvent.getMessage().trim());
                    }
                } catch (Throwable t) {
                    // If the append fails, the log is cleared instead of letting the error stop
                    // the UI thread.
                    chooser.mLog.setText("");
                }

                chooser.adjustScroll();
                break;
            default:
                try {
                    ProtocolCommandEvent tmpEvent = event;
                    AbstractFileChooser tmpChooser = chooser;
                    tmpChooser.mLog.append("\n>");
                    if (tmpEvent.getMessage() == null) {
                        tmpChooser.mLog.append("");
                    } else {
                        tmpChooser.mLog.append(tmpEvent.getMessage().trim());
                    }
                } catch (Throwable e) {
                    chooser.mLog.setText("");
                }

                chooser.adjustScroll();
        }
    }
}
