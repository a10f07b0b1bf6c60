/*
 * Carries a receipt and its signature as a Serializable value that Gson writes under the keys
 * "receipt" and "signature"; instances are built by chaining Builder setters, then calling
 * build().
 */
package net.quamera.business.salon.utils.subscription.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GoogleSubscriptionParams implements Serializable {

    @SerializedName("receipt")
    private String mReceipt;
    @SerializedName("signature")
    private String mSignature;

    /**
     * Copies the builder's current values, so later builder calls leave this object unchanged; a
     * setter never called leaves its field null.
     */
    public GoogleSubscriptionParams(Builder builder) {
        this.mReceipt = builder.mReceipt;
        this.mSignature = builder.mSignature;
    }

    public static class Builder {

        private String mReceipt;
        private String mSignature;

        public Builder receipt(String receipt) {
            this.mReceipt = receipt;
            return this;
        }

        public Builder signature(String signature) {
            this.mSignature = signature;
            return this;
        }

        public GoogleSubscriptionParams build() {
            return new GoogleSubscriptionParams(this);
        }
    }

}
