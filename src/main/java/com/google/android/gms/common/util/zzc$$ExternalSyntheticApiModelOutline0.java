/*
 * Static one-line helpers, each forwarding to a single Android platform method: setters on a
 * playback-metrics builder, a flag on a notification-action or job builder, and package checksum
 * requests.
 */
package com.google.android.gms.common.util;

import android.app.Notification;
import android.app.job.JobInfo;
import android.content.pm.PackageManager;
import android.media.metrics.PlaybackMetrics;

import com.google.android.gms.internal.ads.zzasw;
import com.google.android.gms.internal.ads.zzawu;

import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;

public abstract class zzc$$ExternalSyntheticApiModelOutline0 {
    public static PlaybackMetrics.Builder m(PlaybackMetrics.Builder builder) {
        // Sets a fixed player name and returns the same builder, so calls can chain.
        return builder.setPlayerName("AndroidXMedia3");
    }

    public static void m(Notification.Action.Builder builder) {
        // With false, the action can run without the user unlocking the device first.
        builder.setAuthenticationRequired(false);
    }

    public static void m(JobInfo.Builder builder) {
        // Marks the job as expedited, asking the scheduler to start it sooner.
        builder.setExpedited(true);
    }

    public static void m(PackageManager packageManager, String str, ArrayList arrayList, zzasw callback) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // Requests checksums for the named package with the first flag false, passing the list and
        // callback straight through; results arrive later on the callback, and an unknown package
        // throws NameNotFoundException.
        packageManager.requestChecksums(str, false, 8, arrayList, callback);
    }

    public static void m(PackageManager packageManager, String str, ArrayList arrayList, zzawu listener) throws PackageManager.NameNotFoundException, CertificateEncodingException {
        // Makes the same request as the overload above and differs only in the declared type of
        // the listener.
        packageManager.requestChecksums(str, false, 8, arrayList, listener);
    }

    public static void m(PlaybackMetrics.Builder builder, int i) {
        builder.setStreamType(i);
    }

    public static void m(PlaybackMetrics.Builder builder, long j) {
        builder.setMediaDurationMillis(j);
    }

    public static PlaybackMetrics.Builder m$1(PlaybackMetrics.Builder builder) {
        // Sets a fixed player version string and returns the same builder.
        return builder.setPlayerVersion("1.6.0-alpha01");
    }

    public static void m$1(PlaybackMetrics.Builder builder, int i) {
        // The int is passed to the platform unchanged, as in the other int setters here.
        builder.setPlaybackType(i);
    }

    public static void m$2(PlaybackMetrics.Builder builder, int i) {
        builder.setDrmType(i);
    }
}
