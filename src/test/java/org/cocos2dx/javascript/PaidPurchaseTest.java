/*
 * Runs the SDK's purchase path against a Robolectric shadow of BillingClient that answers paid, in
 * place of the stub, which answers unpaid. The shadow's static owned list is the state the SDK and
 * the test share: launchBillingFlow adds to it, queryPurchasesAsync reports a copy and
 * consumeAsync removes from it.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import stubs.Start;

/** A paid purchase: billing answers paid here alone, through a shadow among the tests; the stand-in stays unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PaidPurchaseTest.PaidBilling.class)
public class PaidPurchaseTest {
    /** Google Play answering paid: a launched purchase is made, and each purchase is owned until consumed. */
    @Implements(BillingClient.class)
    public static class PaidBilling {
        static final List<BillingClient.Purchase> owned = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        @RealObject
        private BillingClient real;

        /**
         * Purchase's constructor is package-private, hence the reflective call; the token is
         * derived, so coins_500 gives token-coins_500.
         */
        static BillingClient.Purchase purchase(String productId) {
            return ReflectionHelpers.callConstructor(BillingClient.Purchase.class,
                    ClassParameter.from(String.class, productId), ClassParameter.from(String.class, "token-" + productId));
        }

        @Implementation
        public int launchBillingFlow(Activity activity, BillingClient.ProductDetails product) {
            BillingClient.Purchase purchase = purchase(product.productId);
            owned.add(purchase);
            // The shadow has no other way to reach the real client's private listener, so this
            // field name must match the one in BillingClient.
            BillingClient.PurchasesListener listener = ReflectionHelpers.getField(real, "listener");
            // Posted rather than called inline, so the answer arrives after launchBillingFlow
            // returns, as the stub's answers do.
            main.post(() -> listener.onPurchasesUpdated(BillingClient.OK, List.of(purchase)));
            return BillingClient.OK;
        }

        @Implementation
        public void queryPurchasesAsync(BillingClient.OwnedListener ownedListener) {
            // Copied before posting, so the answer shows what was owned at query time and is not
            // changed by a later consume.
            List<BillingClient.Purchase> now = new ArrayList<>(owned);
            main.post(() -> ownedListener.onQueryPurchasesResponse(BillingClient.OK, now));
        }

        @Implementation
        public void consumeAsync(BillingClient.Purchase purchase, BillingClient.ConsumeListener consumed) {
            // Purchase does not override equals, so only the very object handed out earlier is
            // removed.
            owned.remove(purchase);
            main.post(() -> consumed.onConsumeResponse(BillingClient.OK, purchase.purchaseToken));
        }
    }

    @Test
    public void paidPurchasesReachTheGameOnce() throws Exception {
        Start.launch();
        SoulSdk.getGoodsInfo("coins_100");
        BridgeCallsTest.scripts();
        // An owned, unconsumed purchase from before that pay must not report; it reaches the game
        // only through onPayOk, and once consumed a second onPayOk finds nothing left.
        PaidBilling.owned.add(PaidBilling.purchase("coins_500"));
        SoulSdk.pay("coins_100", "uid", "sid");
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_PAY_SUCCESS\",\"coins_100\");"), BridgeCallsTest.scripts());
        SoulSdk.onPayOk();
        assertEquals(List.of("cc.game.emit(\"SOUl_SDK_PAY_SUCCESS\",\"coins_500\");"), BridgeCallsTest.scripts());
        SoulSdk.onPayOk();
        assertTrue(BridgeCallsTest.scripts().isEmpty());
    }
}
