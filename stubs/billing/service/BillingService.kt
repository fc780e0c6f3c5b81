// Stand-in for the app store's billing service (as Google Play Billing's BillingClient): only the
// members the app calls. It connects at once and answers UNPAID: no lifetime purchase, no daily tip.
// Only a test's own call to [BillingService.answerForTest] makes it report purchases; the app never calls it.
package billing.service

import androidx.annotation.VisibleForTesting

class BillingService {
    /** A purchase of [productId] made at [purchaseTimeMillis] (epoch ms). */
    data class Purchase(val productId: String, val purchaseTimeMillis: Long)

    var isReady = false
        private set

    fun startConnection(onReady: () -> Unit) {
        isReady = true
        onReady()
    }

    /** The purchases owned by the user; empty while not connected. */
    fun queryPurchases(): List<Purchase> = if (isReady) reported else emptyList()

    fun endConnection() {
        isReady = false
    }

    companion object {
        private var reported: List<Purchase> = emptyList()

        /** Test-only: the purchases the service reports from now on (none by default). */
        @VisibleForTesting
        fun answerForTest(vararg purchases: Purchase) {
            reported = purchases.toList()
        }
    }
}
