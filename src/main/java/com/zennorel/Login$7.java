package com.zennorel;

import androidx.datastore.core.AtomicInt;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.zzcw;

/**
 * Billing connection listener: once billing is set up, asks for the purchases (LocalFileChooser$9
 * case 7), which Login$$ExternalSyntheticLambda1 receives.
 */
public final class Login$7 implements BillingClientStateListener {
    public final zzcw val$client;
    public final Login$$ExternalSyntheticLambda1 val$purchases;

    public Login$7(zzcw client, Login$$ExternalSyntheticLambda1 purchases) {
        this.val$client = client;
        this.val$purchases = purchases;
    }

    @Override
    public final void onBillingSetupFinished() {
        // run() is called directly, so the purchase query starts on the thread that delivers this
        // callback. Each setup gets a fresh AtomicInt.
        new LocalFileChooser$9(val$client, new AtomicInt(), val$purchases, 7, true).run();
    }
}
