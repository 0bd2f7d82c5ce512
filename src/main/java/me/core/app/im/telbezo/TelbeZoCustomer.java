/*
 * Holds the country, carrier and target number chosen for a top-up and converts them to and from a
 * JSON string. fromJsonString parses the string into the five text fields and then looks up a
 * matching contact through ContactDataManager. toJsonString writes the same five keys back and
 * leaves the contact out.
 */
package me.core.app.im.telbezo;

import java.io.Serializable;

import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.manager.ContactDataManager;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONObject;

public class TelbeZoCustomer implements Serializable{
    private static final String TAG = "TelbeZoCustomer";

    private String countryCode;
    private String countryName;
    private String isoCode;
    private String targetPhoneNumber;
    private String carrier; // carrier of the targetPhoneNumber
    /**
     * Not part of the JSON form. fromJsonString fills it from a contact lookup on
     * targetPhoneNumber each time it parses.
     */
    private ContactListItemModel contactModel;

    /**
     * Returns null for a null or empty string, and for text that JSONObject cannot parse, logging
     * the text in that case. Keys absent from the JSON come back from optString as empty strings
     * rather than null.
     */
    public static TelbeZoCustomer fromJsonString(String jsonStr) {
        if (jsonStr == null || jsonStr.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(jsonStr);

            TelbeZoCustomer customer = new TelbeZoCustomer();
            customer.setCountryCode(json.optString("countryCode"));
            customer.setCountryName(json.optString("countryName"));
            customer.setIsoCode(json.optString("isoCode"));
            // Read into a local because the same number feeds both the setter and the contact
            // lookup below.
            String targetPhoneNumber = json.optString("targetPhoneNumber");
            customer.setCarrier(json.optString("carrier"));
            customer.setTargetPhoneNumber(targetPhoneNumber);
            customer.setContactModel(ContactDataManager.getInstance().findContactByNumber(targetPhoneNumber));
            return customer;

        } catch (Exception e) {
            TZLog.i(TAG,"fromJsonString exception:" + e.toString() + ", jsonStr:" + jsonStr);
            return null;
        }
    }

    public String getCarrier() {
        return carrier;
    }

    public ContactListItemModel getContactModel() {
        return contactModel;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getIsoCode() {
        return isoCode;
    }

    public String getTargetPhoneNumber() {
        return targetPhoneNumber;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setContactModel(ContactListItemModel contactModel) {
        this.contactModel = contactModel;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setIsoCode(String isoCode) {
        this.isoCode = isoCode;
    }

    public void setTargetPhoneNumber(String targetPhoneNumber) {
        this.targetPhoneNumber = targetPhoneNumber;
    }

    /**
     * Returns null if building the JSON throws. contactModel is not written, so a later
     * fromJsonString must look the contact up again.
     */
    public String toJsonString() {
        try {
            JSONObject json = new JSONObject();
            json.put("countryCode",getCountryCode());
            json.put("countryName",getCountryName());
            json.put("isoCode",getIsoCode());
            json.put("targetPhoneNumber",getTargetPhoneNumber());
            json.put("carrier",getCarrier());
            return json.toString();

        } catch (Exception e) {
            TZLog.i(TAG,"fromJsonString exception:" + e.toString());
            return null;
        }
    }
}
