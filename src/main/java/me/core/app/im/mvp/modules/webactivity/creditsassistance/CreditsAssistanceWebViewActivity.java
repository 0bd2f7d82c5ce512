package me.core.app.im.mvp.modules.webactivity.creditsassistance;

import android.app.Activity;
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

import com.google.gson.JsonObject;

import jwt.ClientDataUtils;

import me.core.app.im.activity.WebViewCommonActivity;
import me.core.app.im.invite.InviteUtil;
import me.core.app.im.manager.ChatUtil;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.modules.ad.test.utils.GsonHelper;
import me.core.app.im.mvp.modules.point.webview.data.ClientForwardPageType;
import me.core.app.im.mvp.modules.point.webview.data.ClientToJsBaseData;
import me.core.app.im.secretary.UtilSecretary;
import me.core.app.im.util.AppSeeUtil;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.FastClickUtils;
import me.syvovik.app.im.log.TZLog;

import app.conversation.Conversation;
import app.conversation.ConversationMgr;
import app.stats.GaTracker;

import org.json.JSONObject;

public class CreditsAssistanceWebViewActivity extends WebViewCommonActivity {

    private static final String TAG = "CreditsAssistanceWebViewActivity";

    public static final String SCHEME = "js";
    public static final String AUTHOR = "elrania";
    public static final String ARG = "arg";

