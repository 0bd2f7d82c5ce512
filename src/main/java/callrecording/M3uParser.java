/*
 * Fetches a playlist over HTTP and turns each .mp3 line into a RecordingModel with its position,
 * duration, key URL and full mp3 URL. downloadKey separately reads the raw key bytes from a URL.
 * Both methods catch exceptions, log them and return whatever they had built so far.
 */
package callrecording;

import com.zhy.http.okhttp.OkHttpUtils;

import org.apache.commons.lang.exception.ExceptionUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import me.core.app.im.call.recording.RecordingModel;
import me.core.app.im.util.Global;
import me.core.app.im.util.ToolsForImage;
import me.syvovik.app.im.log.TZLog;

public abstract class M3uParser {
    public static List parsePlaylist(String url) {
        if (url == null) return null;
        String urlMain = "";
        String urlHost = "";
        List result = null;

        // urlHost keeps everything up to and including the first ".net", and urlMain everything
        // before the last slash. A URL lacking either returns null before any request is made.
        int pos = url.indexOf(".net");
        if(pos < 0) return null;
        pos += 4;//len(".net")
        urlHost = url.substring(0, pos);
        pos = url.lastIndexOf("/");
        if (pos < 0) return null;
        urlMain = url.substring(0, pos);
        TZLog.i("M3UParser", "parseStringFromUrl urlMain=" + urlMain);
        try {
            InputStream inputStream = OkHttpUtils.get().url(url).build().connTimeOut(Global.TimeOut).readTimeOut(Global.TimeOut).execute().body().byteStream();
            if (inputStream == null) {
                TZLog.i("M3UParser", "parseStringFromUrl InputStream == null...");
                return result;
            }
            // The result is a list from this point on, so a later parse error returns the entries
            // read so far rather than null.
            result = new ArrayList();
            String dur = "";
            String keyUrl = "";
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            try {

            String line;
            while (true) {
                line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }

                if (line.startsWith("#EXT-X-KEY:")) {//解析KEY获取路径
                    // Takes the text after the last '=' and its opening quote, up to the final
                    // quote, so URI="/k" yields "/k". That text is appended to urlHost.
                    String key = line.substring(line.lastIndexOf("=") + 2, line.lastIndexOf("\""));
                    keyUrl = String.format( "%s%s", urlHost, key);
                } else if (line.startsWith("#EXTINF:")) {//解析时间长度
                    // Keeps the text before the last dot, so "#EXTINF:12.000," gives "12"; a tag
                    // with no dot makes substring throw, which ends the parse.
                    dur = line.substring("#EXTINF:".length(), line.lastIndexOf("."));
                } else if (line.length() > 0 && line.endsWith(".mp3")) {//解析MP3地址
                    RecordingModel item = new RecordingModel();
                    // Positions follow the order of the mp3 lines, 0, 1, 2 and so on. Each entry
                    // takes the key and duration from the latest tags before it, and an mp3 line
                    // before any #EXTINF makes Integer.parseInt("") throw.
                    item.setPosition(result.size());
                    item.setKeyUrl(keyUrl);
                    item.setDuration(Integer.parseInt(dur));
                    item.setMp3Url(String.format("%s/%s", urlMain, line));
                    result.add(item);
                }
            }

            } finally {
                inputStream.close();
            }

        } catch (Exception e) {
            TZLog.i("M3UParser", "parseStringFromUrl Exception..." + e.toString());
            e.printStackTrace();
        }
        return result;
    }

    public static byte[] downloadKey(String url) {
        byte[] result = null;
        try {
            InputStream inputStream = OkHttpUtils.get().url(url).build().connTimeOut(Global.TimeOut).readTimeOut(Global.TimeOut).execute().body().byteStream();
            if (inputStream != null) {
                // The bytes come from ToolsForImage.ReadStream; result stays null when the request
                // or read throws.
                result = ToolsForImage.ReadStream(inputStream);
            }
        } catch (Exception e) {
            TZLog.i("M3UParser", "Dt recording parseKeyFromUrl Exception..." + ExceptionUtils.getStackTrace(e));
            e.printStackTrace();
        }
        return result;
    }
}
