package com.syrifen.sujood.cloud

/**
 * Payment details and displayed prices for a Premium purchase.
 */
data class PayInfo(
    val usdtTrc20: String,
    val usdtErc20: String,
    val usdtBep20: String,
    val srmd: String,
    val amountDailyUsdt: String,
    val amountLifetimeUsdt: String,
    val amountDailySrmd: String,
    val amountLifetimeSrmd: String,
)
