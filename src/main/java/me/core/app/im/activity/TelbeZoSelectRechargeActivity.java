/*
 * Lists past recharges from TelbeZoManager's charge history and returns the one the user taps to
 * the calling activity. start opens it with startActivityForResult. A tap puts the chosen
 * TelbeZoChargeModel under rechargeItem, sets RESULT_OK and finishes, while the back view finishes
 * without setting a result. A null or empty history shows the no-data text and hides the list. The
 * showReportTip extra only toggles a tip line, and the help row opens a web help page through
 * TelbeZoManager.
 */
package me.core.app.im.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import stats.AnalyticsTracker;
import apptype.UrlConstants;
import billing.TelbeZoManager;
import me.core.app.im.adapter.ChargeHistoryAdapter;
import me.core.app.im.datatype.TelbeZoChargeModel;
import me.elrania.app.im.core.R;

public class TelbeZoSelectRechargeActivity extends DTActivity{
	private static final String screenTag="TelbeZoSelectRechargeActivity";
	public static final String INTENT_RECHARGE_ITEM = "rechargeItem";
	public static final String INTENT_SHOW_REPORT_TIP = "showReportTip";
	private boolean showReportTip;
	private View mBackView;
	private LinearLayout mRechargeHistoryHelp;
	private LinearLayout mRechargeHistoryLayout;
	private ListView mListView;
	private ChargeHistoryAdapter mAdapter;
	private TextView mTitle;
	private TextView mNoData;
	private ArrayList<TelbeZoChargeModel> mRechargeList;
	private TextView mReportTip;
	
	/**
	 * Sets no showReportTip extra, so the report tip stays hidden when the screen is opened this
	 * way.
	 */
	public static void start(Activity activity,int requestCode){
		Intent intent = new Intent(activity, TelbeZoSelectRechargeActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inte_topup_select_recharge);
        
        AnalyticsTracker.getInstance().trackScreen("TelbeZoSelectRechargeActivity");
        
        Intent intent=getIntent();
        // Without an intent, showReportTip keeps its default of false.
        if(null!=intent){
        	showReportTip = intent.getBooleanExtra(INTENT_SHOW_REPORT_TIP, false);
        }
        
        mBackView = findViewById(R.id.topup_select_recharge_back);
        
        mRechargeHistoryHelp = (LinearLayout) findViewById(R.id.topup_select_recharge_help);
        mRechargeHistoryHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//open help
				TelbeZoManager.getInstance().openWebHelp(TelbeZoSelectRechargeActivity.this, R.string.inte_topup_help_title, UrlConstants.INTE_TOPUP_HELP_URL);
			}
		});
        
        mRechargeHistoryLayout = (LinearLayout) findViewById(R.id.topup_select_recharge_content);
        mListView = (ListView) findViewById(R.id.topup_select_recharge_list);
        mTitle = (TextView) findViewById(R.id.topup_select_recharge_title);
        mReportTip = (TextView) findViewById(R.id.topup_select_recharge_tip);
        mNoData = (TextView) findViewById(R.id.topup_select_recharge_no_data);
        
        if(showReportTip){
        	mReportTip.setVisibility(View.VISIBLE);
        }else{
        	mReportTip.setVisibility(View.GONE);
        }
        
        // The history is fetched once at creation; changes made later are not shown until the
        // screen is opened again.
        mRechargeList=TelbeZoManager.getInstance().getChargeHistory();
        
        mBackView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives the default RESULT_CANCELED with no
				// data.
				finish();
			}
		});
        
        // Null and zero-size lists both take the no-data branch. The item listener is attached
        // only when there are rows to tap.
        if(mRechargeList!=null && mRechargeList.size()!=0){
        	mNoData.setVisibility(View.GONE);
        	mRechargeHistoryLayout.setVisibility(View.VISIBLE);
        	mAdapter = new ChargeHistoryAdapter(TelbeZoSelectRechargeActivity.this, mRechargeList);
        	mListView.setAdapter(mAdapter);
        	mListView.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// mAdapter is set in this same branch before the listener is attached, so it
					// is non-null whenever a click arrives. position indexes the adapter's rows.
					TelbeZoChargeModel item = getAdapter(TelbeZoSelectRechargeActivity.this).getItem(position);
					Intent intent = new Intent();
					intent.putExtra(INTENT_RECHARGE_ITEM, item);
					// The caller reads the chosen item under INTENT_RECHARGE_ITEM when it handles
					// the result.
					setResult(RESULT_OK, intent);
					finish();
				}
			});
        }else{
        	mNoData.setVisibility(View.VISIBLE);
        	mRechargeHistoryLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Static accessor that returns the given activity's adapter, which the item click handler
     * uses.
     */
    private static ChargeHistoryAdapter getAdapter(TelbeZoSelectRechargeActivity context){
		return context.mAdapter;
	}


}
