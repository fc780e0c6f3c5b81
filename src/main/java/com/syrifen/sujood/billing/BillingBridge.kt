package com.syrifen.sujood.billing

import billing.service.BillingService
import com.syrifen.sujood.MainActivity
import com.syrifen.sujood.data.SujoodStore
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Supporter entitlement from the billing service: a lifetime purchase, or a daily tip made today.
 */
object BillingBridge {
    private const val LIFETIME = "supporter_lifetime"
    private const val DAILY_TIP = "daily_tip"

    private var service: BillingService? = null

    // The last answer of the service; null until it has answered.
    private var purchases: List<BillingService.Purchase>? = null

    /** Connects (again, per activity) and writes the first answer into the store. */
    fun start(activity: MainActivity) {
        val store = activity.store
        service?.endConnection()
        purchases = null
        service = BillingService().also {
            it.startConnection {
                refresh()
                write(store)
            }
        }
    }

    /** Re-reads the entitlement from the service, when connected. */
    fun refresh() {
        val s = service ?: return
        if (s.isReady) purchases = s.queryPurchases()
    }

    fun applyToStore(activity: MainActivity) = write(activity.store)

    private fun write(store: SujoodStore) {
        val owned = purchases ?: return
        store.supporterLifetime = owned.any { it.productId == LIFETIME }
        val zone = ZoneId.systemDefault()
        val today = LocalDate.now(zone)
        val tippedToday = owned.any {
            it.productId == DAILY_TIP && Instant.ofEpochMilli(it.purchaseTimeMillis).atZone(zone).toLocalDate() == today
        }
        if (tippedToday) store.lastDailyTipEpochDay = today.toEpochDay()
    }
}
