/*
 * Shows PSTN call history rows from a sorted copy of PSTNCallRecord items. Each row holds the
 * other party's number or matching local contact, start time, duration, rate and cost formatted
 * through creditRate, and optional cost marks. Rows recycle through CallRecordsViewHolder tags.
 * Each bind creates fresh listeners for adding the number as a contact and for placing a call. The
 * call path runs PstnCallClickListener and then PstnCallRunnable, which both read this adapter's
 * activity field.
 */
package me.core.app.im.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import app.callhistory.db.ContactDbManager;
import app.contacts.ContactFieldKeys;
import app.stats.GaTracker;
import apptype.UrlConstants;
import comparators.CallRecordComparator;
import me.core.app.im.contact.ContactBean;
import me.core.app.im.dialog.SimpleTipWhiteDialog;
import me.core.app.im.entity.ContactListItemModel;
import me.core.app.im.newprofile.activity.SystemContactProfileActivity;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.GlobalForContactType;
import me.core.app.im.util.ToolsForCallRate;
import me.core.app.im.util.ToolsForTime;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.PSTNCallRecord;
import me.syvovik.app.im.log.TZLog;

public class CallRecordsAdapter extends BaseAdapter {

	/**
	 * Package-private so PstnCallClickListener and PstnCallRunnable can reach it through the
	 * adapter.
	 */
	Activity activity;
	private ArrayList<PSTNCallRecord> items = new ArrayList<PSTNCallRecord>();
	/**
	 * Factor passed with each record's rate and cost to GetCreditStrForCallRate.
	 */
	private float creditRate;

	public CallRecordsAdapter(Activity activity, ArrayList<PSTNCallRecord> items, float creditRate) {
		super();
		this.activity = activity;
		this.creditRate = creditRate;
		setItems(items);
	}

	@Override
	public PSTNCallRecord getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Only later binds use the new rate; rows already on screen keep their old text until they are
	 * redrawn.
	 */
	public void setCreditRate(float rate) {
		this.creditRate = rate;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CallRecordsViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.activity_call_records_item, null);
			viewHolder = new CallRecordsViewHolder();
			viewHolder.numberText = (TextView) convertView.findViewById(R.id.call_records_item_num);

