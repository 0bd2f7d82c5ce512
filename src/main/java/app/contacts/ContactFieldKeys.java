/*
 * Holds the string keys for contact detail fields: label and content for email, dates, URL and
 * phone entries, the parts of a postal address, and the instant-message username and service. Each
 * value is the field name without its Key suffix. Because the fields are public and not final,
 * reassigning one changes it for every reader.
 */
package app.contacts;

public abstract class ContactFieldKeys {
	public static String emailLabelKey ="emailLabel";
	public static String emailContentKey ="emailContent";
	public static String addressLabelKey="addressLabel";
	public static String countryKey ="country";
	public static String cityKey ="city";
	public static String stateKey ="state";
	public static String streetKey ="street";
	public static String zipKey ="zip";
	public static String datesLabelKey="datesLabel";
	public static String datesContentKey="datesContent";
	public static String instantMessageLabelKey="instantMessageLabel";
	public static String usernameKey="username";
	public static String serviceKey="service";
	public static String personPhoneLabelKey ="personPhoneLabel";
	public static String personPhoneKey ="personPhone";
	public static String urlLabelKey="urlLabel";
	public static String urlContentKey="urlContent";
	
}
