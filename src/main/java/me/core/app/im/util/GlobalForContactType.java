package me.core.app.im.util;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Relation;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import me.elrania.app.im.core.R;

/**
 * Label string ids of the phone book's data types, indexed by the ContactsContract type minus 1
 * (protocols by protocol plus 1 minus 1).
 */
public class GlobalForContactType {
    public static final int[] PhoneTypes = labels(20, 0);
    public static final int[] EmailTypes = {Email.getTypeLabelResource(1), Email.getTypeLabelResource(2),
            Email.getTypeLabelResource(3), Email.getTypeLabelResource(4)};
    public static final int[] EventTypes = {Event.getTypeResource(1), Event.getTypeResource(2), Event.getTypeResource(3)};
    public static final int[] DefaultContactsTypes = {StructuredPostal.getTypeLabelResource(1), StructuredPostal.getTypeLabelResource(2),
            StructuredPostal.getTypeLabelResource(3)};
    public static final int[] ProtocolTypes = labels(9, 1);
    public static final int[] RelationTypes = labels(14, 2);
    public static final int[] HomepageTypes = {R.string.contact_homepage, R.string.contact_blog, R.string.contact_profile,
            StructuredPostal.getTypeLabelResource(1), StructuredPostal.getTypeLabelResource(2), R.string.contact_ftp,
            StructuredPostal.getTypeLabelResource(3)};

    private static int[] labels(int count, int kind) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = kind == 0 ? Phone.getTypeLabelResource(i + 1) : kind == 1 ? Im.getProtocolLabelResource(i) : Relation.getTypeLabelResource(i + 1);
        }
        return ids;
    }

    public static int getResourceIdByPhoneType(int type) {
        return Phone.getTypeLabelResource(type);
    }
}
