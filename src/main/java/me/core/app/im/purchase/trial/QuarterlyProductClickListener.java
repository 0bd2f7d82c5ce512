package me.core.app.im.purchase.trial;

import android.view.View;

import me.core.app.im.phonenumberadbuy.numberpackage.PackagePurchaseFreeTrialActivity;
import me.elrania.app.im.core.R;

/** Selects the quarterly plan row. */
public class QuarterlyProductClickListener implements View.OnClickListener {
	private final PackagePurchaseFreeTrialActivity activity;

	public QuarterlyProductClickListener(PackagePurchaseFreeTrialActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.findCachedViewById(R.id.rl_quarterly_product).setActivated(true);
		activity.findCachedViewById(R.id.rl_annual_product).setActivated(false);
	}
}
