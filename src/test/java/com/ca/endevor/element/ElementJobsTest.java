/*
 * Drives a project's element jobs end to end and answers the dialogs they open from background
 * threads. Each test connects a project of its own through Stand, arms a dialog answer with press
 * or onDialog before starting the job that will show that dialog, then joins the job and checks
 * files, editors or the element level the map reports. A daemon watchdog shared by all tests
 * closes any dialog left showing for more than 15 s and records its title in unanswered, which
 * failing assertions print.
 */
package com.ca.endevor.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ListDirectoryJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.views.ProjectView;

/** Element jobs of a project: retrieve, revert, add/update, view, retrieve to a data set, create. */
class ElementJobsTest {

	@Test
	void retrieveRevertAndAddBack() throws Exception {
		Project p = project("T13A");
		// join waits for the job, so the files below are read only after the retrieve has written
		// them.
		new RetrieveAndOpenElements(list(p, "PAYCALC", "PAYREC"), 2).runAsJob().join();
		// PAYREC is reverted and added back: PAYCALC's levels are the ones BrowseJobsTest shows
		IFile cpy = p.getIProject().getFile("PAYREC.cpy");
		assertTrue(cpy.exists() && p.getIProject().getFile("PAYCALC.cbl").exists());
		String server = read(cpy);
		assertTrue(server.contains("PAY-REC"), server);
		assertTrue(read(p.getIProject().getFile("PAYCALC.cbl")).contains("PAYCALC"));
		// The runnable runs on this thread, so the active editor is checked only after it has
		// returned.
		new RetrieveAndOpenElements(List.of(cpy), 0).getRunnableForFiles().run(new NullProgressMonitor());
		assertEquals("PAYREC.cpy", Stand.ui(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.getActiveEditor().getEditorInput().getName()));

		write(cpy, "changed\n");
		// The Yes answer is armed before the revert, so its poller thread is already scanning when
		// the revert's confirmation opens.
		press("Yes");
		// The job is constructed on the UI thread through Stand.ui but run here with a null
		// monitor.
		Stand.ui(() -> new RevertElements(list(p, "PAYREC"))).run(new NullProgressMonitor());
		// Depth zero checks only the file itself, which must match what is on disk after the
		// revert.
		assertTrue(cpy.isSynchronized(0), "the workspace knows the reverted content");
		assertEquals(server, read(cpy));

		// The level is captured before the first add so that the add can be shown to have moved
		// it.
		String before = p.findElementInProject("PAYREC", "COPY").getVvll();
		write(cpy, server + "      * added line\n");
		press("Finish");
		new AddElements(list(p, "PAYREC")).runAsJob().join();
		String added = p.findElementInProject("PAYREC", "COPY").getVvll();
		assertNotEquals(before, added);
		// edited and added again: the fingerprint of the retrieve is not claimed for the level just added
		write(cpy, server + "      * added lines\n");
		press("Finish");
		new AddElements(list(p, "PAYREC")).runAsJob().join();
		// Re-reads the map so the level compared comes from the server, not from the element held
		// since the first add.
		p.fetchMapElements(true);
		assertNotEquals(added, p.findElementInProject("PAYREC", "COPY").getVvll());
	}

	@Test
	void addAfterServerCopyMovedOnAsksMergeChoiceAndCancelAddsNothing() throws Exception {
		Project mine = project("T13F");
		String moved = serverCopyMovedOn(mine, project("T13G"));
		IFile ours = mine.getIProject().getFile("PAYREC.cpy");

		write(ours, read(ours) + "      * our change\n");
		AtomicReference<String> asked = new AtomicReference<>();
		press("Finish");
		// The predicate returns false for every dialog but the merge choices one, so the poller
		// keeps scanning past the add options dialog that the Finish answer handles.
		onDialog(shell -> {
			if (!shell.getText().equals(com.ca.endevor.ui.Messages.MergeChoicesDialog_title))
				return false;
			asked.set(shell.getText());
			find(shell, Button.class, "Cancel").notifyListeners(SWT.Selection, null);
			return true;
		});
		new AddElements(list(mine, "PAYREC")).runAsJob().join();
		// Appending unanswered makes any dialog the watchdog had to close visible in the failure
		// message.
		assertEquals(com.ca.endevor.ui.Messages.MergeChoicesDialog_title, asked.get(), "unanswered: " + unanswered);
		mine.fetchMapElements(true);
		// The level is still the other project's, so the cancelled add created none.
		assertEquals(moved, mine.findElementInProject("PAYREC", "COPY").getVvll());
	}

