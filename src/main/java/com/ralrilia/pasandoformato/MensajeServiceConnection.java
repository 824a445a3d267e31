/*
 * Connects Mensaje to the in-app billing service. On connect, the binder is wrapped as
 * IInAppBillingService and stored in billingService, and then checkPurchases runs, so purchase
 * checks start only once the service is ready. On disconnect the field goes back to null.
 */
package com.ralrilia.pasandoformato;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

class MensajeServiceConnection implements ServiceConnection {
    final Mensaje mensaje;

    MensajeServiceConnection(Mensaje mensaje) {
        this.mensaje = mensaje;
    }

    @Override
    public void onServiceConnected(final ComponentName name,
                                   final IBinder service) {
        mensaje.billingService = IInAppBillingService.Stub.asInterface(service);
        mensaje.checkPurchases();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        mensaje.billingService = null;
    }

}
