/*
 * Lists top-up products with their local and pay prices. Products that have a promotion also show
 * the promotion title, a note about when it ends, and a tap target that opens the promotion
 * thumbnail screen. setProducts copies the caller's list. getView reuses rows through a holder and
 * hides the promotion views before each bind, so a recycled row never keeps the previous product's
 * promotion.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;

import billing.TelbeZoManager;
import me.core.app.im.activity.TelbeZoPromThumbnailActivity;
import me.core.app.im.datatype.TelbeZoProduct;
import me.core.app.im.telbezo.TelbeZoPromotion;
import me.core.app.im.util.ToolsForAll;
import me.core.app.im.util.ToolsForTime;
import me.core.app.im.view.AlwaysMarqueeTextView;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.util.Preconditions;

public class ProductAdapter extends BaseAdapter {

	public Activity activity;
	public ArrayList<TelbeZoProduct> products = new ArrayList<TelbeZoProduct>();

	public static class ProductHolder {
		public LinearLayout productLayout;
		public LinearLayout infoLayout;
		public LinearLayout localPriceLayout;
		public TextView localCurrencyView;
		public TextView localPriceView;
		public RelativeLayout promLayout;
		public AlwaysMarqueeTextView promTitleView;
		public LinearLayout payLayout;
		public TextView payCurrencyView;
		public TextView payPriceView;

		public LinearLayout promEndLayout;
		public AlwaysMarqueeTextView promEndInfoView;
	}

	public ProductAdapter(Activity activity, ArrayList<TelbeZoProduct> products) {
		super();
		this.activity = activity;
		setProducts(products);
	}

	/**
	 * Clears, then copies. If copying throws, for example on a null list, the list stays empty and
	 * the stack trace is reported through Preconditions.checkState with false.
	 */
	public void setProducts(ArrayList<TelbeZoProduct> products) {
		try {
			this.products.clear();
			this.products.addAll(products);
		} catch (Exception e) {
			Preconditions.checkState("should not exception here why exceptoin = "  + org.apache.commons.lang.exception.ExceptionUtils.getStackTrace(e), false);
		}
	}

	@Override
	public int getCount() {
		return products.size();
	}

	@Override
	public TelbeZoProduct getItem(int position) {
		return products.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProductHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate( R.layout.activity_charge_amount_product_item, null);
			holder = new ProductHolder();
			holder.productLayout = (LinearLayout) convertView.findViewById(R.id.product_item_layout);
			holder.infoLayout = (LinearLayout) convertView.findViewById(R.id.product_info_layout);
			holder.localPriceLayout = (LinearLayout) convertView.findViewById(R.id.product_info_local_price_layout);
			holder.localCurrencyView = (TextView) convertView.findViewById(R.id.product_info_local_currency);
			holder.localPriceView = (TextView) convertView.findViewById(R.id.product_info_local_price);
			holder.promLayout = (RelativeLayout) convertView.findViewById(R.id.product_info_prom_layout);
			holder.promTitleView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.product_info_prom_title);
			holder.payLayout = (LinearLayout) convertView.findViewById(R.id.pruduct_pay_layout);
			holder.payCurrencyView = (TextView) convertView.findViewById(R.id.product_pay_currency);
			holder.payPriceView = (TextView) convertView.findViewById(R.id.product_pay_price);
			
			holder.promEndLayout = (LinearLayout) convertView.findViewById(R.id.product_promotion_end_layout);
			holder.promEndInfoView = (AlwaysMarqueeTextView) convertView.findViewById(R.id.product_promotion_end_info);
			convertView.setTag(holder);

		} else {
			holder = (ProductHolder) convertView.getTag();
		}

		TelbeZoProduct product = products.get(position);

		// The local price is formatted with 0 as the last argument and the pay price with 2.
		holder.localCurrencyView.setText(TelbeZoManager.getCurrencySymbol(product.localCurrency));
		holder.localPriceView.setText(TelbeZoManager.formatCurrency(product.localCurrency, product.localAmount, 0));
		holder.payCurrencyView.setText(TelbeZoManager.getCurrencySymbol(product.currencyCode));
		holder.payPriceView.setText(TelbeZoManager.formatCurrency(product.currencyCode, product.amount, 2));
		// Both promotion views are hidden first, and only a product with a promotion shows them
		// again.
		holder.promEndLayout.setVisibility(View.GONE);
		holder.promLayout.setVisibility(View.GONE);
		TelbeZoPromotion prom = product.promotion;

		if (prom != null) {
			long currentTs = ToolsForTime.getCurrentTimeMillis();
			// promDelta is the end time minus now. For example, an end one hour ahead gives
			// 3600000 ms, which is passed on as the remaining time. A delta of zero or less means
			// the promotion has ended, so the end date and time are shown instead.
			long promDelta = prom.getDateTo() - currentTs;
			String promTip = "";
			if (promDelta <= 0) {
				String timeTip = ToolsForTime.getSystemDate(new Date(prom.getDateTo())) + " " + ToolsForTime.timeFormatLocale(prom.getDateTo());
				promTip = activity.getString(R.string.inte_topup_bonus_ends_at, timeTip);
			}else{
				String deltaTip = TelbeZoManager.getInstance().getEstimatedProcessTime(promDelta);
				promTip = activity.getString(R.string.inte_topup_promotion_time_tip, deltaTip);
			}
			holder.promLayout.setVisibility(View.VISIBLE);
			// Title type 2 gets a "+ " prefix.
			if (prom.getTitleType() == 2) {
				holder.promTitleView.setText("+ " + prom.getTitle());
			} else {
				holder.promTitleView.setText(prom.getTitle());
			}
			Drawable helpDrawable = activity.getResources().getDrawable(R.drawable.icon_info);
			// setCompoundDrawables draws with the drawable's own bounds, so the icon is sized to
			// 15 dp first.
			helpDrawable.setBounds(0, 0, ToolsForAll.dip2px(activity, 15), ToolsForAll.dip2px(activity, 15));

			holder.promTitleView.setCompoundDrawables(null, null, helpDrawable, null);
			// setFlags replaces every paint flag with underline alone, which also clears
			// anti-aliasing, so anti-aliasing is turned back on next.
			holder.promTitleView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.promTitleView.getPaint().setAntiAlias(true);
			
			holder.promEndLayout.setVisibility(View.VISIBLE);
			holder.promEndInfoView.setText(promTip);
			
			// The listener is attached only to promotion rows. Rows without a promotion keep this
			// layout hidden.
			holder.promLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					TelbeZoPromThumbnailActivity.start(getActivity(ProductAdapter.this), prom);
				}
			});
		}

		holder.productLayout.setBackgroundResource(R.drawable.bg_inte_topup_product_item);
		// The pay side uses a different background when the product has a promotion.
		holder.payLayout.setBackgroundResource(prom == null ? R.drawable.bg_inte_topup_product_right : R.drawable.bg_inte_topup_product_prom_right);
		holder.infoLayout.setBackgroundResource(R.drawable.bg_inte_topup_product_left);

		return convertView;
	}

	/**
	 * Static accessor that the promotion click listener uses to reach the adapter's activity.
	 */
	public static Activity getActivity(ProductAdapter productAdapter) {
		return productAdapter.activity;
	}
}
