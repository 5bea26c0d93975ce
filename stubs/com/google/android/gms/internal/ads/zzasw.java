// Stand-in for a Google Mobile Ads SDK checksum listener (play-services-ads), which Maven Central does not serve; it keeps the checksums it is handed.
package com.google.android.gms.internal.ads;

import android.content.pm.ApkChecksum;
import android.content.pm.PackageManager;

import java.util.List;
import java.util.concurrent.CompletableFuture;

public class zzasw implements PackageManager.OnChecksumsReadyListener {
    public final CompletableFuture<List<ApkChecksum>> checksums = new CompletableFuture<>();

    @Override
    public void onChecksumsReady(List<ApkChecksum> checksums) {
        this.checksums.complete(checksums);
    }
}
