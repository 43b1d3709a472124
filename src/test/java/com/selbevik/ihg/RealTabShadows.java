package com.selbevik.ihg;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's built-in ShadowTabActivity / ShadowActivityGroup / ShadowTabHost / ShadowTabSpec
 * replace the real TabHost logic (getTabHost() even returns a new detached TabHost and
 * setContent(Intent) never starts the activity). Registering these empty shadows with
 * {@code @Config(shadows = ...)} overrides the built-in ones, so the real Android code runs.
 */
@SuppressWarnings("deprecation")
public final class RealTabShadows {
    /**
     * Only a holder for the shadow classes, never instantiated.
     */
    private RealTabShadows() {}

    /**
     * Left empty on purpose: with no method overridden, calls reach the real Android code.
     */
    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {}

    /**
     * Extends RealActivityGroup so that the shadow hierarchy matches TabActivity extending
     * ActivityGroup.
     */
    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {}

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {}

    /**
     * SDK 35 ActivityThread.performLaunchActivity (reached via LocalActivityManager.startActivity)
     * calls SdkSandboxActivityAuthority.isSdkSandboxActivityIntent(mSystemContext, intent):
     * mSystemContext is null under Robolectric (NPE) and, if created, its IPackageManager proxy throws
     * "sorry, not supporting ... getSdkSandboxPackageName() ... yet!".
     */
    @Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
    public static class NoSdkSandboxActivityAuthority {
        @Implementation
        protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
            // Every intent counts as an ordinary activity intent, so the launch goes on along the
            // normal path.
            return false;
        }
    }
}
