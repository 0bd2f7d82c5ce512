/*
 * Keeps the app's billing records in an SQLite file and hands them to BillingMgr. The payment
 * table holds one row per payment record, with the purchase state, response code and signature
 * kept in its reserved3, reserved4 and reserved5 columns. Inserts, updates, deletes and the bulk
 * load are posted to MainLooperThread, while the queries and clearAll run on the caller's thread,
 * so a query made right after a write may not see it yet. loadBillingInfo reads every payment row,
 * passes the list to BillingMgr on the main thread and then broadcasts READ_BILLING_DB_FINISH.
 * Top-up charges are stored as serialized blobs and promotions as JSON text, and each save
 * replaces its whole list.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.billingclient.api.Purchase;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import app.callhistory.db.MainLooperThread;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.log.TZLog;

/**
 * Owns billing.db with the tables payment, coupon and CardInfo, and TelbeZoCharge and
 * TelbeZoPromotion for top-ups. Tables are created in the
 * constructor with "if not exists", so a column added to these statements never reaches a database
 * that already holds the table.
 */
public class BillingDatabase extends SQLiteOpenHelper {
    private static final String TAG = "BillingDB";
    /**
     * Column holding the payment id; every update and delete by id matches on this column.
     */
    private static final String DI = "payment_id";
    private static final String PRODUCT_ID = "productId";
    private static final String QUANTITY = "quantity";
    private static final String PAYMENT_INFO = "payment_info";
    private static final String PAYMENT_TIME = "orderCreateTime";
    private static final String PAYMENT_TYPE = "payment_type";
    private static final String COUPON_ID = "coupon_id";
    private static final String RESERVED1 = "reserved1";
    private static final String RESERVED2 = "reserved2";
    /**
     * The purchase state, response code and signature live in the payment table's reserved3,
     * reserved4 and reserved5 columns; the coupon and CardInfo tables have their own, unrelated
     * reserved columns with the same names.
     */
    private static final String PURCHASE_STATE = "reserved3";
    private static final String RESPONSE_CODE = "reserved4";
    private static final String SIGNATURE = "reserved5";

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    public static volatile BillingDatabase instance = null;

    public static BillingDatabase getInstance() {
        if (instance == null) {
            synchronized (BillingDatabase.class) {
                if (instance == null) {
                    // Built from the application's base context, so the helper does not hold any
                    // activity; the constructor opens the database and creates the tables during
                    // this first call.
                    instance = new BillingDatabase(DTApplication.getInstance().getBaseContext());
                }
            }
        }
        return instance;
    }

    /**
     * Rows of payment type 2 whose state is "consumed"; this is the same query as
     * getConsumedPurchases.
     */
    public ArrayList getConsumedItems() {
        return queryPayments("consumed");
    }

    public ArrayList getSubscriptionPurchases() {
        return queryPayments("subs_purchased");
    }

    /**
     * Opens or reuses the writable connection on the caller's thread.
     */
    public SQLiteDatabase getDatabase() {
        return this.getWritableDatabase();
    }

