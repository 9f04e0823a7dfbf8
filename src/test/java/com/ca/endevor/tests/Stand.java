package com.ca.endevor.tests;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;

import com.ca.endevor.model.Configuration;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.ProjectView;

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

	/**
	 * A project as the plug-in restores one from endevor.xml at start (see restored), loaded as on
	 * the user's first look at it: its node selected in the Projects view.
	 */
	public static Project project(String name, String... attributes) throws Exception {
		Project prj = restored(name, attributes);
		ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			((ProjectView) page.showView(ProjectView.ID)).getViewer().setSelection(new StructuredSelection(prj.getProjectNode()), true);
			return null;
		});
		idle();
		return prj;
	}

	/**
	 * A project as the plug-in restores one from endevor.xml at start (attributes as saved there,
	 * name first), with its workspace project of the same name as File &gt; New &gt; Project makes it.
	 */
	public static Project restored(String name, String... attributes) throws Exception {
		IProject ws = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!ws.exists())
			ws.create(null);
		ws.open(null);
		XMLMemento m = XMLMemento.createWriteRoot("Projects"); //$NON-NLS-1$
		IMemento p = m.createChild("Project"); //$NON-NLS-1$
		p.putString("name", name); //$NON-NLS-1$
		for (int i = 0; i < attributes.length; i += 2)
			p.putString(attributes[i], attributes[i + 1]);
		restoreProjects(m);
		return (Project) ProjectController.getInstance().getProject(name);
	}

	/** Adds the control and the controls under it that are of the type to the list, in the order they are shown. */
	public static <T> void controls(Control c, Class<T> type, List<T> out) {
		if (type.isInstance(c))
			out.add(type.cast(c));
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren())
				controls(child, type, out);
	}

	/** Restores the projects of the memento ("Project" children) as the plug-in does at start. */
	public static void restoreProjects(IMemento projects) throws Exception {
		Method restore = UIPlugin.class.getDeclaredMethod("restoreProjects", IMemento.class); //$NON-NLS-1$
		restore.setAccessible(true);
		restore.invoke(UIPlugin.getDefault(), projects);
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
	 * startup job) has run or waited for three polls in a row, and the UI has run what was posted
	 * to it. A job's done listeners (the callbacks of a batch of jobs) run after it has ended.
	 */
	public static void idle() throws Exception {
		Job self = Job.getJobManager().currentJob();
		long end = System.currentTimeMillis() + 60000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end;) {
			Thread.sleep(200);
			ui(() -> null);
			quiet = Arrays.stream(Job.getJobManager().find(null)).anyMatch(j -> j != self && j.getState() != Job.SLEEPING) ? 0 : quiet + 1;
		}
		ui(() -> null);
	}
}
