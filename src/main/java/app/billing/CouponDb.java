/*
 * Stores coupons in the "coupon" table of BillingDatabase and reports changes through app
 * broadcasts. Inserts, loads, replaces and resetNum updates are posted as Runnables to the
 * MainLooperThread instance, so these calls return before the database work is done. Each posted
 * job then passes its follow-up work, either the broadcast or the loaded list, to
 * DTApplication.executeInMainthread. deleteCoupon is the exception: it runs on the caller's
 * thread, returns a row count and sends no broadcast. sendStatusBroadcast turns the status codes 1
 * to 4 into the broadcast action that listeners receive.
 */
package app.billing;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import app.checkin.net.CouponManager;
import app.callhistory.db.MainLooperThread;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.syvovik.app.im.datatype.DTCouponType;
import me.syvovik.app.im.log.TZLog;

public abstract class CouponDb {

    /**
     * Returns the number of rows removed. The result is 0 when no row matched or when any
     * exception was thrown, because the catch block swallows it.
     */
    public static int deleteCoupon(int couponId) {
        TZLog.d("Coupon", "delete " + couponId);
        try {
            BillingDatabase databaseInstance = BillingDatabase.getInstance();
            SQLiteDatabase readableDatabase = databaseInstance.getWritableDatabase();
            // The id is bound as a string argument, so 42 becomes "42" and is compared with the
            // couponId column.
            return readableDatabase.delete("coupon", "couponId=? ", new String[]{couponId + ""});
        } catch (Exception e) {

        }
        return 0;
    }

    /**
     * A null coupon is ignored: nothing is posted and nothing is broadcast. getTimeLong is stored
     * exactly as the caller set it, whereas replaceCoupons overwrites it with the current time.
     */
    public static void insertCoupon(DTCouponType coupon) {
        if (coupon != null) {
            MainLooperThread.getInstance().post(new Runnable() {

                @Override
                public void run() {
                    TZLog.d("Coupon", "insert new coupon,in run method." + coupon.toString());
                    BillingDatabase databaseInstance = BillingDatabase.getInstance();
                    SQLiteDatabase readableDatabase = databaseInstance.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("type", coupon.type);
                    values.put("couponId", coupon.couponId);
                    values.put("priority", coupon.priority);
                    values.put("useNum", coupon.useNum);
                    values.put("resetNum", coupon.resetNum);
                    values.put("lifeTime", coupon.lifeTime);
                    values.put("schema", coupon.schema);
                    values.put("content", coupon.content);
                    values.put("getTimeLong", coupon.getTimeLong);
                    // The discount is stored as text in reserved1, so 15 becomes "15". loadCoupons
                    // parses it back to an int.
                    values.put("reserved1", coupon.discount + "");
                    readableDatabase.insert("coupon", null, values);
                    DTApplication.getInstance().executeInMainthread(new Runnable() {
                        @Override
                        public void run() {
                            sendStatusBroadcast(3);
                        }
                    });
                }
            });
        }

    }

