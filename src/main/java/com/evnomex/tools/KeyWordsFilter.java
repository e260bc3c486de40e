package com.evnomex.tools;

import com.evnomex.gameres.ConfigRes;
import com.evnomex.gameres.resconfig.SensitiveWords;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Sensitive-word filter over the words of the GFW.csv table (ConfigRes.getSensitiveWords).
 * keyWordsFiltering masks the words in chat and mail text; isContentKeyWords tells whether a
 * name holds one, and the name is then refused.
 *
 * Words are matched anywhere in the text, ignoring case, and where several words start at the
 * same place the longest one wins. Words are taken as the table gives them (SensitiveWords keeps
 * surrounding spaces); empty cells are ignored. The table is read through ConfigRes on each call,
 * so a reloaded table (for instance after a config update) is picked up.
 */
public class KeyWordsFilter {

	/** Each character of a matched word is replaced by this one. */
	public static final char MASK_CHAR = '*';

	private static KeyWordsFilter mInstance = null;

	/** The table the index below was built from. */
	private SensitiveWords mIndexedWords = null;
	/** Words by their first character (folded), longest first. */
	private HashMap<Character, List<String>> mWordsByFirstChar = new HashMap<Character, List<String>>();

	private KeyWordsFilter() {
	}

	public static synchronized KeyWordsFilter instance() {
		if (mInstance == null) {
			mInstance = new KeyWordsFilter();
		}
		return mInstance;
	}

	/**
	 * Returns content with every sensitive word replaced by as many MASK_CHAR as the word has
	 * characters. Text without sensitive words, and null, come back unchanged.
	 */
	public synchronized String keyWordsFiltering(String content) {
		if (content == null || content.length() == 0)
			return content;
		updateIndex();
		if (mWordsByFirstChar.isEmpty())
			return content;

		StringBuilder result = null;
		int i = 0;
		int length = content.length();
		while (i < length) {
			String word = matchAt(content, i);
			if (word != null) {
				if (result == null) {
					result = new StringBuilder(length);
					result.append(content, 0, i);
				}
				for (int k = 0; k < word.length(); k++)
					result.append(MASK_CHAR);
				i += word.length();
			} else {
				if (result != null)
					result.append(content.charAt(i));
				i++;
			}
		}
		return result == null ? content : result.toString();
	}

	/**
	 * Tells whether content holds any sensitive word. Null and empty text hold none.
	 */
	public synchronized boolean isContentKeyWords(String content) {
		if (content == null || content.length() == 0)
			return false;
		updateIndex();
		if (mWordsByFirstChar.isEmpty())
			return false;
		for (int i = 0; i < content.length(); i++) {
			if (matchAt(content, i) != null)
				return true;
		}
		return false;
	}

	/**
	 * The longest word that starts at index i of content, or null.
	 */
	private String matchAt(String content, int i) {
		List<String> words = mWordsByFirstChar.get(fold(content.charAt(i)));
		if (words == null)
			return null;
		for (String word : words) {
			if (content.regionMatches(true, i, word, 0, word.length()))
				return word;
		}
		return null;
	}

	/**
	 * Rebuilds the index when ConfigRes hands out another table than the one indexed.
	 */
	private void updateIndex() {
		SensitiveWords table = ConfigRes.instance().getSensitiveWords(false);
		if (table == mIndexedWords)
			return;
		mIndexedWords = table;
		mWordsByFirstChar = new HashMap<Character, List<String>>();
		List<String> list = (table != null) ? table.getKeyWordsList() : null;
		if (list == null)
			return;
		for (String word : list) {
			if (word == null || word.length() == 0)
				continue;
			Character key = fold(word.charAt(0));
			List<String> words = mWordsByFirstChar.get(key);
			if (words == null) {
				words = new ArrayList<String>();
				mWordsByFirstChar.put(key, words);
			}
			words.add(word);
		}
		Comparator<String> longestFirst = new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		};
		for (List<String> words : mWordsByFirstChar.values())
			Collections.sort(words, longestFirst);
	}

	/**
	 * The same key for characters that String.regionMatches(true, ...) takes as equal.
	 */
	private static Character fold(char c) {
		return Character.valueOf(Character.toLowerCase(Character.toUpperCase(c)));
	}
}
