/*
 * Bridges the bound billing service to Principal. On connect it stores the service interface in
 * principal.billingService and then restores purchases; on disconnect it clears the field back to
 * null.
 */
package com.ralrilia.pasandoformato;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects the billing service to Principal and restores its purchases.
 */
class BillingConnection implements ServiceConnection {
    final Principal principal;

    BillingConnection(Principal principal) {
        this.principal = principal;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        principal.billingService = IInAppBillingService.Stub.asInterface(service);
        principal.restorePurchases();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        principal.billingService = null;
    }

}
