// Stand-in for Facebook's AppEventsLogger (com.facebook.appevents, not served): calls are accepted and dropped.
package com.facebook.appevents;

public class AppEventsLogger {
	public static void setPushNotificationsRegistrationId(String registrationId) {
	}
}
