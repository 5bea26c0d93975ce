/*
 * Appends one FTP protocol line to the chooser's log view and then scrolls it to the bottom. Kind
 * 0 (sent commands) gets a "<" prefix and any other kind (replies) gets ">". The message is
 * trimmed, and a null message adds only the prefix. If appending throws anything, the whole log is
 * cleared.
 */
package com.zennorel;

import org.apache.commons.net.ProtocolCommandEvent;

final class ProtocolLogTask implements Runnable {
    private final ProtocolCommandEvent event;
    private final AbstractFileChooser chooser;
    /**
     * 0 for a sent command; any other value is treated as a reply.
     */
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
                    chooser.mLog.append("\n<");
                    if (event.getMessage() == null) {
                        chooser.mLog.append("");
                    } else {
                        chooser.mLog.append(event.getMessage().trim());
                    }
                } catch (Throwable t) {
                    chooser.mLog.setText("");
                }

                chooser.adjustScroll();
                break;
            default:
                try {
                    chooser.mLog.append("\n>");
                    if (event.getMessage() == null) {
                        chooser.mLog.append("");
                    } else {
                        chooser.mLog.append(event.getMessage().trim());
                    }
                } catch (Throwable e) {
                    chooser.mLog.setText("");
                }

                chooser.adjustScroll();
        }
    }
}
