package com.ca.endevor.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * JSON envelope of an SCM REST service answer: return and reason codes, messages, report URLs,
 * data records and, for a multi-factor sign-on, the pass ticket and its validity. Codes are kept as
 * strings, as sent ("0000", "0004", ...).
 */
public class ActionResponse {

	/** Return code, "0000" until set. */
	protected String returnCode = "0000";

	/** Reason code, "0000" until set. */
	protected String reasonCode = "0000";

	/** Messages of the execution. */
	protected List<String> messages;

	/** Pass ticket for the next requests of a multi-factor sign-on. */
	protected String passticket;

	/** Report name (APIMSGS, C1MSGS1, C1MSGSA) to report URL. */
	protected Map<String, String> reports;

	/** Data records, one map per record. */
	protected List<Map<String, Object>> data;

	/** How long the pass ticket stays valid. */
	protected String tokenValidFor;

	/**
	 * Empty response.
	 */
	public ActionResponse() {
	}

	/**
	 * Response with the given codes.
	 *
	 * @param returnCode return code
	 * @param reasonCode reason code
	 */
	public ActionResponse(String returnCode, String reasonCode) {
		this.returnCode = returnCode;
		this.reasonCode = reasonCode;
	}

	/**
	 * @return true when the return code is 0 to 4
	 */
	public boolean isSuccess() {
		try {
			int rc = Integer.parseInt(returnCode);
			return rc >= 0 && rc <= 4;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * @return true when the execution did not succeed (see {@link #isSuccess()})
	 */
	public boolean isError() {
		return !isSuccess();
	}

	/**
	 * Appends a message.
	 *
	 * @param message the message
	 */
	public void addMessage(String message) {
		if (messages == null) {
			messages = new ArrayList<String>();
		}
		messages.add(message);
	}

	/** @return the return code */
	public String getReturnCode() {
		return returnCode;
	}

	/** @param returnCode the return code to set */
	public void setReturnCode(String returnCode) {
		this.returnCode = returnCode;
	}

	/** @return the reason code */
	public String getReasonCode() {
		return reasonCode;
	}

	/** @param reasonCode the reason code to set */
	public void setReasonCode(String reasonCode) {
		this.reasonCode = reasonCode;
	}

	/** @return the messages */
	public List<String> getMessages() {
		return messages;
	}

	/** @param messages the messages to set */
	public void setMessages(List<String> messages) {
		this.messages = messages;
	}

	/** @return the pass ticket */
	public String getPassticket() {
		return passticket;
	}

	/** @param passticket the pass ticket to set */
	public void setPassticket(String passticket) {
		this.passticket = passticket;
	}

	/** @return the report URLs by report name */
	public Map<String, String> getReports() {
		return reports;
	}

	/** @param reports the report URLs to set */
	public void setReports(Map<String, String> reports) {
		this.reports = reports;
	}

	/** @return the data records */
	public List<Map<String, Object>> getData() {
		return data;
	}

	/** @param data the data records to set */
	public void setData(List<Map<String, Object>> data) {
		this.data = data;
	}

	/** @return how long the pass ticket stays valid */
	public String getTokenValidFor() {
		return tokenValidFor;
	}

	/** @param tokenValidFor the validity to set */
	public void setTokenValidFor(String tokenValidFor) {
		this.tokenValidFor = tokenValidFor;
	}
}
