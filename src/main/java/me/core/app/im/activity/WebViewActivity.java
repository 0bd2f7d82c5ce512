/*
 * Displays a web page in a container WebView owned by WebViewBaseAcitivity. The page title and URL
 * come from Intent extras. onCreate reads the extras, sets up the title bar and its close and
 * "more" buttons, and then loads the URL. When need_place_host is set, it first swaps in a
 * host-substituted URL from DtUtil.getWebHost and remembers whichever URL it loaded in loadedURL.
 * The "more" menu can open the unsubstituted URL in an external browser or reload loadedURL. A
 * listener field passed to every loadUrl call logs page events and drives the activity's progress
 * value.
 */
package me.core.app.im.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.apache.commons.lang.StringUtils;

import app.dialog3.DialogFactory;
import stats.AnalyticsTracker;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.mvp.base.ui.WebViewBaseAcitivity;
import me.core.app.im.util.DtUtil;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class WebViewActivity extends WebViewBaseAcitivity {
    
    private static final String TAG = "WebViewActivity";
    public static final String TITLE_URL = "URL";
    public static final String TITLE_TEXT = "title_text";
    public static final String NEED_PLACE_HOST = "need_place_host";
    
    private String URL;
    private TextView title;
    private FrameLayout mWebViewContainer;
    private int title_int;
    private String title_text;
    private boolean isContact = false;

    private boolean needPlaceHost = false;
    /**
     * Holds the URL actually loaded, the host-substituted one or the original. The refresh item
     * reloads this value.
     */
    private String loadedURL;
    private void findView() {
        title = (TextView) findViewById(R.id.webview_title);
        mWebViewContainer = (FrameLayout) findViewById(R.id.webview_webview);
    }
    
    private void initView() {
        String tmpTitleStr = title_text;
        int tmpTitleInt = title_int;
        // A non-empty title string wins over a resource id. An id of 0, which Bundle.getInt
        // returns when the "Title" key is absent, hides the title.
        if(tmpTitleStr!=null && !tmpTitleStr.isEmpty()){
            title.setText(title_text);
        }else if(tmpTitleInt>0){
            title.setText(title_int);
        }else{
            title.setVisibility(View.GONE);
        }
        
        if (title.getVisibility() == View.VISIBLE) {
            String titleStr = title.getText().toString().trim();
            final float textWidth = title.getPaint().measureText(titleStr);
            // Width is read in a posted Runnable because the view has no size until layout. If the
            // measured text is wider than a laid-out title, the font drops to 14dp. A width of 0
            // is skipped.
            title.post(new Runnable() {
                @Override
                public void run() {
                    int titleViewWidth = title.getWidth();
                    if (titleViewWidth > 0 && titleViewWidth < textWidth) {
                        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    }
                }
            });
            
        }

        FrameLayout closeBtn = (FrameLayout) findViewById(R.id.fl_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For contact pages, RESULT_OK is set only when the WebView has no history to go
                // back to, meaning this back press will leave the screen.
                if(isContact && !hasWebViewBackState()){
                    WebViewActivity.this.setResult(RESULT_OK);
                }
                dispatchBackPressed();

            }
        });
        FrameLayout moreBtn = (FrameLayout) findViewById(R.id.fl_more);
        moreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    private void showDialog() {
        final String browserLabel = getString(R.string.web_view_android_browser);
        final String refreshLabel = getString(R.string.web_view_refresh);
        final String[] labels = {browserLabel, refreshLabel};

        DialogFactory.showDialog(this, null, null, labels, null, new DialogFactory.ItemClickListener() {
            @Override
            public void onClick(int which) {
                // Ignores indexes beyond the two labels.
                if(labels.length <= which)
                    return;
                String label = labels[which];
                if (label.equals(browserLabel)) {
                    // Opens the original extra URL, not loadedURL, so the browser gets the
                    // unsubstituted address.
                    Intent intent = new Intent("android.intent.action.VIEW",Uri.parse(URL));
                    // Starts the browser from whatever activity DTApplication reports as current,
                    // not from this instance.
                    DTApplication.getInstance().getCurrentActivity().startActivity(intent);
                }else if(label.equals(refreshLabel)){
                    // Reloads the URL that was loaded at start, host-substituted when it was.
                    loadUrl(loadedURL, webviewStateListener);
                }
            }
        });
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        AnalyticsTracker.getInstance().trackScreen("WebViewActivity");

        Bundle bundle = getIntent().getExtras();
        if(bundle != null) {
            // The keys here are literals. "URL" and "title_text" match TITLE_URL and TITLE_TEXT,
            // while "Title" has no constant. When there are no extras, the URL stays null.
            title_int = bundle.getInt("Title");
            title_text = bundle.getString("title_text");
            URL = bundle.getString("URL");
            isContact = bundle.getBoolean("isContact");
            needPlaceHost = bundle.getBoolean(NEED_PLACE_HOST, false);
        }

        TZLog.i(TAG,"WebViewActivity...URL="+URL);
        loadedURL = URL;
        findView();
        initView();

        // Must run after initView and before loadUrl, so the container exists when the base class
        // builds the WebView.
        initWebViewAndProgressView();
        
        TZLog.i(TAG,"WebViewActivity...URL needPlaceHost"+needPlaceHost);


        // The substituted URL is used only when StringUtils.isEmpty(newURL) is false. Otherwise loading
        // falls through to the original URL.
        if (needPlaceHost) {
            String newURL = DtUtil.getWebHost(URL);
            if (!StringUtils.isEmpty(newURL)) {
                loadedURL = newURL;
                loadUrl(newURL, webviewStateListener);
                TZLog.i(TAG,"WebViewActivity...getWebHost newURL"+newURL);
                return;
            }
        }

        loadUrl(URL, webviewStateListener);

    }

    @Override
    public FrameLayout getWebViewContainer() {
        return mWebViewContainer;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Declared below onCreate, but field initializers run at construction, so it is already set
     * when onCreate passes it to loadUrl.
     */
    private WebViewStateListener webviewStateListener = new WebViewStateListener() {
        @Override
        public void onPageFinished(WebView webView, String url) {
            TZLog.e(TAG, "onPageFinished:"+url);
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            TZLog.e(TAG, "onReceivedError:"+errorCode+" + "+ description+" + "+ failingUrl);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            TZLog.e(TAG, "onPageStarted:"+s);
        }

        @Override
        public void onReceivedTitle(WebView webView, String s) {
            TZLog.e(TAG, "onReceivedTitle:"+s);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            // Returning false here declines to handle the prompt in this listener.
            return false;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            TZLog.e(TAG, "shouldOverrideUrlLoading:"+url);
            return false;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // WebView progress runs 0 to 100, while Activity.setProgress expects 0 to 10000, so 45
            // becomes 4500.
            WebViewActivity.this.setProgress(newProgress * 100);
            TZLog.e(TAG, "onProgressChanged:"+newProgress);
        }
    };

}
