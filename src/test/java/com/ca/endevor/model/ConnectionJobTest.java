package com.ca.endevor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileReader;
import java.io.FileWriter;
import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.RepositoryTreeView;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;

/**
 * Connect to a repository (server's configuration list, sign-on, inventory tree), edit it on its
 * property page, keep it over a restart, remove it; dialogs are answered as a user would.
 */
class ConnectionJobTest {

	/** Titles of the dialogs answered, in order. */
	private final List<String> seen = new ArrayList<>();

	@Test
	void newConnectionWithWrongPasswordFirstLoadsInventoryAndRemoveDropsIt() throws Exception {
		String url = "http://127.0.0.1:" + System.getProperty("scm.stub.port"); //$NON-NLS-1$ //$NON-NLS-2$
		// Name, URL, user; the server's configurations (first one); a wrong password, asked again.
		run(() -> command("com.ca.endevor.ui.newConnectionCommand"), new String[] {"T11", url, "user1"}, new String[0], //$NON-NLS-1$
				new String[] {null, "wrong"}, new String[] {null, "secret1"}); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[New Connection, New Connection, Credentials, Credentials]", seen.toString()); //$NON-NLS-1$
		Connection c = RepositoryController.getInstance().getConnection("T11");
		assertEquals("CONFIG1 USER1 secret1", c.getConfigName() + " " + c.getUserName() + " " + c.getUserPassword());
		RepositoryTreeNode repo = RepositoryController.getInstance().fetchRepositoryNode("T11");
		StringBuilder tree = new StringBuilder();
		print(repo, "", tree);
		assertEquals(String.join("\n", "RepositoryTreeNode T11", "  SystemTreeNode FINANCE", "    SubSystemTreeNode LEDGER",
				"      EnvironmentTreeNode DEV", "        StageTreeNode D [1 - DEV1]", "        StageTreeNode E [2 - DEV2]",
				"      EnvironmentTreeNode QA", "        StageTreeNode Q [1 - QA1]", "        StageTreeNode R [2 - QA2]"),
				tree.substring(0, tree.indexOf("    SubSystemTreeNode PAYROLL") - 1));
		// Refresh reads the inventory again: the map holds the server's locations once, not twice.
		int mapped = c.getMappedLocations().size();
		RepositoryViewContentProvider.refresh("T11").join();
		assertEquals(mapped, c.getMappedLocations().size());
		// Remove Connection on the selected repository node, confirmed.
		run(() -> {
			RepositoryTreeView view = (RepositoryTreeView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
					.showView(RepositoryTreeView.ID);
			view.getViewer().setSelection(new StructuredSelection(repo));
			command("com.ca.endevor.ui.removeConnectionCommand"); //$NON-NLS-1$
		}, new String[0]);
		assertNull(RepositoryController.getInstance().fetchRepositoryNode("T11"));
		assertNull(RepositoryController.getInstance().getConnection("T11"));
	}

	@Test
	void propertyPageEditIsSavedAndSurvivesRestart() throws Exception {
		Connection c = Stand.connect("T11P");
		RepositoryTreeNode node = RepositoryController.getInstance().fetchRepositoryNode("T11P");
		// Filter, name (renamed), user, URL, configuration, description, parallel jobs; then USER2's password.
		run(() -> PreferencesUtil.createPropertyDialogOn(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), node, "com.ca.endevor.ui.propertyPages.repository", null, null) //$NON-NLS-1$
				.open(), new String[] {null, "T11R", "user2", null, null, null, "3"}, new String[] {null, "secret2"}); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("USER2 3 secret2", c.getUserName() + " " + c.getMaxParallelJobs() + " " + c.getUserPassword());
		assertEquals("T11R", node.getPropertyValue(RepositoryTreeNode.P_ID_CONNECTION));
		assertTrue(node.getChildren().size() > 0);
		// A restart: the plug-in reads back endevor.xml as saved (here only this connection's entry).
		java.io.File file = UIPlugin.getDefault().getStateLocation().append("endevor.xml").toFile(); //$NON-NLS-1$
		XMLMemento saved = XMLMemento.createReadRoot(new FileReader(file)), kept = XMLMemento.createWriteRoot("endevor"); //$NON-NLS-1$
		XMLMemento repos = (XMLMemento) kept.createChild("Repositories"); //$NON-NLS-1$
		Arrays.stream(saved.getChild("Repositories").getChildren("Repository")) //$NON-NLS-1$ //$NON-NLS-2$
				.filter(m -> "T11R".equals(m.getString("connectionName"))).forEach(repos::copyChild); //$NON-NLS-1$ //$NON-NLS-2$
		RepositoryController.getInstance().removeConnection("T11R");
		try (FileWriter w = new FileWriter(file)) {
			kept.save(w);
		}
		assertFalse(kept.toString().contains("secret")); //$NON-NLS-1$
		Method load = UIPlugin.class.getDeclaredMethod("loadEndevor"); //$NON-NLS-1$
		load.setAccessible(true);
		load.invoke(UIPlugin.getDefault());
		Connection r = RepositoryController.getInstance().getConnection("T11R");
		assertNotSame(c, r);
		assertEquals("USER2 3 CONFIG1 http://127.0.0.1:" + System.getProperty("scm.stub.port") + " false", r.getUserName() + " "
				+ r.getMaxParallelJobs() + " " + r.getConfigName() + " " + r.getServiceURL() + " " + r.hasCredentials());
		assertEquals("T11R", RepositoryController.getInstance().fetchRepositoryNode("T11R").getNodeName());
		RepositoryController.getInstance().removeConnection("T11R");
		assertFalse(new String(java.nio.file.Files.readAllBytes(file.toPath())).contains("T11R")); //$NON-NLS-1$
	}

