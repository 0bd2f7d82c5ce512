package me.core.app.im.util;

import java.util.ArrayList;

import me.syvovik.app.im.datatype.PSTNCallRecord;

/**
 * Builds the call record list of one phone number.
 */
public class PstnCallRecordsUtil {

    /** The records with the given number on the other side, of the given type (0 for all). */
    public static ArrayList<PSTNCallRecord> GetCallRecordsList(String rawPhoneNumber, ArrayList<PSTNCallRecord> records, int callType) {
        if (records == null) {
            return null;
        }
        ArrayList<PSTNCallRecord> list = new ArrayList<>();
        String number = rawPhoneNumber == null ? "" : rawPhoneNumber.replaceAll("[^0-9]", "");
        for (PSTNCallRecord r : records) {
            String other = r.callType == PSTNCallRecord.CALL_TYPE_INBOUND_CALL_VOIP ? r.callerPhoneNumber : r.targetPhoneNum;
            boolean sameNumber = number.isEmpty() || (other != null && other.replaceAll("[^0-9]", "").endsWith(number));
            if (sameNumber && (callType == 0 || r.callType == callType)) {
                list.add(r);
            }
        }
        return list;
    }

    /** The list without the record of the transaction. */
    public static ArrayList<PSTNCallRecord> RefreshCallRecordsListForDelete(long transactionId, ArrayList<PSTNCallRecord> records) {
        if (records == null) {
            return null;
        }
        ArrayList<PSTNCallRecord> list = new ArrayList<>(records);
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).transactionId == transactionId) {
                list.remove(i);
            }
        }
        return list;
    }
}
