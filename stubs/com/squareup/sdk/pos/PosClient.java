// Replacement for the Square Point of Sale SDK's client (the SDK is not served).
package com.squareup.sdk.pos;

import android.content.Intent;

public interface PosClient {
    boolean isPointOfSaleInstalled();

    void openPointOfSalePlayStoreListing();

    /**
     * @throws android.content.ActivityNotFoundException when Point of Sale is not installed
     */
    Intent createChargeIntent(ChargeRequest chargeRequest);

    ChargeRequest.Success parseChargeSuccess(Intent data);

    ChargeRequest.Error parseChargeError(Intent data);
}
