package com.ca.endevor.model;

import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

/**
 * Keeps the pass ticket of a multi-factor authentication connection alive: asks for a new ticket
 * each time the current one is about to expire, until ended or until the time set in preference
 * "pref_connection_mfa_heartbeat_max_time" (minutes) has passed. A failed request clears the
 * credentials, so the next action asks for them.
 */
public class HeartBeat extends Thread {

	private static final long MINUTE = 60_000L;

	private final Connection conn;
	private volatile boolean ended = false;

	public HeartBeat(Connection conn) {
		super("HeartBeat " + conn.getConnectionName()); //$NON-NLS-1$
		this.conn = conn;
		setDaemon(true);
	}

	@Override
	public void run() {
		int maxTime = UIPlugin.getDefault().getPreferenceStore().getInt("pref_connection_mfa_heartbeat_max_time"); //$NON-NLS-1$
		long deadline = System.currentTimeMillis() + maxTime * MINUTE;
		try {
			while (!ended && System.currentTimeMillis() < deadline) {
				// The ticket is valid one minute less than reported; 0 means not known yet.
				Thread.sleep(Math.max(1, conn.getTokenValidFor()) * MINUTE);
				if (ended) {
					break;
				}
				ProcessedActionResponse response = EndevorRestManager.getInstance().authenticationCallForPassTicket(conn);
				if (response == null || response.getIntReturnCode() != 0) {
					conn.clearCredentials();
					break;
				}
			}
		} catch (InterruptedException e) {
			// Keep the flag, so the connection sees this heart beat as stopped and starts a new one.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Stops the heart beat.
	 */
	public void end() {
		ended = true;
		interrupt();
	}
}
