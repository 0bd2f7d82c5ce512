package me.dt.nativeadlibary.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import me.dt.nativeadlibary.ad.AdCallbackListener;
import me.dt.nativeadlibary.ad.ErrorMsg;
import me.dt.nativeadlibary.ad.data.BaseNativeAdData;
import me.dt.nativeadlibary.manager.AdCenterManager;

/**
 * A banner holding a native ad of its placement, loaded through AdCenterManager while the screen
 * is alive. View type 1 is the banner style, any other the bottom banner style.
 */
public class NativeAdBannerView extends RelativeLayout {
    private int placement;
    private int adViewType = 1;
    private boolean alive;
    private boolean canRefreshAd = true;
    private boolean destroyed;
    private BaseNativeAdData adData;

    public NativeAdBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPlacement(int placement) {
        this.placement = placement;
    }

    public void setAdViewType(int adViewType) {
        this.adViewType = adViewType;
    }

    public void canRefreshAd(boolean canRefreshAd) {
        this.canRefreshAd = canRefreshAd;
    }

    /** Becoming alive loads an ad when none is shown, or a fresh one when refreshing is allowed. */
    public void setAlive(boolean alive) {
        boolean wasAlive = this.alive;
        this.alive = alive;
        if (alive && !wasAlive && (adData == null || canRefreshAd)) {
            loadAd();
        }
    }

    public void loadAd() {
        if (!(getContext() instanceof Activity)) {
            return;
        }
        destroyed = false;
        int style = adViewType == 1 ? AdCenterManager.STYLE_BANNER : AdCenterManager.STYLE_BOTTOM_BANNER;
        new AdCenterManager().load((Activity) getContext(), placement, style, this, new AdCallbackListener() {
            @Override
            public void onLoadSuccess(BaseNativeAdData data) {
                if (destroyed) {
                    removeAllViews();
                    if (data != null) {
                        data.destroy();
                    }
                    return;
                }
                if (adData != null) {
                    adData.destroy();
                }
                adData = data;
                setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess(BaseNativeAdData data, View adView) {
            }

            @Override
            public void onLoadFailed(ErrorMsg errorMsg) {
            }

            @Override
            public void onLoadNoCacheFailed(ErrorMsg errorMsg) {
                if (adData == null) {
                    setVisibility(View.GONE);
                }
            }

            @Override
            public void onImpression(int adType) {
            }

            @Override
            public void onClick(int adType) {
            }
        });
    }

    public void destory() {
        alive = false;
        destroyed = true;
        removeAllViews();
        if (adData != null) {
            adData.destroy();
            adData = null;
        }
    }
}
