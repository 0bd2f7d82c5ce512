/*
 * Builds a PeanutLabs survey link for the current ad user at construction, then opens it in
 * ResearchActivity from the current activity and records an open event.
 */
package app.survey;

import android.content.Intent;

import me.core.app.im.ad.AdManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.research.ResearchActivity;
import me.core.app.im.util.DtUtil;

import apptype.UrlConstants;
import app.stats.GaTracker;

public class PeanutLabsSurvey {
	public String userHash;
	public String surveyUrl;

	public PeanutLabsSurvey() {
		// The hash is the MD5 of the ad user id, app id and app key joined together; its first ten
		// characters, lowercased, go into the URL, or an empty string when MD5 returns null.
		String userHashStr = DtUtil.getMd5(AdManager.getAdUserId()
				+ UrlConstants.PEANUT_LABS_APP_ID + UrlConstants.PEANUT_LABS_APP_KEY);
		if (userHashStr != null)
			userHash = userHashStr.substring(0, 10).toLowerCase();
		else
			userHash = "";

		// The user parameter has the form userId-appId-hash.
		surveyUrl = "http://www.peanutlabs.com/userGreeting.php?userId=" + AdManager.getAdUserId()
				+ "-" + UrlConstants.PEANUT_LABS_APP_ID + "-" + userHash;
	}

	public void openSurvey() {
		Intent intent = new Intent(DTApplication.getInstance()
				.getCurrentActivity(), ResearchActivity.class);
		intent.putExtra("url", surveyUrl);
		DTApplication.getInstance().getCurrentActivity()
				.startActivity(intent);
		GaTracker.getInstance().sendRoutedEvent("survey",
				"survey_type_peanutlab_open", null, 0L);
	}
}
