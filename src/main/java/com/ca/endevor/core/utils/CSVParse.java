package com.ca.endevor.core.utils;

import java.util.Vector;

import org.apache.commons.text.StringTokenizer;
import org.apache.commons.text.matcher.StringMatcherFactory;

/**
 * Splits lines of a comma-separated report into their fields.
 */
public final class CSVParse {

	private CSVParse() {
	}

	/**
	 * Splits one line on commas. Double quotes enclose a field that holds commas, and a doubled
	 * quote inside them stands for one quote. Empty fields, trailing ones included, are kept, and
	 * fields are not trimmed.
	 */
	public static Vector<String> parseLine(String line) {
		StringTokenizer tokenizer = StringTokenizer.getCSVInstance(line)
				.setTrimmerMatcher(StringMatcherFactory.INSTANCE.noneMatcher());
		return new Vector<>(tokenizer.getTokenList());
	}
}
