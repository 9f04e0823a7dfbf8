package com.ca.endevor.core.utils;

import com.ca.endevor.model.Connection;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WSUtils {

	private WSUtils(){}

	/**
	 * Only the two connection-failure causes use conn. They build the bracketed connection name, a
	 * hint, then URL and config lines. Any other exception yields its own localized message, which
	 * can be null.
	 */
	public static String determineExceptionMessage(Exception e, Connection conn) {
		String message = null;

		Object cause = e.getCause();
		if (cause instanceof ConnectException) {
			// The text is looked for in e's message, not the cause's. Any other ConnectException
			// is reported as refused.
			if (e.getLocalizedMessage().contains("Connection timed out")) {
				message = new StringBuilder("[").append(conn.getConnectionName())
						.append("] Connection request has timed out, " +  
							"please update axis2 timeout values or contact the system Administrator.")            					
						.append("\n\nURL: ").append(conn.getServiceURL())
					 	.append("\nConfig: ").append(conn.getConfigName()).toString();
			} else {
				message = new StringBuilder("[").append(conn.getConnectionName())
						.append("] Connection was refused, " + 
							"please contact the system Administrator.")
						.append("\n\nURL: ").append(conn.getServiceURL())
					 	.append("\nConfig: ").append(conn.getConfigName()).toString();
			}
		} else if (cause instanceof SocketTimeoutException) {
			message = new StringBuilder("[").append(conn.getConnectionName())
					.append("] Connection request has timed out, " + 
						"please update axis2 timeout values or contact the system Administrator.")
					.append("\n\nURL: ").append(conn.getServiceURL())
					.append("\nConfig: ").append(conn.getConfigName()).toString();
		} else {
			message = e.getLocalizedMessage();
		}

		return message;
	}

	/**
	 * Parse a message containing the data timestamp.
	 * @param messages
	 */
	public static String determineDataTimestamp(String messages) {

		Pattern versionPattern = Pattern.compile("(CA )?Endevor (SCM )?Version" + // Endevor version + number 
							"[0-9]*.[0-9]*.[0-9]*" + 
							"[ ]+" + 
						    "Copyright \\(C\\)" + // Copyright
						    "(.*)" + 
						    "All Rights Reserved." + 
						    "[ ]+" + 
						    "(.*)" + 
							"[ ]+" + 
							"PAGE");
		Matcher m = versionPattern.matcher(messages);

		// Matches for example "10:42:07  API0000I  RETURNED COUNT=5, SELECTED COUNT=5", with two
		// spaces after the time and after the message id.
		Pattern countPattern = Pattern.compile("([0-9][0-9]):([0-9][0-9]):([0-9][0-9])  " + // timestamp
						    "API0000I  " + 
						    "RETURNED COUNT=(.*), " + 
						    "SELECTED COUNT=(.*)");
		m = countPattern.matcher(messages);

		String hrs = "";
		String min = "";
		String sec = "";
		Calendar timestamp = Calendar.getInstance();
		if (m.find()) {
			hrs = m.group(1);
			timestamp.set(Calendar.HOUR, Integer.parseInt(hrs));
			min = m.group(2);
			timestamp.set(Calendar.MINUTE, Integer.parseInt(min));
			sec = m.group(3);
			timestamp.set(Calendar.SECOND, Integer.parseInt(sec));
		}
		
		return null;
	}

	/**
	 * Parse the input, determining if passed string is a Dataset name.
	 * 
	 * @param directoryName - String we wish to check
	 * @return boolean - is this a DSN or not?
	 */
	public static boolean isDirectoryNameDSN(String directoryName) {
		// Note - the chars after the first and after the period can be up to 8char
		// making this a bit complicated since the first char allows for a PDS name 
		// starting with $ * or @
		Pattern p = Pattern.compile("^[A-Za-z*$@]\\S{1,7}(\\.[A-Za-z*@$]\\S{1,7})+$");

		// Each qualifier is 2 to 8 characters and at least two are needed. "ABC.DEF" matches,
		// while "ABC" and "A.BC" do not. The anchors make find() a whole-string match.
		Matcher m = p.matcher(directoryName);
		boolean isDSN = m.find();
		return isDSN;
	}

	public static String getUpUSSFolder(String path){
		if(path == null) return null;
		// A path with no slash gives -1 here, and substring throws. "/u" goes up to the root "/".
		int lastSlash = path.lastIndexOf("/");
		return lastSlash == 0 ? "/" : path.substring(0, lastSlash);
	}

	public static String removeHeadersFromReport(String report) {
		String[] reportLines = report.split("\n");
		String finalReport = "";
		for (int i = 0; i < reportLines.length; i++){
			String line = reportLines[i];
			// A header line starts with a carriage-control digit. It and the three lines after it
			// are dropped, since the loop adds one more.
			if (line.matches("[0-9](CA )?Endevor (SCM )?Version [0-9]*.[0-9]*.[0-9]*[ ]+Copyright \\(C\\)(.*)")){
				i = i + 3;
			} else {
				line = line.isEmpty() ? line : line.substring(1); // remove the ansi char
				finalReport = finalReport + line + "\n";
			}
		}
		return finalReport;
	}
}
