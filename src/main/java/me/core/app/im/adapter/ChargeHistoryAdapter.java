/*
 * Shows top-up charge records in a list, one row per record, with a status icon, the target phone
 * number, the price and the creation date. The constructor hands its models to setRecords, which
 * rebuilds the item list without pending records. getCount, getItem and getView then index only
 * that filtered list. getView reuses row views through a holder kept in each view's tag.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import app.activation.ActivationUtil;
import billing.TelbeZoManager;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.core.app.im.datatype.TelbeZoProduct;
import me.core.app.im.telbezo.TelbeZoCustomer;
import me.core.app.im.view.AlwaysMarqueeTextView;
import me.elrania.app.im.core.R;

public class ChargeHistoryAdapter extends BaseAdapter {

	public Activity activity;
	/**
	 * Holds only the non-pending records that setRecords keeps, so a row position indexes this
	 * list, not the caller's list.
	 */
	public ArrayList<TelbeZoChargeModel> items = new ArrayList<TelbeZoChargeModel>();

	public static class ChargeHistoryHolder {
		public ImageView statusIcon;
		public AlwaysMarqueeTextView phoneNumber;
		public TextView price;
		public TextView date;
	}

	public ChargeHistoryAdapter(Activity activity, ArrayList<TelbeZoChargeModel> chargeModels) {
		super();
		this.activity = activity;
		setRecords(chargeModels);
	}

	/**
	 * Clears the list first, then copies the caller's records in order and leaves out any record
	 * whose status is pending. A null argument throws NullPointerException in the for-each loop.
	 */
	public void setRecords(ArrayList<TelbeZoChargeModel> chargeModels) {
		items.clear();
		for (TelbeZoChargeModel model : chargeModels) {
			if (model.status != TelbeZoChargeModel.STATUS_PENDDING) {
				items.add(model);
			}
		}
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TelbeZoChargeModel getItem(int position) {
		// A position at or past the end returns null instead of throwing, but a negative position
		// still throws from ArrayList.get.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChargeHistoryHolder holder;

		// A new row is inflated and its child views are looked up once; recycled rows get the same
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_inte_topup_charge_history_item, null);
			holder = new ChargeHistoryHolder();
			
			holder.statusIcon = (ImageView) convertView.findViewById(R.id.charge_history_status_icon);
			holder.phoneNumber = (AlwaysMarqueeTextView) convertView.findViewById(R.id.charge_history_phone_number);
			holder.price = (TextView) convertView.findViewById(R.id.charge_history_price);
			holder.date = (TextView) convertView.findViewById(R.id.charge_history_date);

			convertView.setTag(holder);
		} else {
			holder = (ChargeHistoryHolder) convertView.getTag();
		}

		TelbeZoChargeModel chargeModel = items.get(position);
		TelbeZoCustomer customer = chargeModel.getCustomer();
		TelbeZoProduct topupProduct = chargeModel.getProduct();
		int status = chargeModel.status;
				
		// Complete shows the ok icon and paid shows the loading icon. Any other status that
		// setRecords kept shows the fail icon.
		if (status == TelbeZoChargeModel.STATUS_COMPLETE) {
			holder.statusIcon.setImageResource(R.drawable.icon_sendmoney_ok);
		} else if (status == TelbeZoChargeModel.STATUS_PAYD) {
			holder.statusIcon.setImageResource(R.drawable.icon_sendmoney_loading);
		} else {
			holder.statusIcon.setImageResource(R.drawable.icon_sendmoney_fail);
		}
		// The country prefix is stripped from the number, then put back as "+code ". Country code
		// "1" also passes the rest through the US phone formatter.
		String phoneNumber = TelbeZoManager.removePrefix(customer.getCountryCode(), customer.getTargetPhoneNumber());
		if ("1".equals(customer.getCountryCode())) {
			holder.phoneNumber.setText("+" + customer.getCountryCode() + " " + ActivationUtil.formatUsaPhoneNumber(phoneNumber));
		} else {
			holder.phoneNumber.setText("+" + customer.getCountryCode() + " " + phoneNumber);
		}
		String currencySymbol = TelbeZoManager.getCurrencySymbol(topupProduct.currencyCode);
		// The default price is amount plus commission. For example, amount 10 and commission 0.5
		// pass 10.5 to the formatter.
		String amount = TelbeZoManager.formatCurrency(topupProduct.currencyCode, topupProduct.amount + topupProduct.commission, 2);

		// Commission pay type 1 shows the amount without the commission
		if (topupProduct.commissionPayTypeChoosed != null && topupProduct.commissionPayTypeChoosed.getType() == 1) {
			amount = TelbeZoManager.formatCurrency(topupProduct.currencyCode, topupProduct.amount, 2);
		}
		// The text is the currency symbol, a space, then the formatted amount.
		holder.price.setText(currencySymbol + " " + amount);

		long createTime = chargeModel.createTime;
		String dateString = TelbeZoManager.getInstance().formatDate(createTime);

		holder.date.setText(dateString);

		return convertView;
	}
}
