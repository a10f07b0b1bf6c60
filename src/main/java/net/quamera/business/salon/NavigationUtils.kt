package net.quamera.business.salon

/**
 * These constants helps to handle navigation between activities
 */

class NavigationUtils {

    /**
     * Request codes for activity results. They must stay distinct so results can be told apart.
     */
    companion object {
        const val FILE_CHOOSER_REQUEST = 1
        const val SQUARE_TRANSACTION_REQUEST = 2
        const val OBSOLETE_APP_REQUEST = 3
    }
}
