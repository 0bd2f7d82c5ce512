/*
 * Builds support, feedback, invite and sharing emails and hands each one to a mail app through an
 * Android send intent. Most report methods gather device, app, network and account fields into a
 * plain-text body and end the header block with the line from getConnectionStatus. They then go
 * through one of two paths: SendEmail addresses the support mailbox directly, while sendEmail
 * first wraps the caller's text with getDefaultEmailContent. When logs must travel with a report,
 * recent files from the log directory are zipped into log.zip. SendEmailForMore zips on the
 * calling thread; ZipLogFilesTask zips on a background thread and opens the chooser once it
 * finishes. Request codes given to startActivityForResult let the launching activity recognise
 * when the chooser returns.
 */
package me.core.app.im.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.billing.BillingInfo;
import apptype.UrlConstants;
import feedback.FeedbackUtil;
import me.core.app.im.activity.DTActivity;
import me.core.app.im.call.CallRateInfo;
import me.core.app.im.call.CallSessionInfo;
import me.core.app.im.call.FreeCallConnectionInfo;
import me.core.app.im.call.PreCallNetworkTest;
import me.core.app.im.call.PstnCallQualityReport;
import me.core.app.im.call.RateManager;
import me.core.app.im.datatype.DTGetInviteLinkCmd;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.AppConnectionManager;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.NetworkQualityMonitor;
import me.core.app.im.phonenumber.privatephone.PrivatePhoneNumberManager;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.support.InviterSupport;
import me.core.app.im.support.manager.SupportManager;
import me.core.app.im.tpevent.TpClient;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PrivatePhoneItemOfMine;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.Preconditions;
import me.syvovik.im.core.connect.ConnectPrefs;
import me.syvovik.im.core.connect.Connector;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.exception.ExceptionUtils;
import app.voip.DeviceConfigManager;

/**
 * Stateless holder of static helpers; the only shared state is what the singletons it reads hold,
 * plus the log.zip file that several methods overwrite in the log directory.
 */
public class ToolsForEmail {

    /**
     * Log tag used by every TZLog call in this class except the free-call report, which declares a
     * local copy with the same text.
     */
    private static final String tag = "ToolsForEmail";
    /**
     * Request code that sendEmailForInvite and sendEmailForSharePhone pass to
     * startActivityForResult, so the caller's onActivityResult can tell their chooser result from
     * others.
     */
    public static final int REQUEST_EMAIL = 2;

    /**
     * Gives the language code and the lowercased country code of the default locale, joined by a
     * hyphen.
     */
    public static String GetLanguageEnv() {
        Locale l = Locale.getDefault();
        
        // For locale en_US this yields "en-us"; for a locale with no country, getCountry returns
        // an empty string and the result is "en-".
        String ret = l.getLanguage() + "-" + l.getCountry().toLowerCase();
        return ret;
    }
    
    
    //start the email and attach the attachmentPath
    public static void SendEmail(String email, String title, String content, Activity activity, boolean needAttachment) {
        // Arguments act by position, not by name. The first becomes the subject, the second the
        // body, and the third is read as a file path that is attached only when needAttachment is
        // true. The recipient is always the support address, whatever the first argument holds.
        System.out.println("email  path=" + content);
        Resources res = activity.getResources();
        String address = UrlConstants.SUPPORT_EMAIL;
        String[] tos = {address};
        Intent myIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The rfc822 message type asks the chooser for apps that handle email messages.
        myIntent.setType("message/rfc822");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        if(needAttachment)
        	myIntent.putExtra(Intent.EXTRA_STREAM, NougatTools.formatFileProviderUri(new File(content)));
        // createChooser shows the app picker on every call, titled with the localized send-email
        // string.
        activity.startActivity(Intent.createChooser(myIntent, res.getString(R.string.welcome_send_email_text)));
    }
    
    
    //send email for getting credits
    public static void SendEmailForGetCredits(Activity activity, ArrayList<BillingInfo> allBillingInfo){
    	// The subject embeds the account ID; for example, an ID of 12345 gives "Purchasing credits
    	// from 12345 is pending".
    	String userID = AccountManager2.getInstance().getElraniaId();
    	String title = String.format("Purchasing credits from %1$s is pending", userID);

        String EmailContent = "Purchase Transactions:\n";
        // Each billing record adds a dashed separator, its payment ID and its order creation time
        // in short form. A null list, or an empty one, leaves only the heading and the closing
        // separator.
        if (allBillingInfo != null) {
            for (BillingInfo billingInfo : allBillingInfo) {
                EmailContent += "---------------------------------------\n";
                EmailContent += String.format("Transaction ID: %s\n", billingInfo.getPaymentId());
                EmailContent += String.format("Transaction Date: %s\n", ToolsForTime.GetSystemTimeForShort(billingInfo.getOrderCreateTime()));
            }
        }
        // This closing separator is added in every case, so the transaction list always ends with
        // a dashed line.
        EmailContent += "---------------------------------------\n";
    	
    	String platform = "Platform: Android " + android.os.Build.VERSION.RELEASE  + "\n";
    	String version = "Elrania Version: " + DtUtil.getAppVersionName()  + "\n";
        String model = "Model: " + android.os.Build.MODEL  + "\n";
        String deviceId = "Device ID:" + TpClient.getInstance().getDeviceId()  + "\n";
        String networkType = "Data Network:" + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timezone = "Time Zone:" + TimeZone.getDefault().getID()  + "\n";
        String language = "Language:" + GetLanguageEnv()   + "\n";
        
        String issueType = "IssueType: Purchase Credits" + "\n";
        // The service provider is written as the literal "UnKnown" here, unlike the country value
        // used in other reports. The connection-status line closes the header block.
        String info = issueType + platform + version + model + deviceId + "Service Provider: " + "UnKnown"  + "\n" + networkType + timezone + language+getConnectionStatus();

    	// The device header comes first and the transaction list after it.
    	String content = info + EmailContent;
    	
    	// Uses the log directory as the attachment path with attachment turned on, and the title
    	// string as the subject.
    	SendEmail(title, content, TZLog.getLogDirPath(), activity, true);
    }
    
    /**
     * The subject is processType followed by the short, non-daylight name of the default time zone
     * in US English. For example, "Feedback" on a device set to America/Los_Angeles gives
     * "Feedback PST".
     */
    public static void SendEmailForMore(Activity activity, String processType, String messageText,boolean compress,String issueType,String issueId, long reportedUserId) {
        String email = processType + " " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT,  Locale.US);
        StringBuilder sb = new StringBuilder();
        
        String issueTypeStr = "IssueType: " + issueType + "\n";
        String issueIdStr = "IssueID: " + issueId + "\n";
        String platform = "Platform: Android " + AccountManager2.getInstance().getPhoneTemp() + "\n";
        // The app name is looked up only when an activity is present; otherwise the line reads
        // "App: " with nothing after it.
        String app = "App: " + (activity != null ? activity.getResources().getString(R.string.app_name) : "") + "\n";
        String version = "Version: " + DtUtil.getAppVersionCodeWithBuildNumber() + "\n";
        String model = "Model: " + AccountManager2.getInstance().getVerifiedEmailValue() + "\n";
        String deviceId = "DeviceID: " + TpClient.getInstance().getDeviceId() + "\n";
        String serviceProvider = "Service Provider: " + AccountManager2.getInstance().getCurrentCountry() + "\n";
        String networkType = "Data Network: " + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timezone = "Time Zone: " + TimeZone.getDefault().getID() + "\n";
        String country = "CountryOrRegion: " + Locale.getDefault().getCountry() + "\n";
        String language =  "Language: " + GetLanguageEnv() + "\n";
        String mType = "mType: " + AccountManager2.getInstance().getCopyCount() + "\n";
        String qualityDesc = "";
        // Reads the latest stored pre-call test result, which may be null.
        PreCallNetworkTest.NetworkQuality quality = PreCallNetworkTest.getInstance().getLatestQuality();
            
