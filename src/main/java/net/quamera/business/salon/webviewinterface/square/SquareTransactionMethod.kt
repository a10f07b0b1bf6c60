/*
 * Runs a Square Point of Sale charge for the web page and posts its outcome. process registers the
 * activity-result callback, then builds a ChargeRequest from the input and starts the Square app
 * for a result under CHARGE_REQUEST_CODE. onActivityResult later filters on that code and maps the
 * returned intent to a success or failed output. A null input starts nothing, and if the Square
 * app cannot be launched no result is posted.
 */
package net.quamera.business.salon.webviewinterface.square

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import com.squareup.sdk.pos.ChargeRequest
import com.squareup.sdk.pos.CurrencyCode
import net.quamera.business.salon.NavigationUtils
import net.quamera.business.salon.QuameraApplication
import net.quamera.business.salon.webviewinterface.WebViewInterfaceMethod
import net.quamera.business.salon.webviewinterface.square.SquareTransactionOutputData.Companion.STATUS_FAILED
import net.quamera.business.salon.webviewinterface.square.SquareTransactionOutputData.Companion.STATUS_SUCCESS

class SquareTransactionMethod : WebViewInterfaceMethod<SquareTransactionInputData, SquareTransactionOutputData>() {

    override fun process(inputData: SquareTransactionInputData?) {
        // Registered before the launch so the result that comes back from the Square app has a
        // handler.
        setOnActivityResultCallback { onActivityResult(it) }

        inputData?.apply {
            try {
                // valueOf needs the exact, case-sensitive constant name, so "USD" is accepted but
                // "usd" throws and ends in the failed branch.
                val request = ChargeRequest.Builder(squareTotal, CurrencyCode.valueOf(currencyCode ?: "")).build()
                val intent = QuameraApplication.getSquarePosClient().createChargeIntent(request)
                activity.startActivityForResult(intent, CHARGE_REQUEST_CODE)
            } catch (e: ActivityNotFoundException) {
                // Square app cannot be started, nothing is posted
            } catch (e: IllegalArgumentException) {
                // No currency code, or one that names no CurrencyCode: the charge fails
                postResultToWebView(SquareTransactionOutputData(STATUS_FAILED))
            }
        }
    }

    private fun onActivityResult(triple: Triple<Int, Int, Intent?>) {
        val (requestCode, resultCode, data) = triple
        // Results under any other request code are ignored and post nothing.
        if (requestCode == CHARGE_REQUEST_CODE) {
            val outputData: SquareTransactionOutputData?

            if (data == null) {
                // Without intent data there is nothing to parse, so the charge counts as failed
                // whatever the result code.
                outputData = SquareTransactionOutputData(STATUS_FAILED)
            } else {
                if (resultCode == Activity.RESULT_OK) {
                    // The charge was successful.
                    val success = QuameraApplication.getSquarePosClient().parseChargeSuccess(data)
                    // clientTransactionId comes from Square's parsed success result and is sent as
                    // square_transaction_id.
                    outputData = SquareTransactionOutputData(STATUS_SUCCESS, squareTransactionId = success.clientTransactionId, errorDescription = null)
                } else {
                    // The charge failed.
                    val error = QuameraApplication.getSquarePosClient().parseChargeError(data)
                    outputData = SquareTransactionOutputData(STATUS_FAILED, errorDescription = error.debugDescription)
                }
            }
            postResultToWebView(outputData)
        }
    }

    companion object {
        private const val CHARGE_REQUEST_CODE = NavigationUtils.SQUARE_TRANSACTION_REQUEST
    }
}