    /**
     * Reads every row into a fresh list, hands that list to CouponManager and then broadcasts
     * broadcastStatus. For example, 1 sends READ_COUPON_DB_INIT and 2 sends READ_COUPON_DB_REREAD.
     */
    public static void loadCoupons(final int broadcastStatus) {
        // The list is created here and captured by the Runnable. It is filled on the posted job,
        // and the same list object is later handed to CouponManager.
        final ArrayList<DTCouponType> coupons = new ArrayList<>();
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                try {
                    BillingDatabase databaseInstance = BillingDatabase.getInstance();
                    SQLiteDatabase db = databaseInstance.getReadableDatabase();
                    Cursor cur = db.rawQuery("select * from coupon", null);
                    if (cur != null) {
                        while (cur.moveToNext()) {
                            int type = cur.getInt(cur.getColumnIndex("type"));
                            int couponId = cur.getInt(cur.getColumnIndex("couponId"));
                            int priority = cur.getInt(cur.getColumnIndex("priority"));
                            int useNum = cur.getInt(cur.getColumnIndex("useNum"));
                            int resetNum = cur.getInt(cur.getColumnIndex("resetNum"));
                            double lifeTime = cur.getDouble(cur.getColumnIndex("lifeTime"));
                            String schema = cur.getString(cur.getColumnIndex("schema"));
                            String content = cur.getString(cur.getColumnIndex("content"));
                            long getTimeLong = cur.getLong(cur.getColumnIndex("getTimeLong"));
                            // A null or empty reserved1 gives a discount of 0. A non-numeric value
                            // makes parseInt throw, which ends the loop at that row.
                            String disCount = cur.getString(cur.getColumnIndex("reserved1"));
                            int discountInt = 0;
                            if (disCount != null && disCount.length() > 0) {
                                discountInt = Integer.parseInt(disCount);
                            }
                            DTCouponType coupon = new DTCouponType(couponId, type, priority,
                                    lifeTime, schema, content, getTimeLong, useNum, resetNum, discountInt);
                            coupons.add(coupon);

                        }
                        cur.close();
                    }
                } catch (Exception e) {
                    // ignore
                }
                // This line is reached even after an exception. In that case CouponManager still
                // receives the rows read so far, which may be none, and the broadcast is still
                // sent.
                TZLog.d("Coupon", "no deal with size=" + coupons.size());
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        // setCouponList runs before the broadcast in the same Runnable, so
                        // receivers are notified only after the list has been replaced.
                        CouponManager.getInstance().setCouponList(coupons);
                        sendStatusBroadcast(broadcastStatus);
                    }
                });
            }
        });
    }

    /**
     * Maps 1 to the initial-read action, 2 to reread, 3 to insert finished and 4 to clear
     * finished. Any other value sends nothing.
     */
    public static void sendStatusBroadcast(int statusType) {
        if (statusType == 1) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.READ_COUPON_DB_INIT));
        } else if (statusType == 2) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.READ_COUPON_DB_REREAD));
        } else if (statusType == 3) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.INSERT_COUPON_DB_FINISH));
        } else if (statusType == 4) {
            DTApplication.getInstance().sendBroadcast(new Intent(BroadcastAction.CLEAR_COUPON_DB_FINISH));
        }
    }

    /**
     * Replaces the whole table with the given coupons and then broadcasts status 3. Null entries
     * are skipped.
     */
    public static void replaceCoupons(final List<DTCouponType> coupons) {

        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                BillingDatabase databaseInstance = BillingDatabase.getInstance();
                SQLiteDatabase readableDatabase = databaseInstance.getWritableDatabase();

                // A null where clause deletes every row. Because this runs before the null check,
                // a null or empty list leaves the table empty.
                readableDatabase.delete("coupon", null, null);
                if (coupons != null && coupons.size() > 0) {
                    for (DTCouponType dtCouponType : coupons) {
                        if (dtCouponType != null) {
                            // Sets the timestamp on the caller's own object, so the coupon in
                            // memory carries the same getTimeLong as the stored row.
                            dtCouponType.getTimeLong = System.currentTimeMillis();
                            ContentValues values = new ContentValues();
                            values.put("type", dtCouponType.type);
                            values.put("couponId", dtCouponType.couponId);
                            values.put("priority", dtCouponType.priority);
                            values.put("useNum", dtCouponType.useNum);
                            values.put("resetNum", dtCouponType.resetNum);
                            values.put("lifeTime", dtCouponType.lifeTime);
                            values.put("schema", dtCouponType.schema);
                            values.put("content", dtCouponType.content);
                            values.put("getTimeLong", dtCouponType.getTimeLong);
                            values.put("reserved1", dtCouponType.discount + "");
                            readableDatabase.insert("coupon", null, values);
                        }
                    }
                } else {
                    TZLog.i("Coupon","updateCouponData...coupons == null");
                }
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        sendStatusBroadcast(3);
                    }
                });
            }
        });
    }

    /**
     * A negative couponId, or a resetNum of 0 or less, returns at once with no broadcast. For
     * example, (5, 0) does nothing, while (5, 2) writes 2 and broadcasts status 3.
     */
    public static void updateResetNum(final int couponId, final int resetNum) {
        if (couponId <= -1 || resetNum <= 0) {
            return;
        }
        MainLooperThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                TZLog.d("Coupon", "reset use "+couponId);
                BillingDatabase databaseInstance = BillingDatabase.getInstance();
                SQLiteDatabase db = databaseInstance.getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("resetNum", resetNum);
                // Only the resetNum column changes. If no row has this id, nothing is updated, but
                // status 3 is still broadcast.
                db.update("coupon", values, "couponId = ?", new String[]{String.valueOf(couponId)});
                DTApplication.getInstance().executeInMainthread(new Runnable() {
                    @Override
                    public void run() {
                        sendStatusBroadcast(3);
                    }
                });
            }
        });
    }

}