    /**
     * 客户端调用js方法
     */
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void clientCallJs(String json) {
        // Reads the inherited webView once into a local; when it is null the message is dropped
        // silently.
        WebView webView_ = webView;
        if (webView_ == null) {
            return;
        }
        // JSONObject.quote turns the JSON into a JavaScript string literal, so androidCallJS
        // receives a string, not an object: {"a":1} arrives as "{\"a\":1}". evaluateJavascript is
        // the call that needs KITKAT, and its result is only logged.
        webView_.evaluateJavascript("javascript:androidCallJS(" + JSONObject.quote(json) + ")", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {//回调
                TZLog.d(TAG, "Client call js result = " + s);
            }
        });
    }

    /**
     * 外部调用客户端的方法
     */
    public static void launch(Context context, String title, String url) {
        // A null context makes launch a no-op. The url extra is the one isLaunchPageOrigin later
        // compares finished pages against.
        if (context == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        Intent intent = new Intent(context, CreditsAssistanceWebViewActivity.class);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * 客户端提供的拷贝分享链接功能
     *
     * @param requestCode       此参数根据H5的具体参数内容而定。
     * @param hostActivity      宿主页面。
     * @param destinationPkgName 目标应用。
     */
    private void performCopyLink(int requestCode, Activity hostActivity, String destinationPkgName, String inviterName) {
        // A true result from isFastClick ends the call with no share and nothing sent back to the
        // page.
        if (FastClickUtils.isFastClick()) {
            return;
        }
        // Product id comes from the running package name, the same rule ClientToJsBaseData uses
        // for its pid field.
        int pid = ClientToJsBaseData.getProductId();
        // When StringUtils.isEmpty does not hold for the package name and that app is not installed, the share
        // falls back to code 204 with no target package, as for 1101.
        if (!org.apache.commons.lang.StringUtils.isEmpty(destinationPkgName) && !DtUtil.isPackageInstalled(destinationPkgName, hostActivity)) {
            InviteUtil.inviteShareWithoutContent(
                    hostActivity,
                    false,
                    0,
                    204,
                    "",
                    inviterName,
                    pid);
        } else {
            // Taken when the package name is empty or installed: 1103 with its package installed
            // shares under 206 with that package, while 1105 shares under 208 with no package.
            InviteUtil.inviteShareWithoutContent(
                    hostActivity,
                    false,
                    0,
                    requestCode,
                    destinationPkgName,
                    inviterName,
                    pid);
        }
    }

    /**
     * 客户端与JS交互事件回调
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the page-entry event on each onCreate, then installs the listener whose
        // onJsPrompt and onPageFinished handle this page's messages.
        AppSeeUtil.addEnterAssistanceCreditsWebviewPageEvent();
        setClientAndWebViewInteractListener(new WebViewInteractListener(){

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                TZLog.d(TAG, "onJsPrompt message = " + message);
                // Uri.parse does not validate, so text that is not a URI of the accepted shape
                // fails the scheme and authority check and goes straight to the cancel below.
                Uri uri = Uri.parse(message);
                if(SCHEME.equals(uri.getScheme()) && AUTHOR.equals(uri.getAuthority())) {
                    // getQueryParameter returns the decoded value, so arg arrives as plain JSON
                    // text; a missing or empty arg skips all handling.
                    String arg = uri.getQueryParameter(ARG);
                    if(!TextUtils.isEmpty(arg)) {
                        // Any exception from decoding or from the actions below is caught and
                        // logged, so a malformed argument ends in a log line and the usual cancel.
                        try{
                            ClientForwardPageType clientForwardPageType = GsonHelper.fromJson2(arg, ClientForwardPageType.class);
                            // Tracking happens before the code is checked, so unknown codes are
                            // tracked too, with their code as the label.
                            GaTracker.getInstance().trackClickActionWithLabel("credits_assistance", "clientForwardPageType", clientForwardPageType.clientForwardPageType);
                            // The page's id is passed on as the inviter name for the share.
                            String id = clientForwardPageType.id;
                            // Codes 1101 to 1106 map in order to request codes 204 to 209; 1102 to
                            // 1104 also name a target package, the rest leave it empty. An unknown
                            // code does nothing after tracking.
                            if ("1101".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        204,
                                        CreditsAssistanceWebViewActivity.this,
                                        "",
                                        id);
                            } else if ("1102".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        205,
                                        CreditsAssistanceWebViewActivity.this,
                                        "com.whatsapp",
                                        id);
                            } else if ("1103".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        206,
                                        CreditsAssistanceWebViewActivity.this,
                                        "com.facebook.katana",
                                        id);
                            } else if ("1104".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        207,
                                        CreditsAssistanceWebViewActivity.this,
                                        "com.twitter.android",
                                        id);
                            } else if ("1105".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        208,
                                        CreditsAssistanceWebViewActivity.this,
                                        "",
                                        id);
                            } else if ("1106".equals(clientForwardPageType.clientForwardPageType)) {
                                forwardPerformCopyLink(CreditsAssistanceWebViewActivity.this,
                                        209,
                                        CreditsAssistanceWebViewActivity.this,
                                        "",
                                        id);
                            } else if ("1107".equals(clientForwardPageType.clientForwardPageType)) {
                                // 1107 opens the secretary conversation and closes this screen;
                                // finish still runs when gotoSecret finds no conversation and
                                // returns early.
                                gotoSecret();
                                finish();
                            }
                        } catch (Exception e) {
                            TZLog.i(TAG, "onJsPrompt parse arg error " + e.getMessage());
                        }
                    }
                }
                // Every prompt, handled or not, is cancelled and reported as handled, so the
                // page's prompt() call gets null back instead of a typed value.
                result.cancel();
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Pages whose scheme, host or port differ from the launch URL, for example after
                // navigating elsewhere, receive neither message.
                if (!isLaunchPageOrigin(url)) {
                    TZLog.i(TAG, "onPageFinished skip client data for url = " + url);
                    return;
                }
                // Serialized once for sending; the log line below fetches the client data a second
                // time just for its string form.
                String json = GsonHelper.toJsonObject(ClientDataUtils.getClientToJsBaseData()).toString();
                TZLog.i(TAG, "JWTUtils.getClientToJsBaseData()).toString() = " + ClientDataUtils.getClientToJsBaseData().toString());
                // Base data is sent first and the link message second, both queued on the same web
                // view in this order.
                forwardClientCallJs(CreditsAssistanceWebViewActivity.this, json);

                JsonObject linkUrlData = new JsonObject();
                // The second message is marked with businessType "2" and carries the invite URL
                // for key 204, the request code that 1101 shares under.
                linkUrlData.addProperty("businessType", "2");
                linkUrlData.addProperty("linkUrl", InviteUtil.getInviteUrlWithKey(204));
                forwardClientCallJs(CreditsAssistanceWebViewActivity.this, linkUrlData.toString());
            }

        });
    }

    /**
     * Static entry that runs clientCallJs on the given instance; a null instance throws
     * NullPointerException.
     */
    public static void forwardClientCallJs(CreditsAssistanceWebViewActivity instance, String json) {
        instance.clientCallJs(json);
    }

    /**
     * Compares the page URL with the url extra of the launch intent: scheme and host ignore case,
     * the port must be equal. A missing intent, a missing extra or an empty page URL gives false.
     */
    private boolean isLaunchPageOrigin(String pageUrl) {
        Intent intent = getIntent();
        String launchUrl = intent == null ? null : intent.getStringExtra("url");
        if (TextUtils.isEmpty(launchUrl) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri launch = Uri.parse(launchUrl);
        Uri page = Uri.parse(pageUrl);
        // Uri.getPort gives -1 when no port is written, so a URL with an explicit default port
        // does not match the same URL without one, while URLs differing only in path or query do
        // match.
        return launch.getScheme() != null && launch.getScheme().equalsIgnoreCase(page.getScheme())
                && launch.getHost() != null && launch.getHost().equalsIgnoreCase(page.getHost())
                && launch.getPort() == page.getPort();
    }

    /**
     * Static entry that runs performCopyLink on the given instance; the page handler passes this
     * activity both as instance and as host.
     */
    public static void forwardPerformCopyLink(CreditsAssistanceWebViewActivity instance, int requestCode, Activity hostActivity, String destinationPkgName, String inviterName) {
        instance.performCopyLink(requestCode, hostActivity, destinationPkgName, inviterName);
    }

    /**
     * Looks up the secretary conversation in the local database and starts its chat from the
     * activity the application reports as current; with no stored conversation it does nothing.
     */
    public void gotoSecret(){
        Conversation cv = ConversationMgr.getInstance().getConversationFromDb(UtilSecretary.SECRETARY_ID);

        if (null == cv) {
            return;
        }
        ChatUtil.startChatFromActivity(cv, DTApplication.getInstance().getCurrentActivity());
    }

}
