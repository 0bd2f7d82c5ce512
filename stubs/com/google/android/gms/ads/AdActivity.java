// Stand-in for Google Mobile Ads' AdActivity (com.google.android.gms.ads, not served): never started, as no ad shows.
package com.google.android.gms.ads;

import android.app.Activity;

public class AdActivity extends Activity {
}
