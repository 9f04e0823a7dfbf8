package com.ca.endevor.core.utils;

/**
 * Matches whole strings against a pattern where '*' stands for any characters and '?' for one
 * character; '\' escapes them. A null text never matches.
 */
public class StringMatcher {

	private final org.eclipse.core.text.StringMatcher matcher;

	/**
	 * @param pattern the pattern to match
	 * @param ignoreCase whether case is ignored
	 * @param ignoreWildCards whether '*' and '?' are taken literally
	 */
	public StringMatcher(String pattern, boolean ignoreCase, boolean ignoreWildCards) {
		matcher = new org.eclipse.core.text.StringMatcher(pattern, ignoreCase, ignoreWildCards);
	}

	/**
	 * @return true if the whole text matches the pattern
	 */
	public boolean match(String text) {
		return text != null && matcher.match(text);
	}
}
