package me.core.app.im.call;

/** Told when the participants of the current group call change. */
public interface DataChangeListener {
	void notifyDataHasChanged();
}
