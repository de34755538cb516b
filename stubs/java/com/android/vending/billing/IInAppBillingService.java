// Stand-in for the Play in-app billing service (AIDL, API 3): answers unpaid; only a test's addPurchase records one.
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService extends IInterface {
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            // Gives null for any binder that is not itself an implementation, where the real AIDL
            // stub wraps a remote binder in a proxy.
            return binder instanceof IInAppBillingService ? (IInAppBillingService) binder : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /** The service's answers: owns only what a test added; a buy request gets "billing unavailable" (3). */
    class StandIn extends Stub {
        private static final ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>(), tokens = new ArrayList<>();

        /** For tests only. */
        public static synchronized void addPurchase(String sku, String purchaseJson, String signature, String token) {
            skus.add(sku); data.add(purchaseJson); signatures.add(signature); tokens.add(token);
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            // Ignores type and continuationToken and never sets INAPP_CONTINUATION_TOKEN; the real
            // service pages large purchase lists.
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            synchronized (StandIn.class) {
                b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(skus));
                b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(data));
                b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(signatures));
            }
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 3);
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            synchronized (StandIn.class) {
                int i = tokens.indexOf(purchaseToken);
                if (i < 0) return 8;
                skus.remove(i); data.remove(i); signatures.remove(i); tokens.remove(i);
                return 0;
            }
        }
    }
}
