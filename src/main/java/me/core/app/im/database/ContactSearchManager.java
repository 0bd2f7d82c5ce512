package me.core.app.im.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.core.app.im.call.PreCallTestManager;
import me.core.app.im.util.PingYinUtil;

/**
 * Keypad search over the indexed contacts: a query of digits matches a name through the letters
 * on the keys (pinyin for Chinese names) and a phone number through its digits. Entries are keyed
 * by the query ids ContactDataManager hands out.
 */
public class ContactSearchManager {
	public interface SearchCallback {
		void onSearchResult(String query);
	}

	private static final String KEYPAD = "22233344455566677778889999";
	private static final ContactSearchManager sInstance = new ContactSearchManager();

	private static class Entry {
		String pinyin;
		String keys;
		String phone;
	}

	private final Map<Integer, Entry> entries = new ConcurrentHashMap<>();
	/** Positions in the pinyin that the last search matched, per query id. */
	private final Map<Integer, List<Integer>> matchedPositions = new ConcurrentHashMap<>();
	private final ExecutorService worker = Executors.newSingleThreadExecutor();
	private volatile boolean initialized;

	public static ContactSearchManager getInstance() {
		return sInstance;
	}

	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized() {
		initialized = true;
		PreCallTestManager.getInstance().onSystemContactsUpdated();
	}

	public void addContact(int queryId, String name, String phone) {
		Entry entry = new Entry();
		entry.pinyin = PingYinUtil.getPingYin(name).replace(" ", "");
		StringBuilder keys = new StringBuilder();
		for (char c : entry.pinyin.toLowerCase(Locale.US).toCharArray()) {
			keys.append(c >= 'a' && c <= 'z' ? KEYPAD.charAt(c - 'a') : Character.isDigit(c) ? c : ' ');
		}
		entry.keys = keys.toString();
		entry.phone = phone == null ? "" : phone.replaceAll("\\D", "");
		entries.put(queryId, entry);
	}

	public String getPinyin(int queryId, Vector outIndex) {
		Entry entry = entries.get(queryId);
		List<Integer> positions = matchedPositions.get(queryId);
		if (positions != null) {
			outIndex.addAll(positions);
		}
		return entry == null ? null : entry.pinyin;
	}

	/** Fills contacts (name matches) and otherMatches (number matches) off the main thread. */
	public void searchDefault(final String query, final Vector contacts, final Vector otherMatches, final SearchCallback callback) {
		worker.execute(() -> {
			matchedPositions.clear();
			if (query != null && query.length() > 0) {
				for (Map.Entry<Integer, Entry> e : entries.entrySet()) {
					int pos = e.getValue().keys.indexOf(query);
					if (pos >= 0) {
						List<Integer> positions = new ArrayList<>();
						for (int i = 0; i < query.length(); i++) {
							positions.add(pos + i);
						}
						matchedPositions.put(e.getKey(), positions);
						contacts.add(e.getKey());
					} else if (e.getValue().phone.contains(query)) {
						otherMatches.add(e.getKey());
					}
				}
			}
			callback.onSearchResult(query);
		});
	}
}
