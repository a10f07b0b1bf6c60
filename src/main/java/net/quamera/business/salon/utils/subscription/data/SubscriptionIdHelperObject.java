/*
 * Gson fills this from JSON, and getSkuId() returns the "productId" value, or null when that key
 * is absent.
 */
package net.quamera.business.salon.utils.subscription.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SubscriptionIdHelperObject implements Serializable {

    @SerializedName("productId")
    private String mSkuId;

    public String getSkuId() {
        return mSkuId;
    }
}