	private static void command(String id) throws Exception {
		PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(id, null);
	}

	/**
	 * Runs the task on the UI thread and answers each dialog it opens with the next answer: the
	 * values for its text fields in order (null leaves one), then its default button.
	 */
	private void run(Task task, String[]... answers) throws Exception {
		Deque<String[]> left = new ArrayDeque<>(Arrays.asList(answers));
		AtomicBoolean done = new AtomicBoolean();
		Set<Shell> young = new HashSet<>(); // a dialog is answered once it has been up for a poll
		Display.getDefault().asyncExec(() -> {
			try {
				task.run();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				done.set(true);
			}
		});
		long end = System.currentTimeMillis() + 60000;
		while (!(done.get() && left.isEmpty() && idle()) && System.currentTimeMillis() < end) {
			Thread.sleep(200);
			Stand.ui(() -> {
				for (Shell s : Display.getDefault().getShells()) {
					if (s.isVisible() && s.getData() instanceof Dialog && !(s.getData() instanceof ProgressMonitorDialog)
							&& s.getDefaultButton() != null && !left.isEmpty() && !young.add(s)) {
						List<Text> fields = new ArrayList<>();
						Stand.controls(s, Text.class, fields);
						seen.add(s.getText());
						String[] values = left.pop();
						for (int i = 0; i < values.length; i++)
							if (values[i] != null)
								fields.get(i).setText(values[i]);
						s.getDefaultButton().notifyListeners(SWT.Selection, null);
					}
				}
				return null;
			});
		}
		assertTrue(left.isEmpty(), "dialogs not shown: " + left.size());
	}

	/** No job but this test's own (early startup) runs or waits, and the UI has run what was posted. */
	private static boolean idle() throws Exception {
		Stand.ui(() -> null);
		return Arrays.stream(Job.getJobManager().find(null)).allMatch(
				j -> j == Job.getJobManager().currentJob() || j.getState() != Job.RUNNING && j.getState() != Job.WAITING);
	}

	private interface Task {
		void run() throws Exception;
	}

	private static void print(IEndevorTreeNode n, String indent, StringBuilder out) {
		out.append(indent).append(n.getClass().getSimpleName()).append(' ').append(n.getNodeName()).append('\n');
		for (IEndevorTreeNode c : n.getChildren())
			print(c, indent + "  ", out);
	}
}
