/*
 * A lazily created singleton over one BillingClient and the products it has looked up. init has to
 * run first, and getGoodsInfo must have returned a product before payItem can sell it or getPrice
 * can give its price. Every finished purchase, new or already owned, is consumed, and only a
 * successful consume sends SOUl_SDK_PAY_SUCCESS to the game.
 */
package org.cocos2dx.javascript.Soul;

import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.cocos2dx.javascript.SDKWrapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * In-app purchases through the billing client; the game hears how each one ended.
 */
public class SoulPay {
    private static SoulPay instance;
    private BillingClient client;
    /**
     * Filled by getGoodsInfo and keyed by product id; querying the same product again replaces its
     * old entry.
     */
    private final Map<String, BillingClient.ProductDetails> products = new HashMap<>();

    public static SoulPay getInstance() {
        if (instance == null) {
            instance = new SoulPay();
        }
        return instance;
    }

    public void init() {
        client = new BillingClient(SDKWrapper.getInstance().getContext(), this::onPurchasesUpdated);
        // The setup result is only logged; isCanPay tells callers whether the client is ready.
        client.startConnection(code -> Log.i("SoulPay", "billing setup " + code));
    }

    /**
     * Queries the products and hands their ids and prices to the game (SOUl_SDK_GOODS_INFO).
     */
    public void getGoodsInfo(List<String> productIds) {
        client.queryProductDetailsAsync(productIds, (code, found) -> {
            JsonArray info = new JsonArray();
            for (BillingClient.ProductDetails product : found) {
                products.put(product.productId, product);
                JsonObject item = new JsonObject();
                item.addProperty("id", product.productId);
                item.addProperty("price", product.price);
                info.add(item);
            }
            SDKWrapper.getInstance().event("SOUl_SDK_GOODS_INFO", info.toString());
        });
    }

    /**
     * The price text of a queried product, "" when it is unknown.
     */
    public String getPrice(String productId) {
        BillingClient.ProductDetails product = products.get(productId);
        return product == null ? "" : product.price;
    }

    public boolean isCanPay() {
        return client != null && client.isReady();
    }

    public void payItem(String productId) {
        BillingClient.ProductDetails product = products.get(productId);
        // An unqueried product or a client that is not ready fails at once, and the event carries
        // the product id rather than a result code.
        if (product == null || !isCanPay()) {
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_FAIL", productId);
            return;
        }
        client.launchBillingFlow(SDKWrapper.getInstance().getActivity(), product);
    }

    /**
     * Finishes the purchases the user owns; each finished one is paid to the game.
     */
    public void queryMakeOder() {
        client.queryPurchasesAsync((code, owned) -> {
            for (BillingClient.Purchase purchase : owned) {
                consume(purchase);
            }
        });
    }

    private void onPurchasesUpdated(int code, List<BillingClient.Purchase> purchases) {
        // A failure here reports the result code as text, unlike payItem's early failure, which
        // sends the product id.
        if (code != BillingClient.OK || purchases == null) {
            SDKWrapper.getInstance().event("SOUl_SDK_PAY_FAIL", String.valueOf(code));
            return;
        }
        for (BillingClient.Purchase purchase : purchases) {
            consume(purchase);
        }
    }

    private void consume(BillingClient.Purchase purchase) {
        client.consumeAsync(purchase, (code, token) -> {
            // A purchase whose consume fails sends nothing to the game, neither success nor
            // failure.
            if (code == BillingClient.OK) {
                SDKWrapper.getInstance().event("SOUl_SDK_PAY_SUCCESS", purchase.productId);
            }
        });
    }
}
