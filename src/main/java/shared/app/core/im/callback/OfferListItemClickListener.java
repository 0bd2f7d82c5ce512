package shared.app.core.im.callback;

import android.view.View;
import android.widget.AdapterView;

import me.core.app.im.activity.SuperofferwallActivity;
import me.core.app.im.superofferwall.DTSuperOfferWallObject;
import me.core.app.im.superofferwall.SuperOfferwallMgr;

/**
 * Opens the tapped offer. The balance and the clicked offer are noted first, so a balance that
 * did not change can be reported when the user comes back.
 */
public class OfferListItemClickListener implements AdapterView.OnItemClickListener {
	private final SuperofferwallActivity mActivity;

	public OfferListItemClickListener(SuperofferwallActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object item = parent.getAdapter().getItem(position);
		if (!(item instanceof DTSuperOfferWallObject) || mActivity.showEasiestOfferTip(position)) {
			return;
		}
		DTSuperOfferWallObject offer = (DTSuperOfferWallObject) item;
		mActivity.oldMyBalance = mActivity.readMyBalance();
		mActivity.lastOffer = offer;
		mActivity.clickOfferCount = SuperOfferwallMgr.getInstance().getClickedOfferList().size();
		SuperOfferwallMgr.getInstance().handleUserClickedOffer(mActivity, offer);
	}
}
