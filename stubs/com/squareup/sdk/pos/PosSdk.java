// Replacement for the Square Point of Sale SDK (the SDK is not served). It asks the device's
// PackageManager for the Point of Sale app, opens its store listing, builds the explicit charge
// intent for it and reads its result intents. The Point of Sale app itself is not here: a run
// installs its package and answers the charge.
package com.squareup.sdk.pos;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public final class PosSdk {
    public static final String POINT_OF_SALE_PACKAGE = "com.squareup";
    public static final String ACTION_CHARGE = "com.squareup.pos.action.CHARGE";
    public static final String EXTRA_APPLICATION_ID = "com.squareup.pos.APPLICATION_ID";
    public static final String EXTRA_TOTAL_AMOUNT = "com.squareup.pos.TOTAL_AMOUNT";
    public static final String EXTRA_CURRENCY_CODE = "com.squareup.pos.CURRENCY_CODE";
    public static final String RESULT_CLIENT_TRANSACTION_ID = "com.squareup.pos.CLIENT_TRANSACTION_ID";
    public static final String RESULT_ERROR_DESCRIPTION = "com.squareup.pos.ERROR_DESCRIPTION";

    private PosSdk() {
    }

    public static PosClient createClient(Context context, String applicationId) {
        final Context appContext = context.getApplicationContext();
        return new PosClient() {
            @Override
            public boolean isPointOfSaleInstalled() {
                try {
                    appContext.getPackageManager().getPackageInfo(POINT_OF_SALE_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public void openPointOfSalePlayStoreListing() {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + POINT_OF_SALE_PACKAGE));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    appContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    appContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + POINT_OF_SALE_PACKAGE)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            }

            @Override
            public Intent createChargeIntent(ChargeRequest chargeRequest) {
                if (!isPointOfSaleInstalled()) {
                    throw new ActivityNotFoundException("Square Point of Sale is not installed");
                }
                return new Intent(ACTION_CHARGE)
                        .setPackage(POINT_OF_SALE_PACKAGE)
                        .putExtra(EXTRA_APPLICATION_ID, applicationId)
                        .putExtra(EXTRA_TOTAL_AMOUNT, chargeRequest.totalAmount)
                        .putExtra(EXTRA_CURRENCY_CODE, chargeRequest.currencyCode.name());
            }

            @Override
            public ChargeRequest.Success parseChargeSuccess(Intent data) {
                // Reads only the client transaction ID; the SDK's Success also carries a server
                // transaction ID.
                return new ChargeRequest.Success(data.getStringExtra(RESULT_CLIENT_TRANSACTION_ID));
            }

            @Override
            public ChargeRequest.Error parseChargeError(Intent data) {
                // Reads only the debug description; the SDK's Error also carries an error code.
                return new ChargeRequest.Error(data.getStringExtra(RESULT_ERROR_DESCRIPTION));
            }
        };
    }
}
