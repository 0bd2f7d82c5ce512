/*
 * Fetches a TapResearch survey offer over HTTPS on a background task and opens it in
 * ResearchActivity. Construction stores the activity, which must implement OfferListener, and
 * starts the fetch at once. requestOffer posts the API token, advertising id and ad user id; when
 * an offer exists it stores the offer URL and calls the listener. openSurvey uses the stored URL
 * if there is one and otherwise restarts the fetch, and release drops the task, listener and
 * activity references.
 */
package app.survey;

import android.content.Intent;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import me.core.app.im.activity.DTActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.ad.OfferListener;
import me.core.app.im.research.ResearchActivity;
import me.core.app.im.util.AsyncTask;
import me.core.app.im.util.DtUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

import apptype.UrlConstants;
import app.stats.GaTracker;

public class TapResearchSurvey {
	public DTActivity activity;
	public String surveyUrl;
	public OfferListener listener;
	public boolean hasOffer;
	public AsyncTask task;

	public TrustManager trustAllManager = new X509TrustManager() {

		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	};

	/**
	 * Logs each hostname checked, then defers to the default HttpsURLConnection verifier, so the
	 * result is the platform's.
	 */
	public HostnameVerifier hostnameVerifier = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			TZLog.i("TapResearchSurvey", "verify paramString=" + hostname);
			return HttpsURLConnection.getDefaultHostnameVerifier().verify(
					hostname, session);
		}
	};

	public TapResearchSurvey(DTActivity activity) {
		this.activity = activity;
		// The cast throws ClassCastException if the activity does not implement OfferListener.
		listener = (OfferListener) activity;

		startOfferTask();
	}

	public final void startOfferTask() {
		// Cancels any earlier task that is not already cancelled before replacing it with a new
		// one.
		if ((task != null) && !task.isCancelled()) {
			task.cancel(true);
		}
		task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			public Boolean doInBackground(Void... params) {
				// Any exception from the network, TLS or JSON work becomes false; true only means
				// nothing threw, not that an offer was found.
				try {
					fetchOffer(TapResearchSurvey.this);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
				
			}

			@Override
			public void onPostExecute(Boolean result) {
				onOfferFetched(result);
			}

			public void onOfferFetched(Boolean result){}
			
		};
		task.execute(new Void[0]);
	}

	public void release() {
		// Clearing listener and activity means this object no longer holds the activity once
		// released.
		if ((task != null) && !task.isCancelled()) {
			task.cancel(true);
			task = null;
		}
		if (listener != null) {
			listener = null;
		}
		if (activity != null) {
			activity = null;
		}
	}

	public void openSurvey() {
		// A null or empty URL means no offer has arrived yet, so the fetch is restarted; the open
		// event is sent in both cases.
		if ((surveyUrl != null) && !surveyUrl.isEmpty()) {
			openResearchActivity();
		} else {
			startOfferTask();
		}
		GaTracker.getInstance().sendRoutedEvent("survey",
				"survey_type_tapresearch_open", null, 0L);
	}

	public final void openResearchActivity() {
		Intent intent = new Intent(activity, ResearchActivity.class);
		intent.putExtra("url", surveyUrl);
		activity.startActivity(intent);
	}

	public final void requestOffer() throws IOException, KeyManagementException,
	NoSuchAlgorithmException, JSONException {
		URL url = new URL("https://www.tapresearch.com/supply_api/surveys/offer");
		HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
		// Null key and trust managers make the TLS context use the platform defaults, with a fresh
		// SecureRandom.
		SSLContext sc = SSLContext.getInstance("TLS");
		sc.init(null, null, new SecureRandom());
		connection.setSSLSocketFactory(sc.getSocketFactory());
		connection.setHostnameVerifier(hostnameVerifier);
		connection.setRequestMethod("POST");
		// Connect and read each time out after 30,000 ms.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded");
		connection.setRequestProperty("accept", "*/*");
		connection.setRequestProperty("connection", "Keep-Alive");

		AdvertisingIdClient.Info gadInfo = DtUtil.getGADInfo();
		// Without advertising id info the device identifier is sent empty.
		String gadId = gadInfo != null ? gadInfo.getId() : "";
		String params = "api_token=" + UrlConstants.TAP_RESEARCH_API_TOKEN + "&" + "device_identifier="
				+ gadId + "&user_identifier=" + AdManager.getAdUserId();
		// Content-Length is the UTF-8 byte count, which can exceed the character count for
		// non-ASCII ids.
		connection.setRequestProperty("Content-Length",
				String.valueOf(params.getBytes("UTF-8").length));

		OutputStream out = connection.getOutputStream();
		try {
			out.write(params.getBytes("UTF-8"));
		} finally {
			out.close();
		}

		// Reading the response code completes the request; only 200 is parsed, and other codes are
		// logged while surveyUrl and hasOffer stay unchanged.
		int responseCode = connection.getResponseCode();
		String tag = "TapResearchSurvey";
		TZLog.i(tag, " requestForUrl requestStr device_identifier=" + gadId
				+ "&user_identifier=" + AdManager.getAdUserId());
		if (responseCode == HttpURLConnection.HTTP_OK) {

			BufferedReader reader = new BufferedReader(
					new InputStreamReader(connection.getInputStream()));
			StringBuffer responseBuffer = new StringBuffer();
			String line = null;
			try {
				while ((line = reader.readLine()) != null)
					responseBuffer.append(line);
			} finally {
				reader.close();
			}

			final String responseStr = responseBuffer.toString();
			TZLog.i(tag, " requestForUrl response " + responseStr);
			JSONObject obj = new JSONObject(responseStr);
			// has_offer defaults to false when missing; when it is true, offer_url is required,
			// and a missing one throws before the listener is called.
			hasOffer = obj.optBoolean("has_offer", false);
			if (hasOffer) {
				surveyUrl = obj.getString("offer_url");
				listener.hasOffer(2);
				GaTracker.getInstance().sendRoutedEvent("survey",
						"survey_type_tapresearch_has_offer", null, 0L);
			} else {
				GaTracker.getInstance().sendRoutedEvent("survey",
						"survey_type_tapresearch_no_offer", null, 0L);
			}
			TZLog.i(tag, "requestForUrl mUrl " + surveyUrl + " hasOffer "
					+ hasOffer);
		} else {
			TZLog.e(tag, " requestForUrl responseCode " + responseCode);
		}
		connection.disconnect();
	}

	/**
	 * Static entry point the task calls with the enclosing instance; it forwards to requestOffer
	 * and passes its exceptions on.
	 */
	public static void fetchOffer(TapResearchSurvey self) throws IOException, KeyManagementException,
		NoSuchAlgorithmException, JSONException {
		 self.requestOffer();
	}
}
