package me.tz.gpbilling.model

/** One row of the local orders table (GpSQLiteOpenHelper.TABLE_ORDER), keyed by developerPayload. */
data class Order(
    var developerPayload: String? = null,
    var createTime: String? = null,
    var skuType: String? = null,
    var state: String? = null,
    var sku: String? = null,
    var originalJson: String? = null
)
