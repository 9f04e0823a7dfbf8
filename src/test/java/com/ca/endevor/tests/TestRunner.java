package com.ca.endevor.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.engine.TestExecutionResult;
import org.junit.platform.engine.support.descriptor.MethodSource;
import org.junit.platform.launcher.TestExecutionListener;
import org.junit.platform.launcher.TestIdentifier;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs, inside the IDE, the JUnit tests of the test fragment (classes named *Test) once the
 * workbench is up, writes one line a test to the file named by the system property
 * scm.test.results ("PASS|FAIL name [message]"), and closes the workbench. The system property
 * scm.test.filter (a regular expression on the simple class name) runs only some of them.
 */
public class TestRunner implements IStartup {

	@Override
	public void earlyStartup() {
		String out = System.getProperty("scm.test.results"); //$NON-NLS-1$
		if (out == null)
			return;
		List<String> lines = Collections.synchronizedList(new ArrayList<>());
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		try {
			List<DiscoverySelector> classes = new ArrayList<>();
			Enumeration<URL> e = FrameworkUtil.getBundle(getClass()).findEntries("/", "*Test.class", true); //$NON-NLS-1$ //$NON-NLS-2$
			while (e != null && e.hasMoreElements()) {
				String path = e.nextElement().getPath();
				if (path.substring(path.lastIndexOf('/') + 1).matches("(?:" + System.getProperty("scm.test.filter", ".*") + ")\\.class")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					classes.add(selectClass(path.substring(1, path.length() - 6).replace('/', '.')));
			}
			LauncherFactory.create().execute(LauncherDiscoveryRequestBuilder.request().selectors(classes).build(),
					new TestExecutionListener() {
						@Override
						public void executionFinished(TestIdentifier id, TestExecutionResult result) {
							if (id.isTest() || result.getStatus() != TestExecutionResult.Status.SUCCESSFUL)
								lines.add(line(id.getSource().filter(MethodSource.class::isInstance).map(s -> ((MethodSource) s).getClassName()
										+ "." + ((MethodSource) s).getMethodName()).orElse(id.getUniqueId()), result)); //$NON-NLS-1$
						}
					});
		} catch (Throwable t) {
			lines.add("FAIL runner " + t); //$NON-NLS-1$
		}
		try {
			Files.write(Paths.get(out), lines);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> PlatformUI.getWorkbench().close());
	}

	private static String line(String name, TestExecutionResult result) {
		if (result.getStatus() == TestExecutionResult.Status.SUCCESSFUL)
			return "PASS " + name; //$NON-NLS-1$
		StringWriter trace = new StringWriter();
		result.getThrowable().ifPresent(t -> t.printStackTrace(new PrintWriter(trace)));
		return "FAIL " + name + " " + trace.toString().replace('\n', '\u001f'); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
