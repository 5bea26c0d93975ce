package com.zennorel;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * Lets Main and Profile run their real tabs under Robolectric (robolectric.properties names these
 * shadows): the framework's TabHost, TabActivity and ActivityGroup run instead of Robolectric's
 * fakes, a tab's activity keeps the parent that LocalActivityManager gives it, and the SDK 35
 * sandbox check, which needs a system context that Robolectric lacks, answers that no app activity
 * is a sandbox activity.
 */
public final class TabShadows {
    @Implements(Activity.class)
    public static class ChildActivity extends ShadowActivity {
        @RealObject private Activity activity;

        @Implementation
        @Override
        protected Activity getParent() {
            // Robolectric's parent can be null for a tab's activity; then the mParent field set
            // through LocalActivityManager is used.
            Activity parent = super.getParent();
            return parent != null ? parent : (Activity) ReflectionHelpers.getField(activity, "mParent");
        }
    }

    /**
     * These extend ChildActivity so group and tab activities keep its getParent lookup.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ChildActivity {}

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    /**
     * Empty shadows replace no method, so the framework code runs in place of Robolectric's own
     * shadow.
     */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * The class is not part of the public SDK, so no shadowOf accessor is generated for it.
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSandbox {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // No activity Robolectric starts is a sandbox activity, so the check needs no system
            // context.
            return false;
        }
    }
}
