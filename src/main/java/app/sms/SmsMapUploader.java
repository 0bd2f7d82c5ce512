/*
 * Builds the HTML page for a map message by filling a positional format template with the
 * message's media-type code, the sender's display name, the timestamp, the conversation id, a flag
 * and a constant, and then inserting the server URL. uploadContent only logs and reports success.
 */
package app.sms;

import java.util.Locale;

import apptype.UrlConstants;
import me.core.app.im.datatype.message.DTSmsMmsMessage;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.manager.MyProfileManager;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SmsMapUploader extends SmsContentUploader {


    public SmsMapUploader(DTSmsMmsMessage message) {
        super(message);
    }

    @Override
    public String buildHtmlContent(String template) {
        int mediaType = SmsUtil.toContentTypeCode(getMessage().getMsgType());
        String userName = MyProfileManager.getProfile().getFullName();
        if (userName == null || userName.isEmpty()) {
            // When the profile has no full name, whether null or empty, the display name becomes a
            // resource label followed directly by the app's id value.
            userName = DTApplication.getInstance().getResources().getString(R.string.elrania_id) + DtAppInfo.getInstance().getElraniaId();
        }
        String msgId = getBuildTypeFlag();
        String server = SmsUtil.getServerUrl();

        String conversationId = SmsUtil.getConversationId(message);
        // For a message from this one fixed sender number, the conversation id slot in the
        // template is filled with an empty string.
        if ("140800000000".equals(message.getFromPhoneNumber())) {
            conversationId = "";
        }

        // The template's %s placeholders must appear in exactly this order. The numeric values are
        // concatenated onto "" so that each one is passed as a string.
        String string = String.format(Locale.US, template,
                "" + mediaType, userName, "" + getMessage().getMsgTimestamp(), conversationId, msgId, UrlConstants.HTML_TEMPLATE_VALUE);
        // {SERVER} is replaced after formatting, so a '%' in the server URL is never read as a
        // format specifier.
        return string.replace("{SERVER}", server);
    }

    @Override
    public boolean uploadContent() {
        TZLog.d("SMSMapUploader", "upload content");
        // Reports success without transferring anything itself.
        return true;
    }
}
