package com.ca.endevor.tests;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Display;

import com.ca.endevor.model.Configuration;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;

/**
 * Test fixture: connections to the stand-in service that InWorkbenchTests started (port in the
 * system property scm.stub.port; users and data in stubs/data.json), the UI thread and the job
 * manager.
 */
public final class Stand {

	private Stand() {
	}

	/** A connection to configuration CONFIG1 as USER1, not yet registered. */
	public static Connection connection(String name) {
		Connection c = new Connection();
		c.setConnectionName(name);
		c.setServerName("127.0.0.1"); //$NON-NLS-1$
		c.setPort(System.getProperty("scm.stub.port")); //$NON-NLS-1$
		c.setProtocol("http"); //$NON-NLS-1$
		c.setConfiguration(new Configuration("CONFIG1")); //$NON-NLS-1$
		c.setUserName("USER1"); //$NON-NLS-1$
		c.setUserPassword("secret1"); //$NON-NLS-1$
		return c;
	}

	/** A registered connection to CONFIG1 as USER1, with its inventory loaded. */
	public static Connection connect(String name) throws Exception {
		Connection c = connection(name);
		RepositoryController.getInstance().addConnection(c, false);
		RepositoryController.getInstance().getAllRepoData(c, new NullProgressMonitor());
		idle();
		return c;
	}

	/** Runs on the UI thread and returns the result; a failure is thrown here. */
	public static <T> T ui(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		AtomicReference<Exception> error = new AtomicReference<>();
		Display.getDefault().syncExec(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				error.set(e);
			}
		});
		if (error.get() != null)
			throw error.get();
		return result.get();
	}

	/**
	 * Waits, at most a minute, until no other job than the caller's (the tests run in the early
	 * startup job) runs or waits, and the UI has run what was posted to it.
	 */
	public static void idle() throws Exception {
		Job self = Job.getJobManager().currentJob();
		long end = System.currentTimeMillis() + 60000;
		do {
			Thread.sleep(200);
			ui(() -> null);
		} while (Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j != self && j.getState() != Job.SLEEPING)
				&& System.currentTimeMillis() < end);
		ui(() -> null);
	}
}