			viewHolder.startTimeText = (TextView) convertView.findViewById(R.id.call_records_item_starttime);
			viewHolder.durationText = (TextView) convertView.findViewById(R.id.call_records_item_duration);
			viewHolder.rateText = (TextView) convertView.findViewById(R.id.call_records_item_rate);
			viewHolder.costText = (TextView) convertView.findViewById(R.id.call_records_item_cost);
			viewHolder.starText = (TextView) convertView.findViewById(R.id.call_records_item_star);
			viewHolder.addUserLayout = (LinearLayout) convertView.findViewById(R.id.call_records_item_add_user);
			viewHolder.callPstnLayout = (LinearLayout) convertView.findViewById(R.id.call_records_item_call_pstn);
			viewHolder.rateLayout = (LinearLayout)convertView.findViewById(R.id.call_records_item_rate_ll);
			viewHolder.costLayout = (LinearLayout)convertView.findViewById(R.id.call_records_item_cost_ll);
			
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (CallRecordsViewHolder) convertView.getTag();
		}

		PSTNCallRecord record = items.get(position);

		final String dialNumber;
		int callType = record.callType;
		// Inbound VoIP and PSTN calls show the caller's number; every other call type shows the
		// target number.
		if (callType == PSTNCallRecord.CALL_TYPE_INBOUND_CALL_VOIP || callType == PSTNCallRecord.CALL_TYPE_INBOUND_CALL_PSTN) {
			dialNumber = record.callerPhoneNumber;
		} else {
			dialNumber = record.targetPhoneNum;
		}

		// A local contact lookup runs on every bind; the first match names the row, and the whole
		// list goes to PstnCallClickListener.
		ArrayList<ContactListItemModel> models = ContactDbManager.getLocalContactListByPhoneNumber(dialNumber);
		if (models != null && models.size() > 0) {
			ContactListItemModel item = models.get(0);
			String contactName = item.getContactNameForUI();
			// With no name, the formatted number fills both parts, so the row reads
			// number(number).
			if (contactName == null || "".equals(contactName)) {
				viewHolder.numberText.setText(String.format("%s(%s)",
						DtUtil.getFormatedPhoneNumber(dialNumber), DtUtil.getFormatedPhoneNumber(dialNumber)));
			} else {
				viewHolder.numberText.setText(String.format("%s(%s)", contactName, DtUtil.getFormatedPhoneNumber(dialNumber)));
			}			
			viewHolder.addUserLayout.setVisibility(View.GONE);
			viewHolder.addUserLayout.setEnabled(false);
		} else {
			// Known contacts hide and disable the add-contact action and unknown numbers show and
			// enable it; both branches set it because the row may be recycled.
			viewHolder.numberText.setText(DtUtil.getFormatedPhoneNumber(dialNumber));
			viewHolder.addUserLayout.setVisibility(View.VISIBLE);
			viewHolder.addUserLayout.setEnabled(true);
		}

		viewHolder.startTimeText.setText(ToolsForTime.GetCallStartTimeToString(record.startTime));
		viewHolder.durationText.setText(ToolsForTime.GetCallDurationToString(record.duration));
		String textValue = ToolsForCallRate.GetCreditStrForCallRate(record.rate, creditRate);
			viewHolder.rateText.setText(textValue);
			// Only callback calls make the rate and cost areas tappable, each opening its own tip
			// dialog.
			if(PSTNCallRecord.CALL_TYPE_CALLBACK_CALL == record.callType){
				TZLog.d("CallRecordsAdapter", "getcalltype: " + record.callType);
				viewHolder.rateLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTipOne();
					}
				});
				
				viewHolder.costLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						showTipTwo();
					}
				});
			} else {
				viewHolder.rateLayout.setOnClickListener(null);
				viewHolder.costLayout.setOnClickListener(null);
				// setOnClickListener(null) still leaves a view clickable, so clickability is
				// turned off explicitly.
				viewHolder.rateLayout.setClickable(false);
				viewHolder.costLayout.setClickable(false);
			}
		viewHolder.costText.setText(ToolsForCallRate.GetCreditStrForCallRate(record.cost, creditRate));
		// The mark is hidden first so a recycled row never keeps an old mark; later checks
		// overwrite earlier ones, e.g. a connect fee plus an abort shows **.
		viewHolder.starText.setVisibility(View.GONE);
		if (UrlConstants.showCallCostMarks) {

			if (record.connectFee > 0.0f)
			{
				viewHolder.starText.setVisibility(View.VISIBLE);
				viewHolder.starText.setText("*");
			}

			if (record.bAborted > 0)
			{
				viewHolder.starText.setVisibility(View.VISIBLE);
				viewHolder.starText.setText("**");
			}
			if (record.isVoiceMail > 0 && record.voicemailType == 3)
			{
				viewHolder.starText.setVisibility(View.VISIBLE);
				viewHolder.starText.setText("***");
			}
		}

		// This runs after the contact branch and overrides its visibility: for numbers containing
		// that digit run or equal to these literals, both actions are hidden and get no new
		// listeners.
		if (dialNumber.contains("999999999") || dialNumber.equals("anonymous") || dialNumber.equals("99999999999")) {
			viewHolder.addUserLayout.setVisibility(View.GONE);
			viewHolder.callPstnLayout.setVisibility(View.GONE);
		} else {
			
			// Opens the system contact profile prefilled with one phone entry: this number,
			// labelled with the resource for phone type 1.
			viewHolder.addUserLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ContactBean bean = new ContactBean();
					ArrayList<Map<String, String>> wrapers = new ArrayList<Map<String, String>>();
					int resId = GlobalForContactType.getResourceIdByPhoneType(1);
					String labelName = activity.getString(resId);
					Map<String, String> phonesMap = new HashMap<String, String>();
					phonesMap.put(ContactFieldKeys.personPhoneLabelKey, labelName);
					phonesMap.put(ContactFieldKeys.personPhoneKey, dialNumber);
					wrapers.add(phonesMap);
					bean.setPhoneArray(wrapers);
					SystemContactProfileActivity.start(activity, bean);
				}
			});
	
			// Captures this bind's contact matches and number; the listener is replaced on every
			// bind, so a recycled row never dials an earlier number.
			PstnCallClickListener listener = new PstnCallClickListener(this, models, dialNumber);
			viewHolder.callPstnLayout.setOnClickListener(listener);
			// Made visible again because an earlier binding of a recycled row may have hidden it.
			viewHolder.callPstnLayout.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * Copies the list and sorts it by CallRecordComparator; an ArrayIndexOutOfBoundsException is
	 * not passed on but recorded through GaTracker as a flag that names the thread id.
	 */
	public void setItems(ArrayList<PSTNCallRecord> list) {
		try {
			items.clear();
			items.addAll(list);
			Collections.sort(items, new CallRecordComparator());
		} catch (ArrayIndexOutOfBoundsException e) {
			GaTracker.getInstance().setFlag("CallRecordsAdapter...setListData...ArrayIndexOutOfBoundsException...Thread id ="
					+ Thread.currentThread().getId(), false);
		}
	}
	
	/**
	 * Dialog variant 2 belongs to the cost area and variant 1 to the rate area.
	 */
	private void showTipTwo(){
		SimpleTipWhiteDialog dlg = new SimpleTipWhiteDialog(activity, 2);
		dlg.show();
	}
	
	private void showTipOne(){
		SimpleTipWhiteDialog dlg = new SimpleTipWhiteDialog(activity, 1);
		dlg.show();
	}
	
	public static class CallRecordsViewHolder {
		public TextView numberText;
		public TextView startTimeText;
		public TextView durationText;
		public TextView rateText;
		public TextView costText;
		public TextView starText;
		public LinearLayout addUserLayout;
		public LinearLayout callPstnLayout;
		public LinearLayout rateLayout;
		public LinearLayout costLayout;
	}
}