    /**
     * Left empty because the constructor creates every table itself with "if not exists" each time
     * the helper is built.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * Empty, so raising the version number passed to the superclass changes no schema.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public BillingDatabase(Context context) {
        super(context, "billing.db", null, 1);

        // Opening the database here makes table creation run in the constructor, which getInstance
        // calls only once.
        SQLiteDatabase db = this.getWritableDatabase();

        // Rows are looked up by the payment_id text column, not by _id.
        db.execSQL("create table if not exists payment (_id integer primary key autoincrement not null,"
                + DI + " text,"
                + PRODUCT_ID + " text,"
                + QUANTITY + " integer,"
                + PAYMENT_INFO + " text,"
                + PAYMENT_TIME + " long,"
                + PAYMENT_TYPE + " integer,"
                + COUPON_ID + " integer,"

                + RESERVED1 + " text,"
                + RESERVED2 + " text,"
                + PURCHASE_STATE + " text,"
                + RESPONSE_CODE + " text,"
                + SIGNATURE + " text" + ")");

        // couponId is unique with "on conflict IGNORE", so inserting a couponId that already
        // exists keeps the first row and drops the new one without an error.
        db.execSQL("create table if not exists coupon (_id integer primary key autoincrement not null,"
                + "couponId" + " integer,"
                + "type" + " integer,"
                + "priority" + " integer,"
                + "lifeTime" + " REAL,"

                + "schema" + " text,"
                + "content" + " text,"

                + "useNum" + " integer,"
                + "resetNum" + " integer,"

                + "getTimeLong" + " long,"

                + "reserved1" + " text,"
                + "reserved2" + " text,"
                + "reserved3" + " text,"
                + "reserved4" + " text,"
                + "reserved5" + " text,"
                + "unique(couponId) on conflict IGNORE "
                + ")");

        // Index on couponId for lookups by that id.
        String couponIndexSql = "CREATE INDEX if not exists index_coupon ON coupon (couponId)";
        db.execSQL(couponIndexSql);

        String cardInfoSql = "create table if not exists CardInfo (_id integer primary key autoincrement not null,"
                + "cardNumber" + " text,"
                + "cardholderName" + " text,"
                + "cardholderAddress" + " text,"
                + "postCode" + " text,"
                + "cardCity" + " text,"
                + "cardCountry" + " text,"
                + RESERVED1 + " text,"
                + RESERVED2 + " text,"
                + "reserved3" + " text,"
                + "reserved4" + " text,"
                + "reserved5" + " text" + ")";
        db.execSQL(cardInfoSql);
        // TelbeZoCharge holds each charge as a Java-serialized blob and TelbeZoPromotion holds
        // each promotion as a JSON string; the save methods below rewrite both tables whole.
        db.execSQL("create table if not exists TelbeZoCharge (_id integer primary key autoincrement not null, data blob)");
        db.execSQL("create table if not exists TelbeZoPromotion (_id integer primary key autoincrement not null, json text)");
    }

    public void insertBillingInfo(final BillingInfo billingInfo) {
        // A null record is logged and dropped before anything is posted.
        if (null == billingInfo) {
            TZLog.e(TAG, "BillingInfo is null");
            return;
        }

        // The insert runs later on MainLooperThread; BillingMgr.addBillingInfo calls this for
        // every record, even when its id is already in memory.
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.i(TAG, "insert " + billingInfo.getPaymentId() + " paypmentType = " + billingInfo.getPaymentType());

                SQLiteDatabase db = getWritableDatabase();
                ContentValues values = new ContentValues();

                values.put(DI, billingInfo.getPaymentId());
                values.put(PAYMENT_INFO, billingInfo.getPaymentInfo());
                values.put(PAYMENT_TYPE, billingInfo.getPaymentType());
                values.put(PRODUCT_ID, billingInfo.getProductId());
                values.put(QUANTITY, billingInfo.getQuantity());
                values.put(COUPON_ID, billingInfo.getCouponId());
                values.put(PAYMENT_TIME, billingInfo.getOrderCreateTime());
                // tempJsonAction goes into reserved1 and the purchase state into reserved3; the
                // response code and signature are not written here and stay empty until the update
                // methods set them.
                values.put(RESERVED1, billingInfo.getTempJsonAction());
                values.put(PURCHASE_STATE, billingInfo.getPurchaseState());

                // A plain insert with no uniqueness on payment_id, so calling this twice with one
                // id leaves two rows.
                db.insert("payment", null, values);
            }
        });
    }

    public void loadBillingInfo(){
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d(TAG, "Begin readBillingInfoData");
                final ArrayList<BillingInfo> billingInfoRecords = new ArrayList<>();
                final ArrayList<String> pendingBillingInfoRecords = new ArrayList<>();
                // Reads every payment row whatever its type, unlike queryPayments, which keeps
                // only type 2.
                ArrayList<BillingInfo> billingInfoList = queryAllBillingInfo();
                for (BillingInfo billingInfo : billingInfoList) {
                    billingInfoRecords.add(billingInfo);
                }
                //delete the pending purchase record
                if(pendingBillingInfoRecords.size() > 0){
                    TZLog.i(TAG, "delete pending billing info record size=" + pendingBillingInfoRecords.size());
                    for(String billingKey : pendingBillingInfoRecords){
                        deletePaymentByPaymentId(billingKey);
                    }
                }
                TZLog.i(TAG, "readBillingInfoData total BillingInfo size = " + billingInfoRecords.size());
                // The broadcast is sent only after addBillingInfoList returns, so receivers of
                // READ_BILLING_DB_FINISH find the records already in BillingMgr.
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        BillingMgr.getInstance().addBillingInfoList(billingInfoRecords);
                        DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.READ_BILLING_DB_FINISH));
                    }
                });
            }
        });
    }

    public void updateInvalidPurchase(final String paymentId, final int responseCode){
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // A null or empty id skips the update, and a missing row is not created, unlike in
                // updatePurchaseInfo.
                if (paymentId != null && !paymentId.isEmpty()) {
                    TZLog.i(TAG, "updateInvalidPurchase:" +paymentId+ ", responseCode:" + responseCode);
                    SQLiteDatabase db = getWritableDatabase();
                    String whereClause = "payment_id=? ";
                    String[] whereArgs = new String[]{paymentId};
                    ContentValues values = new ContentValues();
                    // The code goes into reserved4, which cursorToBillingInfo reads back as
                    // responseCode.
                    values.put(RESPONSE_CODE, responseCode);
                    db.update("payment", values, whereClause, whereArgs);
                }
            }
        });
    }

    public final void updatePurchaseInfo(final String paymentId, final Purchase purchase, final String state){
        // Logged on the caller's thread; the write itself happens later on MainLooperThread.
        TZLog.i(TAG, "updateGPPurchaseInfoToDB, state:" + state);
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (paymentId != null && !paymentId.isEmpty()) {
                    SQLiteDatabase db = getWritableDatabase();

                    String whereClause = DI + "=? ";
                    String[] whereArgs = new String[]{paymentId};
                    ContentValues values = new ContentValues();

                    String jsonStr = purchase.getOriginalJson();
                    TZLog.d(TAG, "updateGPPurchaseInfoToDB, jsonStr:" + jsonStr);
                    // If the purchase has no original JSON, nothing is written, not even the
                    // state.
                    if(jsonStr != null){
                        values.put(PAYMENT_INFO, jsonStr);
                        values.put(PURCHASE_STATE, state);
                        values.put(SIGNATURE, purchase.getSignature());

                        // Updates first and inserts only if no row matched; for example, an id
                        // never passed to insertBillingInfo updates 0 rows here and is then
                        // inserted as a new row.
                        int raw = db.update("payment", values, whereClause, whereArgs);
                        TZLog.i(TAG, "updateGPPurchaseInfoToDB, raw:" + raw);
                        if(raw == 0){
                            values.put(DI, paymentId);
                            // Inserted rows get payment type 2 so that queryPayments finds them;
                            // their product id, quantity and order time stay empty.
                            values.put(PAYMENT_TYPE, 2);
                            db.insert("payment", null, values);
                        }
                    }
                }
            }
        });
    }

    /**
     * Type-2 rows in state "purchased", as written by savePurchase.
     */
    public ArrayList getPurchasedItems() {
        return queryPayments("purchased");
    }

