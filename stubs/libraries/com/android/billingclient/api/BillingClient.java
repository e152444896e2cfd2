// Stand-in for the Play Billing library (the store is not on this host): a store that connects, knows the
// products of products.json with their prices, holds no purchase and answers every purchase flow as not bought.
// Its answers reach the listeners on the main thread, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.json.JSONArray;
import org.json.JSONException;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_ALREADY_OWNED = 7;
        int NETWORK_ERROR = 12;
    }

    public @interface ConnectionState {
        int DISCONNECTED = 0;
        int CONNECTING = 1;
        int CONNECTED = 2;
    }

    public @interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The purchases of this phone's store account. The store never adds one: it sells nothing here. */
    public static final List<Purchase> ownedPurchases = new CopyOnWriteArrayList<>();

    private static List<ProductDetails> products;

    private final PurchasesUpdatedListener listener;
    private volatile int connectionState = ConnectionState.DISCONNECTED;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return connectionState == ConnectionState.CONNECTED;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        connectionState = ConnectionState.CONNECTING;
        onMainThread(() -> {
            connectionState = ConnectionState.CONNECTED;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
        });
    }

    /**
     * This stub answers OK whatever the connection state, while the library answers
     * SERVICE_DISCONNECTED when the client is not ready; queryPurchasesAsync below behaves the
     * same way.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product wanted : params.products) {
            ProductDetails details = product(wanted.productId);
            if (details != null && details.getProductType().equals(wanted.productType)) found.add(details);
        }
        onMainThread(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : ownedPurchases) {
            ProductDetails details = product(purchase.getProducts().get(0));
            if (details != null && details.getProductType().equals(params.productType)) found.add(purchase);
        }
        onMainThread(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), found));
    }

    /** Opens the store's purchase screen, which the user leaves without buying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        onMainThread(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "Not bought"), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static synchronized ProductDetails product(String productId) {
        if (products == null) {
            products = new ArrayList<>();
            try (InputStream in = BillingClient.class.getResourceAsStream("products.json")) {
                JSONArray all = new JSONArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                for (int i = 0; i < all.length(); i++) products.add(new ProductDetails(all.getJSONObject(i)));
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("products.json", e);
            }
        }
        for (ProductDetails details : products) {
            if (details.getProductId().equals(productId)) return details;
        }
        return null;
    }

    private static void onMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * The library's build throws if no listener was set or pending purchases were not enabled;
         * this stub checks neither and ignores the context given to newBuilder.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