	@Test
	void compareAndMergeThenAddClaimsTheMergedLevel() throws Exception {
		Project mine = project("T13H");
		String moved = serverCopyMovedOn(mine, project("T13I"));
		IFile ours = mine.getIProject().getFile("PAYREC.cpy");

		write(ours, read(ours) + "      * our change\n");
		press("Finish");
		// Two pollers run at once; each presses the first dialog showing its own label, so the
		// order of these calls does not decide which dialog each one answers.
		press("Compare and Merge");
		new AddElements(list(mine, "PAYREC")).runAsJob().join();
		// The tool item is looked up afresh on each call because it appears only once the compare
		// editor is open; until gives it up to 20 s.
		Callable<ToolItem> merge = () -> Stand.ui(() -> BrowseJobsTest.find(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Mark as merged"));
		until(() -> merge.call() != null);
		Stand.ui(() -> {
			merge.call().notifyListeners(SWT.Selection, new Event());
			// Passing false closes the compare editors without a save prompt that nothing would
			// answer.
			return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		});
		// the add claims the level compared and merged, not the one first retrieved
		press("Finish");
		new AddElements(list(mine, "PAYREC")).runAsJob().join();
		mine.fetchMapElements(true);
		// After Mark as merged the add claims the merged level, so the server makes a level past
		// the other project's.
		assertNotEquals(moved, mine.findElementInProject("PAYREC", "COPY").getVvll(), "unanswered: " + unanswered);
	}

	@Test
	void viewOpensEachElementInEditor() throws Exception {
		Project p = project("T13C");
		Stand.ui(() -> new ViewElements(list(p, "PAYCALC", "PAYREC"))).run(new NullProgressMonitor());
		// A fixed one-second wait, not a polled condition, comes before the editors are listed.
		Thread.sleep(1000);
		String editors = Stand.ui(() -> {
			StringBuilder b = new StringBuilder();
			for (IEditorReference r : PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getEditorReferences())
				b.append(r.getId()).append(' ').append(r.getEditorInput().getName()).append('\n');
			return b.toString();
		});
		// Each row is name, type and file extension; for example PAYREC at level 0100 would be
		// expected as " PAYREC.v0100.view.cpy".
		for (String[] e : new String[][] { { "PAYCALC", "COBOL", "cbl" }, { "PAYREC", "COPY", "cpy" } })
			assertTrue(editors.contains(" " + e[0] + ".v" + p.findElementInProject(e[0], e[1]).getVvll() + ".view." + e[2]), editors);
	}

	@Test
	void retrieveToDataSetAsksTargetOnceForAll() throws Exception {
		Project p = project("T13D");
		// Fills the first enabled text field with the target data set and presses OK; returning
		// false for dialogs without a text field keeps the poller looking. Only one dialog is
		// answered, so a second prompt for the other element would be left for the watchdog.
		onDialog(shell -> {
			Text dsn = find(shell, Text.class, null);
			if (dsn != null) {
				dsn.setText("user1.source");
				find(shell, Button.class, "OK").notifyListeners(SWT.Selection, null);
			}
			return dsn != null;
		});
		new RetrieveElementsToMF(list(p, "PAYCALC", "PAYREC")).runAsJob().join();
		ListDirectoryJob dir = new ListDirectoryJob(p.getConnectionObject(), "USER1.SOURCE", true);
		// Runs the listing and waits for it, so getDirectoryList is read only after the job has
		// filled it.
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(dir);
		StringBuilder members = new StringBuilder();
		dir.getDirectoryList().forEach(d -> members.append(d.getName()).append(' '));
		assertTrue(members.toString().contains("PAYCALC") && members.toString().contains("PAYREC"), members.toString());
	}

	@Test
	void createElementRefusesEmptyNameThenAdds() throws Exception {
		Project p = project("T13E");
		AtomicReference<String> error = new AtomicReference<>();
		onDialog(shell -> {
			// The first Finish, with only the type chosen, must be refused and leave the wizard
			// open, so the page's error message is read before the name is typed and Finish
			// pressed again.
			WizardDialog wizard = (WizardDialog) shell.getData();
			find(shell, Combo.class, null).setText("COBOL");
			find(shell, Button.class, "Finish").notifyListeners(SWT.Selection, null);
			error.set(wizard.getCurrentPage().getErrorMessage());
			find(shell, Text.class, null).setText("newcalc");
			find(shell, Button.class, "Finish").notifyListeners(SWT.Selection, null);
			return true;
		});
		// Not joined; the until below polls the server map instead, re-fetching it on each try.
		new CreateElement(new ArrayList<>(), p, AddStyle.CREATE_EMPTY).runAsJob();
		assertEquals(com.ca.endevor.ui.Messages.AddElementWizard_err_NoName, error.get());
		until(() -> p.fetchMapElements(true) != null && p.findElementInProject("NEWCALC", "COBOL") != null);
		IFile created = p.getIProject().getFile("NEWCALC.cbl");
		// Waits until nothing is running before checking that the created element's file was
		// written.
		Stand.idle();
		assertTrue(created.exists());
		// the local file is the level created, unchanged; adding it again claims no change in the repository
		ListingMapperEntry entry = TempFileManager.getInstance().getListingMapperEntry(created);
		// The version and the empty status set print as "0100 []".
		assertEquals("0100 []", entry.getElementVer() + " " + entry.getFileStatus());
		press("Finish");
		new AddElements(list(p, "NEWCALC")).runAsJob().join();
		// The same version and empty status after the add mean it created no new level.
		assertEquals("0100 []", entry.getElementVer() + " " + entry.getFileStatus(), "unanswered: " + unanswered);
	}

	@Test
	void newElementFromRemoteFileTakesAMemberOrAUssFileAndRefusesOtherNames() throws Exception {
		Project p = project("T13R");
		List<String> refused = new ArrayList<>();
		// Two cases, a data set member and a USS path; each arms its own wizard handler and then
		// runs the create command.
		for (String[] e : new String[][] { { "remprog", "user1.source(newprog)" }, { "remuss", "/u/user1/src/hello.cbl" } }) {
			onDialog(shell -> {
				WizardDialog wizard = (WizardDialog) shell.getData();
				List<Text> texts = new ArrayList<>();
				Stand.controls(shell, Text.class, texts);
				find(shell, Combo.class, null).setText("COBOL");
				texts.get(0).setText(e[0]);
				// The first three values are expected to be refused and the last accepted: 2 cases
				// times 3 refusals gives the 6 counted below.
				for (String remote : new String[] { "", "user1.source", "user1.source(toolongname)", e[1] }) {
					texts.get(5).setText(remote); // name, environment, stage, system, subsystem, remote file
					find(shell, Button.class, "Finish").notifyListeners(SWT.Selection, null);
					// A disposed shell means Finish was accepted, so no error message is read.
					if (!shell.isDisposed())
						refused.add(wizard.getCurrentPage().getErrorMessage());
				}
				return true;
			});
			Stand.ui(() -> {
				// The project view is activated first so the command's handler runs with that view
				// as the active part.
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().activate(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().findView(ProjectView.ID));
				Command create = PlatformUI.getWorkbench().getService(ICommandService.class).getCommand("com.ca.endevor.ui.createElementCommand");
				return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(ParameterizedCommand.generateCommand(create,
						Map.of("createElementCommand.addStyle", "remote", "createElementCommand.remoteInput", "untracked")), null);
			});
			// Waits for the first case's element to be created before the second case arms its
			// handler.
			Stand.idle();
		}
		assertEquals(6, refused.stream().filter(com.ca.endevor.ui.Messages.AddElementWizard_err_NoRemoteFile::equals).count(), refused::toString);
		// each element has the remote file's content, retrieved to the project
		assertTrue(read(p.getIProject().getFile("REMPROG.cbl")).contains("PROGRAM-ID. NEWPROG."), "unanswered: " + unanswered);
		assertTrue(read(p.getIProject().getFile("REMUSS.cbl")).contains("PROGRAM-ID. HELLO."));
	}

	/** Both projects retrieve PAYREC, the other adds a change; gives the level that add made. */
	private static String serverCopyMovedOn(Project mine, Project other) throws Exception {
		// Both projects retrieve before the other adds, so this project is left holding the older
		// level as its base.
		new RetrieveAndOpenElements(list(mine, "PAYREC"), 2).runAsJob().join();
		new RetrieveAndOpenElements(list(other, "PAYREC"), 2).runAsJob().join();
		IFile theirs = other.getIProject().getFile("PAYREC.cpy");
		write(theirs, read(theirs) + "      * their change\n");
		press("Finish");
		new AddElements(list(other, "PAYREC")).runAsJob().join();
		other.fetchMapElements(true);
		return other.findElementInProject("PAYREC", "COPY").getVvll();
	}

	private static Project project(String name) throws Exception {
		Stand.connect(name);
		// The connection takes the project's name, so each test works on a connection of its own.
		return Stand.project(name, "connection", name, "environment", "DEV", "system", "FINANCE", "subsystem", "PAYROLL", "entryStage", "1");
	}

	/** Dialogs no test answered, closed after 15 s so that the job goes on. */
	static final List<String> unanswered = new ArrayList<>();
	static {
		// Polls once a second and counts, per shell, the polls on which a dialog has been visible;
		// on the sixteenth it records the title and closes it. Any exception ends the thread.
		Thread t = new Thread(() -> {
			Map<Shell, Integer> seen = new HashMap<>();
			while (true) {
				try {
					Thread.sleep(1000);
					Stand.ui(() -> {
						for (Shell s : Display.getDefault().getShells())
							if (s.isVisible() && s.getData() instanceof Dialog && seen.merge(s, 1, Integer::sum) > 15) {
								unanswered.add(s.getText());
								s.close();
							}
						return null;
					});
				} catch (Exception e) {
					return;
				}
			}
		});
		// A daemon thread does not keep the test JVM alive when the tests end.
		t.setDaemon(true);
		t.start();
	}

	/** Waits, at most 20 s, until the condition holds; fails with the unanswered dialogs if it does not. */
	private static void until(Callable<Boolean> condition) throws Exception {
		// 40 tries 500 ms apart give the 20 s; the final call rechecks, so the condition runs up
		// to 41 times.
		for (int i = 0; i < 40 && !condition.call(); i++)
			Thread.sleep(500);
		assertTrue(condition.call(), "unanswered dialogs: " + unanswered);
	}

	/**
	 * Elements come out in the order of names given; a name matching several elements adds each
	 * one, and a name matching none adds nothing.
	 */
	private static ArrayList<EndevorModelEntity> list(Project p, String... names) {
		ArrayList<EndevorModelEntity> list = new ArrayList<>();
		for (String n : names)
			for (Element e : p.getProjectElements())
				if (e.getName().equals(n))
					list.add(e);
		return list;
	}

	/** The content as the workspace has it; fails if the file changed behind the workspace's back. */
	private static String read(IFile f) throws Exception {
		try (InputStream in = f.getContents()) {
			// The bytes are decoded as UTF-8, the same charset write uses.
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static void write(IFile f, String text) throws Exception {
		// force true writes even if the workspace is out of sync with the disk; keepHistory false
		// keeps no local history entry.
		f.setContents(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, false, null);
	}

	/** Presses the button of that label in the next dialog that shows one (within 30 s). */
	private static void press(String label) {
		onDialog(shell -> {
			Button b = find(shell, Button.class, label);
			if (b != null)
				b.notifyListeners(SWT.Selection, null);
			// Returning false when no such button exists keeps the poller scanning later dialogs.
			return b != null;
		});
	}

	/** Runs the action on the UI thread on each dialog shell until it returns true (within 30 s). */
	private static void onDialog(Predicate<Shell> action) {
		// Each call starts its own thread, polling 300 times 100 ms apart (30 s); it stops at the
		// first dialog the action accepts or on an exception.
		Thread t = new Thread(() -> {
			for (int i = 0; i < 300; i++) {
				try {
					Thread.sleep(100);
					if (Stand.ui(() -> {
						for (Shell s : Display.getDefault().getShells())
							if (s.isVisible() && s.getData() instanceof Dialog && action.test(s))
								return true;
						return false;
					}))
						return;
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	/** The button with that label, or the first enabled control of that type when label is null. */
	static <T extends Control> T find(Composite c, Class<T> type, String label) {
		for (Control k : c.getChildren()) {
			// A label is matched only by casting to Button, so a label must come with
			// Button.class; the ampersand marking a mnemonic is dropped, so "&Finish" matches
			// "Finish". A control is tested before its children, depth first.
			if (type.isInstance(k) && (label == null ? k.isEnabled() : label.equals(((Button) k).getText().replace("&", ""))))
				return type.cast(k);
			T found = k instanceof Composite ? find((Composite) k, type, label) : null;
			if (found != null)
				return found;
		}
		return null;
	}
}
