// Stand-in for Firebase's InstanceIdResult (com.google.firebase.iid): the served firebase-iid needs a configured FirebaseApp.
package com.google.firebase.iid;

public interface InstanceIdResult {
	String getId();

	String getToken();
}
