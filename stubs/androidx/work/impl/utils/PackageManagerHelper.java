// Stand-in for WorkManager's component enabling helper (androidx.work), which Maven Central does not serve.
package androidx.work.impl.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class PackageManagerHelper {
    /**
     * Exceptions propagate here; WorkManager's helper catches and logs them.
     */
    public static void setComponentEnabled(Context context, Class<?> klass, boolean enabled) {
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, klass),
                enabled ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }
}
