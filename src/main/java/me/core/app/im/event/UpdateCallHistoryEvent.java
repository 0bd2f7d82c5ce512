/*
 * Holds an ArrayList of HistoryItem entries; the constructor and setCallItems keep the list
 * reference itself rather than a copy, so changes made to that list elsewhere show up here.
 */
package me.core.app.im.event;

import java.util.ArrayList;

import app.callhistory.HistoryItem;

public class UpdateCallHistoryEvent {
	private ArrayList<HistoryItem> callItems;

	public UpdateCallHistoryEvent(ArrayList<HistoryItem> items) {
		this.callItems = items;
	}

	public ArrayList<HistoryItem> getCallItems() {
		return callItems;
	}

	public void setCallItems(ArrayList<HistoryItem> callItems) {
		this.callItems = callItems;
	}
}
