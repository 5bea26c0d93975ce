/*
 * Holds one notification id and, when run, cancels that notification through the service's
 * notification manager.
 */
package androidx.work.impl.foreground;

public final class SystemForegroundService$3 implements Runnable {
    public final SystemForegroundService service;
    public final int notificationId;

    public SystemForegroundService$3(SystemForegroundService service, int notificationId) {
        this.service = service;
        this.notificationId = notificationId;
    }

    @Override
    public final void run() {
        service.mNotificationManager.cancel(notificationId);
    }
}
