package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;
import me.elrania.app.im.core.R;

/** Buys the selected plan. */
public class SubscribeClickListener implements View.OnClickListener {
	private final PackagePurchaseFreeTrialActivity activity;

	public SubscribeClickListener(PackagePurchaseFreeTrialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (activity.findCachedViewById(R.id.rl_quarterly_product).isActivated()) {
			activity.purchaseQuarterlyProduct();
		} else {
			activity.purchaseYearlyProduct();
		}
	}
}