    /**
     * Type-2 rows in state "init"; the save methods write only purchased, consumed and
     * subs_purchased, so such rows come from insertBillingInfo with that state on the record.
     */
    public ArrayList getInitItems() {
        return queryPayments("init");
    }

    public ArrayList getConsumedPurchases() {
        return queryPayments("consumed");
    }

    /**
     * Returns 0 at once whatever happens; the count of deleted rows is only logged when the posted
     * delete runs.
     */
    public int deletePaymentByPaymentId(final String paymentId) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (paymentId != null && !paymentId.isEmpty()) {
                    TZLog.i(TAG, "deletePaymentByPaymentId " + paymentId);

                    SQLiteDatabase db = getWritableDatabase();
                    String whereClause = DI + "=? ";
                    // Removes every row with this id, including duplicates left by repeated
                    // inserts.
                    int num = db.delete("payment", whereClause, new String[]{paymentId});
                    TZLog.i(TAG, "deletePaymentByPaymentId:" + num);
                }
            }
        });
        return 0;
    }

    /**
     * All type-2 payment rows in any state.
     */
    public ArrayList<BillingInfo> getAllPurchases() {
        return queryPayments(null);
    }

    /**
     * Runs synchronously on the caller's thread and leaves TelbeZoCharge and TelbeZoPromotion
     * untouched.
     */
    public void clearAll() {
        SQLiteDatabase db = getDatabase();
        db.delete("payment", null, null);
        db.delete("coupon", null, null);
        db.delete("CardInfo", null, null);
    }

    /**
     * The next three methods differ only in the state string stored in reserved3, which is the
     * value queryPayments filters on.
     */
    public void saveConsumedPurchase(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "consumed");
    }

    public void savePurchase(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "purchased");
    }

    public void saveSubscriptionPurchase(String paymentId, Purchase purchase) {
        updatePurchaseInfo(paymentId, purchase, "subs_purchased");
    }

    /**
     * The cursor must sit on a row selected with all payment columns, since each column is looked
     * up by name.
     */
    public final BillingInfo cursorToBillingInfo(Cursor cursor) {
        int paymentType = cursor.getInt(cursor.getColumnIndex(PAYMENT_TYPE));
        String paymentId = cursor.getString(cursor.getColumnIndex(DI));
        String paymentInfo = cursor.getString(cursor.getColumnIndex(PAYMENT_INFO));
        int quantity = cursor.getInt(cursor.getColumnIndex(QUANTITY));
        int couponId = cursor.getInt(cursor.getColumnIndex(COUPON_ID));
        String productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));

        long orderCreateTime = cursor.getLong(cursor.getColumnIndex(PAYMENT_TIME));
        String tempJsonAction = cursor.getString(cursor.getColumnIndex(RESERVED1));

        String purchaseState = cursor.getString(cursor.getColumnIndex(PURCHASE_STATE));

        int responseCode = cursor.getInt(cursor.getColumnIndex(RESPONSE_CODE));
        String signature = cursor.getString(cursor.getColumnIndex(SIGNATURE));

        // Unlike queryAllBillingInfo, this reads the response code and leaves the pending flag
        // false.
        BillingInfo billingInfo = new BillingInfo(paymentId, paymentInfo, paymentType, productId, quantity, tempJsonAction);
        billingInfo.setOrderCreateTime(orderCreateTime);
        billingInfo.setCouponId(couponId);
        billingInfo.setPurchaseState(purchaseState);
        billingInfo.setResponseCode(responseCode);
        billingInfo.setSignature(signature);

        return billingInfo;
    }

    /**
     * Returns rows of every payment type and marks a record pending when its reserved2 column
     * holds "pending"; the response code is not read, so it keeps its default of 0.
     */
    public ArrayList queryAllBillingInfo() {
        ArrayList billingInfoList = new ArrayList();
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from payment";
        Cursor cursor = db.rawQuery(sql, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int paymentType = cursor.getInt(cursor.getColumnIndex(PAYMENT_TYPE));
                String paymentId = cursor.getString(cursor.getColumnIndex(DI));
                String paymentInfo = cursor.getString(cursor.getColumnIndex(PAYMENT_INFO));
                int quantity = cursor.getInt(cursor.getColumnIndex(QUANTITY));
                int couponId = cursor.getInt(cursor.getColumnIndex(COUPON_ID));
                String productId = cursor.getString(cursor.getColumnIndex(PRODUCT_ID));

                long orderCreateTime = cursor.getLong(cursor.getColumnIndex(PAYMENT_TIME));
                String tempJsonAction = cursor.getString(cursor.getColumnIndex(RESERVED1));
                String pendingState = cursor.getString(cursor.getColumnIndex(RESERVED2));

                String purchaseState = cursor.getString(cursor.getColumnIndex(PURCHASE_STATE));

                String signature = cursor.getString(cursor.getColumnIndex(SIGNATURE));

                BillingInfo billingInfo = new BillingInfo(paymentId, paymentInfo, paymentType, productId, quantity, tempJsonAction);
                billingInfo.setOrderCreateTime(orderCreateTime);
                billingInfo.setCouponId(couponId);
                billingInfo.setPurchaseState(purchaseState);
                billingInfo.setSignature(signature);

                // Any other reserved2 value, null included, leaves pending false.
                if("pending".equals(pendingState)){
                    billingInfo.setPending(true);
                }

                billingInfoList.add(billingInfo);
            }
            cursor.close();
        }
        return billingInfoList;
    }

    /**
     * A null state returns every type-2 row; otherwise both filters apply, so "purchased" binds
     * the arguments {"2", "purchased"}.
     */
    public final ArrayList queryPayments(String purchaseState) {
        ArrayList bList = new ArrayList();
        SQLiteDatabase db = getWritableDatabase();
        String sql = "";
        String[] selectionArgs = null;
        if(purchaseState == null){
            sql = "select * from payment where " + PAYMENT_TYPE + "=? ";
            selectionArgs = new String[]{"2"};
        }else{
            sql = "select * from payment where " + PAYMENT_TYPE + "=? and " + PURCHASE_STATE + "=?";
            selectionArgs = new String[]{"2", purchaseState};
        }

        // Bound arguments keep the state string out of the SQL text.
        Cursor cursor = db.rawQuery(sql, selectionArgs);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                BillingInfo billingInfo = cursorToBillingInfo(cursor);
                bList.add(billingInfo);
            }
            cursor.close();
        }
        return bList;
    }

    /** Replaces the stored top-up charge history (each charge serialized) on MainLooperThread. */
    public void saveChargeHistory(final ArrayList charges) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                // Old rows are deleted before the new ones are written, so the table ends up
                // holding only the given list.
                db.delete("TelbeZoCharge", null, null);
                for (Object charge : charges) {
                    // A charge that fails to serialize is logged and skipped, and the rest are
                    // still saved.
                    try {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        ObjectOutputStream out = new ObjectOutputStream(bytes);
                        out.writeObject(charge);
                        out.close();
                        ContentValues values = new ContentValues();
                        values.put("data", bytes.toByteArray());
                        db.insert("TelbeZoCharge", null, values);
                    } catch (Exception e) {
                        TZLog.e(TAG, "saveChargeHistory " + e);
                    }
                }
            }
        });
    }

    /** Replaces the stored pushed promotions with the given list, on MainLooperThread. */
    public void savePromotions(final ArrayList promotions) {
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                SQLiteDatabase db = getWritableDatabase();
                // Same replace-all pattern as saveChargeHistory; each element is cast to
                // TelbeZoPromotion, so the list must hold only that type.
                db.delete("TelbeZoPromotion", null, null);
                for (Object promotion : promotions) {
                    ContentValues values = new ContentValues();
                    values.put("json", ((TelbeZoPromotion) promotion).toJSONObject().toString());
                    db.insert("TelbeZoPromotion", null, values);
                }
            }
        });
    }

    /** The stored pushed promotions, read on the caller's thread. */
    public ArrayList<TelbeZoPromotion> queryPromotions() {
        ArrayList<TelbeZoPromotion> list = new ArrayList<>();
        // Each row's single json column is parsed back with TelbeZoPromotion.fromJSONObject.
        Cursor cursor = getWritableDatabase().rawQuery("select json from TelbeZoPromotion", null);
        while (cursor.moveToNext()) {
            try {
                list.add(TelbeZoPromotion.fromJSONObject(new org.json.JSONObject(cursor.getString(0))));
            } catch (Exception e) {
                TZLog.e(TAG, "queryPromotions " + e);
            }
        }
        cursor.close();
        return list;
    }
}
