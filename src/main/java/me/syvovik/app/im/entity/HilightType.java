package me.syvovik.app.im.entity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import java.util.ArrayList;
import java.util.HashMap;

import me.core.app.im.manager.DTApplication;
import me.elrania.app.im.core.R;

/**
 * The letters of a search result that matched the keyword, per match kind: 1 the name, 2 the
 * number. Each kind holds the matched character positions.
 */
public class HilightType {
	private final HashMap<Byte, ArrayList> letters = new HashMap<>();

	public void addHilightType(byte type) {
		if (!letters.containsKey(type)) {
			letters.put(type, new ArrayList());
		}
	}

	public void setHilightLetters(byte type, ArrayList positions) {
		letters.put(type, positions);
	}

	public ArrayList getHilightLetters(byte type) {
		return letters.get(type);
	}

	public static CharSequence getHilightText(String text, HilightType hilightType) {
		return getHilightText(text, (byte) 1, hilightType);
	}

	/** The text with the matched positions of the given kind in the highlight colour. */
	public static CharSequence getHilightText(String text, byte type, HilightType hilightType) {
		if (text == null || hilightType == null || hilightType.getHilightLetters(type) == null) {
			return text;
		}
		SpannableStringBuilder ssb = new SpannableStringBuilder(text);
		int color = DTApplication.getInstance().getResources().getColor(R.color.keypad_match_hilight);
		for (Object o : hilightType.getHilightLetters(type)) {
			int index = (Integer) o;
			if (index >= 0 && index < text.length()) {
				ssb.setSpan(new ForegroundColorSpan(color), index, index + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
		}
		return ssb;
	}
}
