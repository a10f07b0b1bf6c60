// Stand-in for the Play Store's billing service (the store is a billing service that is not here).
// It answers unpaid: nothing is owned and a purchase comes back cancelled, unless a test's own call
// records that the user pays. Its catalogue of subscriptions is what a run gives it. A run registers
// its binder for the billing bind intent, as the Play Store would.
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Imitates the Play Store's in-app billing service for subscriptions only: an "inapp" type gets a
 * developer error here, while the Play Store serves in-app products as well.
 */
public class StoreBillingService extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String STORE_PACKAGE = "com.android.vending";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final String SUBSCRIPTIONS = "subs";
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_UNAVAILABLE = 4;
    private static final int RESULT_DEVELOPER_ERROR = 5;

    private final Context context;
    private final Map<String, String> pricesById = new LinkedHashMap<>();
    private final Set<String> paidIds = new HashSet<>();
    private final Map<String, String> ownedPurchasesById = new LinkedHashMap<>();

    public StoreBillingService(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addSubscription(String productId, String price) {
        pricesById.put(productId, price);
    }

    /**
     * For a test's own call only: the user pays when the store asks for the subscription.
     */
    public void recordPaidPurchase(String productId) {
        paidIds.add(productId);
    }

    /**
     * The answer the store's purchase screen gives for a buy intent this service made: a paid
     * purchase, which the store then holds as owned, or a cancelled one.
     */
    public Intent purchaseResult(Intent buyIntent) throws JSONException {
        final String productId = buyIntent.getStringExtra("ITEM_ID");
        if (!paidIds.contains(productId)) {
            return new Intent().putExtra("RESPONSE_CODE", RESULT_USER_CANCELED);
        }
        final String developerPayload = buyIntent.getStringExtra("DEVELOPER_PAYLOAD");
        // This purchase data lacks the orderId, purchaseTime and purchaseState fields that the
        // Play Store puts in its own.
        final String purchase = new JSONObject()
                .put("packageName", context.getPackageName())
                .put("productId", productId)
                .put("purchaseToken", sign(productId + ":" + developerPayload))
                .put("developerPayload", developerPayload)
                .toString();
        ownedPurchasesById.put(productId, purchase);
        return new Intent().putExtra("RESPONSE_CODE", RESULT_OK)
                .putExtra("INAPP_PURCHASE_DATA", purchase)
                .putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
    }

    public static int purchaseResultCode(Intent result) {
        return result.getIntExtra("RESPONSE_CODE", RESULT_USER_CANCELED) == RESULT_OK ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        final ArrayList<String> asked = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (!SUBSCRIPTIONS.equals(type) || asked == null) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        final ArrayList<String> details = new ArrayList<>();
        for (String id : asked) {
            if (pricesById.containsKey(id)) {
                try {
                    details.add(new JSONObject().put("productId", id).put("type", type).put("price", pricesById.get(id)).toString());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        final Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        if (!SUBSCRIPTIONS.equals(type)) {
            return response(RESULT_DEVELOPER_ERROR);
        }
        // Ignores the continuation token and API version and returns every owned subscription at
        // once, where the Play Store may page its answer with a continuation token.
        final ArrayList<String> purchases = new ArrayList<>(ownedPurchasesById.values());
        final ArrayList<String> signatures = new ArrayList<>();
        for (String purchase : purchases) {
            signatures.add(sign(purchase));
        }
        final Bundle bundle = response(RESULT_OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(ownedPurchasesById.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", purchases);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        if (!SUBSCRIPTIONS.equals(type) || !pricesById.containsKey(sku)) {
            return response(RESULT_ITEM_UNAVAILABLE);
        }
        final Intent purchase = new Intent(PURCHASE_ACTION).setPackage(STORE_PACKAGE)
                .putExtra("ITEM_ID", sku)
                .putExtra("DEVELOPER_PAYLOAD", developerPayload)
                .putExtras(extraParams == null ? new Bundle() : extraParams);
        final Bundle bundle = response(RESULT_OK);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, sku.hashCode(), purchase, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
        return bundle;
    }

    private static Bundle response(int code) {
        final Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    /**
     * Makes a SHA-256 digest in Base64, not the RSA signature the Play Store makes with the app's
     * key pair, so checking it against the app's public key fails.
     */
    private static String sign(String data) {
        try {
            final byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
