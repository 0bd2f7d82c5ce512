/*
 * Lets the user search for US dial-in numbers by a digit prefix or a city name, pick one from a
 * list and submit the choice. Typing drives myWatcher, which fills the hint list with area-code
 * matches and switches which views are visible through setShowingViews. The search button or a tap
 * on a hint calls onButtonOkClick, which sends a request through DialInNumberManager and starts an
 * 8100 ms timer. Replies arrive on the main thread over EventBus: DinListEvent fills the number
 * list, DinResultEvent saves the chosen number and finishes, and the timer's ShowViewsEvent brings
 * the search views back.
 */
package me.core.app.im.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import app.areacode.AreaCodeItem;
import app.areacode.AreaCodeManager;
import app.contact2.DialInNumberManager;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import app.stats.GaTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.core.app.im.event.DinListEvent;
import me.core.app.im.event.DinResultEvent;
import me.core.app.im.event.ShowViewsEvent;
import me.core.app.im.manager.AccountManager2;
import me.core.app.im.util.DtUtil;
import me.core.app.im.util.ToolsForAll;
import me.elrania.app.im.core.R;
import me.syvovik.app.im.datatype.DTDialInNumberInfo;
import me.syvovik.app.im.datatype.DTRequestDialInNumberResponse;
import me.syvovik.app.im.datatype.DTRestCallBase;
import me.syvovik.app.im.log.TZLog;
import me.syvovik.app.im.util.DTTimer;

import org.greenrobot.eventbus.ThreadMode;

public class ChooseDinActivity extends DTActivity implements View.OnClickListener {
	
	/**
	 * Single-choice adapter over the outer listOfNumber, which it reads on every call. Because
	 * handleDinListEvent swaps in a new list, the adapter sees it after notifyDataSetChanged
	 * without being rebuilt.
	 */
	public class DinNumberAdapter extends BaseAdapter{
		/**
		 * -1 means no row is selected; selectDIN and the Done button act only when this is above
		 * -1.
		 */
		public int selectedPosition = -1;// 选中位置
		public LayoutInflater inflater;

		public DinNumberAdapter() {
			this.inflater = LayoutInflater.from(ChooseDinActivity.this);
		}

		public int getSelectedPosition(){
			return selectedPosition;
		}
		
		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}
		
		@Override
		public int getCount() {
			return listOfNumber.size();
		}

