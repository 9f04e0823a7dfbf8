package com.ca.endevor.core.utils;

import com.ca.endevor.model.Component;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the input and output components from the printed component list of an element.
 * <p>
 * A line holding "INPUT COMPONENTS" or "OUTPUT COMPONENTS" starts a section. In a section, a line
 * holding "DSN=name" names the data set of the member lines after it. A member line gives the
 * member name, after an optional "+nnnn" change marker; when the member comes from an SCM
 * element, the footprint follows: environment, system, subsystem, element, type, stage number and
 * VV.LL. Blank lines and column headings (first word "MEMBER") are skipped.
 */
public class ReadWithScanner {

	private final InputStream in;
	private final List<Component> components = new ArrayList<>();

	public ReadWithScanner(InputStream in) {
		this.in = in;
	}

	/**
	 * Reads the whole report and collects its components.
	 */
	public void processLineByLine() throws IOException {
		Boolean input = null;
		String dsn = null;
		Scanner scanner = new Scanner(in);
		try {
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				String upper = line.toUpperCase();
				if (upper.contains("INPUT COMPONENTS") || upper.contains("OUTPUT COMPONENTS")) { //$NON-NLS-1$ //$NON-NLS-2$
					input = upper.contains("INPUT COMPONENTS"); //$NON-NLS-1$
					dsn = null;
				} else if (upper.contains("DSN=")) { //$NON-NLS-1$
					dsn = line.substring(upper.indexOf("DSN=") + 4).trim().split("\\s+")[0]; //$NON-NLS-1$ //$NON-NLS-2$
				} else if (input != null && dsn != null && !line.isBlank()) {
					processMemberLine(line.trim().split("\\s+"), dsn, input); //$NON-NLS-1$
				}
			}
			if (scanner.ioException() != null) {
				throw scanner.ioException();
			}
		} finally {
			scanner.close();
		}
	}

	private void processMemberLine(String[] tokens, String dsn, boolean input) {
		int i = tokens[0].startsWith("+") ? 1 : 0; //$NON-NLS-1$
		if (tokens.length <= i || "MEMBER".equalsIgnoreCase(tokens[i])) { //$NON-NLS-1$
			return;
		}
		Component component = new Component();
		component.setMember(tokens[i]);
		component.setDsn(dsn);
		component.setInput(input);
		if (tokens.length >= i + 8) {
			component.setEnv(tokens[i + 1]);
			component.setSystem(tokens[i + 2]);
			component.setSubsystem(tokens[i + 3]);
			component.setElementName(tokens[i + 4]);
			component.setType(tokens[i + 5]);
			component.setStg(tokens[i + 6]);
			String[] vvll = tokens[i + 7].split("\\."); //$NON-NLS-1$
			component.setVersion(vvll[0]);
			component.setLevel(vvll.length > 1 ? vvll[1] : ""); //$NON-NLS-1$
		}
		components.add(component);
	}

	/**
	 * @return the components read, never null
	 */
	public List<Component> getComponents() {
		return components;
	}
}
