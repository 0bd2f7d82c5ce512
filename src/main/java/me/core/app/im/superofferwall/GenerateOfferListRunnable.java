/*
 * Builds the offerwall list off the main thread in a fixed order. It shows the cached list,
 * notifies the ad server and collects sponsorpay offers, then collects supersonic offers and posts
 * CachedOfferListRunnable to the main handler. After that it merges both sets into the manager,
 * submits the merged list to the server and prunes old clicked, completed and new-offer data. When
 * a local-country VPN is connected, each provider is queried only if its id is in
 * mgr.vpnProviderIds. The sponsorpay result can fill an empty manager list at once, so the wall
 * has content before the merge.
 */
package me.core.app.im.superofferwall;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import me.core.app.im.manager.AppConfig;
import me.core.app.im.manager.DTApplication;
import me.core.app.im.util.BroadcastAction;
import me.core.app.im.util.VPNChecker;
import me.syvovik.app.im.log.TZLog;

public class GenerateOfferListRunnable implements Runnable{
	public final ArrayList inputOffers;
	public final SuperOfferwallMgr mgr;
	public GenerateOfferListRunnable(SuperOfferwallMgr mgr,
								final ArrayList inputs){
		this.mgr = mgr;
		this.inputOffers = inputs;
	}
	
	@Override
	public void run() {
		// The VPN state is read once here and the same value drives both provider checks and both
		// filterOffersByType calls.
		boolean vpnIsConnect = VPNChecker.getInsance().isLocalCountryVPNConnected();
		TZLog.i("Performance", "Begin request offer from local");
		mgr.showCachedOfferList();
		
		mgr.notifyAdServerPrepareOfferwall();
		boolean isDingCreditConnected = false;
		TZLog.i("superofferwall", "generateSuperOfferwallOfferList isDingCreditConnected:" + isDingCreditConnected);
		ArrayList<DTSuperOfferWallObject> outerSponsorpayOffers = null;
		// start sponsorpay
		if (!vpnIsConnect
				|| (vpnIsConnect && mgr.vpnProviderIds.contains(""))) {
			TZLog.i("superofferwall", "bill dingvpn add sponsor2");
			TZLog.i("Performance", "Begin request sponsorpay offer");
			ArrayList<DTSuperOfferWallObject> alreadyShownSponsor = new ArrayList();
			outerSponsorpayOffers = (ArrayList<DTSuperOfferWallObject>) mgr.filterOffersByType(
					vpnIsConnect, alreadyShownSponsor);
			TZLog.i("Performance", "End request sponsorpay offer");
			if (outerSponsorpayOffers != null)
				outerSponsorpayOffers.size();
		}
		// end sponsorpay
		TZLog.d("superofferwall",
				"bill dingvpn sow sponsor........ mUseCachedOfferList = "
						+ mgr.useCachedOfferList);
		// Fills the list directly only when it is empty and no cached list is in use; it copies
		// the sponsorpay offers and broadcasts REFRESH_SUPEROFFERWALL so the screen redraws.
		if (mgr.superOfferwallOfferList != null
				&& mgr.superOfferwallOfferList.size() == 0
				&& !mgr.useCachedOfferList) {
			if (outerSponsorpayOffers != null && outerSponsorpayOffers.size() > 0) {

				mgr.superOfferwallOfferList.clear();
				mgr.superOfferwallOfferList.addAll(outerSponsorpayOffers);
				DTApplication.getInstance().sendBroadcast(
						new Intent(BroadcastAction.REFRESH_SUPEROFFERWALL));
				TZLog.d("superofferwall", "bill dingvp sow sponsor...........");
			}
		}
		// The empty default keeps the later size check from meeting null when the supersonic
		// branch is skipped.
		List<DTSuperOfferWallObject> outerSupersonicOffers = Collections.emptyList();
		// start supersonic
		if (!vpnIsConnect
				|| (vpnIsConnect && mgr.vpnProviderIds.contains("0"))) {

			// A non-empty inputOffers is filtered directly; otherwise offers are fetched only when
			// the AppConfig flag is on, else the empty default stays.
			if (inputOffers.size() > 0) {
				outerSupersonicOffers = mgr.filterOffersByType(
						vpnIsConnect, inputOffers);
			} else {

				if (AppConfig.getInstance().isEnabledByDefault()) {

					TZLog.i("Performance", "Begin request supersonic offer");
					ArrayList<DTSuperOfferWallObject> alreadyShownSupersonic = new ArrayList();
					outerSupersonicOffers = mgr.filterOffersByType(
							vpnIsConnect, alreadyShownSupersonic);
					TZLog.i("Performance", "End request supersonic offer");
					if (outerSupersonicOffers != null)
						outerSupersonicOffers.size();

				}
			}
		}
		// end supersonic
		mgr.mainHandler.post(new CachedOfferListRunnable(this,outerSupersonicOffers));

		// CachedOfferListRunnable was posted before this point and reads this runnable's
		// inputOffers to decide whether to apply the cached list.
		TZLog.i("Performance", "Begin merge");

		if (outerSponsorpayOffers != null && outerSponsorpayOffers.size() > 0) {
			mgr.mergeSponsorpayOfferList(outerSponsorpayOffers);
		}

		// The size check also keeps the Collections.emptyList() default from reaching the
		// ArrayList cast below.
		if (outerSupersonicOffers != null && outerSupersonicOffers.size() > 0) {
			mgr.mergeOffers((ArrayList<DTSuperOfferWallObject>) outerSupersonicOffers);
		}

		TZLog.i("Performance",
				"Begin submit local offer to server call getADOW");
		// Submission comes after both merges, so the server receives the combined list.
		mgr.submitMergedOfferListToServer();

		TZLog.i("superofferwall", "End generateSuperOfferwallOfferList");
		SuperOfferwallDatabase.getInstance().checkAndRemoveOldClickedOfferData();
		SuperOfferwallDatabase.getInstance().checkAndRemoveOldCompletedOfferData();
		mgr.checkAndRemoveOldNewOfferInfo();
	

	}

}
