package me.core.app.im.mvp.modules.webactivity.creditsassistance;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.RequiresApi;

import jwt.ClientDataUtils;

import me.core.app.im.activity.WebViewCommonActivity;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.mvp.modules.point.webview.data.ClientForwardPageType;
import me.core.app.im.mvp.modules.point.webview.data.ClientToJsBaseData;
import me.syvovik.app.im.log.TZLog;

/**
 * 助力活动的网页, 通过JS prompt与网页交互
 */
public class QAAssistanceWebViewActivity extends WebViewCommonActivity {
    private static final String TAG = "QAAssistanceWebViewActivity";
    /**
     * Name of the query parameter that carries the JSON payload inside a prompt message.
     */
    public static final String ARG = "arg";
    /**
     * A prompt message must have this scheme and the AUTHOR authority below for its payload to be
     * acted on; any other message is cancelled without being parsed.
     */
    public static final String SCHEME = "js";
    public static final String AUTHOR = "elrania";

    /**
     * Stores the title and URL under the "title" and "url" extras; isLaunchPageOrigin reads the
     * "url" extra back later. A null context makes this a no-op.
     */
    public static void launch(Context context, String title, String url) {
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        Intent intent = new Intent(context, QAAssistanceWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setClientAndWebViewInteractListener(new WebViewCommonActivity.WebViewInteractListener() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                TZLog.d(TAG, "onJsPrompt message = " + message);
                Uri uri = Uri.parse(message);
                if (uri == null) {
                    result.cancel();
                    return true;
                }
                String scheme = uri.getScheme();
                String author = uri.getAuthority();
                String arg = uri.getQueryParameter(ARG);
                // A message missing the scheme, the authority or the arg parameter is rejected
                // before any JSON parsing.
                if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(author) || TextUtils.isEmpty(arg)) {
                    result.cancel();
                    return true;
                }
                if (scheme.equals(SCHEME) && author.equals(AUTHOR)) {
                    // Bad JSON, or a null parse result that fails on the field read, lands in the
                    // catch, which only logs; the prompt is still cancelled below.
                    try {
                        ClientForwardPageType pageType = (ClientForwardPageType) GsonHelper.fromJson2(arg, ClientForwardPageType.class);
                        String clientForwardPageType = pageType.clientForwardPageType;
                        TZLog.i(TAG, "Assistance, clientForwardPageType=" + clientForwardPageType);
                        // Only type 1109 triggers an action; any other type is logged and ignored.
                        if ("1109".equals(clientForwardPageType)) {
                            // 1109分享到FB
                            gotoShareFacebook(pageType.userName);
                        }
                    } catch (Exception e) {
                        TZLog.i(TAG, "onJsPrompt parse arg error " + e.getMessage());
                    }

                    result.cancel();
                    return true;
                } else {
                    result.cancel();
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Client data goes only to pages with the same scheme, host and port as the launch
                // URL, so pages reached by navigating to another origin do not receive it.
                if (!isLaunchPageOrigin(url)) {
                    TZLog.i(TAG, "onPageFinished skip client data for url = " + url);
                    return;
                }

                // The data is serialized to a JSON string here; clientCallJs then embeds it in a
                // javascript: URL.
                String clientData = GsonHelper.toJsonObject(ClientDataUtils.getClientToJsBaseData()).toString();
                TZLog.i(TAG, "JWTUtils.getClientToJsBaseData()).toString() = " + ClientDataUtils.getClientToJsBaseData().toString());
                invokeClientCallJs(QAAssistanceWebViewActivity.this, clientData);

            }
        });
    }

    private boolean isLaunchPageOrigin(String pageUrl) {
        Intent intent = getIntent();
        String launchUrl = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(launchUrl) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri launch = Uri.parse(launchUrl);
        Uri page = Uri.parse(pageUrl);
        return launch.getScheme() != null && launch.getScheme().equalsIgnoreCase(page.getScheme())
                && launch.getHost() != null && launch.getHost().equalsIgnoreCase(page.getHost())
                && launch.getPort() == page.getPort();
    }

    /** 分享到facebook */
    private void gotoShareFacebook(String userName) {
        // The user name and product id are appended as query-style pairs to the invite text that
        // InviteUtil builds, and a trailing space is added before sending.
        String shareText = "&userName=" + userName + "&pid=" + ClientToJsBaseData.getProductId();
        String userText = InviteUtil.buildInviteShareText(220, "", shareText);
        userText += " ";
        InviteUtil.inviteShareSend(QAAssistanceWebViewActivity.this, false, 0L, 220, "", userText);
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void clientCallJs(String clientToJsBase) {
        if (webView == null) {
            return;
        }
        String jsMethod = "javascript:androidCallJS('" + clientToJsBase + "')";
        webView.evaluateJavascript(jsMethod, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                TZLog.d(TAG, "Client call js result = " + value);
            }
        });
    }

    /**
     * These static helpers let code outside the class reach the private clientCallJs and
     * gotoShareFacebook.
     */
    public static void invokeClientCallJs(QAAssistanceWebViewActivity activity, String clientToJsBase) {
        activity.clientCallJs(clientToJsBase);
    }

    public static void invokeGotoShareFacebook(QAAssistanceWebViewActivity activity, String userName) {
        activity.gotoShareFacebook(userName);
    }
}
