/*
 * Every answer is posted to the main looper, so no listener runs before its call returns. A
 * product query that runs before the connection is ready gets ERROR (6), whereas the Play library
 * reports SERVICE_DISCONNECTED.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for Google Play Billing. It connects at once, serves its products from the run's
 * setting "billing.products" ("id=price,id=price"), and answers every purchase unpaid: no
 * purchase is made and none is owned.
 */
public class BillingClient {
    public static final int OK = 0;
    public static final int ERROR = 6;

    public interface StateListener {
        void onBillingSetupFinished(int responseCode);
    }

    public interface PurchasesListener {
        void onPurchasesUpdated(int responseCode, List<Purchase> purchases);
    }

    public interface ProductsListener {
        void onProductDetailsResponse(int responseCode, List<ProductDetails> products);
    }

    public interface OwnedListener {
        void onQueryPurchasesResponse(int responseCode, List<Purchase> purchases);
    }

    public interface ConsumeListener {
        void onConsumeResponse(int responseCode, String purchaseToken);
    }

    public static class ProductDetails {
        public final String productId;
        public final String price;

        ProductDetails(String productId, String price) {
            this.productId = productId;
            this.price = price;
        }
    }

    public static class Purchase {
        public final String productId;
        public final String purchaseToken;

        Purchase(String productId, String purchaseToken) {
            this.productId = productId;
            this.purchaseToken = purchaseToken;
        }
    }

    private final PurchasesListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean ready;

    public BillingClient(Context context, PurchasesListener listener) {
        this.listener = listener;
    }

    public void startConnection(StateListener stateListener) {
        main.post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(OK);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(List<String> productIds, ProductsListener productsListener) {
        List<ProductDetails> found = new ArrayList<>();
        // Entries without '=' are skipped. With "a=1, b=2" and ids [b], only b with price 2 is
        // found.
        for (String entry : System.getProperty("billing.products", "").split(",")) {
            String[] pair = entry.split("=", 2);
            if (pair.length == 2 && productIds.contains(pair[0].trim())) {
                found.add(new ProductDetails(pair[0].trim(), pair[1].trim()));
            }
        }
        main.post(() -> productsListener.onProductDetailsResponse(ready ? OK : ERROR, found));
    }

    public int launchBillingFlow(Activity activity, ProductDetails product) {
        main.post(() -> listener.onPurchasesUpdated(ERROR, null));
        return OK;
    }

    public void queryPurchasesAsync(OwnedListener ownedListener) {
        main.post(() -> ownedListener.onQueryPurchasesResponse(OK, Collections.emptyList()));
    }

    public void consumeAsync(Purchase purchase, ConsumeListener consumed) {
        main.post(() -> consumed.onConsumeResponse(OK, purchase.purchaseToken));
    }
}
