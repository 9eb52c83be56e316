/* Stand-in (billing is not rebuilt here): Play Billing's setup listener. */
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);
}
