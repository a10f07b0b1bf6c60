/*
 * Charge request read by Gson: square_total is the amount, currency_code names a CurrencyCode
 * constant.
 */
package net.quamera.business.salon.webviewinterface.square

import com.google.gson.annotations.SerializedName

class SquareTransactionInputData(
        @SerializedName("square_total")
        val squareTotal: Int = 0,
        @SerializedName("currency_code")
        val currencyCode: String? = null
)
