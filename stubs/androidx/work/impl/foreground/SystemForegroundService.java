// Stand-in for WorkManager's foreground service (androidx.work), which Maven Central does not serve; only its notification manager is used.
package androidx.work.impl.foreground;

import android.app.NotificationManager;

public class SystemForegroundService {
    public NotificationManager mNotificationManager;
}
