/*
 * Hosts a view supplied by the caller as a dialog interstitial that only its close button can
 * dismiss. setInterstitialView must run before onCreate, which adds that view into the content
 * container. isAlive becomes true on create and false after a dismiss succeeds. Back presses are
 * swallowed and outside touches are ignored.
 */
package me.core.app.im.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.activity.OnBackPressedCallback;

import me.core.app.im.ad.NativeAdCallback;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class NativeInterstial extends SuperDialog implements View.OnClickListener{

    public View interstitialView;
    public Context context;

    public NativeInterstial(Context context){
        super(context, R.style.dialog_new);
        this.context = context;
    }

    public void setNativeAd(NativeAdCallback mNativeAd) {

    }

    public void setInterstitialView(View mInterstitialView) {
        this.interstitialView = mInterstitialView;
    }
    public void setAdPosition(int mAdPosition) {
        this.adPosition = mAdPosition;
    }
    
    public int adPosition;
    public boolean isAlive = false;
    
    public boolean isAlive(){
        TZLog.i("NativeInterstitial", "isAlive mIsAlive = "+ isAlive);
        return isAlive;
    }

    @Override
    public void dismiss(){
        // Exceptions from super.dismiss are caught and logged. Because the flag is cleared after
        // that call, isAlive stays true if it throws.
        try {
            super.dismiss();
            isAlive=false;
            TZLog.i("NativeInterstitial", "dismiss");
        }catch(Exception e){
            TZLog.i("NativeInterstitial", "dismiss exception "+ e);
        }
    }

    @Override
    public void onClick(View v){
        if (v.getId() == R.id.flurry_native_ad_close) {
            dismiss();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.native_ad_interstial);

        LinearLayout layout = (LinearLayout)findViewById(R.id.ll_interstial_content);
        TZLog.i("NativeInterstitial", "onCreate mInterstitialView = "+ interstitialView);
        if(interstitialView != null){
            // addView throws IllegalStateException if the view still has a parent, for example
            // from an earlier dialog instance.
            layout.addView(interstitialView);
        }

        setCanceledOnTouchOutside(false);

        findViewById(R.id.flurry_native_ad_close).setOnClickListener(this);
        
        // This is set before the back callback is registered, so isAlive reports true from here
        // until dismiss.
        isAlive = true;
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back presses are swallowed while the ad is shown.
            }
        });
    }

    @Override
    public void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        TZLog.i("NativeInterstitial", "onDetachedFromWindow");
    }
}
