/*
 * Reads and writes purchase order rows in the orders table through the shared GpSQLiteOpenHelper,
 * mapping each row to an Order and back. Every operation first calls getDatabase, which yields
 * null if the database cannot be opened; the call then does nothing or returns an empty list. The
 * plain methods run on the calling thread. The non-suspend Async variants hand the same work to
 * the disk executor, and only the callback query posts its result back through the mainThread
 * executor. The suspend query returns its list after running on the IO dispatcher.
 */
package me.tz.gpbilling.model.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import me.elrania.app.expression.util.AppExecutors
import logger.AppLogger
import android.database.SQLException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import me.tz.gpbilling.model.Order

object OrdersDao {

    const val TAG = "GPBilling_OrdersDao"

    /**
     * Returns all orders, or only those whose skuType matches exactly, newest createTime first;
     * createTime is stored as text, so the ordering compares strings.
     */
    fun queryOrders(context: Context, skuType: String? = null): List<Order> {
        var cursor: Cursor? = null
        val database = getDatabase(context)
        if (skuType == null) {
            database
                ?.let {
                    cursor = it.query(
                        GpSQLiteOpenHelper.TABLE_ORDER,
                        null,
                        null,
                        null,
                        null,
                        null,
                        GpSQLiteOpenHelper.ROW_CREATE_TIME + " DESC"
                    )
                }
        } else {
            database
                ?.let {
                    cursor = it.query(
                        GpSQLiteOpenHelper.TABLE_ORDER,
                        null,
                        GpSQLiteOpenHelper.ROW_SKU_TYPE + "=?",
                        arrayOf(skuType),
                        null,
                        null,
                        GpSQLiteOpenHelper.ROW_CREATE_TIME + " DESC"
                    )
                }
        }
        // With no database the cursor stays null, the loop never runs and an empty list is
        // returned.
        val map = arrayListOf<Order>()
        // Each row becomes one new Order with all six columns copied.
        while (cursor?.moveToNext() == true) {
            val order = Order()
            order.createTime =
                cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_CREATE_TIME))
            order.skuType =
                cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_SKU_TYPE))
            order.state = cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_STATE))
            order.sku = cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_SKU))
            order.developerPayload =
                cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_DEVELOPER_PAYLOAD))
            order.originalJson =
                cursor!!.getString(cursor!!.getColumnIndex(GpSQLiteOpenHelper.ROW_ORIGINAL_JSON))
            map.add(order)
        }
        cursor?.close()
        return map
    }

    fun queryOrdersAsync(
        context: Context,
        skuType: String? = null,
        callBack: (orders: List<Order>) -> Unit
    ) {
        // The query runs on the disk executor, and callBack is handed to the mainThread executor
        // rather than called on the disk thread.
        AppExecutors.instance.diskIO.execute {
            val orders = queryOrders(context, skuType)
            AppExecutors.instance.mainThread.execute { callBack.invoke(orders) }
        }
    }

    fun insert(context: Context, order: Order) {
        val database = getDatabase(context)
        val values = ContentValues()
        values.put(GpSQLiteOpenHelper.ROW_CREATE_TIME, order.createTime)
        values.put(GpSQLiteOpenHelper.ROW_SKU_TYPE, order.skuType)
        values.put(GpSQLiteOpenHelper.ROW_STATE, order.state)
        values.put(GpSQLiteOpenHelper.ROW_SKU, order.sku)
        values.put(GpSQLiteOpenHelper.ROW_DEVELOPER_PAYLOAD, order.developerPayload)
        values.put(GpSQLiteOpenHelper.ROW_ORIGINAL_JSON, order.originalJson)
        // insert returns -1 when the row is rejected, for example when the developerPayload is
        // already present, and rowId is null here when no database was opened.
        val rowId = database?.insert(GpSQLiteOpenHelper.TABLE_ORDER, null, values)
        AppLogger.debug(TAG, "insert row $rowId")
    }

    fun insertAsync(context: Context, order: Order) {
        // Fire-and-forget: the caller gets no result or signal when the row is written.
        AppExecutors.instance.diskIO.execute { insert(context, order) }
    }

    fun deleteBySkuType(context: Context, skuType: String) {
        try {
            val database = getDatabase(context)
            // Removes every order of the given skuType and logs the count, or null without a
            // database.
            val row: Int? = database?.delete(
                GpSQLiteOpenHelper.TABLE_ORDER,
                GpSQLiteOpenHelper.ROW_SKU_TYPE + "=?",
                arrayOf(skuType)
            )
            AppLogger.debug(TAG, "deleteBySkuType delete $row rows")
        } catch (ex: SQLException) {
            AppLogger.error(TAG, ex)
        }
    }

    fun delete(context: Context, developerPayload: String) {
        try {
            val database = getDatabase(context)
            // Removes at most one row because developerPayload is the primary key.
            val row: Int? = database?.delete(
                GpSQLiteOpenHelper.TABLE_ORDER,
                GpSQLiteOpenHelper.ROW_DEVELOPER_PAYLOAD + "=?",
                arrayOf(developerPayload)
            )
            AppLogger.debug(TAG, "deleteBySkuType delete $row rows")
        } catch (ex: SQLException) {
            AppLogger.error(TAG, ex)
        }
    }

    fun deleteAsync(context: Context, developerPayload: String) {
        AppExecutors.instance.diskIO.execute { delete(context, developerPayload) }
    }

    fun update(
        context: Context,
        developerPayload: String,
        orderState: String? = null,
        originalJson: String? = null
    ) {
        AppLogger.debug(
            TAG,
            "update order developerPayload=$developerPayload, orderState=$orderState, originalJson=$originalJson"
        )
        val values = ContentValues()
        // Only non-null arguments are written, so passing just orderState leaves the stored JSON
        // untouched.
        orderState?.let { values.put(GpSQLiteOpenHelper.ROW_STATE, it) }
        originalJson?.let { values.put(GpSQLiteOpenHelper.ROW_ORIGINAL_JSON, it) }
        try {
            val database = getDatabase(context)
            // The value is the number of rows changed, not a row id; it is 0 if no order has this
            // developerPayload.
            val rowId: Int? = database?.update(
                GpSQLiteOpenHelper.TABLE_ORDER,
                values,
                GpSQLiteOpenHelper.ROW_DEVELOPER_PAYLOAD + "=?",
                arrayOf(developerPayload)
            )
            AppLogger.debug(TAG, "update $rowId rows")
        } catch (e: SQLException) {
            AppLogger.error(TAG, e)
        }
    }

    fun updateAsync(
        context: Context,
        developerPayload: String,
        orderState: String? = null,
        originalJson: String? = null
    ) {
        AppExecutors.instance.diskIO.execute {
            update(context, developerPayload, orderState, originalJson)
        }
    }

    /**
     * Coroutine form of the callback query: it suspends while queryOrders runs on Dispatchers.IO
     * and returns the list to the caller's context.
     */
    suspend fun queryOrdersAsync(context: Context, skuType: String? = null): List<Order> =
        withContext(Dispatchers.IO) {
            queryOrders(context, skuType)
        }

    /**
     * Any SQLiteException raised while opening is swallowed and reported as null, which each
     * caller treats as nothing to read or write.
     */
    private fun getDatabase(context: Context): SQLiteDatabase? {
        return try {
            GpSQLiteOpenHelper.getInstance(context).readableDatabase
        } catch (ex: SQLiteException) {
            null
        }
    }
}
