/*
 * Shows the app wall's offers in a ListView, turning raw offer lists into the ordered list the
 * adapter serves and binding each row to the matching layout. setOffers (or the footer's "more"
 * click) runs preProcessOffers, which sorts offers into appOffers and clickedOffers.
 * mergeOfferLists or processOfferList then fills displayedOffers, fillToScreen moves over-quota
 * offers to just after the first screen, and AppWallOfferAdjuster has the last word. getView
 * records an impression and then bindOfferView builds or reuses a row by view type. For some rows
 * a wrapper layout takes every touch and shows an Admob interstitial instead of the native ad.
 */
package me.core.app.im.appwall;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ad.download.callback.DownloadAdCallback;
import adinstall.AdInstallRecorder;
import app.ads.admob.AdmobNativeAdInfo;
import app.ads.admob.AdmobNativeDownloadAdLoader;
import app.adreport.AdReportingManager;
import app.ad.util.AdUtils;
import app.ad.download.FacebookDownloadAdInfo;
import app.ad.download.FacebookNativeDownloadAdLoader;
import app.ui.overlay.InterceptingLinearLayout;
import app.stats.AdTypeNames;
import app.stats.GaTracker;

import com.core.adlibrary.ad.loader.base.DownloadNativeAdInfo;
import com.core.adlibrary.ad.loader.mopub.NativeViewHolder;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.NativeAd;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import me.core.app.im.ad.AdConfig;
import me.core.app.im.ad.AdEventReporter;
import me.core.app.im.ad.AdManager;
import me.core.app.im.appwall.entity.AdmobInterstitialRefreshEvent;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.manager.LotteryManager;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.SPUtilAppWall;
import me.core.app.im.util.SPUtils;
import me.core.app.im.util.SharedPreferencesUtilForAd;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class AppWallAdapter extends BaseAdapter {
    private final static String LOG_TAG = "AppWallAdapter";
    public Context context;
    public ListView listView;
    /**
     * Backing list for getCount, getItem and getView. It keeps its identity: fillToScreen hands
     * back the same object and refreshDisplayedOffers copies into it, so code holding a reference
     * stays valid.
     */
    public ArrayList<DTSuperOfferWallObject> displayedOffers = new ArrayList<DTSuperOfferWallObject>();
    /**
     * The last raw list given to setOffers. processOfferList reads this field's size, not its
     * argument's, so setOffers must assign it first.
     */
    public ArrayList offerList;
    public ImageView starFull;
    public ImageView starHalf;
    public ImageView starEmpty;
    /**
     * Set once the footer's "more" is clicked. From then on setOffers shows up to 99 app offers at
     * once with no footer.
     */
    public boolean moreLoaded = false;
    /**
     * Offers that are neither installed, faked as completed, nor clicked here or on the other
     * wall. preProcessOffers rebuilds it on each call.
     */
    public ArrayList<DTSuperOfferWallObject> appOffers = new ArrayList<>();
    /**
     * Offers clicked within the last 7 days, plus offers whose name matches one clicked on the
     * other wall. They are listed after appOffers.
     */
    public ArrayList<DTSuperOfferWallObject> clickedOffers = new ArrayList<>();

    /**
     * The "more" footer. It is inflated lazily once and then reused, and it is removed before each
     * re-add so the ListView never holds it twice.
     */
    public View footerView;
    public boolean interstitialShown = false;
    /**
     * Keys of the form providerType + "_" + name, e.g. "39_Foo". trackImpression sends at most one
     * impression report per key for the adapter's lifetime.
     */
    public ArrayList<String> impressionKeys =  new ArrayList<>();
    /**
     * Set only by enableSponsorLabel. Outside risk regions it decides whether each row's provider
     * label is shown.
     */
    public boolean luckyRateVisible = false;

    /**
     * Values returned by getItemViewType. Each must stay below getViewTypeCount, or ListView's
     * recycler will fail.
     */
    private static final int ITEM_TYPE_OFFER = 0;
    private static final int ITEM_TYPE_ADMOB_NATIVE = 1;
    private static final int ITEM_TYPE_FACEBOOK_NATIVE = 2;
    private static final int ITEM_TYPE_AD_WRAP_ADMOB_NATIVE = 3;
    private static final int ITEM_TYPE_AD_WRAP_ADMOB_INTERSTITIAL2 = 5;


    public AppWallAdapter(Context context, ListView listView) {
        this.context = context;
        // Runs after context is assigned, because the star ImageViews are built from it.
        this.initStarIcons();
        this.listView = listView;
    }

    public final void refreshDisplayedOffers() {
        // The adjuster may return the same list or a new one. Only a new one is copied back, which
        // keeps displayedOffers as the same object.
        ArrayList<DTSuperOfferWallObject> finalList = AppWallOfferAdjuster.adjustOfferWall(displayedOffers);
        if (finalList != displayedOffers) {
            displayedOffers.clear();
            displayedOffers.addAll(finalList);
        }
    }

    /**
     * The whole list is rebuilt from scratch: displayedOffers is cleared first and each branch
     * refills it, then observers are told and the interstitial check runs with fromType 1.
     */
    public void setOffers(ArrayList offerList) {
        this.displayedOffers.clear();
        this.offerList = offerList;

        if (moreLoaded) {
            preProcessOffers(offerList);
            // Keeps only the first 99 app offers. For example, 130 app offers become indices
            // 0..98, and clicked offers are still added in full afterwards.
            if (appOffers.size() > 99) {
                appOffers.subList(99, appOffers.size()).clear();
            }
            mergeOfferLists();
        } else {
            processOfferList(offerList);
        }

        notifyDataSetChanged();
        maybeShowInterstitial(1);
    }

    public void enableSponsorLabel() {
        this.luckyRateVisible = true;
    }

    /**
     * The check runs once per adapter. The flag is set even when the offer count is over
     * appWallOfferCount, so a later, shorter list will not trigger it.
     */
    public void maybeShowInterstitial(final int fromType) {
        if (interstitialShown == false) {
            if (this.displayedOffers.size() <= AdConfig.getInstance().getConfigData().appWallOfferCount) {
                TZLog.i(LOG_TAG, "app wall ad opt showInterstitial...");
                showInterstitial((Activity) context, 26, fromType);
            }
            interstitialShown = true;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DTSuperOfferWallObject getItem(int position) {
        // Returns null past the end instead of throwing. getItemViewType and getView both treat
        // null as a plain offer row or an unchanged view.
        if (position >= displayedOffers.size()) {
            return null;
        }

        return displayedOffers.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        // Maps provider type to row layout. For example, 34 gives ITEM_TYPE_ADMOB_NATIVE (1), 112
        // gives ITEM_TYPE_AD_WRAP_ADMOB_INTERSTITIAL2 (5), and any unlisted type gives
        // ITEM_TYPE_OFFER (0).
        DTSuperOfferWallObject data = getItem(position);
        int retType = ITEM_TYPE_OFFER;
        if(data != null) {
            if (data.getAdProviderType() == 34) {
                retType = ITEM_TYPE_ADMOB_NATIVE;
            } else if (data.getAdProviderType() == 39) {
                retType = ITEM_TYPE_FACEBOOK_NATIVE;
            } else if(data.getAdProviderType() == 22) {
                retType = ITEM_TYPE_AD_WRAP_ADMOB_NATIVE;
            } else if(data.getAdProviderType() == 112) {
                retType = ITEM_TYPE_AD_WRAP_ADMOB_INTERSTITIAL2;
            }
        }

        return retType;
    }

    @Override
    public int getViewTypeCount() {
        // Type values run from 0 to 5, so the count must be at least 6. Lowering it would break
        // recycling for type 5.
        return 6;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TZLog.i(LOG_TAG, "getView position " + position);
        DTSuperOfferWallObject data = this.getItem(position);
        // A position past the list has no data. The recycled view is handed back unchanged, which
        // may be null.
        if (data == null) {
            return convertView;
        }

        // Runs on every bind, including when a row scrolls back into view. Only the report in
        // trackImpression is deduplicated.
        recordImpression(position, data);

        View view = bindOfferView(data, convertView, position);

        return view;
    }

    @Override
    public int getCount() {
        int count = displayedOffers.size();
        return count;
    }

    /**
     * For providers 27, 38 and 44, the matching provider singleton is asked to confirm the
     * impression URL for this offer id on each call. Every provider then goes through
     * trackImpression.
     */
    public final void recordImpression(int impressionPos, DTSuperOfferWallObject data) {
        TZLog.i(LOG_TAG, "impressionPos" + impressionPos);
        if (data == null) {
            return;
        }

        if (data.getAdProviderType() == 27) {
            PubNativeOfferProvider.getInstance().confirmImpressionUrl(data.getOfferId());
        } else if (data.getAdProviderType() == 38) {
            AppnextOfferProvider.getInstance().confirmImpressionUrl(data.getOfferId());
        }
        else if (data.getAdProviderType() == 44) {
            SmaatoOfferProvider.getInstance().confirmImpressionUrl(data.getOfferId());
        }

        trackImpression(data.getAdProviderType(), data.getName());
    }

    /**
     * Builds a row for a new view, or reuses the holder stored in a recycled view's tag, and then
     * fills it. Admob native rows use AdmobViewHolder and every other type uses OfferViewHolder.
     * Whether a row is wrapped is decided only when it is first inflated, so a recycled view keeps
     * the wrapping it was created with.
     */
    public final View bindOfferView(final DTSuperOfferWallObject data, View convertView, final int position) {
        TZLog.i(LOG_TAG, "item postion = " + position);
        if (data == null) {
            TZLog.i(LOG_TAG, "data == null " + position);
            return convertView;
        }

        AdClickLayout adOfferClickLayout = null;
        OfferViewHolder holder = null;
        AdmobViewHolder admobHolder = null;
        View offerView = convertView;

        int viewType = getItemViewType(position);

        if (offerView == null) {
            TZLog.i(LOG_TAG, "adProviderType  = " + getAdProviderCode(data.getAdProviderType()));
            if (viewType == ITEM_TYPE_OFFER) {
                TZLog.i(LOG_TAG, "ITEM_TYPE_OFFER ");
                offerView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item, null);
                holder = new OfferViewHolder();
                bindOfferViews(offerView, holder);
            } else if (viewType == ITEM_TYPE_AD_WRAP_ADMOB_NATIVE ||
                       viewType == ITEM_TYPE_AD_WRAP_ADMOB_INTERSTITIAL2) {
                holder = new OfferViewHolder();
                // When the wrapper check passes, the item layout is nested inside an
                // AdClickLayout, which takes all touches. bindOfferViews then searches the
                // wrapper, and the holder tag is set on the wrapper that ListView recycles.
                if (shouldShowAdmobWrapper(data, (Activity)context)) {
                    adOfferClickLayout = new AdClickLayout(context, data);
                    offerView = adOfferClickLayout;
                    LinearLayout l = (LinearLayout)offerView;
                    View childView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item, null);
                    l.addView(childView);
                } else {
                    offerView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item, null);
                }
                bindOfferViews(offerView, holder);
            } else if (viewType == ITEM_TYPE_FACEBOOK_NATIVE) {
                holder = new OfferViewHolder();
                // Facebook rows use the same wrapping pattern as the rows above, but decide with
                // useAdmobAd instead of shouldShowAdmobWrapper.
                if (useAdmobAd(data, (Activity)context)) {
                    adOfferClickLayout = new AdClickLayout(context, data);
                    offerView = adOfferClickLayout;
                    LinearLayout l = (LinearLayout)offerView;
                    View childView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item_fb, null);
                    l.addView(childView);
                } else {
                    offerView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item_fb, null);
                }

                bindFacebookViews(offerView, holder);

            } else if (viewType == ITEM_TYPE_ADMOB_NATIVE) {
                TZLog.i(LOG_TAG, "ITEM_TYPE_ADMOB_NATIVE ");
                offerView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item_admob, null);
                admobHolder = new AdmobViewHolder();
                // The plain inflated view is discarded here. The row becomes a clickable
                // InterceptingLinearLayout, and bindAdmobClickableViews inflates the Admob layout
                // inside it.
                if (useAdmobAd(data, (Activity)context)) {
                    InterceptingLinearLayout layout = new InterceptingLinearLayout(context);
                    offerView = layout;
                    bindAdmobClickableViews(offerView, admobHolder, data);
                } else {
                    bindAdmobViews(offerView, admobHolder);
                }
            }
        } else {
            // The holder class must match the view type. This relies on ListView handing back only
            // views created for the same getItemViewType value.
            if (viewType == ITEM_TYPE_ADMOB_NATIVE) {
                admobHolder = (AdmobViewHolder) offerView.getTag();
            } else {
                holder = (OfferViewHolder) offerView.getTag();
                // A recycled wrapper still refers to the offer it was built for. It is repointed
                // so that a tap reports the offer now shown.
                if (offerView instanceof AdClickLayout) {
                    ((AdClickLayout) offerView).offer = data;
                }
            }
        }

        TZLog.i(LOG_TAG, "flurry test set click viewType " + viewType);
        if (viewType == ITEM_TYPE_ADMOB_NATIVE) {
            // Rows with a clicked time show grey title and text. Others are reset to the unclicked
            // colours, because a recycled view may still carry grey from an earlier row.
            if (data.getClickedTime() > 0) {
                admobHolder.title.setTextColor(context.getResources().getColor(R.color.darkgray));
                admobHolder.description.setTextColor(context.getResources().getColor(R.color.darkgray));
            } else {
                admobHolder.title.setTextColor(context.getResources().getColor(R.color.top_title_blue));
                admobHolder.description.setTextColor(context.getResources().getColor(R.color.deepgray));
                admobHolder.adTypeLabel.setTextColor(context.getResources().getColor(R.color.gray));
                // Clears all paint flags on the label and then turns anti-aliasing off explicitly,
                // so no flag set on an earlier use of the view carries over.
                admobHolder.adTypeLabel.getPaint().setFlags(0);
                admobHolder.adTypeLabel.getPaint().setAntiAlias(false);
            }

            String adTag = getAdProviderCode(data.getAdProviderType());
            admobHolder.adTypeLabel.setText(adTag);
            admobHolder.title.setText(data.getName());
            // In a risk region the alternate lucky-rate text is used and the provider label is
            // always hidden. Elsewhere the label follows enableSponsorLabel.
            if (AdConfig.getInstance().isAppWallInRiskRegion()) {
                admobHolder.luckyText.setText(context.getResources().getString(R.string.lottery_app_wall_Lucky_rate_txt_risk_region));
                admobHolder.adTypeLabel.setVisibility(View.GONE);
            } else {
                admobHolder.luckyText.setText(context.getResources().getString(R.string.lottery_app_wall_Lucky_rate_txt));
                if (luckyRateVisible) {
                    admobHolder.adTypeLabel.setVisibility(View.VISIBLE);
                } else {
                    admobHolder.adTypeLabel.setVisibility(View.GONE);
                }
            }

            float textSizeDownloadOfferDesc = DTApplication.getInstance().getResources().getDimension(R.dimen.non_download_offer_desc_text_size);
            admobHolder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDownloadOfferDesc);
            admobHolder.description.setText(Html.fromHtml(data.getDetail().trim()));

            // Detaches the ad that this recycled holder showed before, so that ad stops tracking a
            // view that now shows another offer.
            AdmobNativeAdInfo lastAd = admobHolder.nativeAd;
            if (lastAd != null) {
                lastAd.removeTrackingView(offerView);
            }
            DownloadNativeAdInfo nativeAdInfo = AppWall.getInstance().getDownloadNativeAdInfo(data.getOfferId(), data.getAdProviderType());
            admobHolder.nativeAd = (AdmobNativeAdInfo) nativeAdInfo;
            // The loader is a shared singleton holding one callback, so each bind replaces the one
            // set before it. A state change is treated as a click: the offer is recorded with
            // placement 26 and the click is reported.
            AdmobNativeDownloadAdLoader.getInstance().setAdCallback(new DownloadAdCallback() {
                @Override
                public void onDownloadProgress(DownloadNativeAdInfo downloadNativeAdInfo, int index) {

                }

                @Override
                public void onDownloadStateChanged(DownloadNativeAdInfo downloadNativeAdInfo, int index) {
                    TZLog.i(LOG_TAG, "admob onClicked postion" + position);
                    data.setFromPlacement(26);
                    AppWall.getInstance().recordClickedOffer(data);

                    // The event label is the position for the first ten rows and "other" beyond
                    // them. For example, position 3 gives "3" and position 12 gives "other".
                    GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_item_click_admob_native", position < 10 ? position+"":"other", 0L);

                    if (downloadNativeAdInfo != null) {
                        AdReportingManager.getInstance().saveClick(34, 26, downloadNativeAdInfo.title, "", "");
                    }
                }
            });
            // A cached ad may be missing for this offer id and type. In that case the row keeps
            // only the text set above and no ad is bound.
            AdmobNativeAdInfo nativeAd = admobHolder.nativeAd;
            if(nativeAd != null) {
                nativeAd.bindVideoOrIconAd(admobHolder.nativeAdView, admobHolder.title, admobHolder.description, admobHolder.image, admobHolder.container, admobHolder.mediaView);
            }
        } else {
            TZLog.i(LOG_TAG, "flurry test set click ...00 data.getAdProviderType =" + data.getAdProviderType());
            // Every non-Admob-native row goes through here: plain offers, the wrapper types and
            // Facebook rows.
            FacebookHeadImageFetcher.loadImage(data.getImageUrl(), holder.image);

            if (data.getClickedTime() > 0) {
                holder.title.setTextColor(context.getResources().getColor(R.color.darkgray));
                holder.description.setTextColor(context.getResources().getColor(R.color.darkgray));
            } else {
                holder.title.setTextColor(context.getResources().getColor(R.color.top_title_blue));
                holder.description.setTextColor(context.getResources().getColor(R.color.deepgray));
                holder.adTypeLabel.setTextColor(context.getResources().getColor(R.color.gray));
                holder.adTypeLabel.getPaint().setFlags(0);
                holder.adTypeLabel.getPaint().setAntiAlias(false);
            }

            String adTag = getAdProviderCode(data.getAdProviderType());
            holder.adTypeLabel.setText(adTag);
            holder.title.setText(data.getName());
            if (AdConfig.getInstance().isAppWallInRiskRegion()) {
                holder.luckyText.setText(context.getResources().getString(R.string.lottery_app_wall_Lucky_rate_txt_risk_region));
                holder.adTypeLabel.setVisibility(View.GONE);
            } else {
                holder.luckyText.setText(context.getResources().getString(R.string.lottery_app_wall_Lucky_rate_txt));
                if (luckyRateVisible) {
                    holder.adTypeLabel.setVisibility(View.VISIBLE);
                }  else {
                    holder.adTypeLabel.setVisibility(View.GONE);
                }
            }

            float textSizeDownloadOfferDesc = DTApplication.getInstance().getResources().getDimension(R.dimen.non_download_offer_desc_text_size);
            holder.description.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizeDownloadOfferDesc);
            holder.description.setText(Html.fromHtml(data.getDetail().trim()));

            // Same detach step as the Admob branch, for the Facebook ad previously bound to this
            // holder.
            FacebookDownloadAdInfo lastAd = holder.nativeAd;
            if (lastAd != null) {
                lastAd.removeTrackingView(offerView);
            }

            DownloadNativeAdInfo nativeAdInfo = AppWall.getInstance().getDownloadNativeAdInfo(data.getOfferId(), data.getAdProviderType());
            TZLog.i(LOG_TAG, "flurry test set getOfferId = " + data.getOfferId());
            TZLog.i(LOG_TAG, "flurry test set downloadNativeAdInfo " +  nativeAdInfo);

            // Only type 39 rows with a cached FacebookDownloadAdInfo get ad binding. A type 39 row
            // without one keeps the install text and icon state of whatever row last used this
            // view.
            if (data.getAdProviderType() == 39) {
                if (nativeAdInfo != null && nativeAdInfo instanceof FacebookDownloadAdInfo) {
                    holder.nativeAd = (FacebookDownloadAdInfo) nativeAdInfo;
                    FacebookNativeDownloadAdLoader.getInstance().setLoadMode(1).setEventListener(new DownloadAdCallback() {
                        @Override
                        public void onDownloadProgress(DownloadNativeAdInfo downloadNativeAdInfo, int index) {

                            AdEventReporter.reportEvent("adNativeCategory",
                                    "impression",
                                    AdEventReporter.buildAdPlacementTag(39, "26"));
                        }

                        @Override
                        public void onDownloadStateChanged(DownloadNativeAdInfo downloadNativeAdInfo, int index) {
                            AdEventReporter.reportEvent("adNativeCategory",
                                    "click",
                                    AdEventReporter.buildAdPlacementTag(39, "26"));
                            TZLog.i(LOG_TAG, "facebook onClicked postion" + position);
                            data.setFromPlacement(26);
                            AppWall.getInstance().recordClickedOffer(data);

                            GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_item_click_facebook_native", position < 10 ? position+"":"other", 0L);

                            if (downloadNativeAdInfo != null) {
                                AdReportingManager.getInstance().saveClick(39, 26, downloadNativeAdInfo.title, "", "");
                            }
                        }
                    });
                    // The AdOptionsView is rebuilt on each bind, and removeAllViews keeps a
                    // recycled row from piling up several of them.
                    if(holder.adChoiceLayout != null) {
                        AdOptionsView nativeAdChoicesContainer = new AdOptionsView(context, (NativeAd)holder.nativeAd.originAd, null);

                        holder.adChoiceLayout.removeAllViews();
                        holder.adChoiceLayout.addView(nativeAdChoicesContainer, 0);
                    }

                    holder.googleIcon.setVisibility(View.GONE);
                    if (holder.sponsoredLabel != null) {
                        holder.sponsoredLabel.setText(((NativeAd)holder.nativeAd.originAd).getSponsoredTranslation());
                    }
                    holder.installButton.setText(holder.nativeAd.callToAction);

                    // The whole row is registered as the ad's main view, with the container as the
                    // clickable area and the media view for the creative.
                    NativeViewHolder trackViewHolder = new NativeViewHolder();
                    trackViewHolder.mainView = offerView;
                    trackViewHolder.clickableView = holder.container;
                    trackViewHolder.mediaView = holder.mediaView;
                    holder.nativeAd.setTrackView(trackViewHolder);
                }
            } else {
                // Non-Facebook rows get the fixed install text, no ad-choices view, and a visible
                // icon. This undoes any state a recycled Facebook row left behind.
                holder.installButton.setText(R.string.lottery_app_wall_install_txt);
                if (holder.adChoiceLayout != null) {
                    holder.adChoiceLayout.removeAllViews();
                }

                holder.googleIcon.setVisibility(View.VISIBLE);

            }
        }

        return offerView;
    }



    /**
     * Short label shown on each row. Unknown types fall back to their decimal value, e.g. 112
     * gives "112".
     */
    public static String getAdProviderCode(int adProviderType) {
        if (adProviderType == 38) {
            return "AN";
        } else if (adProviderType == 39) {
            return "FB";
        } else if (adProviderType == 22) {
            return "FN";
        } else if (adProviderType == 27) {
            return "PN";
        } else if (adProviderType == 44) {
            return "SM";
        } else if (adProviderType == 34) {
            return "AM";
        } else {
            return adProviderType + "";
        }
    }

    /**
     * Builds three 30x30-pixel star ImageViews that share one LayoutParams instance.
     */
    public final void initStarIcons() {
        LinearLayout.LayoutParams starIconLp = new LinearLayout.LayoutParams(30, 30);

        starFull = new ImageView(context);
        starFull.setLayoutParams(starIconLp);
        starFull.setImageResource(R.drawable.icon_appwall_star_full);

        starHalf = new ImageView(context);
        starHalf.setLayoutParams(starIconLp);
        starHalf.setImageResource(R.drawable.icon_appwall_star_half);

        starEmpty = new ImageView(context);
        starEmpty.setLayoutParams(starIconLp);
        starEmpty.setImageResource(R.drawable.icon_appwall_star_empty);
    }

    /**
     * The Facebook layout's image id is read as a Facebook MediaView, so holder.image stays unset
     * for these rows.
     */
    public final void bindFacebookViews(View view, OfferViewHolder holder) {
        holder.mediaView = (com.facebook.ads.MediaView) view.findViewById(R.id.riv_offer_img);
        holder.adTypeLabel = (TextView) view.findViewById(R.id.tv_ad_type);
        holder.title = (TextView) view.findViewById(R.id.tv_app_title);
        holder.description = (TextView) view.findViewById(R.id.tv_content);
        holder.luckyRateLayout = (LinearLayout) view.findViewById(R.id.ll_lucky_rate);
        holder.googleIcon = (ImageView) view.findViewById(R.id.iv_google);
        holder.luckyText = (TextView) view.findViewById(R.id.tv_Lucky_txt);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_container);
        holder.installButton = (TextView) view.findViewById(R.id.tv_install);
        holder.adChoiceLayout = (RelativeLayout) view.findViewById(R.id.layout_ad_choice);
        holder.sponsoredLabel = (TextView) view.findViewById(R.id.native_ad_sponsored_label);
        view.setTag(holder);
    }

    /**
     * Caches the Admob row's child views in the holder and stores it as the view's tag for reuse.
     */
    public final void bindAdmobViews(View view, AdmobViewHolder holder) {
        holder.nativeAdView = (NativeAdView) view.findViewById(R.id.admob_view);
        holder.image = view.findViewById(R.id.riv_offer_img);
        holder.adTypeLabel = (TextView) view.findViewById(R.id.tv_ad_type);
        holder.title = (TextView) view.findViewById(R.id.tv_app_title);
        holder.description = (TextView) view.findViewById(R.id.tv_content);
        holder.luckyRateLayout = (LinearLayout) view.findViewById(R.id.ll_lucky_rate);
        holder.googleIcon = (ImageView) view.findViewById(R.id.iv_google);
        holder.luckyText = (TextView) view.findViewById(R.id.tv_Lucky_txt);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_container);
        holder.mediaView = (MediaView) view.findViewById(R.id.mv_content);
        view.setTag(holder);
    }

    /**
     * Tapping the wrapper shows an interstitial with fromType 5. The Admob row layout is inflated
     * into the wrapper, which is cast to LinearLayout, and the lookups search the wrapper so its
     * tag carries the holder.
     */
    public final void bindAdmobClickableViews(View offerView, AdmobViewHolder holder, final DTSuperOfferWallObject data) {
        offerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TZLog.i(LOG_TAG, "Show admob");
                showAdmobInterstitial4(data, (Activity)context, 5);
            }
        });
        LinearLayout l = (LinearLayout)offerView;
        View childView = LayoutInflater.from(context).inflate(R.layout.activity_appwall_item_admob, null);
        l.addView(childView);

        holder.nativeAdView = (NativeAdView) offerView.findViewById(R.id.admob_view);
        holder.image = (RecyclingImageView) offerView.findViewById(R.id.riv_offer_img);
        holder.adTypeLabel = (TextView) offerView.findViewById(R.id.tv_ad_type);
        holder.title = (TextView) offerView.findViewById(R.id.tv_app_title);
        holder.description = (TextView) offerView.findViewById(R.id.tv_content);
        holder.luckyRateLayout = (LinearLayout) offerView.findViewById(R.id.ll_lucky_rate);
        holder.googleIcon = (ImageView) offerView.findViewById(R.id.iv_google);
        holder.luckyText = (TextView) offerView.findViewById(R.id.tv_Lucky_txt);
        holder.container = (RelativeLayout) offerView.findViewById(R.id.rl_container);
        holder.mediaView = (MediaView) offerView.findViewById(R.id.mv_content);
        offerView.setTag(holder);
    }

    /**
     * Holder setup for plain and wrapper offer rows. sponsoredLabel and mediaView stay null here.
     */
    public final void bindOfferViews(View view, OfferViewHolder holder) {
        holder.image = (RecyclingImageView) view.findViewById(R.id.riv_offer_img);
        holder.adTypeLabel = (TextView) view.findViewById(R.id.tv_ad_type);
        holder.title = (TextView) view.findViewById(R.id.tv_app_title);
        holder.description = (TextView) view.findViewById(R.id.tv_content);
        holder.luckyRateLayout = (LinearLayout) view.findViewById(R.id.ll_lucky_rate);
        holder.googleIcon = (ImageView) view.findViewById(R.id.iv_google);
        holder.luckyText = (TextView) view.findViewById(R.id.tv_Lucky_txt);
        holder.container = (RelativeLayout) view.findViewById(R.id.rl_container);
        holder.installButton = (TextView) view.findViewById(R.id.tv_install);
        holder.adChoiceLayout = (RelativeLayout) view.findViewById(R.id.layout_ad_choice);
        view.setTag(holder);
    }

    /**
     * Starts from the same conditions as useAdmobAd, but any offer whose type is not 8 is then
     * decided afresh.
     */
    public final boolean shouldShowAdmobWrapper(DTSuperOfferWallObject data, Activity activity) {
        boolean bShouldShowAdmob = true;

        int adProviderType = data.getAdProviderType();
        int offerIsInstall = data.getOffertype();

        boolean isExceedQuota = AdInstallRecorder.isExceedQuota();
        boolean isNativeAdInBlacklList = AdUtils.hasAdCategoryConfig();
        boolean isInRatio = AdInstallRecorder.isInRatio(adProviderType, 26);
        boolean bIsInterstitialReady = AdManager.getInstance().isAdmobInterstitialCacheReady(activity);

        String logStr = "AppWall change to showAdmob:" + adProviderType + " isExceedQuota:" + isExceedQuota+ " isLaunchFromClaimPrize:" + "launch_from_claim_prize" + " isNativeAdInBlacklList:" + isNativeAdInBlacklList
                + " isInRatio:" + isInRatio + " bIsInterstitialReady:" + bIsInterstitialReady + " isInstall:" + offerIsInstall;

        TZLog.i(LOG_TAG, logStr);
        // True only if all of these hold: quota exceeded, not launched from a prize claim, no
        // category config, outside the ratio, an interstitial cached, and either the provider is
        // not 22 or 39 or the offer type is 8.
        if (!(isExceedQuota && !AppWallActivity.IS_LAUNCH_FROM_CLAIM_PRIZE
                && !isNativeAdInBlacklList && !isInRatio && bIsInterstitialReady
                && (adProviderType != 22 && adProviderType != 39 || data.getOffertype() == 8))) {
            bShouldShowAdmob = false;
        }

        // This overrides the result above for every offer type but 8. For example, a type 3 offer
        // wraps whenever an interstitial is cached and no category config exists, whatever the
        // quota.
        if(data.getOffertype() != 8) {
            if(bIsInterstitialReady && !isNativeAdInBlacklList) {
                bShouldShowAdmob = true;
            } else {
                bShouldShowAdmob = false;
            }
        }

        return bShouldShowAdmob;
    }

    /**
     * Linear scan over the list. Used to keep the over-quota list to one offer per provider.
     */
    public final boolean containsProvider(int providerType, List<DTSuperOfferWallObject> exceedQuotaOfferList) {
        for (int i = 0, size = exceedQuotaOfferList.size() ; i < size; i++) {
            if (providerType == exceedQuotaOfferList.get(i).getAdProviderType()) {
                return true;
            }
        }
        return false;
    }

    // Splits offers into (within quota, over quota); only one over-quota offer is kept per provider.
    public final Pair splitByQuota(ArrayList list) {
        // Returns the pair (within quota, over quota). Further over-quota offers from a provider
        // already kept are dropped and appear in neither list.
        ArrayList<DTSuperOfferWallObject> exceedQuotaOfferList = new ArrayList<>();
        ArrayList<DTSuperOfferWallObject> normalOfferList = new ArrayList<>();

        HashMap<Integer, Boolean> map = new HashMap<>();
        Iterator i = list.iterator();
        while (i.hasNext()) {
            final DTSuperOfferWallObject offer = (DTSuperOfferWallObject) i.next();
            int type = offer.getAdProviderType();

            // Each provider's quota is looked up once and cached in the map, so records are
            // reloaded only once per new provider type.
            if (!map.containsKey(type)) {
                AdInstallRecorder.loadRecords();
                boolean exceedQuota =  AdInstallRecorder.isProviderExceedQuota(type);
                map.put(type, exceedQuota);
                TZLog.d(LOG_TAG, "isExceedQuota=" + type + " " + exceedQuota);
            }

            // For example, three over-quota offers from provider 27 leave just the first of them
            // in exceedQuotaOfferList.
            if (map.get(type)) {
                if (!containsProvider(offer.getAdProviderType(), exceedQuotaOfferList)) {
                    exceedQuotaOfferList.add(offer);
                }
            } else {
                normalOfferList.add(offer);
            }
        }

        TZLog.d(LOG_TAG, "exceedQuotaOfferList.size()=" + exceedQuotaOfferList.size());
        TZLog.d(LOG_TAG, "normalOfferList.size()=" + normalOfferList.size());

        return new Pair(normalOfferList, exceedQuotaOfferList);
    }

    // Puts the over-quota offers right after the first screen of offers.
    public final ArrayList fillToScreen(ArrayList<DTSuperOfferWallObject> offerList) {
        // The input is copied before it is cleared. The split reads the copy and the result is
        // written back into the same list object.
        ArrayList normalList = new ArrayList<>();
        normalList.addAll(offerList);
        Pair<ArrayList, ArrayList> pairList = splitByQuota(normalList);
        offerList.clear();
        offerList.addAll(pairList.first);

        // The visible row span is used as the screen size. When the list is not laid out yet (span
        // 0 or less), the last saved span is used, or 0 if none was ever saved.
        int count = listView.getLastVisiblePosition() - listView.getFirstVisiblePosition() ;
        TZLog.d(LOG_TAG, "count=" + count);
        if (count > 0) {
            SPUtils.put(context, "sp_aw_tag", "sp_aw_sreen_count", count);
        } else {
            count = (int) SPUtils.get(context, "sp_aw_tag", "sp_aw_sreen_count", 0);
        }
        TZLog.d(LOG_TAG, "count=" + count);
        TZLog.d(LOG_TAG, "offerList.size=" + offerList.size());
        // Over-quota offers go right after the first screen. For example, a span of 6 with 20
        // normal offers and 2 over quota puts them at indices 6 and 7; if only 5 normal offers
        // exist, they are appended at the end.
        if (offerList.size() <= count) {
            offerList.addAll(pairList.second);
        } else {
            offerList.addAll(count, pairList.second);
        }

        return offerList;
    }

    /**
     * First-page builder used until "more" is clicked. With 40 or more raw offers and over 40 app
     * offers, it shows the first 40 app offers plus the clicked ones and adds the "more" footer.
     */
    public final void processOfferList(ArrayList offerList) {
        boolean needMore = false;

        TZLog.d(LOG_TAG, "offerList.size()=" + offerList.size());
        preProcessOffers(offerList);

        if (footerView != null) {
            listView.removeFooterView(footerView);
        }

        // Fewer than 40 raw offers means everything is shown at once and no footer is added.
        if (this.offerList.size() < 40) {
            TZLog.d(LOG_TAG, "preProcessOfferList, app offers < 40, show all");
            mergeOfferLists();
        } else {
            if (appOffers.size() > 40) {
                TZLog.d(LOG_TAG, "preProcessOfferList, app offers(not clicked) > 40, show more offers");

                // Works on a copy, so the full appOffers list stays available for the "more"
                // click.
                ArrayList<DTSuperOfferWallObject> requiredList = (ArrayList<DTSuperOfferWallObject>) appOffers.clone();
                if (requiredList.size() > 40) {
                    requiredList.subList(40, requiredList.size()).clear();
                    TZLog.d(LOG_TAG, "preProcessOfferList, app offers(not clicked) > 40, after sublist first page count:" + requiredList.size());
                }
                // The full list is capped at 99 here as well, so a later "more" shows at most 99
                // app offers.
                if (appOffers.size() > 99) {
                    appOffers.subList(99, appOffers.size()).clear();
                    TZLog.d(LOG_TAG, "preProcessOfferList, app offers(not clicked) > 99, after sublist download app count:" + appOffers.size());
                }

                // The caller has already cleared displayedOffers, so it now holds the 40 app
                // offers followed by all clicked offers.
                displayedOffers.addAll(requiredList);
                displayedOffers.addAll(clickedOffers);

                // fillToScreen returns the same list, so this assignment keeps displayedOffers as
                // the same object.
                displayedOffers = fillToScreen(displayedOffers);

                refreshDisplayedOffers();
                needMore = true;
            } else {  // Show all the app offer and clicked offer
                TZLog.d(LOG_TAG, "preProcessOfferList, app offers(not clicked) < 40, do not show more offers");
                mergeOfferLists();
            }
            // The footer appears only when the page really has 40 rows or more, after the
            // over-quota split has dropped duplicates.
            if (displayedOffers.size() < 40) {
                needMore = false;
            }
            if (needMore) {
                if (footerView == null) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    footerView = inflater.inflate(R.layout.activity_appwall_foot, null, false);
                }

                // Removing first keeps the footer from being added twice on repeated setOffers
                // calls.
                listView.removeFooterView(footerView);
                listView.addFooterView(footerView);

                GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_list_view_show_more", "", 0L);
                footerView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_list_view_click_more", "", 0L);

                        // Marks the list as expanded, drops the footer and rebuilds from the app
                        // and clicked lists kept from the last preProcessOffers run. It does not
                        // re-read the raw list.
                        AppWallAdapter.this.moreLoaded = true;
                        AppWallAdapter.this.listView.removeFooterView(footerView);
                        AppWallAdapter.this.displayedOffers.clear();
                        mergeOfferLists();
                        AppWallAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }

    }

    /**
     * Sorts each offer into clickedOffers, appOffers or neither. Both lists are cleared first, so
     * it fully replaces the results of the last run.
     */
    public final void preProcessOffers(ArrayList offerList) {
        ArrayList<DTSuperOfferWallObject> anotherOfferList = SuperOfferwallMgr.getInstance().getClickedOfferList();
        appOffers.clear();
        clickedOffers.clear();
        for (int i = 0; i < offerList.size(); i++) {
            DTSuperOfferWallObject offer = (DTSuperOfferWallObject) offerList.get(i);
            TZLog.d(LOG_TAG, "offer.getAdProviderType()=" + getAdProviderCode(offer.getAdProviderType()));
            // Offers faked as completed are never shown.
            if (offer.isFakeCompletedOffer()) {
                continue;
            }

            // Offers whose package is already on the device are skipped, which keeps them out of
            // both lists.
            if (!  TextUtils.isEmpty(offer.getPackageName()) && DtUtil.isPackageInstalled(offer.getPackageName(), DTApplication.getInstance())) {
                TZLog.d(LOG_TAG, "offer.getAdProviderType()=" + getAdProviderCode(offer.getAdProviderType()));
                continue;
            }  else if (offer.getClickedTime() > 0) {
                long clickedTime =  SPUtilAppWall.readHardToCompleteOffer(offer.getOfferId(), offer.getOffertype());
                // Offers clicked here stay listed for 7 days after the stored click time (7 × 24 ×
                // 60 × 60 × 1000 = 604,800,000 ms, which fits in an int). Older ones are dropped.
                if (Calendar.getInstance().getTimeInMillis() - clickedTime < 7 * 24 * 60 * 60 * 1000) {
                    clickedOffers.add(offer);
                }
            } else {
                try {
                    String thisWallName =  SuperOfferwallUtils.normalizeOfferName(offer.getName());
                    boolean needClicked = false;
                    for (Object anObject : anotherOfferList ) {
                        DTSuperOfferWallObject anOffer = (DTSuperOfferWallObject) anObject;
                        String anotherWallName = SuperOfferwallUtils.normalizeOfferName(anOffer.getName());
                        TZLog.d(LOG_TAG, "add anOther wall clicked offer to thisWallName="+thisWallName +" otherWallName ="+anotherWallName );
                        // Names match if either normalized name contains the other, ignoring case.
                        // For example, "abc" matches "abc pro", and the offer then takes the other
                        // wall's click time and joins clickedOffers.
                        if (org.apache.commons.lang.StringUtils.containsIgnoreCase(anotherWallName, thisWallName) || org.apache.commons.lang.StringUtils.containsIgnoreCase(thisWallName, anotherWallName)) {
                            offer.setClickedTime(anOffer.getClickedTime());

                            clickedOffers.add(offer);
                            TZLog.d(LOG_TAG, "add anOther wall clicked offer to this wall offer name="+offer.getName());
                            needClicked = true;
                            break;
                        }
                    }
                    if (!needClicked) {
                        appOffers.add(offer);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    TZLog.i(LOG_TAG, "add anOther wall clicked offer to this wall error e="+e.getMessage() );
                }
            }
        }


        TZLog.d(LOG_TAG, "preProcessOfferList, all offers count:" + offerList.size());
        TZLog.d(LOG_TAG, "preProcessOfferList, app offers count(not clicked):" + appOffers.size());
        TZLog.d(LOG_TAG, "preProcessOfferList, app offers count(clicked):" + clickedOffers.size());
    }

    /**
     * Appends to displayedOffers without clearing it, so each caller clears the list beforehand.
     */
    public final void mergeOfferLists() {
        displayedOffers.addAll(appOffers);
        displayedOffers.addAll(clickedOffers);

        // The over-quota reorder and the adjuster pass run here too, so the expanded view follows
        // the same ordering rules as the first page.
        displayedOffers = fillToScreen(displayedOffers);

        refreshDisplayedOffers();
    }

    /**
     * Static entry point used by the wrapper taps. fromType only labels the analytics events, and
     * data supplies the provider and package reported when the ad is shown.
     */
    public static void showAdmobInterstitial4(final DTSuperOfferWallObject data, final Activity activity, final int fromType) {
        AdManager.getInstance().showAdmobInterstitial(activity, 26, new AdManager.InterstitialResultListener() {
            @Override
            public void onInterstitialShown(int adProviderType, int requestType) {
                TZLog.i(LOG_TAG, "Admob onInterstitialSuccessful");
                GaTracker.getInstance().sendEvent("app_wall", "ad_show_success", "adType = " + adProviderType + "fromType = " + fromType, 0L);
                org.greenrobot.eventbus.EventBus.getDefault().post(new AdmobInterstitialRefreshEvent());
                LotteryManager.getInstance().uploadCompleteAd(6, data.getAdProviderType(), data.getPackageName());

            }

            @Override
            public void onInterstitialClosed(int adProviderType) {
                GaTracker.getInstance().sendEvent("app_wall", "ad_close", "adType = " + adProviderType + "fromType = " + fromType, 0L);
                TZLog.i(LOG_TAG, "Admob onInterstitialClosed");
                // A new interstitial is preloaded only when the cache is empty, so the next tapped
                // wrapper can show one.
                if (!AdManager.getInstance().isAdmobInterstitialCacheReady(activity)) {
                    AdManager.getInstance().preLoadAdmob(activity, 26);
                }

                // Posts an event on the default EventBus when the interstitial is closed.
                org.greenrobot.eventbus.EventBus.getDefault().post(new AppWallPlaceholder());
            }

            @Override
            public void onAllInterstitialsFailed() {
                TZLog.i(LOG_TAG, "Admob onInterstitialFailed");
                AdManager.getInstance().preLoadAdmob(activity, 26);
            }

            @Override
            public void onInterstitialComplete(int adProviderType) {
                GaTracker.getInstance().sendEvent("app_wall", "ad_complete", "adType = " + adProviderType + "fromType = " + fromType, 0L);
                TZLog.i(LOG_TAG, "app wall ad opt clickInterstitial adProviderType = " + adProviderType);
                // The click time and ad type are saved, then the event is reported to AppWall.
                SharedPreferencesUtilForAd.setAppWallInterstitialAdClickTime(System.currentTimeMillis());
                SharedPreferencesUtilForAd.setAppWallInterstitialAdType(adProviderType);
                AppWall.getInstance().reportOfferEvent(1, adProviderType, "");
            }
        });
    }

    public final void showInterstitial(Activity activity, int placement, int fromMode) {
    }

    /**
     * True only when every condition holds: total quota exceeded, not launched from a prize claim,
     * no category config, outside the install ratio, an interstitial cached, and either the
     * provider is not 22 or 39 or the offer type is 8. Unlike shouldShowAdmobWrapper, nothing
     * overrides this result.
     */
    public static boolean useAdmobAd(DTSuperOfferWallObject data, Activity activity) {
        boolean bUseAdmobAd = true;
        int adProviderType = data.getAdProviderType();
        int offerIsInstall = data.getOffertype() ;

        boolean isExceedQuota = AdInstallRecorder.isExceedQuota();
        boolean isNativeAdInBlacklList = AdUtils.hasAdCategoryConfig();
        boolean isInRatio = AdInstallRecorder.isInRatio(adProviderType, 26);
        boolean bIsInterstitialReady = AdManager.getInstance().isAdmobInterstitialCacheReady(activity);

        String logStr = "AppWall change to showAdmob:" + adProviderType + " isExceedQuota:" + isExceedQuota+ " isLaunchFromClaimPrize:" + "launch_from_claim_prize" + " isNativeAdInBlacklList:" + isNativeAdInBlacklList
                + " isInRatio:" + isInRatio + " isAdmobInterstitialReady:" + bIsInterstitialReady + " isInstall:" + offerIsInstall;


        TZLog.i(LOG_TAG, logStr);
        // Example: provider 39 with offer type 3 always gives false, while the same provider with
        // type 8 gives true when the other five conditions hold.
        if (!(isExceedQuota && !AppWallActivity.IS_LAUNCH_FROM_CLAIM_PRIZE
                && !isNativeAdInBlacklList && !isInRatio && bIsInterstitialReady
                && (adProviderType != 22 && adProviderType != 39 || offerIsInstall == 8))) {
            bUseAdmobAd = false;
        }

        return bUseAdmobAd;
    }

    /**
     * Reports an impression for placement 26 and sends one analytics event, both only the first
     * time a provider and name pair is seen.
     */
    public final void trackImpression(int adProviderType, String adName) {
        String adProviderName = AdTypeNames.nativeAdTypeName(adProviderType);
        // A linear list lookup on the composite key. Two offers with the same provider and name
        // count as one impression.
        if (!this.impressionKeys.contains(adProviderType + "_" + adName)) {
            TZLog.i(LOG_TAG, adProviderName + " offer add  impression");
            this.impressionKeys.add(adProviderType + "_" + adName);
            AdReportingManager.getInstance().saveImpression(adProviderType, 26, adName, "", "");
            GaTracker.getInstance().sendRoutedEvent("appwall", "appwall_item_impression" + "_" + adProviderName, "", 0L);
        } else {
            TZLog.i(LOG_TAG, adProviderName + " offer already impressioned");
        }
    }



    // Swallows all touches and shows an Admob interstitial when the touch is released.
    public class AdClickLayout extends LinearLayout {

        /**
         * The offer the next tap reports. bindOfferView repoints it whenever the view is recycled.
         */
        public DTSuperOfferWallObject offer;

        public AdClickLayout(Context context, DTSuperOfferWallObject data) {
            super(context);
            offer = data;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            // Returns true for every event, so children get no touches. Claiming ACTION_DOWN keeps
            // the gesture coming here, and only ACTION_UP shows the interstitial, once per tap,
            // using the adapter's context as the Activity.
            int act = event.getAction();
            if (act == MotionEvent.ACTION_UP) {
                TZLog.i(LOG_TAG, "Show admob");
                showAdmobInterstitial4(offer, (Activity)context, 6);
            }
            return true;
        }
    }

    /**
     * Child views of an offer or Facebook row, stored in the row's tag. nativeAd holds the
     * Facebook ad bound last, so it can be detached on reuse.
     */
    public class OfferViewHolder {
        public RecyclingImageView image;
        public TextView adTypeLabel;
        public TextView title;
        public TextView description;
        public LinearLayout luckyRateLayout;
        public ImageView googleIcon;
        public TextView luckyText;
        public RelativeLayout container;
        public TextView installButton;
        public FacebookDownloadAdInfo nativeAd;
        public RelativeLayout adChoiceLayout;
        public com.facebook.ads.MediaView mediaView;
        public TextView sponsoredLabel;
    }

    /**
     * Child views of an Admob native row, stored in the tag. nativeAd lets the next bind detach
     * the ad shown before.
     */
    public class AdmobViewHolder {
        public RecyclingImageView image;
        public TextView adTypeLabel;
        public TextView title;
        public TextView description;
        public LinearLayout luckyRateLayout;
        public ImageView googleIcon;
        public TextView luckyText;
        public RelativeLayout container;
        public AdmobNativeAdInfo nativeAd;
        public NativeAdView nativeAdView;
        public MediaView mediaView;
    }
}
