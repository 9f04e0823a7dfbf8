package com.ca.endevor.service;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What an add or update of an element left in its API messages report (APIMSGS): the version and
 * level the element got, whether a synchronize was done and whether the server has the sync
 * feature enabled.
 */
public class ScrapedReport {

	/** "VV.LL 01.02", "VVLL 0102": version and level of the element. */
	private static final Pattern VVLL = Pattern.compile("\\bVV\\.?LL\\b\\W*(\\d{2})\\.?(\\d{2})", Pattern.CASE_INSENSITIVE);

	/** "SYNC=Y", "SYNCHRONIZE: YES": a synchronize was done. */
	private static final Pattern SYNC = Pattern.compile("\\bSYNC(HRONIZE)?\\b\\W*(Y|YES)\\b", Pattern.CASE_INSENSITIVE);

	/** "SYNC FEATURE NOT ENABLED": the server does not synchronize. */
	private static final Pattern SYNC_DISABLED = Pattern.compile("SYNC\\w*\\s+(FEATURE\\s+)?NOT\\s+ENABLED", Pattern.CASE_INSENSITIVE);

	private String vvll;
	private boolean synchronize;
	private boolean syncFeatureEnabled;

	/**
	 * Scrapes the text of an API messages report. The last version and level found wins.
	 *
	 * @param apiMessages report text
	 */
	public ScrapedReport(String apiMessages) {
		Matcher m = VVLL.matcher(apiMessages);
		while (m.find()) {
			vvll = m.group(1) + m.group(2);
		}
		synchronize = SYNC.matcher(apiMessages).find();
		syncFeatureEnabled = !SYNC_DISABLED.matcher(apiMessages).find();
	}

	/**
	 * @return version and level as 4 digits ("0102"), null when the report has none
	 */
	public String getVvll() {
		return vvll;
	}

	/**
	 * @return true when the report shows a synchronize
	 */
	public boolean isSynchronize() {
		return synchronize;
	}

	/**
	 * @return false when the report says the sync feature is not enabled
	 */
	public boolean isSyncFeatureEnabled() {
		return syncFeatureEnabled;
	}
}
