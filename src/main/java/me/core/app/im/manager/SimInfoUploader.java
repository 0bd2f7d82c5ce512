/*
 * Provides the "sim_info" upload: getContent builds a JSON text of the form {"sim": {...}} from
 * the SIM details, adding "user_email" when an email is found, and returns null for team accounts.
 * setContent wraps a non-empty text in a DTUploadSimInfoCmd and sends it through TpClient.
 */
package me.core.app.im.manager;

import me.core.app.im.datatype.DTUploadSimInfoCmd;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.AccountUtils;
import me.core.app.im.util.TelephonyUtil;
import me.syvovik.app.im.log.TZLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SimInfoUploader implements UploadableFile{

    @Override
    public void setContent(String value) {
        // Null or empty content is dropped, so nothing is sent.
        if (value == null || value.length() == 0)
            return;

        DTUploadSimInfoCmd sim = new DTUploadSimInfoCmd();
        sim.mInfo = value;
        TpClient.getInstance().UploadSimInfo(sim);
    }

    @Override
    public String getContent() {

        boolean isTeamAccount = AccountManager2.getInstance().isTeamUser();
        if (isTeamAccount) {
            return null;
        }

        JSONObject sim = TelephonyUtil.getSIMInfoInJson();
        String email = AccountUtils.getSuitEmail(DTApplication.getInstance().getApplicationContext());
        // A missing email only leaves "user_email" out of the object; the rest of the SIM info is
        // still returned.
        if(email != null) {
            try {
                sim.put("user_email", email);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            TZLog.w("SIMInfoUploader", "Failed to get user email");
        }
        // Any JSONException while wrapping makes getContent return null instead of a partial text.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sim", sim);
            String info = jsonObject.toString();
            return info;
        } catch (JSONException e) {
            TZLog.w("SIMInfoUploader", "SIM info format error: " + e.toString());
            return null;
        }
    }

    @Override
    public String getFileName() {
        return "sim_info";
    }
}