            // When there is no result, qualityDesc stays empty and the Network Status line is left
            // out entirely. Example: quality 3, rtt 120, jitter 15 and loss 0.02 give "Network
            // Status: (quality: 3 R: 120 J: 15 L: 0.02)".
            if(quality!=null) {
                qualityDesc = "(quality: " + quality.quality + " R: " + quality.rtt + " J: " + quality.jitter + " L: " + quality.lossRate + ")";
                TZLog.d(tag,"qualityDesc = " + qualityDesc);
                qualityDesc = "Network Status: " + qualityDesc + "\n";
            }
        String infoHeader = messageText + "\n";
        String signal = "Signal: " + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription() + "\n";
        String callsignal = "Pre-call test signal: " + PreCallNetworkTest.getInstance().getSignalLevel() + "\n";
        String rtcPingEnabled = "RtcPingEnabled: " + DeviceConfigManager.getInstance().isRtcPingSessionEnabled() + "\n";
        // Header order: issue type and ID, then platform, app, version, model, device ID,
        // provider, network, time zone, country and language, then the connection-status line.
        sb.append(issueTypeStr);
        sb.append(issueIdStr);
        sb.append(platform);
        sb.append(app);
        sb.append(version);
        sb.append(model);
        sb.append(deviceId);
        sb.append(serviceProvider);
        sb.append(networkType);
        sb.append(timezone);
        sb.append(country);
        sb.append(language);
        sb.append(getConnectionStatus());
        // Only a positive reportedUserId adds the informer and reported-user lines. The
        // reported-user text has no newline of its own, so the "\n" appended next ends it.
        if(reportedUserId > 0){
            String informer = "Informer: " + AccountManager2.getInstance().getUserIdLong() + "\n";
            String reportedUser = "Reported user: " + reportedUserId;
            sb.append(informer);
            sb.append(reportedUser);
        }
        // When no user was reported, this newline leaves a blank line between the connection
        // status and mType.
        sb.append("\n");
        sb.append(mType);
        sb.append(qualityDesc);
        sb.append(signal);
        sb.append(callsignal);
        sb.append(rtcPingEnabled);
        sb.append("\n");
        // The caller's free text goes last, after a blank line that separates it from the
        // diagnostics.
        sb.append(infoHeader);
        
        
        // Deleting any earlier log.zip first means the existence check after zipping reflects this
        // run, not an archive left over from a previous report.
        File oldZipFile = new File(TZLog.getLogDirPath() + "log.zip");
		if (oldZipFile.exists() && oldZipFile.isFile()) {
			oldZipFile.delete();
		}

		// Only files ending in data, zip or txt are picked up, so archives already in the
		// directory can be picked up too.
		final ArrayList<String> suffix = new ArrayList<>();
		suffix.add("data");
		suffix.add("zip");
		suffix.add("txt");
		
		// Scans the log directory for files with those suffixes.
		File[] files = FileUtil.findSDCardFile(TZLog.getLogDirPath(), suffix);
		
		// getLatestDaysOfFiles narrows the match to the most recent days before zipping.
		File[] latestDaysOfFiles = FileUtil.getLatestDaysOfFiles(files);
		
		// Writes the archive back into the same log directory under the fixed name log.zip.
		ZipUtil.zipFiles(TZLog.getLogDirPath() + "log.zip", latestDaysOfFiles);
		
		// Checks the same fixed path again to learn whether zipping produced a regular file.
		File newZipFile = new File(TZLog.getLogDirPath() + "log.zip");
		// If no archive was produced, the report still goes out without the zip. The empty string
		// takes the attachment-path slot, and nothing is attached.
		if (!newZipFile.exists() || !newZipFile.isFile()) {
			// Falls back to the single-attachment SendEmail with attachment turned off, so the
			// report body still reaches the support address.
			SendEmail(email, sb.toString(), "",
					activity, false);
			return;
		}
		
		// The zip comes first; the HTML file that SupportManager generates is added second, only
		// when that file now exists.
		List<String> attachments = new ArrayList<>();
		attachments.add(newZipFile.getAbsolutePath());
		
		// generateHtmlFile has to run before the check, because the path in
		// SupportManager.htmlFilePath is read straight after it.
		SupportManager.getInstance().generateHtmlFile();
		File f = new File(SupportManager.htmlFilePath);  
		if (f.exists() && f.isFile()) {
			attachments.add(f.getAbsolutePath());
		}
		
