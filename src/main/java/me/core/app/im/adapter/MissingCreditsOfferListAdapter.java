/*
 * Shows offers whose missing credits can be claimed, and starts a claim when a row is tapped.
 * setOffers filters the incoming offers, keeping only those that pass the reward check for
 * provider 101 and are not fake completed offers, then sorts them with OfferWallClickComparator.
 * getView inflates a shared offer-wall row, swaps in a missing-credits panel on the right, and
 * binds the image, tag, title, reward, description and a date. A tap logs an event, then either
 * shows a reminder, or sends the claim and shows a tip or the missing-credits dialog.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import app.callhistory.db.CallHistoryDbUtil;
import app.reminder.PromotePrefs;
import app.stats.GaTracker;
import comparators.OfferWallClickComparator;
import me.core.app.im.headimg.FacebookHeadImageFetcher;
import me.core.app.im.manager.DtAppInfo;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.OfferTipManager;
import me.core.app.im.superofferwall.SuperOfferwallDialogHelper;
import me.core.app.im.superofferwall.SuperOfferwallUtils;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.DTOfferAdvanceUtil;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.view.RecyclingImageView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.log.TZLog;

public class MissingCreditsOfferListAdapter extends BaseAdapter {
	public static String TAG = "MissingCreditsOfferListAdapter";

	/**
	 * Filtered, sorted list owned by the adapter; getItem and getView cast its elements to
	 * DTSuperOfferWallObject.
	 */
	public ArrayList offers = new ArrayList();
	public Activity activity;
	/**
	 * When true, each row shows a provider tag from SuperOfferwallUtils; otherwise the tag view is
	 * hidden.
	 */
	public boolean showAdType = false;
	
	public MissingCreditsOfferListAdapter(Activity activity, ArrayList missingCreditOfferList){
		this.activity = activity;
		setOffers(missingCreditOfferList);
	}
	
	@Override
	public int getCount() {
		return offers.size();
	}

	@Override
	public DTSuperOfferWallObject getItem(int position) {
		return (DTSuperOfferWallObject) offers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void setOffers(ArrayList offers){
	    try{
    		// The list is cleared first, so each call replaces the previous offers.
    		this.offers.clear();
    		for (Object obj : offers) {
    			DTSuperOfferWallObject wallObject = (DTSuperOfferWallObject) obj;
    			// Provider 101 offers without a positive reward are skipped
    			if (wallObject.getAdProviderType() == 101) {
    		    	try {
    		      		// Worked example: a reward of 0 compares equal to 0 and is skipped, while
    		      		// 2.5 is kept. Any exception while reading or converting the reward also
    		      		// skips the offer.
    		      		Float v = Float.valueOf(((DTSuperOfferWallObject)wallObject).getReward());
    		    		if (Float.compare(v, 0) <= 0) {
    		    			continue;
    		    		}
    		    	} catch (Exception e) {
    		    			continue;
    		    	}
    		    }
    			// Fake completed offers are never listed, whatever their provider.
    			if(!wallObject.isFakeCompletedOffer()){
    			    this.offers.add(wallObject);
    			}
    		}
    		OfferWallClickComparator offerWallClickComparator=new OfferWallClickComparator();
    		// Sorting runs after filtering, so the comparator sees only the offers that were kept.
    		Collections.sort(this.offers, offerWallClickComparator);
	    }catch(Exception e){
	        // Any failure, including a null input list, is only reported to the tracker. Offers
	        // added before the failure stay in the list, unsorted.
	        GaTracker.getInstance().setFlag("MissingCreditsOfferListAdapter...setListData...Exception ...Thread id =" + Thread.currentThread().getId(), false);
	    }
	}

    public void setShowAdType(boolean showAdType) {
        this.showAdType = showAdType;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfferHolder holder = null;
		if (convertView == null) {
			holder = new OfferHolder();
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_superofferwall_item, null);
			holder.offerImageView = (RecyclingImageView) convertView.findViewById(R.id.imageview_offer_image);
			holder.adTypeView = (TextView) convertView.findViewById(R.id.tv_ad_type);
			holder.titleView = (TextView) convertView.findViewById(R.id.textview_title);
			holder.contentView = (TextView)convertView.findViewById(R.id.textview_content);
			holder.claimView = (TextView)convertView.findViewById(R.id.textview_claim);
			holder.bottomImageLayout = (LinearLayout) convertView.findViewById(R.id.textview_bottom_img);
			holder.tag1View = (TextView)convertView.findViewById(R.id.tv_tag1);
			holder.tag2View = (TextView)convertView.findViewById(R.id.tv_tag2);
			
			holder.rightLayout = (LinearLayout)convertView.findViewById(R.id.ll_right);
			// The right-hand panel is inflated and attached only when a new row is created;
			// recycled rows keep the panel attached at that time.
			LinearLayout rightMissingLayout = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.activity_superofferwall_item_right_missing, null);
			// Existing children of ll_right are removed so the missing-credits panel is its only
			// content.
			holder.rightLayout.removeAllViews();
			holder.rightLayout.addView(rightMissingLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			holder.rightLayout.setVisibility(View.VISIBLE);
			// These lookups run after the panel is attached, so ids that live in the panel are
			// also found through convertView.
			holder.creditNumView = (TextView)convertView.findViewById(R.id.tv_credit_num);
			holder.timeView = (TextView)convertView.findViewById(R.id.tv_time);
			
			convertView.setTag(holder);
		} else {
			holder = (OfferHolder) convertView.getTag();
		}
		
		final DTSuperOfferWallObject offer = (DTSuperOfferWallObject) offers.get(position);
		if (offer != null) {
			// For these provider types the image url holds a drawable resource id
			int adProviderType =  offer.getAdProviderType();
			if (adProviderType == 107
					|| adProviderType == 106
					|| adProviderType == 105) {
				String imageUrl = offer.getImageUrl();
	            try {
	                // parseInt throws for a non-numeric url; the catch logs it, and the image view
	                // keeps whatever image it last had.
	                int resourceId = Integer.parseInt(imageUrl);
	                holder.offerImageView.setImageResource(resourceId);
	            } catch (Exception e) {
	            	TZLog.e(TAG, "OFFER_TYPE_PROMOTE_APP image is not a int");
	            }
	            
			}else {
				FacebookHeadImageFetcher.displayImage(offer.getImageUrl(), holder.offerImageView);
			}
			
            // Visibility is set in both branches because a recycled row may carry either state.
            if(showAdType){
                holder.adTypeView.setVisibility(View.VISIBLE);
                String adTypeTag = SuperOfferwallUtils.getAdProviderTag(offer.getAdProviderType());
                holder.adTypeView.setText(adTypeTag);
            }else{
                holder.adTypeView.setVisibility(View.GONE);
            }

			holder.titleView.setText(offer.getName());
			// The credit text shows the reward, or is cleared when no reward is present.
			if (offer.getReward() != null) {
				holder.creditNumView.setText("+" + offer.getReward());
			} else {
				holder.creditNumView.setText("");
			}
			
			// Offer type 1 gets a generated HTML description, the bottom layout and two fixed
			// tags. Other types show their trimmed detail, with null treated as empty, and hide
			// the bottom layout.
			if (offer.getOffertype() == 1) {
				String des = SuperOfferwallUtils.getOfferDescription(activity, offer);
				holder.contentView.setText(Html.fromHtml(des));
				holder.bottomImageLayout.setVisibility(View.VISIBLE);
				holder.tag1View.setText(R.string.superofferwall_app);
				holder.tag2View.setText(R.string.superofferwall_free);
			}else {
				String content =  offer.getDetail();
				if (content != null){
					content = content.trim();
				}else{
					content = "";
				}
				holder.contentView.setText(Html.fromHtml(content));
				holder.bottomImageLayout.setVisibility(View.GONE);
			}
			
			if (offer.isGodap() || offer.isSkyvpn()) {
				// The preference key depends on which of the two flags is set; if both are set,
				// the first key is used.
				String tp = "promote_godap_offer_init_time";
				if (!offer.isGodap()) {
					tp = "promote_skyvpn_offer_init_time";
				}
				// With no stored value, the current time is the default, so today's date is shown.
				long offerInitTime = PromotePrefs.getLong(tp, System.currentTimeMillis());
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				holder.timeView.setText(sdf.format(new Date(offerInitTime)));
			}else {
				// Other offers show the time they were clicked, formatted the same way as the call
				// list.
				holder.timeView.setText(CallHistoryDbUtil.formatCallListTime(offer.getClickedTime()));
			}
			
			holder.claimView.setVisibility(View.VISIBLE);
			ToolsForAll.SetUnderlineForTextView(holder.claimView);
			// A new listener is set on every bind so that a recycled row claims the offer it
			// currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					GaTracker.getInstance().sendEvent("super_offerwall", "claim_missing_credit", DtAppInfo.getInstance().getElraniaId(), 0);
					
					// When a reminder is shown, the claim is not sent.
					if (DTOfferAdvanceUtil.showRemind(offer, activity)){
						return;
					}
					
            		TpClient.getInstance().claimMissingCredit(offer);
            		// Tip type 4 is tried first; the missing-credits dialog appears only if no tip
            		// was shown.
            		if (!OfferTipManager.getInstance().showOfferTipByType(activity, 4, offer)) {
            			SuperOfferwallDialogHelper.showMissingCreditsDialog(activity, offer);
					}
				}
			});

 
		}
		
		return convertView;
	}
	
	public class OfferHolder{
		public RecyclingImageView offerImageView;
		public TextView adTypeView;
		public TextView titleView;
		public TextView contentView;
		public TextView claimView;
		public LinearLayout bottomImageLayout;
		public TextView tag1View, tag2View;
		
		public LinearLayout rightLayout;
		public TextView creditNumView;
		public TextView timeView;
	}

}
