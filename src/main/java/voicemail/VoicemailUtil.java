/*
 * Formats voicemail durations and builds the file path where a downloaded voicemail is saved.
 * getSaveFilePath swaps '|' for '_' in the user pair and asks getDownloadPath for the message
 * directory, creating it and its parent if missing. It then appends "<pair>-<suffix>.mp3".
 */
package voicemail;

import java.io.File;
import java.util.Locale;

import me.core.app.im.util.ToolsForAll;
import me.syvovik.app.im.log.TZLog;

public abstract class VoicemailUtil
{
    public static String tag = "VoicemailUtil";

    /**
     * Negative durations count as 0 and hours are dropped. So 125 gives "2'5''", 45 gives "45''"
     * and 3725 also gives "2'5''".
     */
    public static String formatDuration(int duration)
    {
        if(duration<0)
        {
            duration = 0;
        }
        int second = duration%60;
        int minite = duration/60%60;

        if(minite==0)
        {
            return String.format(Locale.US,"%d''",second);
        }

        return String.format(Locale.US,"%d'%d''",minite,second);
    }

    public static String getDownloadPath(String userPairId, String fileSuffix)
    {
        String downloadPath = ToolsForAll.GetDownloadPathOfMessage(userPairId);
        File file = new File(downloadPath);
        // A failed mkdirs is only logged, and the path is returned either way.
        if (!file.exists()) {
            TZLog.d(tag,"GetDownloadPathForVoicemail...!file.exists()");

            try {
                file.mkdirs();
            } catch (Exception e) {
                TZLog.e(tag,"GetDownloadPathForVoicemail Exception:" + e);
            }
        }
        if (!file.getParentFile().exists()) {
            TZLog.d(tag,"GetDownloadPathForVoicemail...!file.getParentFile().exists()");

            try {
                file.getParentFile().mkdirs();
            } catch (Exception e) {
                TZLog.e(tag,"GetDownloadPathForVoicemail Exception:" + e);
            }
        }

        return downloadPath;
    }


    public static String getSaveFilePath(String userIdPair, String fileSuffix)
    {
        if (userIdPair == null)
            return null;

        // For example, "a|b" with suffix "x" becomes "a_b", and "a_b-x.mp3" is appended directly
        // to the directory path.
        userIdPair = userIdPair.replace("|", "_");
        String fullPath = getDownloadPath(userIdPair, fileSuffix) + String.format("%s-%s", userIdPair, fileSuffix) + ".mp3";

        TZLog.d(tag,"getSaveFilePathForVoicemail...fullPath=" + fullPath);

        return fullPath;
    }


}
