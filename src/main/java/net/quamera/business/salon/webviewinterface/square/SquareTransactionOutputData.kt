/*
 * Charge outcome posted to the web view: status is success or failed, with square_transaction_id
 * set on success and error_description on failure; unset fields stay null.
 */
package net.quamera.business.salon.webviewinterface.square

import com.google.gson.annotations.SerializedName

class SquareTransactionOutputData(
        @SerializedName("status")
        private var status: String? = null,
        @SerializedName("square_transaction_id")
        private val squareTransactionId: String? = null,
        @SerializedName("error_description")
        private val errorDescription: String? = null) {

    companion object {
        val STATUS_SUCCESS = "success"
        val STATUS_FAILED = "failed"
    }
}
