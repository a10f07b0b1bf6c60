// Replacement for the Square Point of Sale SDK's charge request and its results (the SDK is not
// served): an amount in the currency's smallest unit and its currency.
package com.squareup.sdk.pos;

public final class ChargeRequest {
    public final int totalAmount;
    public final CurrencyCode currencyCode;

    private ChargeRequest(Builder builder) {
        totalAmount = builder.totalAmount;
        currencyCode = builder.currencyCode;
    }

    public static final class Builder {
        private final int totalAmount;
        private final CurrencyCode currencyCode;

        public Builder(int totalAmount, CurrencyCode currencyCode) {
            if (totalAmount < 0 || currencyCode == null) {
                throw new IllegalArgumentException("A charge needs a non-negative amount and a currency");
            }
            this.totalAmount = totalAmount;
            this.currencyCode = currencyCode;
        }

        public ChargeRequest build() {
            return new ChargeRequest(this);
        }
    }

    public static final class Success {
        public final String clientTransactionId;

        Success(String clientTransactionId) {
            this.clientTransactionId = clientTransactionId;
        }
    }

    public static final class Error {
        public final String debugDescription;

        Error(String debugDescription) {
            this.debugDescription = debugDescription;
        }
    }
}