		@Override
		public String getItem(int position) {
			return listOfNumber.get(position).phoneNumber;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Recycled rows keep their ViewHolder in the tag, so child views are looked up only
			// once per inflated row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.ls_dinlist_item, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.imageViewChooseDinItem);
				holder.textView = (TextView) convertView.findViewById(R.id.textViewChooseDinItem);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Only the displayed text is formatted; the raw phoneNumber stays in listOfNumber and
			// is what selectDIN sends.
			String dinNumber = listOfNumber.get(position).phoneNumber;
			dinNumber = DtUtil.getFormatedPrivatePhoneNumber(dinNumber);
			holder.textView.setText(dinNumber);
			// Both branches set the icon, because a recycled row may still carry the icon of the
			// row it showed before.
			if (selectedPosition == position) {
				holder.imageView.setImageResource(R.drawable.icon_sel);
			} else {
				holder.imageView.setImageResource(R.drawable.icon_sel_no);
			}
			return convertView;
		}
	}
	
	
	public final class ViewHolder {
		public ImageView imageView;
		public TextView textView;
	}
	
	private final static String tag = "ChooseDinActivity";
	/**
	 * Message code for mHandler, posted with a 300 ms delay by the clear icon to reopen the
	 * keyboard.
	 */
	private final int SHOW_EDIT_INPUT = 1;
    private final static int NO = 8;
    private final static int YES = 0;

    /**
     * Created during field initialisation, so it binds to the thread building the activity and
     * runs openSoftInput there.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_EDIT_INPUT:
                	openSoftInput(ChooseDinActivity.this);
                	break;
                default:
                    break;
            }
        }
    };
	
	/**
	 * Set by selectDIN and saved by handleDinResultEvent on success, so a success result is
	 * expected only after a selectDIN call.
	 */
	private DTDialInNumberInfo dinInfo;
	
	private Button buttonDone;
	private LinearLayout backLayout;
	private LinearLayout layoutDetailTip;
	private TextView tvNoResult;
	private Button buttonSearch;// "查找"
	private ImageView imageClear;
	private EditText editText;// 搜索的输入框
	private ProgressBar progressBar;
	private ListView listViewNumber;
	private ListView listViewHint;

	private TextView tvPleaseSelect;
	private TextView tvPleaseMore;// Please input more numbers
	private TextView tvNoMatchCity;

	/**
	 * Registry of every view that setShowingViews hides before showing its arguments; the edit
	 * field, back layout and both list views are not in it.
	 */
	private ArrayList<View> listOfAllView;
	
	private ArrayAdapter<String> adapterHint;
	private ArrayList<String> listOfHint;

	private DinNumberAdapter adapterNumber;
	private ArrayList<DTDialInNumberInfo> listOfNumber;
	
	/**
	 * The pending search timeout, replaced by each showProgressBar call and stopped when a list
	 * arrives or the activity is destroyed.
	 */
	private DTTimer myTimer;
	
	/**
	 * For example "212" (digits, length 3) shows the search button, clear icon and tip; "Bos"
	 * fills the hint list from queryUsAreaCodes; "Bo" shows the clear icon with the "input more"
	 * text and empties the hint list.
	 */
	TextWatcher myWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit first shows the hint list and hides the number list, which also hides the
			// "please select" label.
			switchListViews(ChooseDinActivity.this,listViewHint, listViewNumber);
			// For input under three characters only the tip is left; a one- or two-character
			// non-digit entry then has this replaced by the "input more" views below.
			if(s.length() < 3){
				showViews(ChooseDinActivity.this, new View[]{layoutDetailTip});
			}
			if (s.toString().matches("[0-9]{1,}")) {
				if (s.length() > 2) {
					showViews(ChooseDinActivity.this, new View[]{buttonSearch,imageClear,layoutDetailTip});
				}
			} else {
				if (s.length() > 2) {
					ArrayList<AreaCodeItem> list = AreaCodeManager.getInstance().queryUsAreaCodes(
							s.toString());

					listOfHint.clear();
					for (AreaCodeItem tmpItem : list) {
						listOfHint.add(tmpItem.toString());
					}

					// A fresh ArrayAdapter is built over the same listOfHint whenever the query
					// finds matches.
					if (listOfHint.size() > 0) {
						adapterHint = new ArrayAdapter<String>(ChooseDinActivity.this,
								R.layout.ls_simple_text_item, listOfHint);
						TZLog.i(tag, "afterTextChanged called, the hintList Length is:   " + listOfHint.size());
						listViewHint.setAdapter(adapterHint);
						switchListViews(ChooseDinActivity.this,listViewHint, listViewNumber);
						showViews(ChooseDinActivity.this, new View[]{imageClear});
					} 
					//the hint listOfHint.size()= 0;
					else {
						// No area code matched the typed text, so the "no matching city" text is
						// shown next to the clear icon.
						showViews(ChooseDinActivity.this, new View[]{imageClear,tvNoMatchCity});
					}
				} else if (s.length() > 0) {
					showViews(ChooseDinActivity.this, new View[]{imageClear,tvPleaseMore});
					listViewHint.setAdapter(null);
				}
			}
		}
	};

	/**
	 * Must run before any setShowingViews call, since it fills listOfAllView and assigns every
	 * view that the other methods touch.
	 */
	private void initLayout() {
		setContentView(R.layout.ls_activity_choose_din);
		listOfAllView = new ArrayList<View>();
		layoutDetailTip = (LinearLayout) findViewById(R.id.tipDetailMore);
		listOfAllView.add(layoutDetailTip);
		tvPleaseSelect = (TextView) findViewById(R.id.textViewDINPleaseSelect);
		listOfAllView.add(tvPleaseSelect);
		tvNoResult = (TextView) findViewById(R.id.textViewDINNoResult);
		listOfAllView.add(tvNoResult);
		backLayout = (LinearLayout) findViewById(R.id.din_ll_back);
		backLayout.setOnClickListener(this);
		buttonDone = (Button) findViewById(R.id.button_done_din);
		listOfAllView.add(buttonDone);
		buttonDone.setOnClickListener(this);
		buttonSearch = (Button) findViewById(R.id.buttonOkDIN);
		listOfAllView.add(buttonSearch);
		buttonSearch.setOnClickListener(this);
		editText = (EditText) findViewById(R.id.editTextDIN);
		imageClear = (ImageView) findViewById(R.id.imageViewClearDIN);
		listOfAllView.add(imageClear);
		imageClear.setOnClickListener(this);
		listViewNumber = (ListView) findViewById(R.id.listViewDIN);
		listViewHint = (ListView) findViewById(R.id.listViewDINFilt);
		
		progressBar = (ProgressBar) findViewById(R.id.progressBarDIN);
		listOfAllView.add(progressBar);
		tvPleaseMore = (TextView) findViewById(R.id.textViewPleaseMore);
		listOfAllView.add(tvPleaseMore);
		tvNoMatchCity = (TextView) findViewById(R.id.textViewNoMatchCity);
		listOfAllView.add(tvNoMatchCity);
	}
	
	/**
	 * Takes the first three characters as npa and passes the whole string as npanxx only when it
	 * is exactly six long: "212555" gives npa "212" and npanxx "212555", while "2125" gives npa
	 * "212" and empty npanxx. The string must begin with at least three digits, because npa is
	 * parsed as an int to look up the neighbouring area code.
	 */
	private void quaryDINList(String str) {
		layoutDetailTip.setVisibility(View.GONE);
		String npanxx = "";
		String npa = "";
		if(str.length() == 6){
			npanxx = str;
		}
		if(str.length() > 2){
			npa = str.substring(0, 3);
		}
		String nearBy = AreaCodeManager.getInstance().getNeighborhoodAreaCode(Integer.parseInt(npa));
		TZLog.w(tag, "quaryDINList(String str), str= " + str + "--nearBy=" + nearBy + "--npa=" + npa + "--npanxx=" + npanxx);
		DialInNumberManager.requestDialInNum1("1", npa, npanxx, nearBy, 1);
	}

	/**
	 * Returns the first run of digits in the string: "abc 212 x 646" gives "212", and text with no
	 * digits gives "".
	 */
	private String getNumbers(String str) {
		String regEx = "\\d+";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		if(m.find()){
			return m.group(0);
		}else{
			return "";
		}
	}

	/**
	 * ')' is inserted before '(' so that both indices refer to the original string: "12125551234"
	 * becomes "1212)5551234" and then "1(212)5551234". The input needs at least four characters.
	 */
	private String getFormatedPhoneNumber(String str) {
		StringBuilder stringBuilder = new StringBuilder(str);
		stringBuilder.insert(4, ')');
		stringBuilder.insert(1, '(');
		return stringBuilder.toString();
	}

	/**
	 * Digit input of length 3 to 5 is cut to its first three digits, and length 6 is sent whole.
	 * Other digit lengths send no request, yet the progress bar and timer still start. Non-digit
	 * input sends the digits extracted from it.
	 */
	public void onButtonOkClick() {
		GaTracker.getInstance().sendEvent("pstn_call", "choose_din_by_code", null, (long) 0);
		String content = editText.getText().toString();

		if (content.matches("[0-9]{1,}")) {
			String npa = "";
			if(content.length() == 3 || content.length() == 4 || content.length() == 5){
				npa = content.substring(0,3);
				quaryDINList(npa);
			}else if(content.length() == 6){
				npa = content.substring(0, content.length());
				quaryDINList(npa);
			}
		}else { 
			//the user input a City name
			String npa = getNumbers(content);
			quaryDINList(npa);
		}
		// Hides every registered view except the progress bar before the timeout starts.
		setShowingViews(progressBar);
		showProgressBar();
	}

	/**
	 * The "please select" label is tied to the number list being the visible one.
	 */
	private void switchShowingListView(ListView showListView, ListView hiddenListView) {
		showListView.setVisibility(ListView.VISIBLE);
		hiddenListView.setVisibility(ListView.GONE);
		if (showListView.getId() == R.id.listViewDIN) {
			tvPleaseSelect.setVisibility(ListView.VISIBLE);
		}else {
			tvPleaseSelect.setVisibility(ListView.GONE);
		}
	}

	/**
	 * After 8100 ms the timer posts a ShowViewsEvent, which restores the search views if no result
	 * has arrived. Each call stops any earlier timer before replacing myTimer.
	 */
	private void showProgressBar() {
		progressBar.setVisibility(ProgressBar.VISIBLE);
		if(myTimer != null){
			myTimer.stop();
		}
		myTimer = new DTTimer(8100, false, new ShowViewsTimerCallback());
		myTimer.start();
	}

	/**
	 * Keeps the selected entry in dinInfo so handleDinResultEvent can save it once the server
	 * confirms, then sends the choice; with nothing selected it does nothing.
	 */
	private void selectDIN() {
		TZLog.d(tag, "selectDIN() order is: " + String.valueOf(adapterNumber.getSelectedPosition()));
		int position = adapterNumber.getSelectedPosition();
		if(position > -1){
			dinInfo = listOfNumber.get(position);
			String selectedDINCountryCode = String.valueOf(dinInfo.countryCode);
			String selectedDINAreaCode = String.valueOf(dinInfo.areaCode);
			String selectedDINPhoneNo = dinInfo.phoneNumber;
			int selectedDINIsTZSelf = dinInfo.type;
			DialInNumberManager.chooseDialInNum(selectedDINCountryCode, selectedDINAreaCode,
					selectedDINPhoneNo, selectedDINIsTZSelf, 1, 0);
		}
	}
	
	/**
	 * Passing -1 clears the selection; notifyDataSetChanged redraws every row's icon.
	 */
	private void refreshAdapter(int order) {
		adapterNumber.setSelectedPosition(order);
		adapterNumber.notifyDataSetChanged();
	}
	
	/**
	 * Each call is a full reset: every registered view goes GONE, then only the arguments are made
	 * VISIBLE, even ones outside the registry.
	 */
	private void setShowingViews(View ... views){
		TZLog.e(tag, "setShowingViews---called");
		for(View tmpView : listOfAllView){
			tmpView.setVisibility(View.GONE);
		}
		for (int i = 0; i < views.length; i++) {
			TZLog.w(tag, views[i].getId() + "Visible");
			views[i].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Focuses the edit field before asking for the keyboard, so the input method attaches to it.
	 */
	private void showSoftInput(){
		if(editText != null){
			editText.setFocusable(true);
			editText.requestFocus();
			ToolsForAll.ShowInputMethod(this);
		}
	}
	
	private void showToast(int stringID){
		Toast tst = Toast.makeText(this, stringID, Toast.LENGTH_LONG);
		tst.setGravity(Gravity.CENTER, 0, 0);
		tst.show();
	}
	
	/**
	 * EventBus registration here pairs with the unregister in onDestroy.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initLayout();
		GaTracker.getInstance().trackScreen("ChooseDinActivity");

		EventBus.getDefault().register(this);
		
		// listOfHint must exist before the watcher is attached, since any text change writes into
		// it.
		listOfHint = new ArrayList<String>();
		Object values[] = new Object[1];
		values[0] = getString(R.string.us);
		editText.setHint(getString(R.string.search_us_private_phone_input_hint,values));
		editText.addTextChangedListener(myWatcher);
		adapterNumber = new DinNumberAdapter();
		// listOfNumber is created before setAdapter, because the adapter's getCount reads it as
		// soon as the list view binds.
		listOfNumber = new ArrayList<DTDialInNumberInfo>();
		listViewNumber.setAdapter(adapterNumber);
		listViewNumber.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TZLog.i(tag, "listViewNumber onItemClick, position= " + String.valueOf(position));
				// Choosing a number reveals the Done button and moves the selection icon to the
				// tapped row.
				showViews(ChooseDinActivity.this,new View[]{imageClear,buttonDone});
				refreshNumberAdapter(ChooseDinActivity.this,position);
			}
		});
		
		listViewHint.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				 TZLog.i(tag, "call quaryDINList(String str)");
				 // Puts the hint's digits into the field, which runs the watcher's digit branch,
				 // and moves the cursor to the end; onButtonOkClick then reads the field to build
				 // the request.
				 getEditText(ChooseDinActivity.this).setText(extractNumbers(ChooseDinActivity.this,(String) getListOfHint(ChooseDinActivity.this).get(position)));
				 getEditText(ChooseDinActivity.this).setSelection(extractNumbers(ChooseDinActivity.this,(String) getListOfHint(ChooseDinActivity.this).get(position)).length());
				 onButtonOkClick();
				 // Emptying the hints after the search keeps a stale suggestion list from showing
				 // again.
				 getListOfHint(ChooseDinActivity.this).clear();
				 getHintAdapter(ChooseDinActivity.this).notifyDataSetChanged();

				 //track events
				GaTracker.getInstance().sendEvent("pstn_call", "choose_din_by_city", null, (long) 0);
			}
		});
	}

	/**
	 * Stops the pending timeout so it posts nothing for an activity that is no longer registered.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(myTimer != null){
			myTimer.stop();
			myTimer = null;
		}
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		editText.requestFocus();
		// After 300 ms the soft keyboard is toggled, giving the focused field time to attach
		// before the input method is asked to show.
		DTTimer timer = new DTTimer(300, false, new DTTimer.TimerListener() {
            @Override
            public void onTimer(DTTimer timer) {
            	InputMethodManager imm = (InputMethodManager) getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);  
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);  
            }
        });
        timer.start();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.din_ll_back) {
			finish();
		} else if (id == R.id.button_done_din) {
			// Done acts only once a list is showing and a row is selected; it reuses the progress
			// bar and the same 8100 ms timeout while the choice is sent.
			if (listViewNumber.getVisibility() == ListView.VISIBLE) {// already quaryed
				if(listOfNumber.size() > 0 && adapterNumber.getSelectedPosition() > -1){
					selectDIN();
					showProgressBar();
				}
			}
		} else if (id == R.id.buttonOkDIN) {
			onButtonOkClick();
		} else if (id == R.id.imageViewClearDIN) {
			// Clearing the text runs the watcher with empty input; both lists are then hidden and
			// the keyboard is reopened through mHandler after 300 ms.
			editText.setText("");
			listViewNumber.setVisibility(View.GONE);
			listViewHint.setVisibility(View.GONE);
			mHandler.sendEmptyMessageDelayed(SHOW_EDIT_INPUT, 300);
			switchShowingListView(listViewHint, listViewNumber);
		}

	}
	
	/**
	 * Sent by the timer when no reply came in time, bringing back the clear icon, search button
	 * and tip.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleShowViewsEvent(final ShowViewsEvent event) {
		setShowingViews(imageClear,buttonSearch,layoutDetailTip);
	}
	
	/**
	 * The reply is applied only while myTimer's elapsed time is under 8, and this relies on
	 * showProgressBar having created myTimer. The list is copied, the selection reset to -1, and
	 * the "no result" text is shown when the list is empty.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDinListEvent(final DinListEvent event) {
		DTRequestDialInNumberResponse response = event.getResponse();
		long timeInterval = 8;
		if(myTimer.getElapsedTime() < timeInterval){
			myTimer.stop();
			switchShowingListView(listViewNumber, listViewHint);
			TZLog.d(tag, "handleDinListResponse is called: " + response.toString()
					+ ". listOfNumber.length= "+ String.valueOf(response.dialInNumberInfoList.size()));
			listOfNumber = new ArrayList<DTDialInNumberInfo>(response.dialInNumberInfoList);
			refreshAdapter(-1);
			if(listOfNumber.size() == 0) {
				setShowingViews(tvNoResult,imageClear);
			}else{
				setShowingViews(imageClear);
			}
		}
	}
	
	/**
	 * The progress bar is hidden for any error code, but only code 0 saves dinInfo, shows the
	 * success toast and closes the screen; otherwise the pending timer later restores the search
	 * views.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void handleDinResultEvent(final DinResultEvent event) {
		DTRestCallBase response = event.getResponse();
		progressBar.setVisibility(View.GONE);
		TZLog.d(tag, "handleDinResultResponse is called: " + response.getErrCode());
		if (response.getErrCode() == 0) {
			DialInNumberManager.saveDialInNumber(dinInfo);
			showToast(R.string.din_choose_success);
			
			finish();
						
			TZLog.i(tag, AccountManager2.getInstance().getDialInNumber().phoneNumber);
		}
	}
	
	/**
	 * Static accessors take the activity explicitly, and the listeners above reach its private
	 * members and methods through them.
	 */
	public static void switchListViews(ChooseDinActivity chooseDinActivity,ListView showListView, ListView hiddenListView) {
		chooseDinActivity.switchShowingListView(showListView, hiddenListView);
	}
	
	public static Button getButtonDone(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.buttonDone;
	}

	public static ArrayAdapter getHintAdapter(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.adapterHint;
	}

	public static void setHintAdapter(ChooseDinActivity chooseDinActivity,ArrayAdapter hintAdapter){
		chooseDinActivity.adapterHint = hintAdapter;
	}
	
	public static String extractNumbers(ChooseDinActivity chooseDinActivity,String str) {
		return chooseDinActivity.getNumbers(str);
	}
	
	public static void refreshNumberAdapter(ChooseDinActivity chooseDinActivity,int order) {
		chooseDinActivity.refreshAdapter(order);
	}
	
	public static Button getButtonSearch(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.buttonSearch;
	}
	
	public static EditText getEditText(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.editText;
	}
	
	public static ImageView getImageClear(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.imageClear;
	}

	public static LinearLayout getLayoutDetailTip(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.layoutDetailTip;
	}
	
	public static ArrayList getListOfHint(ChooseDinActivity chooseDinActivity) {
		return chooseDinActivity.listOfHint;
	}
	
	public static ArrayList getListOfNumber(ChooseDinActivity chooseDinActivity) {
		return chooseDinActivity.listOfNumber;
	}
	
	public static ListView getListViewHint(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.listViewHint;
	}
	
	public static ListView getListViewNumber(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.listViewNumber;
	}
	
	public static TextView getTvNoMatchCity(ChooseDinActivity chooseDinActivity) {
		return chooseDinActivity.tvNoMatchCity;
	}
	
	public static TextView getTvPleaseMore(ChooseDinActivity chooseDinActivity){
		return chooseDinActivity.tvPleaseMore;
	}
	
	public static void showViews(ChooseDinActivity chooseDinActivity,View[] views){
		chooseDinActivity.setShowingViews(views);
	}
	
	public static void openSoftInput(ChooseDinActivity chooseDinActivity){
		chooseDinActivity.showSoftInput();
	}
	
	/**
	 * Static nested class holding no activity reference; it reaches the screen only through the
	 * event bus, where handleShowViewsEvent picks up the event while the activity is registered.
	 */
	public static class ShowViewsTimerCallback implements DTTimer.TimerListener{
        @Override
        public void onTimer(DTTimer timer) {
        	EventBus.getDefault().post(new ShowViewsEvent());
        }
    }
}
