package com.ca.endevor.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.tests.Stand;

/**
 * Generate, move, delete and sign in the elements of a project, directly and into its context
 * package's SCL, with the options dialogs answered as a user would.
 */
class ElementActionJobTest {

	/** Titles of the dialogs answered. */
	private final List<String> seen = new ArrayList<>();

	@Test
	void generateTwoElements() throws Exception {
		Project p = project("J14GEN", "PAYROLL", "J14G*", "J14G1", "J14G2");
		// reopened, the Projects view shows the elements of the projects it finds as processing
		Stand.ui(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage();
			page.hideView(page.findView("com.ca.endevor.ProjectView"));
			return page.showView("com.ca.endevor.ProjectView");
		});
		assertEquals("J14G1 1 , J14G2 1 ", state(p, e -> e.getBean().getGenerateUsrid()));
		List<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.generateElement(null, l, false), 0);
		assertEquals("[Generate Options - J14G1.COBOL, Generate Options - J14G2.COBOL]", seen.toString());
		assertEquals("J14G1 1 USER1, J14G2 1 USER1", state(p, e -> e.getBean().getGenerateUsrid()));
		assertFalse(p.isSomethingProcessing(), "the elements' actions stay hidden while they show as processing");
	}

	@Test
	void moveTwoElementsToTheNextStage() throws Exception {
		Project p = project("J14MOV", "PAYROLL", "J14M*", "J14M1", "J14M2");
		List<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.moveElements(null, l, false), 0);
		assertEquals("[Move Options - J14M1.COBOL, Move Options - J14M2.COBOL]", seen.toString());
		assertEquals("J14M1 2 DEV, J14M2 2 DEV", state(p, e -> e.getEnvironment().getName()));
	}

	@Test
	void deleteTwoElements() throws Exception {
		Project p = project("J14DEL", "PAYROLL", "J14D*", "J14D1", "J14D2");
		List<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.deleteElements(null, l, new ArrayList<>(), null, false), 0);
		assertEquals("[Delete Options, Delete Options]", seen.toString());
		assertEquals("", state(p, e -> ""));
	}

	@Test
	void signInTwoElements() throws Exception {
		Project p = project("J14SIG", "PAYROLL", "J14S*", "J14S1", "J14S2");
		assertEquals("J14S1 1 USER1, J14S2 1 USER1", state(p, Element::getSignout));
		ArrayList<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.signIn(l), 0);
		assertEquals("[Sign-in Options - J14S1.COBOL, Sign-in Options - J14S2.COBOL]", seen.toString());
		assertEquals("J14S1 1 , J14S2 1 ", state(p, Element::getSignout));
	}

	/** Only the first element asks; Overwrite replaces the SCL, then everything appends. */
	@Test
	void generateMoveAndDeleteToPackageWriteItsScl() throws Exception {
		Project p = project("J14PKG", "PAYROLL", "J14P*", "J14P1", "J14P2");
		p.setContextPackage("J14PKG");
		IFile scl = p.getConnectionObject().getPackageList().getSCLFile("J14PKG");
		scl.create(new ByteArrayInputStream("OLD .\n".getBytes()), true, null);
		IWorkbenchPart part = Stand.ui(() -> PlatformUI.getWorkbench().getWorkbenchWindows()[0].getActivePage().getViews()[0]);
		List<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.generateElement(part, l, true), 10); // Overwrite
		run(() -> EndevorCommands.moveElements(part, l, true), 0);
		run(() -> EndevorCommands.deleteElements(part, l, null, null, true), 0);
		assertEquals("[Generate Options - J14P1.COBOL to package J14PKG, Move Options - J14P1.COBOL to package J14PKG, "
				+ "Delete Options to package J14PKG]", seen.toString());
		String text = new String(scl.getContents().readAllBytes(), StandardCharsets.UTF_8);
		assertEquals("GENERATE ELEMENT 'J14P1'\n  FROM ENV 'DEV' SYS 'FINANCE' SUBSYS 'PAYROLL' STA NUM 1\n  TYPE 'COBOL' .",
				text.substring(0, text.indexOf(" .") + 2));
		assertEquals("[GENERATE ELEMENT 'J14P1', GENERATE ELEMENT 'J14P2', MOVE ELEMENT 'J14P1', MOVE ELEMENT 'J14P2', "
				+ "DELETE ELEMENT 'J14P1', DELETE ELEMENT 'J14P2']",
				Arrays.stream(text.split("\n")).filter(t -> !t.startsWith(" ")).collect(Collectors.toList()).toString());
		assertEquals("J14P1 1 USER1, J14P2 1 USER1", state(p, Element::getSignout));
	}

	/** An element signed out to another user: each action tells it failed and leaves it as it was. */
	@Test
	void elementSignedOutToAnotherUserFailsWithAnErrorAndStays() throws Exception {
		Project p = project("J14ERR", "LEDGER", "LEDGPOST");
		List<EndevorModelEntity> l = elements(p);
		run(() -> EndevorCommands.generateElement(null, l, false), 0);
		run(() -> EndevorCommands.moveElements(null, l, false), 0);
		run(() -> EndevorCommands.deleteElements(null, l, new ArrayList<>(), null, false), 0);
		assertTrue(seen.containsAll(List.of("Generate has failed", "Move has failed", "Delete has failed")), seen::toString);
		assertEquals("LEDGPOST 2 USER2", state(p, Element::getSignout));
	}

	/**
	 * A project of the elements the filter matches at DEV/FINANCE/subsystem, over new elements added
	 * to its stage 1, type COBOL.
	 */
	private static Project project(String name, String subsystem, String filter, String... elementNames) throws Exception {
		Connection c = Stand.connect(name);
		for (String n : elementNames) {
			AddActionOptions o = new AddActionOptions();
			o.setElementName(n);
			o.setEnvironment("DEV");
			o.setStage("1");
			o.setSystem("FINANCE");
			o.setSubsystem(subsystem);
			o.setType(new Type("COBOL", "DEV", "FINANCE", "1", c));
			o.setFromDSNInfo("USER1.SOURCE", "NEWPROG");
			Project none = new Project();
			EndevorPluginJobManager.getInstance().scheduleRESTBlocking(
					new AddElementJob(n, none.setDataMultiPartForPostRequest(o, none, null), o, c));
		}
		return Stand.project(name, "connection", name, "environment", "DEV", "system", "FINANCE", "subsystem", subsystem,
				"entryStage", "1", "element", filter);
	}

	private static ArrayList<EndevorModelEntity> elements(Project p) {
		return new ArrayList<>(p.fetchMapElements(true));
	}

	/** Name, stage and one value of each element of the project's map, as listed now. */
	private static String state(Project p, java.util.function.Function<Element, String> value) {
		return p.fetchMapElements(true).stream()
				.map(e -> e.getName() + " " + e.getStage().getSequenceNumberAsString() + " " + value.apply(e))
				.collect(Collectors.joining(", "));
	}

	/**
	 * Runs the command on the UI thread as its handler does. Each dialog it opens is answered, the
	 * newest first: an options dialog with the button of that id, a message with its first button.
	 */
	private void run(Runnable command, int optionsButton) throws Exception {
		AtomicBoolean done = new AtomicBoolean();
		Display.getDefault().asyncExec(() -> {
			command.run();
			done.set(true);
		});
		Job self = Job.getJobManager().currentJob();
		long end = System.currentTimeMillis() + 60000, quietSince = 0;
		// until a second passes with the command done, no job and no dialog: a failure's dialog may follow its job
		while (System.currentTimeMillis() < end && (quietSince == 0 || System.currentTimeMillis() - quietSince < 1000)) {
			Thread.sleep(200);
			boolean quiet = done.get() && Arrays.stream(Job.getJobManager().find(null)).allMatch(j -> j == self || j.getState() == Job.SLEEPING);
			boolean answered = Stand.ui(() -> {
				Shell[] shells = Display.getDefault().getShells();
				for (int i = shells.length - 1; i >= 0; i--) {
					Shell s = shells[i];
					if (s.isVisible() && s.getData() instanceof Dialog && !(s.getData() instanceof ProgressMonitorDialog)) {
						// the workbench's own report of a failed job (it may be the parent of the plug-in's) is closed at the end
						if ("Problem Occurred".equals(s.getText()))
							continue;
						seen.add(s.getText());
						press(s, s.getData() instanceof MessageDialog ? 0 : optionsButton);
						return true;
					}
				}
				return false;
			});
			quietSince = quiet && !answered ? (quietSince == 0 ? System.currentTimeMillis() : quietSince) : 0;
		}
		Stand.ui(() -> {
			for (Shell s : Display.getDefault().getShells())
				if ("Problem Occurred".equals(s.getText()))
					s.close();
			return null;
		});
		Stand.idle();
	}

	/** Presses the button of that id in the dialog. */
	private static boolean press(Composite c, int id) {
		for (Control k : c.getChildren()) {
			if (k instanceof Button && Integer.valueOf(id).equals(k.getData())) {
				k.notifyListeners(SWT.Selection, null);
				return true;
			}
			if (k instanceof Composite && press((Composite) k, id))
				return true;
		}
		return false;
	}
}