		// compress decides whether the list is attached at all. With false, the multi-send intent
		// carries the text only.
		SendEmail(email, sb.toString(), attachments,
				activity, compress);
		
    }
    
    public static void SendEmailForProcessingRecordingError(Activity activity, long id) {
    	String userId = AccountManager2.getInstance().getElraniaId();
    	String platform = "Platform: Android " + android.os.Build.VERSION.RELEASE  + "\n";
    	String version = "Elrania Version: " + DtUtil.getAppVersionName()  + "\n";
        String model = "Model: " + android.os.Build.MODEL  + "\n";
        String deviceId = "Device ID:" + TpClient.getInstance().getDeviceId()  + "\n";
        String networkType = "Data Network:" + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timezone = "Time Zone:" + TimeZone.getDefault().getID()  + "\n";
        String language = "Language:" + GetLanguageEnv()   + "\n";
        String mType = "mType: " + AccountManager2.getInstance().getCopyCount() + "\n";
        // For example, ID 12345 gives a subject reading "Call recording not available for 12345",
        // with non-breaking spaces.
        String title = String.format("Call\u00a0recording\u00a0not\u00a0available\u00a0for %1$s", userId);
        
        String issueType = "IssueType: Call\u00a0Recording\u00a0not\u00a0available" + "\n";
        String feedback = "Feedback or issue: " + "\n";
        String issueDetail = "Call Recording with id: " + id + " not available " + "\n";
        String infoHeader = feedback + issueDetail;
        // Unlike the other reports, mType closes this header. The service provider is again the
        // literal "UnKnown".
        String info = issueType + platform + version + model + deviceId +  "Service Provider: " + "UnKnown"  + "\n" + networkType + timezone + language+mType;

        
    	// Order: device header, then the feedback label and the recording ID line, then the
    	// connection status last.
    	String content =  info + infoHeader+getConnectionStatus();
    	
    	// Attaches the log directory path, like the purchase report.
    	SendEmail(title, content, TZLog.getLogDirPath(), activity, true);
    }
    
    /**
     * Email sent from the welcome flow about an access code that did not arrive.
     */
    public static void SendEmailForWelcome(String accessCode, int codeType, String waitTime, int retryAccessCode, Activity activity) {
    	Resources res = activity.getResources();
    	String title = null;
        String textPrefix = null;
    	// codeType 1 uses the SMS access-code subject and text, and 2 uses the call versions, with
    	// the code formatted into the subject. Any other value, such as 0, gives an empty subject
    	// and no leading text.
    	if (codeType == 1) {
            title = String.format(activity.getString(R.string.welcome_send_email_sms_access_code_subject), accessCode);
    		textPrefix = res.getString(R.string.welcome_send_email_sms_access_code_text);
    	} else if (codeType == 2) {
            title = activity.getString(R.string.welcome_send_email_call_access_code_subject, accessCode);
    		textPrefix = res.getString(R.string.welcome_send_email_call_access_code_text);
    	} else {
    		// Both strings are set to empty rather than null, so the concatenation below never
    		// prints "null".
    		textPrefix = "";
            title = "";
    	}
    	String text = textPrefix;
    	
    	// The device lines are appended straight after the prefix text, with no separator, so the
    	// prefix resource has to supply its own line break.
    	String deviceId = "Device ID:" + TpClient.getInstance().getDeviceId()  + "\n";
    	String appVersion = "App Version: " + DtUtil.getAppVersionName()  + "\n";
    	String androidVersion = "Android Version: " + android.os.Build.VERSION.RELEASE  + "\n";
    	// The Brand and buildId labels begin with a space, so these two lines appear indented in
    	// the body.
    	String brand = " Brand: " + android.os.Build.BRAND  + "\n";
    	String buildId = " buildId: " + android.os.Build.ID  + "\n";
        String model = "Model: " + android.os.Build.MODEL  + "\n";
        String serviceProvider = "Service Provider:" + AccountManager2.getInstance().getCurrentCountry()  + "\n";
        String networkType = "Data Network:" + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timezone = "Time Zone:" + TimeZone.getDefault().getID()  + "\n";
        String language = "Language:" + GetLanguageEnv()   + "\n";
        String waitTimeString = "Wait Time:" + waitTime   + "\n";
        String retryAccessCodeString = "Retry Access Code:" + retryAccessCode   + "\n";

    	// Wait time and retry count come from the caller. The connection-status line ends the
    	// body.
    	text += deviceId + appVersion + androidVersion + brand + buildId + model + serviceProvider + networkType + timezone + language + waitTimeString + retryAccessCodeString+getConnectionStatus();

        // Attaches the log directory path with attachment turned on.
        SendEmail(title, text, TZLog.getLogDirPath(), activity, true);
    }

    /**
     * Zips recent logs off the main thread, then attaches the archive to a prepared send intent
     * and opens the chooser. Progress is shown in the app's current activity through the waiting
     * dialog.
     */
    public static class ZipLogFilesTask extends AsyncTask<Void, Void, String> {
        /**
         * The send intent built by sendEmail. onPostExecute adds the attachment to this same
         * object before it is launched.
         */
        Intent mIntent;
        /**
         * Passed to startActivityForResult in onPostExecute, even when it is 0.
         */
        private int mRequestCode;

        /**
         * Only the intent and the request code are kept; the chooser later runs from whatever
         * activity is current when zipping ends.
         */
        public ZipLogFilesTask(Intent intent, Activity activity, int requestCode) {
            mIntent = intent;
            mRequestCode = requestCode;
        }

        @Override
        public void onPreExecute() {
            // Shows the preparing dialog for at most 20000 ms. If the dialog times out first, the
            // timeout callback shows the failure toast.
            showProgress(R.string.report_call_quality_send_email_prepare, 20000);
        }

        @Override
        public String doInBackground(Void... params) {
            try {
                // Writes the process name into the log before zipping, so this entry is part of
                // the files collected below.
                ToolsForAll.addProgressNameToLog();
                // Runs TZLog.zipPreviousLogs on the log directory before the scan, so whatever it
                // produces is among the candidate files.
                TZLog.zipPreviousLogs(TZLog.getLogDirPath(), false, false);
                final ArrayList<String> suffix = new ArrayList<>();
                suffix.add("data");
                suffix.add("zip");
                suffix.add("txt");
                File[] filesSoFar = FileUtil.findSDCardFile(TZLog.getLogDirPath(), suffix);
                File[] latestDaysOfFiles = FileUtil.getLatestDaysOfFiles(filesSoFar);

                // Recent data, zip and txt files from the storage root directory are gathered as
                // well. They skip the name filter below and are all added.
                File[] rootDirFiles = FileUtil.getLatestDaysOfFiles(FileUtil.findSDCardFile(SDCardUtil.RootDirPathOnSdcard, suffix));
                // When the log directory yields no recent files, the result is the empty string.
                // onPostExecute then opens the chooser with no attachment, even if the root
                // directory had files.
                if (latestDaysOfFiles == null) {
                    return "";
                }
                List<File> files = new ArrayList<File>();
                for (int i = 0 ; i < latestDaysOfFiles.length; i ++) {
                    File f = latestDaysOfFiles[i];
                    // Skips any name containing "_0.zip" and any earlier log.zip, so the new
                    // archive does not swallow the archive it is about to replace.
                    if (f.getName().contains("_0.zip") || "log.zip".equals(f.getName())) {
                        continue;
                    }
                    files.add(f);
                }
                // Files from the root directory follow the filtered log files in the archive.
                if (rootDirFiles != null) {
                    for (int i = 0 ; i < rootDirFiles.length; i ++) {
                        files.add(rootDirFiles[i]);
                    }
                }
                // Turns the list into the array form that ZipUtil.zipFiles expects.
                File[] zipInputFiles = files.toArray(new File[files.size()]);
                // Writes log.zip in the log directory. Any exception in these steps is logged with
                // its stack trace and yields the empty string.
                ZipUtil.zipFiles(TZLog.getLogDirPath() + "log.zip", zipInputFiles);
                File newZipFile = new File(TZLog.getLogDirPath() + "log.zip");
                return newZipFile.getAbsolutePath();
            } catch (Exception e) {
                // The stack trace goes to the log; the method then falls through to return the
                // empty string.
                TZLog.e(tag, "ZipLogFilesTask exception = " + ExceptionUtils.getStackTrace(e));
            }
            return "";
        }

        @Override
        public void onPostExecute(String result) {
            // Runs on the main thread and uses the current activity, which may not be the one that
            // started the task. With none, the email is dropped and only an error is logged.
            DTActivity dtActivity = DTApplication.getInstance().getCurrentActivity();
            if (dtActivity == null) {
                TZLog.e(tag, "onPostExecute activity is freed");
                return;
            }
            // The waiting dialog is closed before the chooser opens.
            dtActivity.dismissWaitingDialog();
            // An attachment is added only when a non-empty path came back.
            if (!TextUtils.isEmpty(result)) {
                mIntent.putExtra(Intent.EXTRA_STREAM, NougatTools.formatFileProviderUri(dtActivity, new File(result)));
            }
            // The chooser opens for result under mRequestCode, so callers that passed 0 still
            // receive a result callback with code 0.
            dtActivity.startActivityForResult(Intent.createChooser(mIntent, dtActivity.getString(R.string.welcome_send_email_text)), mRequestCode);
        }
    }

    /**
     * Public entry point for the waiting dialog; it passes straight through to showProgressDialog.
     */
    public static void showProgress(int messageResId, int timeout) {
        showProgressDialog(messageResId, timeout);
    }
    
    /**
     * Produces one line: the server address, the connected edge ID and the connection state name,
     * separated by commas.
     */
    public static String getConnectionStatus() {
        AppConnectionManager.ConnectionStatus connStatus = AppConnectionManager.getInstance().getConnectionStatus();
        // A null status, or one not listed below, stays "INVALID".
        String statusStr = "INVALID";
        if(connStatus == AppConnectionManager.ConnectionStatus.CONNECTING) {
            statusStr = "CONNECTING";
        } else if (connStatus == AppConnectionManager.ConnectionStatus.DISCONNECTED) {
            statusStr = "DISCONNECTED";
        } else if(connStatus == AppConnectionManager.ConnectionStatus.CONNECTED_FAIL) {
            statusStr = "CONNECTED_FAIL";
        } else if(connStatus == AppConnectionManager.ConnectionStatus.CONNECTED) {
            statusStr = "CONNECTED";
        }else if(connStatus == AppConnectionManager.ConnectionStatus.LOGING) {
            statusStr = "LOGING";
        }else if(connStatus == AppConnectionManager.ConnectionStatus.LOGIN_FAIL) {
            statusStr = "LOGIN_FAIL";
        }else if(connStatus == AppConnectionManager.ConnectionStatus.LOGINED) {
            statusStr = "LOGINED";
        }
        
        // Reads the server address that Connector currently holds.
        String serverAddress = Connector.INSTANCE.getServerAddress();
        // An empty or null address gives an empty field rather than "null".
        String vpn = "Connect/Login Status: " + (StringUtils.isEmpty(serverAddress) ? "" : serverAddress);
        // For example, an empty address, edge ID 7 and state CONNECTED give "Connect/Login Status:
        // ,7,CONNECTED" followed by a newline.
        vpn += "," + ConnectPrefs.INSTANCE.getConnectedServerEdgeId();
        return vpn + "," + statusStr + "\n";
    }

    private static void showProgressDialog(int messageResId, int timeout) {
        // With no current activity, nothing is shown and there is no timeout toast either.
        DTActivity activity = DTApplication.getInstance().getCurrentActivity();
        if (activity != null) {
            // If the timeout passes before the dialog is dismissed, the application context shows
            // a short failure toast.
            activity.showWaitingDialog(timeout, messageResId, new DTActivity.TimeoutCallback() {
                @Override
                public void onTimeout() {
                    Toast.makeText(DTApplication.getInstance(), R.string.report_call_quality_send_email_prepare_fail, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Builds the body that sendEmail sends. issueType comes first, verbatim, followed by the
     * localized device fields, the account ID, mType and the connection status; then reportData
     * and feedback, each only when it is non-null. issueType is not given a newline, so callers
     * end it with "\n".
     */
    public static String getDefaultEmailContent(Activity activity, String issueType, String reportData, String feedback) {
        StringBuffer contentSb = new StringBuffer();

        // Each label comes from localized resources and is followed by a space and the value.
        String platformStr = activity.getString(R.string.report_call_quality_send_email_platform)
                + " " + AccountManager2.getInstance().getPhoneTemp() + "\n";
        String versionStr = activity.getString(R.string.report_call_quality_send_email_elrania_version)
                + " " + DtUtil.getAppVersionCodeWithBuildNumber() + "\n";
        String modelStr = activity.getString(R.string.report_call_quality_send_email_model)
                + " " + AccountManager2.getInstance().getVerifiedEmailValue() + "\n";
        String devidStr = activity.getString(R.string.report_call_quality_send_email_deviceid)
                + " " + TpClient.getInstance().getDeviceId() + "\n";
        String providerStr = activity.getString(R.string.report_call_quality_send_email_server_provider)
                + " " + AccountManager2.getInstance().getCurrentCountry() + "\n";
        String networkStr = activity.getString(R.string.report_call_quality_send_email_data_network)
                + " " + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timeZoneStr = activity.getString(R.string.report_call_quality_send_email_timezone)
                + " " + TimeZone.getDefault().getID() + "\n";
        String languageStr = activity.getString(R.string.report_call_quality_send_email_language)
                + " " + GetLanguageEnv() + "\n";
        // The mType label is a literal and is not localized, unlike the lines around it.
        String mType = "mType: " + AccountManager2.getInstance().getCopyCount() + "\n";
        String elraniaIdStr = activity.getString(R.string.elrania_id)
                + " " + AccountManager2.getInstance().getElraniaId()  + "\n";
        // Appends in a fixed order; the account ID line comes just before mType.
        contentSb.append(issueType);
        contentSb.append(platformStr);
        contentSb.append(versionStr);
        contentSb.append(modelStr);
        contentSb.append(devidStr);
        contentSb.append(providerStr);
        contentSb.append(networkStr);
        contentSb.append(timeZoneStr);
        contentSb.append(languageStr);
        contentSb.append(elraniaIdStr);
        contentSb.append(mType);
        contentSb.append(getConnectionStatus());
        // Caller diagnostics follow the connection line; with null nothing is added.
        if (reportData != null) {
            contentSb.append(reportData);
        }
        // Feedback is last in the body, so the user's own words end the email.
        if (feedback != null) {
            contentSb.append(feedback);
        }
        return contentSb.toString();
    }

    /**
     * Arguments are remapped for getDefaultEmailContent: title becomes the issue-type line, info
     * the report data and feedback the closing text. Everything runs inside a try whose catch
     * block is empty.
     */
    public static void sendEmail(final Activity activity, final String[] mailTo, final String[] mailCC,
                                 String subject, final String feedback, final String title, final String info,
                                 int requestCode, boolean attachLog)
    {
        // The body is built before the intent, so its field lookups run even if the launch fails.
        final String content = getDefaultEmailContent(activity, title, info, feedback);
        try {
            final Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("message/rfc822");

            intent.putExtra(Intent.EXTRA_EMAIL, mailTo);
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, content);
            // A CC list is added only when it is non-null and has at least one entry.
            if (null != mailCC && mailCC.length > 0) {
                intent.putExtra(Intent.EXTRA_CC, mailCC);
            }
            // With attachLog set, zipping runs on THREAD_POOL_EXECUTOR, so this method returns
            // before the chooser appears; ZipLogFilesTask launches it later.
            if (attachLog) {
                new ZipLogFilesTask(intent, activity, requestCode).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // Without logs, a request code of 0 means a plain startActivity with no result.
                // Any other value opens the chooser for result under that code.
                if (requestCode != 0){
                    activity.startActivityForResult(
                            Intent.createChooser(intent, activity.getString(R.string.welcome_send_email_text)),
                            requestCode);
                } else {
                    activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.welcome_send_email_text)));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Missing-credit claim for an offer-wall offer. A null offer or a null activity sends nothing.
     */
    public static void sendEmailForClaimingMissingCredits(
            Activity activity, DTSuperOfferWallObject offer, String adId) {
        // Either null value returns before any field is read, so nothing is logged either.
        if (null == offer || null == activity) {
            return;
        }
        TZLog.i(tag, "sendEmailForClaimingMissingCredits");
        // The subject names the offer's provider type, e.g. "(Provider type 4)" when
        // getAdProviderType returns 4.
        String subject = "Elrania Credits not received - "
                + "(Provider type " + offer.getAdProviderType() + ")";
        final String receiver = UrlConstants.SUPPORT_EMAIL;
        final String desc = "Credits not received\n";
        StringBuffer contentSb = new StringBuffer();
        contentSb.append("OfferName: [" + offer.getName() + "]\n");
        contentSb.append("OfferID: [" + offer.getOfferId() + "]\n");
        contentSb.append("Payout: [" + offer.getReward() + " Credits]\n");
        contentSb.append("AndroidId: [" + DTSystemContext.getAndroidId() + "]\n");
        contentSb.append("AndroidDeviceId: [" + DTSystemContext.getDeviceId() + "]\n");
        // Only an exactly empty adId skips this line; a null adId is still written, as "[null]".
        if (!"".equals(adId)) {
            contentSb.append("advertisingId: [" + adId + "]\n");
        }
        // The click time in milliseconds is formatted with the US medium date and time pattern in
        // the device's default time zone.
        contentSb.append("StartTime: ["
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, Locale.US).format(new Date(offer.getClickedTime()))
                + "]\n");
        contentSb.append("Signal: [" + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription()
                + "]\n");
        contentSb.append("Pre-call test signal: " + "[" +
                PreCallNetworkTest.getInstance().getSignalLevel() + "]\n");
        contentSb.append("UserID: ["
                + AccountManager2.getInstance().getUserIdValue() + "]\n");
        final String info = contentSb.toString();
        // The "Credits not received" line fills the issue-type slot and the offer details fill the
        // report data. Feedback is null, the request code is 0 and logs are attached.
        sendEmail(activity, new String[] {
                receiver
        }, null, subject, null, desc
                , info, 0, true);
    }

     /**
      * Same claim flow for an offer given by name, ID, reward text and time. It returns only when
      * the activity is null, and it has no device ID or advertising ID lines.
      */
     public static void sendEmailForClaimingMissingGrowCredits(Activity activity, String name, String appId, String reward, long time) {
        if (null == activity) {
            return;
        }
        TZLog.i(tag, "sendEmailForCliamingMissingGrowCredits");
        String subject = "Credits not received (GrowMobile)";
        final String receiver = UrlConstants.SUPPORT_EMAIL;
        final String desc = "Credits not received\n";
        StringBuffer contentSb = new StringBuffer();
        contentSb.append("OfferName: [" + name + "]\n");
        contentSb.append("OfferID: [" + appId + "]\n");
        contentSb.append("Payout: [" + reward + " Credits]\n");
        contentSb.append("AndroidId: [" + DTSystemContext.getAndroidId() + "]\n");
        // The start time uses the same US medium pattern, here applied to the time argument.
        contentSb.append("StartTime: ["
                + DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                DateFormat.MEDIUM, Locale.US).format(new Date(time))
                + "]\n");
        contentSb.append("Signal: [" + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription()
                + "]\n");
        contentSb.append("Pre-call test signal: " + "[" +
                PreCallNetworkTest.getInstance().getSignalLevel() + "]\n");
        contentSb.append("UserID: ["  + AccountManager2.getInstance().getUserIdValue() + "]\n");
        final String info = contentSb.toString();
        // Sent to the support address with logs attached and request code 0, like the offer-wall
        // claim.
        sendEmail(activity, new String[]{
                receiver
        }, null, subject, null, desc
                , info, 0, true);
    }

    /**
     * Report after a fatal call error. The subject and the call-failed line come from resources,
     * and msg becomes the report data.
     */
    public static void sendEmailForFatalErrorOccuredDuringCall(Activity activity, String msg) {
        Preconditions.checkNotNull("activity should not be null", activity);
        if (activity == null) {
            return;
        }
        // The localized error-occurred subject is taken from the activity's resources.
        String subject = activity.getResources().getString(R.string.call_error_occurred_email_subject);
        String desc = activity.getResources().getString(R.string.call_failed) + "\n";
        // Logs are attached, so the chooser opens from ZipLogFilesTask.
        sendEmail(activity,new String[]{UrlConstants.SUPPORT_EMAIL}, null, subject, null, desc, msg, 0, true);
    }

    /**
     * PSTN call-quality report. Its details are written only when a quality report is passed in; a
     * null report sends the device header and the feedback alone.
     */
    public static void sendEmailForReportCallQuality (Activity activity, String[] receiver, String subject,
                                                      String feedback, boolean needAttachment, PstnCallQualityReport callFeedbackInfo) {
        if (activity == null) {
            return;
        }
        // The localized issue-type label, ending in a newline, fills the issue-type slot of the
        // default content.
        String title = activity.getString(R.string.report_call_quality_send_email_issuetype) + "\n";
        // The user's text goes into sendEmail's feedback slot, so it appears at the end of the
        // body.
        String desc = activity.getString(R.string.report_call_quality_send_email_feedback) + " " + feedback + "\n";
        String info = null;
        // With a null callFeedbackInfo, info stays null and getDefaultEmailContent adds no report
        // data.
        if (callFeedbackInfo != null) {
            StringBuffer infoSb = new StringBuffer();
            infoSb.append("CallingPhoneNumber: " + callFeedbackInfo.getPhoneNumber() + "\n");
            infoSb.append("CallDuration: " + callFeedbackInfo.getCallDuration() + "\n");
            infoSb.append("CallInfo(" + callFeedbackInfo.getTransactionId() + "-"
                    + callFeedbackInfo.getPgs() + "-"
                    + callFeedbackInfo.getMediaAddress()+ "-"
                    + callFeedbackInfo.getCodec() + ")\n");
            String qualityDesc = "";
            PreCallNetworkTest.NetworkQuality quality = PreCallNetworkTest.getInstance().getLatestQuality();
            
                // When a quality result exists, it ends in "\n" and the line below adds another,
                // which leaves a blank line. Without a result, the line reads "NetworkStatus: "
                // with nothing after it.
                if(quality!=null) {
                    qualityDesc = "(quality: " + quality.quality + " R: " + quality.rtt + " J: " + quality.jitter + " L: " + quality.lossRate + ")\n";
                    TZLog.d(tag,"qualityDesc = " + qualityDesc);
                }
            // This line is written even when no pre-call result is stored.
            infoSb.append("NetworkStatus: " + qualityDesc + "\n");
            infoSb.append("QualityInfo: " + callFeedbackInfo.getCallInfo() + "\n");
            infoSb.append("provider:" + callFeedbackInfo.getProviderId() + "\n");
            infoSb.append("AudioMethodMode: " + TpClient.getAudioMethodMode() + "\n");
            // Boolean settings here are written as 1 or 0.
            int status = (TpClient.getInstance().isClientMcsRUDPEnabled() ? 1 : 0);
            infoSb.append("RudpStatus: " + status + "\n");
            infoSb.append("VadStatus: " + callFeedbackInfo.getVadStatus() + "\n");
            infoSb.append("RoutePath: " + callFeedbackInfo.getRoutePath() + "\n");
            // The ForceUseTcp line is written only when it is true.
            if (callFeedbackInfo.isForceUseTcp()) {
                infoSb.append("ForceUseTcp: " + callFeedbackInfo.isForceUseTcp() + "\n");
            }
            infoSb.append("Signal: " + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription() + "\n");
            infoSb.append("Pre-call test signal: " + PreCallNetworkTest.getInstance().getSignalLevel() + "\n");
            infoSb.append("countryRegion: " + AccountManager2.getInstance().getAdSource() + "\n");
            // Device config values are written as numbers; the 44k sample-rate flag is turned into
            // 1 or 0 first.
            int use44kSampleRate = (DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0);
            int staticNoiseLimitStatus = DeviceConfigManager.getInstance().getStaticNoiseLimit();
            int rudpPriorToTcpStatus = DeviceConfigManager.getInstance().getRudpPriorToTcp();
            int parallelistStatus = DeviceConfigManager.getInstance().getParallelSession();
            infoSb.append("44kSamRateStatus: " + use44kSampleRate + "\n");
            infoSb.append("StaticNoiseLimitStatus: " + staticNoiseLimitStatus + "\n");
            infoSb.append("RudpPriorToTcp: " + rudpPriorToTcpStatus + "\n");
            infoSb.append("ParallelSession: " + parallelistStatus + "\n");
            infoSb.append("RtcPingEnabled: " + DeviceConfigManager.getInstance().isRtcPingSessionEnabled() + "\n");
            infoSb.append("RateLevelid: " + callFeedbackInfo.getRateLevelId() + "\n");
            info = infoSb.toString();
            TZLog.d(tag, "extra info = " + info);
        }
        // The request code is 0 when report details exist and 5300 when the report is null.
        ToolsForEmail.sendEmail(activity, receiver, null, subject, desc, title
                , info, callFeedbackInfo != null ? 0 : 5300, needAttachment);
    }
    
    /**
     * Report from the post-call test on a poor network. The session is optional, and call details
     * appear only when its callback report exists. Edge and network lines are always written.
     */
    public static void sendEmailForReportCallTestPoorNetwork (Activity activity, String subject, CallSessionInfo sessionInfo) {
        if (activity == null) {
            return;
        }
        // The localized post-call-test issue type is used as the issue-type slot.
        String title = activity.getString(R.string.report_post_call_test_send_email_issuetype);

        String info = null;
        StringBuffer infoSb = new StringBuffer();
        // With a null session, only the edge, server and network lines are written.
        if (sessionInfo != null) {
            infoSb.append("CallingPhoneNumber: " + sessionInfo.getLabel() + "\n");
            
            PstnCallQualityReport callFeedbackInfo = sessionInfo.getCallback();
            // The session label stands in for the phone number; the duration and call info come
            // from the attached report.
            if(callFeedbackInfo!=null){
            infoSb.append("CallDuration: " + callFeedbackInfo.getCallDuration() + "\n");
            infoSb.append("CallInfo(" + callFeedbackInfo.getTransactionId() + "-"
                    + callFeedbackInfo.getPgs() + "-"
                    + callFeedbackInfo.getMediaAddress()+ "-"
                    + callFeedbackInfo.getCodec() + ")\n");
            }
        }
        // The edge ID and server address are read again here, apart from the copies inside the
        // connection-status line.
        infoSb.append("EdgeId: " + ConnectPrefs.INSTANCE.getConnectedServerEdgeId() + "\n");
        infoSb.append("EdgeServer: " + Connector.INSTANCE.getServerAddress() + "\n");

        // Quality comes from NetworkQualityMonitor's current value and description, not from the
        // pre-call test.
        String qualityDesc = "Quality:"+ NetworkQualityMonitor.getInstance().getQuality()+"; "+ NetworkQualityMonitor.getInstance().describe();
        TZLog.d(tag,"qualityDesc = " + qualityDesc);
        infoSb.append("Network State: " + qualityDesc);
        infoSb.append("Signal: " + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription() + "\n");
        infoSb.append("Pre-call test signal: " + PreCallNetworkTest.getInstance().getSignalLevel() + "\n");
        
        info = infoSb.toString();
        TZLog.d(tag, "extra info = " + info);
        // Sent to the support address with logs attached under request code 5311.
        ToolsForEmail.sendEmail(activity, new String[] {UrlConstants.SUPPORT_EMAIL}, null,
                subject, null, title, info, 5311, true);
    }
    
    
    /**
     * Same layout as the poor-network report, but the call details come straight from a quality
     * report, and the request code is 5310.
     */
    public static void sendEmailForReportPostCallTest (Activity activity, String subject, PstnCallQualityReport callFeedbackInfo) {
        if (activity == null) {
            return;
        }
        String title = activity.getString(R.string.report_post_call_test_send_email_issuetype);

        String info = null;
        StringBuffer infoSb = new StringBuffer();
        // A null report leaves only the edge, server and network lines.
        if (callFeedbackInfo != null) {
            infoSb.append("CallingPhoneNumber: " + callFeedbackInfo.getPhoneNumber() + "\n");
            
            infoSb.append("CallDuration: " + callFeedbackInfo.getCallDuration() + "\n");
            infoSb.append("CallInfo(" + callFeedbackInfo.getTransactionId() + "-"
                    + callFeedbackInfo.getPgs() + "-"
                    + callFeedbackInfo.getMediaAddress()+ "-"
                    + callFeedbackInfo.getCodec() + ")\n");
            
        }
        // Edge details are written whether or not a report was given.
        infoSb.append("EdgeId: " + ConnectPrefs.INSTANCE.getConnectedServerEdgeId() + "\n");
        infoSb.append("EdgeServer: " + Connector.INSTANCE.getServerAddress() + "\n");

        String qualityDesc = "Quality:"+ NetworkQualityMonitor.getInstance().getQuality()+"; "+ NetworkQualityMonitor.getInstance().describe();
        TZLog.d(tag,"qualityDesc = " + qualityDesc);
        infoSb.append("Network State: " + qualityDesc);
        infoSb.append("Signal: " + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription() + "\n");
        infoSb.append("Pre-call test signal: " + PreCallNetworkTest.getInstance().getSignalLevel() + "\n");
        
        info = infoSb.toString();
        TZLog.d(tag, "extra info = " + info);
        // Logs are attached, so the chooser opens from ZipLogFilesTask under code 5310.
        ToolsForEmail.sendEmail(activity, new String[] {UrlConstants.SUPPORT_EMAIL}, null,
                subject, null, title, info, 5310, true);
    }
    
    /**
     * Call-quality report for app-to-app calls, built from FreeCallConnectionInfo. A null info
     * sends only the device header and the feedback.
     */
    public static void sendEmailForFreeCallReportCallQuality (Activity activity, String[] receiver, String subject,
            String feedback, boolean needAttachment, FreeCallConnectionInfo info) {
        // This local tag shadows the class field with the same text.
        String tag  = "ToolsForEmail";
        TZLog.d(tag, "sendEmailForFreeCallReportCallQuality");
        if (activity == null) {
            return;
        }
        String title = activity.getString(R.string.report_call_quality_send_email_issuetype) + "\n";
        String desc = activity.getString(R.string.report_call_quality_send_email_feedback) + " " + feedback + "\n";
        String infoStr = null;
        if (info != null) {
            StringBuffer infoSb = new StringBuffer();
            infoSb.append("OtherUserId: " + info.getOtherUserId() + "\n");
            // The CallType line is written only for "free" or "inbound"; any other type leaves it
            // out.
            if ("free".equals(info.getCallType())) {
                infoSb.append("CallType: free call\n");
            } else if ("inbound".equals(info.getCallType())) {
                infoSb.append("CallType: inbound call\n");
            }
            infoSb.append("SessionId: " + info.getSessionId() + "\n");
            infoSb.append("RoutePath: " + info.getRoutePath() + "\n");
            infoSb.append("CallQuality: " + info.getCallQuality() + "\n");
            infoSb.append("CallDuration: " + info.getDuration() + "\n");
            String qualityDesc = "";
            PreCallNetworkTest.NetworkQuality quality = PreCallNetworkTest.getInstance().getLatestQuality();
            
                // The same pre-call quality format as the PSTN report, including the blank line
                // that follows when a result exists.
                if(quality!=null) {
                    qualityDesc = "(quality: " + quality.quality + " R: " + quality.rtt + " J: " + quality.jitter + " L: " + quality.lossRate + ")\n";
                    TZLog.d(tag,"qualityDesc = " + qualityDesc);
                }

            infoSb.append("NetworkStatus: " + qualityDesc + "\n");
            infoSb.append("QualityInfo: " + info.getQualityInfo() + "\n");
            infoSb.append("AudioMethodMode: " + TpClient.getAudioMethodMode() + "\n");
            // Unlike the PSTN report, these flags are written as true or false, not 1 or 0.
            infoSb.append("RudpStatus: " + info.isClientRudpStatus() + "\n");
            infoSb.append("VadStatus: " + info.isAllowStreamVad() + "\n");
            infoSb.append("ForceUseTcp: " + info.isForceUseTcp() + "\n");
            // The signal comes from the connection info, not from the network monitor.
            infoSb.append("Signal: " + info.getNetInfo() + "\n");
            infoSb.append("countryRegion: " + AccountManager2.getInstance().getAdSource() + "\n");
            int use44kSampleRate = (DeviceConfigManager.getInstance().isUse44kSampleRate() ? 1 : 0);
            int staticNoiseLimitStatus = DeviceConfigManager.getInstance().getStaticNoiseLimit();
            int rudpPriorToTcpStatus = DeviceConfigManager.getInstance().getRudpPriorToTcp();
            infoSb.append("44kSamRateStatus: " + use44kSampleRate + "\n");
            infoSb.append("StaticNoiseLimitStatus: " + staticNoiseLimitStatus + "\n");
            infoSb.append("RudpPriorToTcp: " + rudpPriorToTcpStatus + "\n");
            infoSb.append("RtcPingEnabled: " + DeviceConfigManager.getInstance().isRtcPingSessionEnabled() + "\n");
            
            infoStr = infoSb.toString();
            TZLog.d(tag, "extra info = " + infoStr);
        }
        // The request code is 0 when connection info exists and 5300 when it is null.
        ToolsForEmail.sendEmail(activity, receiver, null, subject, desc, title
                , infoStr, info != null ? 0 : 5300, needAttachment);
    }

    /**
     * Opens a translation-volunteer email with an HTML body: a name prompt, the device country,
     * the language code and the model field.
     */
    public static void sendEmailForNativeLanguage (Activity act) {
        TZLog.i(tag, "sendEmailForNativeLanguage");
        // The brand replaces each [APP_NAME] placeholder in the body and also appears in the
        // subject.
        final String appBrand = FeedbackUtil.getInstance().getAppBrand(act);
        final String title = "<" + appBrand + " - Translation> "
                + "I want to help!";
        String[] aEmail = { "translators@support.example" };
        final Locale l = java.util.Locale.getDefault();
        // Country code and display name, e.g. "US,United States". The comma means this string is
        // never empty.
        final String countryNm = l.getCountry() + "," + l.getDisplayCountry();
        String content = "[APP_NAME] needs you! Help [APP_NAME] improve "
                + "translations in your native language," +
                "and be an essential member of [APP_NAME] localization team."
                + "<br />"
                + "Enter some basic information below to introduce yourself:"
                + "<br /><br />"
                + "<b>Name:</b><br /><br />"
                + "<b>CountryOrRegion:</b>"
                + (TextUtils.isEmpty(countryNm) ? "United States,us"
                        : countryNm)
                + "<br /><br />"
                + "<b>Native language:</b>"
                + l.getLanguage()
                + "<br /><br />"
                + "<b>Phone model:</b>"
                + AccountManager2.getInstance().getVerifiedEmailValue()
                + "<br /><br />We'll respond soon once you sent the request. Thank you!";
        // replace swaps every placeholder in one pass; for a brand "Acme", "[APP_NAME] needs you!"
        // becomes "Acme needs you!".
        content = content.replace("[APP_NAME]", appBrand);
        final Intent i = new Intent(Intent.ACTION_SEND);
        // The text/html type, together with Html.fromHtml below, sends styled text with line
        // breaks and bold labels.
        i.setType("text/html");
        i.putExtra(Intent.EXTRA_EMAIL, aEmail);
        i.putExtra(Intent.EXTRA_SUBJECT, title);
        // Html.fromHtml turns the br and b tags into a styled CharSequence.
        i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(content));
        // Starts the intent directly, with no chooser. If the launch throws, for example because
        // no app handles it, a long toast tells the user no email app was found.
        try {
            act.startActivity(i);
        } catch (final Exception e) {
            Toast.makeText(DTApplication.getInstance().getApplicationContext(),
                    R.string.no_email_activity_found, Toast.LENGTH_LONG).show();
        }
    }
    
    
    /**
     * Passes group ID 0, an empty group name and false for the award flag to the full overload, so
     * the plain non-group invite text is used.
     */
    public static void sendEmailForInvite (Activity activity, String[] receiver, boolean isSupportReward, boolean isAwardInvite) {
        sendEmailForInvite (activity, receiver, isSupportReward, 0, "", false);
    }
    
    
    /**
     * Composes an invite email, tells InviteUtil about the send, opens the chooser under
     * REQUEST_EMAIL and then asks for an invite link. A null activity or a null receiver list does
     * nothing.
     */
    public static void sendEmailForInvite (Activity activity, String[] receiver, boolean isSupportReward,
                                           long groupId, String groupName, boolean isAwardInvite) {
        // The null check runs before the support record is added, so nothing is recorded for a
        // rejected call.
        if (activity == null || receiver == null) {
            return;
        }

        String title = null;
        // A "mail" InviterSupport record is added to SupportManager before the email is composed.
        final InviterSupport support = new InviterSupport(
                "mail", isSupportReward, AccountManager2.getInstance().getActivatedDeviceId());
        SupportManager.getInstance().addItem(support);
        Resources res = activity.getResources();
        // This replace-based URL is kept only for group invites. The non-group branch swaps in the
        // language-based URL below.
        String inviteUrl = AccountManager2.getInstance().getInviteUrlFromReplace(2) +
                AccountManager2.getInstance().getActivatedDeviceId();
        StringBuffer content = new StringBuffer();
        // The group template is used only when the group ID is non-zero and the name is non-null.
        if (groupId != 0 && groupName != null) {
            title = res.getString(R.string.invite_2group_email_title);
            content.append(res.getString(R.string.invite_2group_email_content, groupName, inviteUrl));
        } else {
            title = res.getString(R.string.invite_email_subject);
            // The URL is the language-based invite base plus the activated device ID.
            inviteUrl = DtUtil.getInviteUrlByLanguage(2) + AccountManager2.getInstance().getActivatedDeviceId();
            TZLog.i(tag,  "send email url is " + inviteUrl);
            // The saved reward invite code is read here, though only the with-code templates use
            // it.
            String rewardInviteCode = SPUtilRewardInvite.readInviteCode();
            TZLog.i(tag, "send email rewardInviteCode=" + rewardInviteCode);
            String text = null;
            // Picks one of four templates: award or plain, each with or without a code. The code
            // versions apply only when the reward is supported and the config flag equals 1; they
            // take the URL, the code and the account ID, while the others take the URL and the ID.
            if(isAwardInvite) {
                // Any other config value picks the template without a code.
                if (isSupportReward && (1 == AppConfig.getInstance().getInvitationCodeSupport())){
                    text = String.format(res.getString(R.string.inte_topup_invite_reward_email_with_code), inviteUrl, rewardInviteCode, AccountManager2.getInstance().getElraniaId());
                } else{
                    text = String.format(res.getString(R.string.inte_topup_invite_reward_email), inviteUrl, AccountManager2.getInstance().getElraniaId());
                }
            } else{
                if (isSupportReward && (1 == AppConfig.getInstance().getInvitationCodeSupport())){
                    text = String.format(res.getString(R.string.invite_email_content_with_code) , inviteUrl, rewardInviteCode, AccountManager2.getInstance().getElraniaId());
                } else{
                    text = String.format(res.getString(R.string.invite_email_content), inviteUrl, AccountManager2.getInstance().getElraniaId());
                }
            }
            // The template text is followed by a sent-from line that carries the verified email
            // value.
            content.append(text + "\n");
            content.append(res.getString(R.string.invite_email_send_from) + " " + AccountManager2.getInstance().getVerifiedEmailValue());
        }

        Intent intent;
        intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");

        intent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content.toString());
        // Reports channel 2, the recipient count and the final URL before the chooser opens, so
        // this runs whether or not the user sends.
        InviteUtil.sendToInvitee(2, receiver.length, isSupportReward, groupId, inviteUrl);
        // The result comes back under REQUEST_EMAIL.
        activity.startActivityForResult(Intent.createChooser(intent, res.getString(R.string.welcome_send_email_text)), REQUEST_EMAIL );
        // The invite-link command is sent after the chooser is started.
        DTGetInviteLinkCmd cmd = new DTGetInviteLinkCmd();
        TpClient.getInstance().getInviteLink(cmd);
    }

    /**
     * Shares the user's default private number by email and returns the result under
     * REQUEST_EMAIL. A null activity or receiver list sends nothing.
     */
    public static void sendEmailForSharePhone(Activity activity, String[] receiver) {
        if (activity == null || receiver == null) {
            return;
        }
        Resources res = activity.getResources();
        String title = res.getString(R.string.share_title);
        PrivatePhoneItemOfMine phoneItem = PrivatePhoneNumberManager.getInstance().getDefaultPrivatePhoneItem();
        // With no default private number, the shared text gets an empty string where the number
        // would be.
        String phoneNumber = phoneItem != null ? DtUtil.getFormatedPrivatePhoneNumber(phoneItem.getPhoneNumber()) : "";
        // The formatted number is placed into the localized share template.
        StringBuffer content = new StringBuffer().append(String.format(res.getString(R.string.share_comments), phoneNumber));
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, receiver);
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
        intent.putExtra(android.content.Intent.EXTRA_TEXT, content.toString());
        // The chooser opens for result under REQUEST_EMAIL, the same code as invites.
        activity.startActivityForResult(Intent.createChooser(intent, res.getString(R.string.welcome_send_email_text)), REQUEST_EMAIL);
    }

    /**
     * Sends a single attachment URI with the localized email text. There is no recipient and no
     * chooser. A null title or null URI returns silently.
     */
    public static void sendEmailWithAttachment(Context context, String emailTitle, Uri attachmentUri) {
        // Both checks come before logging, so a rejected call leaves no log line.
        if (emailTitle == null || attachmentUri == null) {
            return;
        }

        TZLog.i(tag, String.format("start email, emailTitle = %s, attachmentUri = %s", emailTitle, attachmentUri.toString()));

        String emailText = DTApplication.getInstance().getString(R.string.email_text);

        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_TEXT, emailText);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, emailTitle);
        emailIntent.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        // The generic octet-stream type lets any app that accepts a file stream handle the share.
        emailIntent.setType("application/octet-stream");

        // Launches straight from the given context without a chooser.
        context.startActivity(emailIntent);
    }
    
    /**
     * Opens a chooser with only the recipient filled in, and no subject or body.
     */
    public static void SendEmail(Activity activity, String address) {
        Resources res = activity.getResources();

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        activity.startActivity(Intent.createChooser(intent, res.getString(R.string.welcome_send_email_text)));
    }


    /**
     * Multi-attachment form of SendEmail, with the same argument roles: the subject first, the
     * body second and the support address as recipient. Each path in the list becomes a
     * FileProvider URI when needAttachment is true.
     */
    public static void SendEmail(String email, String title, List<String> contents, Activity activity, boolean needAttachment) {
        Resources res = activity.getResources();
        String address = UrlConstants.SUPPORT_EMAIL;
        String[] tos = {address};
        // ACTION_SEND_MULTIPLE is needed for the list form of EXTRA_STREAM below.
        Intent myIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        myIntent.setType("message/rfc822");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, title);
        // When this is false, the contents list is not read at all.
        if(needAttachment) {
            ArrayList<Uri> uriList = new ArrayList<>();
            for (String s : contents) {
                uriList.add(NougatTools.formatFileProviderUri(activity, new File(s)));
            }
            myIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }
        // The read grant is added whether or not any URI was attached.
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(myIntent, res.getString(R.string.welcome_send_email_text)));
    }

    /**
     * Same report as the other SendEmailForMore, with a CC list and no reported-user lines. The
     * intents are built here so the CC can be set. A null activity sends nothing.
     */
    public static void SendEmailForMore(Activity activity, String processType, String messageText,boolean compress, String issueType, String issueId, final String[] cc) {
        // Returns before any field is read, so nothing is built or zipped.
        if(activity == null) {
            return;
        }
        String email = processType + " " + TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT,  Locale.US);
        StringBuilder sb = new StringBuilder();

        String issueTypeStr = "IssueType: " + issueType + "\n";
        // A null or empty issueId becomes "", so the line reads "IssueID: " instead of "IssueID:
        // null".
        issueId = StringUtils.isEmpty(issueId) ? "" : issueId;
        String issueIdStr = "IssueID: " + issueId + "\n";
        String platform = "Platform: Android " + AccountManager2.getInstance().getPhoneTemp() + "\n";
        String app = "App: " + activity.getResources().getString(R.string.app_name) + "\n";
        String version = "Version: " + DtUtil.getAppVersionCodeWithBuildNumber() + "\n";
        String model = "Model: " + AccountManager2.getInstance().getVerifiedEmailValue() + "\n";
        String deviceId = "DeviceID: " + TpClient.getInstance().getDeviceId() + "\n";
        String serviceProvider = "Service Provider: " + AccountManager2.getInstance().getCurrentCountry() + "\n";
        String networkType = "Data Network: " + ToolsForConnect.GetConnectedTypeToStr(activity) + "\n";
        String timezone = "Time Zone: " + TimeZone.getDefault().getID() + "\n";
        String country = "CountryOrRegion: " + Locale.getDefault().getCountry() + "\n";
        String language =  "Language: " + GetLanguageEnv() + "\n";
        String mType = "mType: " + AccountManager2.getInstance().getCopyCount() + "\n";
        
        String qualityDesc = "";
        PreCallNetworkTest.NetworkQuality quality = PreCallNetworkTest.getInstance().getLatestQuality();
            
            if(quality!=null) {
                qualityDesc = "(quality: " + quality.quality + " R: " + quality.rtt + " J: " + quality.jitter + " L: " + quality.lossRate + ")";
                TZLog.d(tag,"qualityDesc = " + qualityDesc);
                qualityDesc = "Network Status: " + qualityDesc + "\n";
            }
        String infoHeader = messageText + "\n";
        String signal = "Signal: " + DTApplication.getInstance().getNetworkMonitor().getNetworkDescription() + "\n";
        String callsignal = "Pre-call test signal: " + PreCallNetworkTest.getInstance().getSignalLevel() + "\n";
        String rtcPingEnabled = "RtcPingEnabled: " + DeviceConfigManager.getInstance().isRtcPingSessionEnabled() + "\n";

        sb.append(issueTypeStr);
        sb.append(issueIdStr);
        sb.append(platform);
        sb.append(app);
        sb.append(version);
        sb.append(model);
        sb.append(deviceId);
        sb.append(serviceProvider);
        sb.append(networkType);
        sb.append(timezone);
        sb.append(country);
        sb.append(language);
        sb.append(getConnectionStatus());
        sb.append("\n");
        sb.append(mType);
        sb.append(qualityDesc);
        sb.append(signal);
        sb.append(callsignal);
        sb.append(rtcPingEnabled);
        sb.append("\n");
        sb.append(infoHeader);


        // The stale archive is removed first, as in the other overload, so the check after zipping
        // is meaningful.
        File oldZipFile = new File(TZLog.getLogDirPath() + "log.zip");
        if (oldZipFile.exists() && oldZipFile.isFile()) {
            oldZipFile.delete();
        }

        final ArrayList<String> suffix = new ArrayList<>();
        suffix.add("data");
        suffix.add("zip");
        suffix.add("txt");

        // Collects only the log directory's data, zip and txt files; unlike ZipLogFilesTask, the
        // storage root is not included and no names are filtered out.
        File[] files = FileUtil.findSDCardFile(TZLog.getLogDirPath(), suffix);

        final File[] latestDaysOfFiles = FileUtil.getLatestDaysOfFiles(files);

        ZipUtil.zipFiles(TZLog.getLogDirPath() + "log.zip", latestDaysOfFiles);

        File newZipFile = new File(TZLog.getLogDirPath() + "log.zip");
        // If no archive was produced, a single-send intent with the text, and the CC when there is
        // one, still goes to support.
        if (!newZipFile.exists() || !newZipFile.isFile()) {
            Resources res = activity.getResources();
            String address = UrlConstants.SUPPORT_EMAIL;
            String[] tos = {address};
            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("message/rfc822");
            myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
            // The CC is set only for a non-empty array.
            if(null != cc && cc.length > 0){
                myIntent.putExtra(Intent.EXTRA_CC, cc);
            }
            myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email);
            myIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            activity.startActivity(Intent.createChooser(myIntent, res.getString(R.string.welcome_send_email_text)));
            return;
        }

        List<String> attachments = new ArrayList<>();
        attachments.add(newZipFile.getAbsolutePath());

        SupportManager.getInstance().generateHtmlFile();
        File f = new File(SupportManager.htmlFilePath);
        if (f.exists() && f.isFile()) {
            attachments.add(f.getAbsolutePath());
        }
        // The CC rule below matches the fallback path: it is set only when non-empty.
        Resources res = activity.getResources();
        String address = UrlConstants.SUPPORT_EMAIL;
        String[] tos = {address};
        Intent myIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        myIntent.setType("message/rfc822");
        myIntent.putExtra(android.content.Intent.EXTRA_EMAIL, tos);
        if(null != cc && cc.length > 0){
            myIntent.putExtra(Intent.EXTRA_CC, cc);
        }
        myIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, email);
        myIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
        // compress controls whether the zip and the HTML file are attached. When it is false, only
        // the text is sent.
        if(compress) {

            ArrayList<Uri> uriList = new ArrayList<>();
            for (String s : attachments) {
                uriList.add(NougatTools.formatFileProviderUri(activity, new File(s)));
            }
            myIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uriList);
        }
        // The read grant lets the chosen mail app open the content URIs.
        myIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(myIntent, res.getString(R.string.welcome_send_email_text)));

    }
    
    /**
     * Report for a failed PSTN call to the given number: the error codes, the ad source and the
     * stored call rate for that number. Logs are attached, with request code 0.
     */
    public static void sendEmailPstnCallFailedEmail(Activity ac, String number, int errCode, int sipErrorCode) {
        Preconditions.checkNotNull("activity should not be null", ac);
        if (ac == null) {
            return;
        }
        // The lookup may return null for a number with no cached rate.
        CallRateInfo callRateInfo= null;
        callRateInfo = RateManager.getInstance().getCallRateOfPhoneNumber(number);
        
        String sbujct = ac.getResources().getString(R.string.keypad_call_failed_no_sip_email_title, number);
        String title = ac.getString(R.string.keypad_call_failed_no_sip_email_issutype) + "\n";
        StringBuilder infoSb = new StringBuilder();
        infoSb.append("ErrCode: " + errCode + "\n");
        // A negative sipErrorCode, such as -1, leaves the SIP line out; 0 and above are written.
        if (sipErrorCode >= 0) {
            infoSb.append("SipErrorCode: " + sipErrorCode + "\n");
        }
        infoSb.append("countryRegion: " + AccountManager2.getInstance().getAdSource() + "\n");
        // When rate info exists, its level ID, rate and rate_s are written on separate lines.
        if(callRateInfo != null){
            infoSb.append("ratelevelid: " + callRateInfo.getRateLevelId() + "\n");
            infoSb.append("rate : " + callRateInfo.getRate() + "\n");
            infoSb.append("rate_s : " + callRateInfo.getRateS() + "\n");
        } else {
            // This line has no trailing newline; it is the last text in the report data.
            infoSb.append("call rate: " + "null");
        }

        String info = infoSb.toString();
        // With attachLog true, the chooser opens from ZipLogFilesTask for result under code 0.
        sendEmail(ac, new String[] {UrlConstants.SUPPORT_EMAIL}, null,
                sbujct, null, title, info, 0, true);
    }
}
