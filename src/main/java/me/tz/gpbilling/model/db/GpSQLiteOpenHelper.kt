/*
 * Holds the single process-wide SQLiteOpenHelper for the purchase order store. The framework calls
 * onCreate the first time the database file is opened, which creates the one orders table. The
 * ROW_ constants name its columns for every query and write in OrdersDao.
 */
package me.tz.gpbilling.model.db

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import logger.AppLogger

class GpSQLiteOpenHelper private constructor(context: Context) :
    SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
    override fun onCreate(sqLiteDatabase: SQLiteDatabase?) {
        sqLiteDatabase?.execSQL(SQL_CREATE_TABLE)
        AppLogger.info(TAG, "onCreate")
    }

    /**
     * Only logs, so raising DB_VERSION leaves the existing table and its columns unchanged.
     */
    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        AppLogger.info(TAG, "onUpgrade oldVersion=$oldVersion newVersion=$newVersion")
    }

    companion object {
        const val TAG = "GpSQLiteOpenHelper"

        const val DB_NAME = "gpbilling"
        const val DB_VERSION = 1

        const val TABLE_ORDER = "orders"

        // primary key column
        const val ROW_DEVELOPER_PAYLOAD = "developerPayload"
        const val ROW_CREATE_TIME = "createTime"
        const val ROW_SKU_TYPE = "skuType"
        const val ROW_STATE = "state"
        const val ROW_ORIGINAL_JSON = "purchaseInfo"
        const val ROW_SKU = "sku"

        /**
         * developerPayload is the primary key, so a second row with the same payload is rejected
         * on insert.
         */
        const val SQL_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS $TABLE_ORDER(\n" +
                "            $ROW_DEVELOPER_PAYLOAD varchar(50) PRIMARY KEY,\n" +
                "            $ROW_CREATE_TIME varchar(15),\n" +
                "            $ROW_SKU_TYPE varchar(10),\n" +
                "            $ROW_STATE varchar(20),\n" +
                "            $ROW_SKU varchar(50),\n" +
                "            $ROW_ORIGINAL_JSON TEXT\n" +
                "            );\n" +
                "        "

        private var instance: GpSQLiteOpenHelper? = null

        @Synchronized
        fun getInstance(context: Context): GpSQLiteOpenHelper {
            // The context from the first call builds the helper; contexts passed in later calls
            // are ignored.
            if (instance == null) {
                instance = GpSQLiteOpenHelper(context)
            }

            return instance!!
        }
    }
}
