/*
 * Builds the rows of an offer-wall ListView from a list of offers and binds each row to its views.
 * A list of type-2 offers is split into not-yet-clicked and clicked offers, the not-yet-clicked
 * ones come first, and lists with more than 20 of them are cut to 20 behind a "load more" footer.
 * Survey entries are then spliced in near the top of the displayed list `offers` by `addPlOffer`,
 * `mergeOffers` and `insertTapOffer`, which share `insertIndex` and `secondaryIndex`, and one
 * type-3 native-ad offer is appended last. `getView` maps each offer type to one of three row
 * layouts, and type-3 rows also get native-ad tracking, reward and touch handling.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import app.adreport.AdReportingManager;
import app.stats.GaTracker;
import me.core.app.im.activity.FeedbackMissingCreditsOfferListActivity;
import me.core.app.im.ad.AdManager;
import me.core.app.im.adinterface.NativeAd;
import me.core.app.im.adinterface.NativeAdEventListener;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.FlurryNativeLoaderHelper;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ImageLoaderWrapper;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class SuperOfferWallAdapter extends BaseAdapter {
    /**
     * The list the ListView actually shows; `getCount`, `getItem` and `getView` all read it, and
     * every loading step appends or inserts into it rather than rebuilding it.
     */
    public ArrayList<DTSuperOfferWallObject> offers = new ArrayList<DTSuperOfferWallObject>();
    public Activity activity;
    public ListView listView;
    /**
     * Set once the user taps the footer; after that, `updateOffers` shows every offer instead of
     * re-applying the 20-item limit.
     */
    public boolean loadingMore = false;
    /**
     * The most recent full list given to the constructor or to `updateOffers`; `loadOffers` uses
     * its size to pick the display mode.
     */
    public ArrayList<DTSuperOfferWallObject> allOffers;
    /**
     * Type-2 offers with no recorded click, filled by `splitOffers` and always shown before
     * `clickedOffers`.
     */
    public ArrayList<DTSuperOfferWallObject> notAppOffers = new ArrayList<DTSuperOfferWallObject>();
    public ArrayList<DTSuperOfferWallObject> clickedOffers = new ArrayList<DTSuperOfferWallObject>();

    /**
     * Type-6 survey entries waiting to be merged; they stay here across `updateOffers` calls, so
     * `mergeOffers` re-inserts them after each reload until `removeSurveyItems` drops them.
     */
    public ArrayList<DTSuperOfferWallObject> pendingOffers = new ArrayList<>();
    /**
     * Position where the next survey entry goes; `updateIndices` starts it at 2 or less, and each
     * insertion at or before it moves it forward by one.
     */
    public int insertIndex = 0;
    /**
     * Position where type-6 entries are inserted; it is not advanced by insertions, so a later
     * type-6 entry lands ahead of entries already placed at `insertIndex`.
     */
    public int secondaryIndex = 0;
    /**
     * Scratch flag for the duplicate-type check in `mergeOffers`; it is reset for every pending
     * offer.
     */
    public boolean typeExists = false;

    /**
     * When true, the tag line under each title shows the ad-provider label instead of the
     * missed-credits link or the value-type label.
     */
    public boolean showProviderType = false;


    /**
     * Builds the first display list at once, so `offers` is filled before the ListView first asks
     * for `getCount`.
     */
    public SuperOfferWallAdapter(Activity activity, ListView listView, ArrayList<DTSuperOfferWallObject> offerList) {
        super();
        this.activity = activity;
        this.listView = listView;
        allOffers = offerList;
        loadOffers(offerList);
    }

    /**
     * 加载offer列表
     *
     * @param offerList
     */
    public final void loadOffers(final ArrayList<DTSuperOfferWallObject> offerList) {
        splitOffers(offerList);
        // The footer may still be attached from an earlier load; it is removed first and added
        // back only in the paginated branch.
        if (footerView != null) {
            listView.removeFooterView(footerView);
        }
        // Small lists (fewer than 10 offers of any type) skip pagination, so the clicked offers
        // are also shown.
        if (allOffers.size() < 10) {
            TZLog.d("MoreOfferAndSurveysAdapter", "preProcessOfferList, all offers < 10, show all");
            addAllOffers();
        } else if (notAppOffers.size() > 20) {
            ArrayList<DTSuperOfferWallObject> paginationOfferList = subOffers(notAppOffers, 0, 20);
            offers.addAll(paginationOfferList);
            addPlOffer();
            if (footerView == null) {
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Service.LAYOUT_INFLATER_SERVICE);
                footerView = inflater.inflate(R.layout.activity_superofferwall_foot,
                        null, false);
            }
            // Removing before adding keeps the footer from being attached twice when this branch
            // runs again on a reused footer view.
            listView.removeFooterView(footerView);
            listView.addFooterView(footerView);
            // The listener captures this call's `offerList`; a later `updateOffers` installs a new
            // listener, because `loadOffers` sets it again each time it paginates.
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadingMore = true;
                    listView.removeFooterView(footerView);
                    // Rebuilds from scratch rather than appending the rest, so survey entries and
                    // the type-3 offer are not duplicated; `addAllOffers` merges `pendingOffers`
                    // again.
                    offers.clear();
                    addAllOffers();
                    addFirstOffer(offerList);
                    notifyDataSetChanged();
                }
            });
        } else {
            offers.addAll(notAppOffers);
            offers.addAll(clickedOffers);
            addPlOffer();
        }
        // The type-3 offer is appended after the survey merge, so it ends up at the end of the
        // list except when `insertTapOffer` later appends behind it.
        addFirstOffer(offerList);
    }


    /**
     * The "load more" row; it is inflated once and reused by later `loadOffers` calls.
     */
    public View footerView;

    public void setShowProviderType(boolean flag) {
        this.showProviderType = flag;
    }

    /**
     * Cached child views for one row, stored as the row's tag so recycled rows skip
     * `findViewById`; which fields are set depends on the view type the row was built for.
     */
    public class OfferViewHolder {
        public LinearLayout imageContainer;
        public ImageView imageView;
        public RecyclingImageView offerImage;
        public ImageView newBadge;
        public ImageView typeIcon;
        public TextView typeTag;
        public TextView titleText;
        public TextView contentText;
        public TextView conversionRateText;

        public LinearLayout bottomImageLayout;
        public TextView creditNumText;
        public TextView creditText;
        public LinearLayout rightLayout;
        public LinearLayout rightWrapper;
        /**
         * Set to 1 for type-3 offers and 0 otherwise on each bind.
         */
        public int offerTypeFlag;
        public TextView claimText;
        public LinearLayout arrowLayout;
        public TextView tipText;
    }

    public void onRefresh() {
    }


    /**
     * 设置offertype列表
     */
    public final View getOfferItemView(final DTSuperOfferWallObject offer, View convertView, final int viewType) {
        TZLog.i("MoreOfferAndSurveysAdapter", "setOfferItemView convertView = " + convertView + "; viewType = " + viewType);
        OfferViewHolder holder = null;
        if (convertView == null) {
            holder = new OfferViewHolder();
            // View type 2 is a survey row with its own layout, so only the fields used by the
            // survey branch below are looked up.
            if (viewType == 2) {
                convertView = LayoutInflater.from(activity).inflate(
                        R.layout.activity_superofferwall_surveys_item, null);
                holder.contentText = (TextView) convertView.findViewById(R.id.textview_content);
                holder.offerImage = (RecyclingImageView) convertView.findViewById(R.id.imageview_offer_image);
                holder.creditNumText = (TextView) convertView.findViewById(R.id.tv_credit_num);
                holder.creditText = (TextView) convertView.findViewById(R.id.tv_credit_text);
                holder.arrowLayout = (LinearLayout) convertView.findViewById(R.id.ll_arrow);
                holder.tipText = (TextView) convertView.findViewById(R.id.textview_tip);
            } else {
                // View type 1 (a type-3 native-ad offer) wraps the normal row in a LinearLayout so
                // touches can be intercepted before they reach the row's children.
                if (viewType == 1) {
                    convertView = new LinearLayout(activity) {
                        @Override
                        public boolean dispatchTouchEvent(MotionEvent ev) {
                            OfferViewHolder holder = (OfferViewHolder) getTag();
                            // The tag check keeps the interception off until the holder has been
                            // attached at the end of this method; the `AppConfig` flag decides
                            // whether touches open an interstitial instead of reaching the ad.
                            if (holder != null && AppConfig.getInstance().isFlurryNativeRedirectToAdmob(1)) {
                                TZLog.i("MoreOfferAndSurveysAdapter", " flury native low epc user");
                                // Every event of the gesture is consumed, but the interstitial,
                                // analytics and reward/refetch run only once, on finger lift.
                                if (ev.getAction() == MotionEvent.ACTION_UP) {
                                    TZLog.i("MoreOfferAndSurveysAdapter", "Show admob");
                                    AdManager.getInstance().showAdmobInterstitial(activity, 13, new AdManager.InterstitialResultListener() {
                                        @Override
                                        public void onInterstitialShown(int freeUserTryCode, int eventType) {
                                            TZLog.i("MoreOfferAndSurveysAdapter", "Admob onInterstitialSuccessful adCode " + freeUserTryCode);
                                            GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_admob_load_success", null, 0L);
                                        }

                                        @Override
                                        public void onInterstitialClosed(int requestType) {

                                        }

                                        @Override
                                        public void onAllInterstitialsFailed() {
                                            TZLog.i("MoreOfferAndSurveysAdapter", "Admob onInterstitialFailed");
                                            GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_admob_load_failed", null, 0L);
                                        }

                                        @Override
                                        public void onInterstitialComplete(int requestType) {

                                        }
                                    });
                                    GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_admob_load", null, 0L);
                                    SuperOfferWallAdapter.this.rewardAndFetchNativeAd();
                                }
                                return true;
                            }
                            // Without the redirect, touches pass through unchanged so the ad's own
                            // click tracking in `bindNativeAd` still sees them.
                            return super.dispatchTouchEvent(ev);
                        }
                    };
                    LinearLayout linearLayout = (LinearLayout) convertView;
                    View superoffer = LayoutInflater.from(activity).inflate(R.layout.activity_superofferwall_item, null);
                    linearLayout.addView(superoffer);
                } else {
                    convertView = LayoutInflater.from(activity).inflate(
                            R.layout.activity_superofferwall_item, null);
                }

                holder = new OfferViewHolder();
                holder.offerImage = (RecyclingImageView) convertView.findViewById(R.id.imageview_offer_image);
                holder.newBadge = (ImageView) convertView.findViewById(R.id.imageview_offer_image_new);

                holder.typeTag = (TextView) convertView.findViewById(R.id.tv_ad_type);
                holder.titleText = (TextView) convertView.findViewById(R.id.textview_title);
                holder.contentText = (TextView) convertView.findViewById(R.id.textview_content);

                holder.bottomImageLayout = (LinearLayout) convertView.findViewById(R.id.textview_bottom_img);
                holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.ll_right);
                holder.rightWrapper = (LinearLayout) convertView.findViewById(R.id.ll_right_wrapper);
                // The right-hand credit area is inflated separately and swapped in, clearing
                // whatever the base layout held there.
                LinearLayout rightBottomLayout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.activity_superofferwall_item_right, null);
                holder.rightLayout.removeAllViews();
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                holder.rightLayout.addView(rightBottomLayout, lp);
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.creditNumText = (TextView) convertView.findViewById(R.id.tv_credit_num);
                holder.creditText = (TextView) convertView.findViewById(R.id.tv_credit_text);
                holder.typeIcon = (ImageView)convertView.findViewById(R.id.imageview_type);
                holder.conversionRateText = (TextView)convertView.findViewById(R.id.textview_converation_rate);
                holder.claimText = (TextView) convertView.findViewById(R.id.textview_claim);
                holder.imageContainer = (LinearLayout) convertView.findViewById(R.id.ll_img);
                holder.imageView = (ImageView) convertView.findViewById(R.id.iv_img);
            }

            // The holder is attached only when the row is created; recycled rows reach the `else`
            // branch and reuse it.
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }
        if (viewType != 2) {
            if (holder.conversionRateText != null) {
                // The conversion-rate field is shown only for build type 1; its text is filled
                // further down.
                if (TpClient.getBuildType() == 1) {
                    holder.conversionRateText.setVisibility(View.VISIBLE);
                } else {
                    holder.conversionRateText.setVisibility(View.GONE);
                }
            }
            if (offer != null) {
                // Hidden on every bind because rows are recycled; `bindNativeAd` shows it again
                // only for native-ad offers that can still earn a reward today.
                holder.claimText.setVisibility(View.GONE);
                FacebookHeadImageFetcher.fetchImage(offer.getImageUrl(), holder.offerImage);
                if (offer.isNewOffer()) {
                    holder.newBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.newBadge.setVisibility(View.GONE);
                }

                // Each branch resets the click listener, text color and paint flags itself,
                // because a recycled row may still carry the underline or click handler of another
                // offer.
                if (showProviderType) {
                    holder.typeTag.setOnClickListener(null);
                    holder.typeTag.setTextColor(activity.getResources().getColor(R.color.gray));
                    holder.typeTag.getPaint().setFlags(0);
                    holder.typeTag.getPaint().setAntiAlias(false);
                    holder.typeTag.setVisibility(View.VISIBLE);
                    String providerTag = SuperOfferwallUtils.getAdProviderTag(offer.getAdProviderType());
                    holder.typeTag.setText(providerTag);
                } else {
                    // A positive clicked time turns the tag into an underlined link that opens the
                    // missed-credits feedback screen.
                    if (offer.getClickedTime() > 0) {
                        holder.typeTag.setVisibility(View.VISIBLE);
                        holder.typeTag.setText(R.string.superofferwall_missing_credits_tip);
                        holder.typeTag.setTextColor(activity.getResources().getColor(R.color.top_title_blue));
                        holder.typeTag.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                        holder.typeTag.getPaint().setAntiAlias(true);

                        holder.typeTag.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, FeedbackMissingCreditsOfferListActivity.class);
                                activity.startActivity(intent);
                            }
                        });
                    } else {
                        holder.typeTag.setOnClickListener(null);
                        holder.typeTag.getPaint().setFlags(0);
                        holder.typeTag.getPaint().setAntiAlias(false);

                        // -1 means no value label; 1, 2 and 3 pick one of three labels shown in
                        // green.
                        int type = offer.isCanShowOffertype();
                        if (type != -1) {
                            int resId = 0;
                            if (type == 1) {
                                //value low price
                                resId = R.string.offer_value_type_value;
                            } else if (type == 2) {
                                //easiest
                                resId = R.string.offer_value_type_easiest;
                            } else if (type == 3) {
                                // easy
                                resId = R.string.offer_value_type_easy;
                            }
                            holder.typeTag.setVisibility(View.VISIBLE);
                            holder.typeTag.setText(resId);
                            holder.typeTag.setTextColor(activity.getResources().getColor(R.color.superofferwall_green));
                        } else {
                            holder.typeTag.setVisibility(View.GONE);
                        }
                    }
                }


                holder.titleText.setText(offer.getName());

                // Yellow marks an unclicked offer that shows a value label; clicked offers and
                // offers without a label get green.
                if (offer.getClickedTime() <= 0 && offer.isCanShowOffertype() != -1) {
                    //offer下载奖励贴纸(含类型标签)，底色高亮显示为 #edb904
                    holder.rightWrapper.setBackgroundColor(activity.getResources().getColor(R.color.yellowedb904));
                } else {
                    holder.rightWrapper.setBackgroundColor(activity.getResources().getColor(R.color.superofferwall_green));
                }
                // A null or "0" reward hides both the "+N" number and its caption, so offers with
                // no reward show no credit badge.
                if (offer.getReward() == null || offer.getReward().equals("0")) {
                    holder.creditNumText.setVisibility(View.GONE);
                    holder.creditText.setVisibility(View.GONE);
                } else {
                    holder.creditNumText.setVisibility(View.VISIBLE);
                    holder.creditNumText.setText("+" + offer.getReward());
                    holder.creditText.setVisibility(View.VISIBLE);

                }

                if (offer.getOffertype() == 3) {
                    holder.offerTypeFlag = 1;
                } else {
                    holder.offerTypeFlag = 0;
                }

                NativeAd nativeAd = AdManager.getInstance().getNativeAd();
                // Must run before `bindNativeAd`: it hides the image container, and `bindNativeAd`
                // shows it again for native ads; in the other order the ad image would stay
                // hidden.
                bindOfferDetail(holder, offer);
                if (viewType == 1) {
                    bindNativeAd(offer, convertView, holder, nativeAd);
                }
                if (holder.conversionRateText != null) {
                    holder.conversionRateText.setText("" + offer.getConverationRate());
                }

            }
        } else {
            // Survey rows come only from the types 4, 5 and 6 that `getItemViewType` maps to 2, so
            // `offer` is non-null here; type 6 shows the offer's own reward, while types 4 and 5
            // show fixed values.
            int offerType = offer.getOffertype();
            switch (offerType) {
                case 6:
                    holder.contentText.setText(offer.getName());
                    holder.offerImage.setBackgroundResource(R.drawable.icon_pol);
                    holder.creditNumText.setText("+" + offer.getReward());
                    holder.tipText.setVisibility(View.VISIBLE);
                    holder.arrowLayout.setBackgroundColor(activity.getResources().getColor(R.color.yellowedb904));
                    break;
                case 4:
                    holder.contentText.setText(offer.getName());
                    holder.offerImage.setBackgroundResource(R.drawable.icon_pl);
                    holder.creditNumText.setText("+25");
                    holder.tipText.setVisibility(View.GONE);
                    holder.arrowLayout.setBackgroundColor(activity.getResources().getColor(R.color.yellowedb904));
                    break;
                case 5:
                    holder.contentText.setText(offer.getName());
                    holder.offerImage.setBackgroundResource(R.drawable.icon_tap);
                    holder.creditNumText.setText("+15");
                    holder.arrowLayout.setBackgroundColor(activity.getResources().getColor(R.color.superofferwall_green));
                    holder.tipText.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }

        return convertView;
    }

    /**
     * Binds only when the offer's provider type is 3 and a native ad is loaded; otherwise the row
     * stays a plain offer row.
     */
    public final void bindNativeAd(final DTSuperOfferWallObject offer, View convertView, OfferViewHolder holder, NativeAd nativeAd) {
        if (offer.getAdProviderType() == 3 && nativeAd != null) {
            // Posts the ad object on the default EventBus so any subscriber learns that this ad is
            // being shown.
            org.greenrobot.eventbus.EventBus.getDefault().post(nativeAd);
            {
                if (FlurryNativeLoaderHelper.isFlurryRewardAllowedToday()) {
                    holder.claimText.setVisibility(View.VISIBLE);
                    ToolsForAll.SetUnderlineForTextView(holder.claimText);
                    holder.claimText.setText(DTApplication.getInstance().getResources().getText(R.string.native_ad_credit_reminder));
                } else {
                    holder.claimText.setVisibility(View.GONE);
                }

                // Prefers the wide image when present: a 1080-pixel container then gets a height
                // of 1080 / (1200 / 627) = 564 after truncation; the square image keeps ratio 1.0.
                double ratio = 1.0D;
                String imgURL = offer.getImg_627x627();
                if (offer.getImg_1200x627() != null) {
                    imgURL = offer.getImg_1200x627();
                    ratio = 1200.0D / 627.0D;
                }
                holder.imageContainer.setVisibility(View.VISIBLE);
                ImageLoaderWrapper.displayImage(imgURL, holder.imageView);
                // A width of 0 means the row has not been laid out yet, so sizing waits for the
                // first layout pass in `loadImageWithAspectRatio`.
                if (holder.imageView.getWidth() == 0) {
                    loadImageWithAspectRatio(holder, imgURL, ratio);
                }

                // The whole row is registered as the tracking view, together with a new View that
                // is never added to the layout.
                View clickView = new View(activity);
                nativeAd.setCollapsableTrackingView(convertView, clickView);
                // A new listener replaces the previous one on every bind, so its callbacks refer
                // to the offer bound most recently.
                nativeAd.setNativeAdEventListener(new NativeAdEventListener() {
                    @Override
                    public void onImpressioned() {
                        GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_native_ad_impression", null, 0L);
                        TZLog.i("MoreOfferAndSurveysAdapter", "Flurry native onImpressioned");
                        if (offer != null) {
                            AdReportingManager.getInstance().saveImpression(22, 13, offer.getName(), "", "");
                        }
                    }

                    @Override
                    public void onUnavailable() {

                    }

                    @Override
                    public void onClicked() {
                        TZLog.i("MoreOfferAndSurveysAdapter", "Flurry native on clicked");
                        // A click rewards the user (if allowed today) and requests a new ad, so
                        // the next bind can show different content.
                        SuperOfferWallAdapter.this.rewardAndFetchNativeAd();
                        GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_native_ad_clicked", null, 0L);
                        if (offer != null) {
                            AdReportingManager.getInstance().saveClick(22, 13, offer.getName(), "", "");
                        }
                    }

                    @Override
                    public void onExpanded() {
                        GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_native_ad_expanded", null, 0L);
                    }

                    @Override
                    public void onCollapsed() {
                        GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_native_ad_collapsed", null, 0L);
                    }

                    @Override
                    public void onCancelled() {
                        TZLog.i("MoreOfferAndSurveysAdapter", "Flurry native on cancelled");
                    }

                    @Override
                    public void onShowFullscreen() {
                        TZLog.i("MoreOfferAndSurveysAdapter", "on show full screen");
                        GaTracker.getInstance().sendEvent("flurry_native", "superofferwall_shown", null, 0L);
                    }

                    @Override
                    public void onCloseFullscreen() {
                        TZLog.i("MoreOfferAndSurveysAdapter", "on close full screen");
                        GaTracker.getInstance().sendEvent("flurry_native", "superofferwall_closed", null, 0L);
                    }
                });
            }
        }
    }


    /**
     * Keeps only type-2 offers, split by whether they were clicked; type 3 is added by
     * `addFirstOffer`, and types 4 to 6 are built by the add methods, so other types in the input
     * are not shown.
     */
    public final void splitOffers(ArrayList<DTSuperOfferWallObject> offerList) {
        notAppOffers.clear();
        clickedOffers.clear();
        for (DTSuperOfferWallObject offer : offerList) {
            if (offer.getOffertype() == 2) {
                if (offer.getClickedTime() > 0) {
                    clickedOffers.add(offer);
                } else {
                    notAppOffers.add(offer);
                }
            }
        }
        TZLog.d("MoreOfferAndSurveysAdapter", "preProcessOfferList, all offers count:" + offerList.size());
        TZLog.d("MoreOfferAndSurveysAdapter", "preProcessOfferList, not app offers count(not clicked):" + notAppOffers.size());
        TZLog.d("MoreOfferAndSurveysAdapter", "preProcessOfferList, not app offers count(clicked):" + clickedOffers.size());
    }

    /**
     * Copies the items from index `from` up to, but not including, `to`; with `from` 0 and `to`
     * equal to the size it returns the same list object, and for an out-of-range pair it returns
     * null.
     */
    public final ArrayList<DTSuperOfferWallObject> subOffers(ArrayList<DTSuperOfferWallObject> offerList, int from, int to) {
        int totalCount = offerList.size();
        if (from == 0 && to == totalCount) {
            return offerList;
        }

        ArrayList<DTSuperOfferWallObject> subList = null;
        if (from >= 0 && from <= to && to <= totalCount) {
            subList = new ArrayList<DTSuperOfferWallObject>();
            for (int i = 0; i < to - from; i++) {
                subList.add(offerList.get(from + i));
            }
        }
        return subList;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        if (position >= offers.size())
            return null;
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Must cover every value `getItemViewType` returns (0, 1 and 2) so the ListView keeps a
     * separate recycling pool for each layout.
     */
    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 3 gets the native-ad row (1), types 4 to 6 get the survey row (2), and everything else,
     * including a position past the end, gets the standard row (0).
     */
    @Override
    public int getItemViewType(int position) {

        DTSuperOfferWallObject dtSuperOfferWallObject = (DTSuperOfferWallObject) getItem(position);
        if (dtSuperOfferWallObject != null) {
            if (dtSuperOfferWallObject.getOffertype() == 3) {
                return 1;
            }
            if (dtSuperOfferWallObject.getOffertype() == 4
                    || dtSuperOfferWallObject.getOffertype() == 5
                    || dtSuperOfferWallObject.getOffertype() == 6) {
                return 2;
            }
        }
        return 0;
    }

    /**
     * Reads `offers` directly and passes on the type computed for the same position, so a recycled
     * `convertView` always comes from the matching pool.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TZLog.i("MoreOfferAndSurveysAdapter", "getView position " + position);
        DTSuperOfferWallObject offerItem = (DTSuperOfferWallObject) offers.get(position);
        int viewType = getItemViewType(position);
        return getOfferItemView(offerItem, convertView, viewType);
    }

    /**
     * Appends at most one type-3 offer, the first one in list order, at the end of `offers`.
     */
    public final void addFirstOffer(ArrayList<DTSuperOfferWallObject> offerList) {
        for(DTSuperOfferWallObject offer : offerList){
            if(offer.getOffertype() == 3){
                offers.add(offer);
                break;
            }
        }
    }


    /**
     * Inserts each pending entry only if `offers` has no item of that type yet, so repeated calls
     * never duplicate it; the caller still has to refresh the ListView.
     */
    public final void mergeOffers() {
        for (int i = 0; i < pendingOffers.size(); i++) {
            typeExists = false;
            for (int j = 0; j < offers.size(); j++) {
                if (offers.get(j).getOffertype() == pendingOffers.get(i).getOffertype()) {
                    typeExists = true;
                    break;
                }
            }
            // Example: after `updateIndices` sets both indices to 2 and `addPlOffer` puts the
            // type-4 entry at 2 (`insertIndex` 3), a type-6 entry goes to 2, ahead of it, and
            // `insertIndex` moves to 4 so it still points just past the inserted entries.
            if (!typeExists && pendingOffers.get(i).getOffertype() == 6) {
                offers.add(secondaryIndex, pendingOffers.get(i));
                insertIndex = insertIndex + 1;
            } else if (!typeExists) {
                offers.add(insertIndex++, pendingOffers.get(i));
            }
        }
        // The type-5 entry is not kept in `pendingOffers`; after `addTapOffer` it is placed again
        // on every merge, and `insertTapOffer` skips it if it is already present.
        if (tapSurveyOffer != null) {
            insertTapOffer();
        }
    }

    /**
     * `updateIndices` has to run first so the indices match the list just built; the type-4 entry
     * is added only when `AppConfig` enables it, and pending entries are merged behind it.
     */
    public final void addPlOffer() {
        updateIndices();
        if (AppConfig.getInstance().isSurveysAdEnabled(1)) {
            DTSuperOfferWallObject plOffer = new DTSuperOfferWallObject();
            plOffer.setOffertype(4);
            plOffer.setName(this.activity.getResources().getString(R.string.super_surveys_with_pl));
            offers.add(insertIndex++, plOffer);
        }
        mergeOffers();
    }

    /**
     * The reward is `getRate()` times `i`, truncated to an int: a rate of 0.5 and an `i` of 25
     * give "12".
     */
    public void addPollfishOffer(int i) {
        DTSuperOfferWallObject pollOffer = new DTSuperOfferWallObject();
        pollOffer.setOffertype(6);
        pollOffer.setReward((int) (AppConfig.getInstance().getRate() * i) + "");
        pollOffer.setName(this.activity.getResources().getString(R.string.super_surveys_with_pollfish));
        // Added at the front of the pending list and merged at once, so after a reload it is
        // inserted again at `secondaryIndex`.
        pendingOffers.add(0, pollOffer);
        mergeOffers();
    }

    public DTSuperOfferWallObject tapSurveyOffer = null;

    /**
     * The entry is kept in `tapSurveyOffer` so later merges after reloads can place it again.
     */
    public void addTapOffer() {
        DTSuperOfferWallObject tapOffer = new DTSuperOfferWallObject();
        tapOffer.setOffertype(5);
        tapOffer.setName(this.activity.getResources().getString(R.string.super_surveys_with_tap));
        tapSurveyOffer = tapOffer;
        mergeOffers();
    }

    /**
     * Places the type-5 entry after the fifth item that is not type 4 or 6, or at the end when
     * fewer than five exist; nothing happens if one is already present.
     */
    public final void insertTapOffer() {
        int tapIndex = -1;
        int count = 0;
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).getOffertype() == 5) {
                return;
            } else if (offers.get(i).getOffertype() != 6 && offers.get(i).getOffertype() != 4) {
                count++;
                // Only the exact fifth count sets the index, so later items do not move it; for
                // [A, B, type 4, C, D, E] the count reaches 5 at E (index 5), giving index 6.
                if (count == 5) {
                    tapIndex = i + 1;
                }
            }
        }
        if (tapIndex != -1) {
            offers.add(tapIndex, tapSurveyOffer);
        } else {
            offers.add(offers.size(), tapSurveyOffer);
        }
    }



    /**
     * Waits for a layout pass to size the image from its container's width, since `bindNativeAd`
     * calls this only when the width is still 0.
     */
    public final void loadImageWithAspectRatio(final OfferViewHolder holder, final String imgURL, final double ratio) {
        ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int width = holder.imageContainer.getWidth();
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.imageView.getLayoutParams();
                // While the container still has width 0 the listener stays registered and tries
                // again on the next layout.
                if (width > 0) {
                    params.width = width;
                    params.height = (int) (width / ratio);
                    holder.imageView.setLayoutParams(params);
                    ImageLoaderWrapper.displayImage(imgURL, holder.imageView);
                    // The previous listener is kept in the image view's tag; when a recycled row
                    // is bound again, the older listener is removed here together with this one.
                    Object oldListener = holder.imageView.getTag();
                    if (oldListener != null) {
                        holder.imageView.getViewTreeObserver().removeGlobalOnLayoutListener((ViewTreeObserver.OnGlobalLayoutListener) oldListener);
                    }
                    holder.imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
            }
        };
        holder.imageView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
        holder.imageView.setTag(globalLayoutListener);
    }

    /**
     * Drops every type-6 entry from the pending list, so later merges will not bring it back, then
     * removes the first type-6 item from `offers` and refreshes the ListView.
     */
    public void removeSurveyItems() {
        // The index steps back after a removal so the item that moved into slot `i` is still
        // checked.
        for (int i = 0; i < pendingOffers.size(); i++) {
            if (pendingOffers.get(i).getOffertype() == 6) {
                pendingOffers.remove(i);
                i--;
            }
        }
        // Only the first match is removed; `mergeOffers` inserts a type only when `offers` has
        // none of it.
        for (int i = 0; i < offers.size(); i++) {
            if (offers.get(i).getOffertype() == 6) {
                offers.remove(i);
                break;
            }
        }
        this.notifyDataSetChanged();
    }

    /**
     * Sets both indices to the list size capped at 2 (sizes 0, 1 and 5 give 0, 1 and 2), so survey
     * entries go after at most the first two offers.
     */
    public final void updateIndices() {
        if (offers.size() == 0) {
            insertIndex = 0;
        } else if (offers.size() == 1) {
            insertIndex = 1;
        } else {
            insertIndex = 2;
        }
        secondaryIndex = insertIndex;
    }

    /**
     * The reward is granted only while `FlurryNativeLoaderHelper` still allows one today, but a
     * new native ad is requested on every call.
     */
    public final void rewardAndFetchNativeAd() {
        if (FlurryNativeLoaderHelper.isFlurryRewardAllowedToday()) {
            AdManager.getInstance().rewardFlurry(22, 1);
            GaTracker.getInstance().sendRoutedEvent("flurry_native", "sow_native_ad_reward", null, 0L);
        }
        AdManager.getInstance().fetchFlurryNativeAd();
    }
    /**
     * Shows all type-2 offers, unclicked before clicked, then adds the survey entries;
     * `addFirstOffer` must follow to append the type-3 offer.
     */
    public final void addAllOffers() {
        offers.addAll(notAppOffers);
        offers.addAll(clickedOffers);
        addPlOffer();
    }

    /**
     * Rebuilds `offers` from a new list; once the footer has been tapped the 20-item limit is not
     * applied again.
     */
    public void updateOffers(ArrayList<DTSuperOfferWallObject> newOfferList) {
        offers.clear();
        allOffers = newOfferList;
        if (loadingMore) {
            splitOffers(newOfferList);
            addAllOffers();
            addFirstOffer(newOfferList);
        } else {
            loadOffers(newOfferList);
        }
    }


    public final void bindOfferDetail(OfferViewHolder holder, DTSuperOfferWallObject offer) {
        float desSize = DTApplication.getInstance().getResources().getDimension(R.dimen.non_download_offer_desc_text_size);
        // `getDimension` already returns pixels, so the size is applied with `COMPLEX_UNIT_PX` to
        // avoid scaling it a second time.
        holder.contentText.setTextSize(TypedValue.COMPLEX_UNIT_PX, desSize);

        String detail = offer.getDetail();
        holder.contentText.setText(Html.fromHtml(detail.trim()));

        holder.typeIcon.setImageResource(R.drawable.icon_offer_free);

        // Both image areas start hidden on every bind, because recycled rows may have shown them;
        // `bindNativeAd` turns the container back on for native ads.
        holder.bottomImageLayout.setVisibility(View.GONE);
        holder.imageContainer.setVisibility(View.GONE);
    }
}
