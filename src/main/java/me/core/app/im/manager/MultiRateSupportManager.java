package me.core.app.im.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import me.core.app.im.datatype.MultiRatesAreaItem;
import me.core.app.im.datatype.MultiRatesGetRateLevelAreaCmd;
import me.core.app.im.event.MultiRatesAreaReadCompleteEvent;
import me.core.app.im.tpevent.TpClient;
import me.core.app.im.util.ToolsForCountryCode;

/** The countries where a standard-quality (cheaper) call rate can be chosen. */
public class MultiRateSupportManager {
	private static final MultiRateSupportManager INSTANCE = new MultiRateSupportManager();
	private ArrayList<MultiRatesAreaItem> areaList = new ArrayList<>();

	public static MultiRateSupportManager getInstance() {
		return INSTANCE;
	}

	public ArrayList<MultiRatesAreaItem> getAreaList() {
		return areaList;
	}

	/** Reads the list stored from the last answer, with the countries' names, and tells the screen. */
	public void loadAreaList() {
		String json = DTApplication.getInstance().getSharedPreferences("multi_rates", Context.MODE_PRIVATE).getString("areas", null);
		ArrayList<MultiRatesAreaItem> list = json == null ? null
				: new Gson().<ArrayList<MultiRatesAreaItem>>fromJson(json, new TypeToken<ArrayList<MultiRatesAreaItem>>() {}.getType());
		if (list != null) {
			for (MultiRatesAreaItem item : list) {
				item.countryName = ToolsForCountryCode.getCountryNameForCountryCode((short) item.countryCode);
			}
			areaList = list;
		}
		EventBus.getDefault().post(new MultiRatesAreaReadCompleteEvent());
	}

	public void requestAreaList() {
		TpClient.getInstance().requestMultiRatesRateLevelArea(new MultiRatesGetRateLevelAreaCmd());
	}
}
