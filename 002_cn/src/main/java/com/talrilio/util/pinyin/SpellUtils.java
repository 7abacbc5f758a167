package com.talrilio.util.pinyin;

import android.icu.text.Transliterator;

/**
 * Pinyin spellings of a name, for searching it by letters: "微信" gives "wx" (getFirst) and
 * "weixin" (getFull). Letters and digits stay as they are, in lower case.
 */
public class SpellUtils {

	private static Transliterator transliterator;

	private static synchronized String[] syllables(String text) {
		if (transliterator == null) {
			transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
		}
		StringBuilder spelled = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			String s = transliterator.transliterate(String.valueOf(c)).replaceAll("[^a-z0-9]", "");
			if (s.length() > 0) {
				spelled.append(s).append(' ');
			}
		}
		String joined = spelled.toString().trim();
		return joined.length() == 0 ? new String[0] : joined.split(" ");
	}

	public static String getFirst(String text) {
		StringBuilder first = new StringBuilder();
		for (String syllable : syllables(text)) {
			first.append(syllable.charAt(0));
		}
		return first.toString();
	}

	public static String getFull(String text) {
		StringBuilder full = new StringBuilder();
		for (String syllable : syllables(text)) {
			full.append(syllable);
		}
		return full.toString();
	}
}
