/*
 * Two billing calls; asInterface gives null for a remote binder, where a generated AIDL Stub would
 * return a proxy.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the store's in-app billing interface (stubs/): the two calls the app makes, and a
 * Stub that hands a service in this process to the app. Nothing crosses a process.
 */
public interface IInAppBillingService extends IInterface {

	Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
			throws RemoteException;

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;

	abstract class Stub extends Binder implements IInAppBillingService {
		static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/** The service behind the binder, or null when the binder holds none. */
		public static IInAppBillingService asInterface(IBinder binder) {
			if (binder == null)
				return null;
			IInterface service = binder.queryLocalInterface(DESCRIPTOR);
			return service instanceof IInAppBillingService ? (IInAppBillingService) service : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
