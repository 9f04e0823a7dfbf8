package com.ca.endevor.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.dialogs.PropertyDialogAction;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.ViewPart;
import org.junit.jupiter.api.Test;

import com.ca.endevor.commands.testers.ElementCommandPropertyTester;
import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.StatusFlag;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.AbstractViewer;
import com.ca.endevor.ui.views.ElementTreeView;
import com.ca.endevor.ui.views.ElementView;
import com.ca.endevor.ui.views.ProjectView;

/**
 * Projects: restored as the plug-in restores them at start, shown in the project, map and element
 * views, and the project commands run on them.
 */
class ProjectJobTest {

	/** The tree of a project of DEV/FINANCE/PAYROLL at entry stage 1, nothing retrieved. */
	private static final String PAYROLL = "SystemTreeNode FINANCE\n  SubSystemTreeNode PAYROLL\n    EnvironmentTreeNode DEV\n"
			+ "      StageTreeNode D [1 - DEV1]\n        ElementTreeNode PAYCALC.COBOL\n        ElementTreeNode PAYREC.COPY\n"
			+ "      StageTreeNode E [2 - DEV2]\nLocalProjectTreeNode Local Files\nRemoteProjectTreeNode Remote Files\n";

	@Test
	void viewsShowTheSelectedProjectsMap() throws Exception {
		RepositoryController.getInstance().addConnection(Stand.connection("T12V"), false);
		Project full = restore("P12V", "T12V", "DEV", "FINANCE", "PAYROLL");
		Project empty = restore("E12V", "T12V", "QA", "SALES", "ORDERS");
		Stand.ui(() -> page().showView(ElementTreeView.ID));
		select(full.getProjectNode());
		assertEquals(PAYROLL, tree(full.getProjectNode(), ""));
		// the map's elements: PAYCALC and PAYREC at DEV1, PAYCALC's next copy up the map at QA1
		assertEquals("[PAYCALC.COBOL, PAYREC.COPY, PAYCALC.COBOL]", table());
		assertEquals("T12V > P12V", Stand.ui(() -> ((ViewPart) page().findView(ElementTreeView.ID)).getContentDescription()));
		select(empty.getProjectNode());
		assertEquals("[]", table());
	}

	@Test
	void aProjectsViewOpenedAfterTheMapIsBuiltShowsTheProjectsTree() throws Exception {
		Stand.connect("T12O");
		Stand.ui(() -> { // closed, as at a start with other tabs in front of them
			for (String id : new String[] { ProjectView.ID, ElementView.ID })
				if (page().findView(id) != null)
					page().hideView(page().findView(id));
			return null;
		});
		Project prj = Stand.restored("P12O", "connection", "T12O", "environment", "DEV", "system", "FINANCE", "subsystem", "PAYROLL", "entryStage", "1");
		Stand.ui(() -> page().showView(ElementView.ID)); // which loads the project's map
		Stand.idle();
		assertEquals(PAYROLL, Stand.ui(() -> {
			TreeViewer v = ((ProjectView) page().showView(ProjectView.ID)).getViewer();
			v.expandAll();
			return Arrays.stream(v.getTree().getItems()).filter(i -> i.getData() == prj.getProjectNode()).map(i -> rows(i, "")).findFirst().get();
		}));
	}

	@Test
	void addToProjectAnsweredYesAddsAtTheEntryStageAndAChangedCopyIsDecorated() throws Exception {
		Stand.connect("T12A");
		restore("P12P", "T12A", "DEV", "FINANCE", "PAYROLL"); // a second project of the same stages, listed first
		Project prj = added("P12A", "T12A");
		Stand.ui(() -> page().showView(ElementTreeView.ID));
		assertEquals("[INVJOB.jcl, SHIPJOB.jcl]", Arrays.toString(localNames(prj)));
		assertTrue(prj.getIProject().getFile("INVJOB.jcl").exists());
		// both added at the project's entry stage, as the map and the element view show at once
		assertEquals("SystemTreeNode SALES\n  SubSystemTreeNode ORDERS\n    EnvironmentTreeNode DEV\n      StageTreeNode D [1 - DEV1]\n"
				+ "        ElementTreeNode ORDJOB.JCL\n        ElementTreeNode SHIPJOB.JCL\n        ElementTreeNode INVJOB.JCL\n"
				+ "      StageTreeNode E [2 - DEV2]\n        ElementTreeNode SHIPJOB.JCL\n        ElementTreeNode INVJOB.JCL\n"
				+ "LocalProjectTreeNode Local Files\n  LocalElementTreeNode SHIPJOB.jcl\n  LocalElementTreeNode INVJOB.jcl\n"
				+ "RemoteProjectTreeNode Remote Files\n", tree(prj.getProjectNode(), ""));
		assertEquals("INVJOB 1, INVJOB 2, ORDJOB 1, SHIPJOB 1, SHIPJOB 2", Stand.ui(() -> Arrays.stream(((ElementView) page()
				.showView(ElementView.ID)).getViewer().getTable().getItems()).map(i -> (Element) i.getData())
				.map(e -> e.getName() + " " + e.getStage().getSequenceNumberAsString()).sorted().collect(Collectors.joining(", "))));
		assertEquals("", outOfSync(prj)); // based on the copies up the map
		for (String f : localNames(prj)) // the local files are the entry-stage elements'
			assertEquals("1", TempFileManager.getInstance().getElement(1, prj.getIProject().getFile(f)).getStage().getSequenceNumberAsString(), f);
		run(ElementView.ID, new Object[0], "com.ca.endevor.ui.addToProjectElementCommand");
		assertEquals(2, localNames(prj).length);

		IFile file = prj.getIProject().getFile("SHIPJOB.jcl");
		file.setContents(new ByteArrayInputStream("       CHANGED.".getBytes()), true, false, null);
		Stand.idle();
		run(ProjectView.ID, new Object[] { prj.getProjectNode() }, "com.ca.endevor.ui.updateElementStatusCommand");
		assertEquals(EnumSet.of(StatusFlag.FILE_CHANGED), TempFileManager.getInstance().getFileStatus(1, file));
		String labels = "";
		for (int i = 0; i < 20 && !labels.equals("[+SHIPJOB.jcl, INVJOB.jcl]"); i++) // decorations come later
			labels = labels(prj);
		assertEquals("[+SHIPJOB.jcl, INVJOB.jcl]", labels);
		// after the decoration pass each row still shows a node of its own parent's, in the projects and the map
		assertEquals("", misbound(ProjectView.ID) + misbound(ElementTreeView.ID));
		// the edit added asks no merge: a new entry-stage level, no copy out of sync, also once the map is read again
		Display.getDefault().asyncExec(() -> answer("Finish"));
		run(ProjectView.ID, new Object[] { localNodes(prj).filter(n -> n.getNodeName().toString().equals("SHIPJOB.jcl")).findFirst().get() },
				"com.ca.endevor.ui.addElementCommand");
		assertEquals("0101", prj.findElementInProject("SHIPJOB", "JCL").getVvll());
		assertEquals("", outOfSync(prj));
		prj.fetchMapElements(true);
		Stand.idle();
		assertEquals("", outOfSync(prj));
	}

	/** The project's elements found out of sync with a copy up the map, by name and stage. */
	private static String outOfSync(Project prj) {
		return prj.getProjectElements().stream().filter(e -> e.getOutOfSyncElement() != null)
				.map(e -> e.getName() + " " + e.getStage().getSequenceNumberAsString()).collect(Collectors.joining(", "));
	}

	@Test
	void untrackRemoteFilesDropsTheSelectedTrackedFiles() throws Exception {
		Connection c = Stand.connect("T12U");
		Project prj = restore("P12U", "T12U", "DEV", "FINANCE", "PAYROLL");
		for (String m : new String[] { "PAYCALC", "PAYREC" }) {
			ESEDirectory dir = new ESEDsname(c, "USER1.SOURCE", m);
			prj.addRemoteFile(dir, new RemoteMapperEntry(m, "COBOL", "CBLBAT", dir, prj));
		}
		prj.refreshElementsInViews();
		Stand.idle();
		IEndevorTreeNode remote = prj.getProjectNode().getChildren().getLast();
		IEndevorTreeNode dsn = remote.getChildren().getFirst();
		assertEquals("USER1.SOURCE [PAYCALC, PAYREC]", dsn.getNodeName() + " "
				+ Arrays.toString(dsn.getChildren().stream().map(n -> n.getNodeName().toString()).sorted().toArray()));
		run(ProjectView.ID, new Object[] { dsn }, "com.ca.endevor.ui.untrackRemoteFilesCommand");
		assertEquals("", tree(remote, ""));
	}

	@Test
	void acmPropertiesSurviveRestartAndDeleteRemovesTheProject() throws Exception {
		Stand.connect("T12D");
		Project prj = restore("P12D", "T12D", "DEV", "FINANCE", "PAYROLL");
		select(prj.getProjectNode());
		Stand.ui(() -> {
			PreferenceDialog d = new PropertyDialogAction(page().getWorkbenchWindow(),
					((ProjectView) page().showView(ProjectView.ID)).getViewer()).createDialog();
			d.setBlockOnOpen(false);
			d.open();
			List<Text> fields = new ArrayList<>();
			Stand.controls(d.getShell(), Text.class, fields);
			fields.get(fields.size() - 2).setText("7");
			fields.get(fields.size() - 1).setText("30");
			List<Combo> location = new ArrayList<>();
			Stand.controls(d.getShell(), Combo.class, location);
			location.get(0).select(0); // the entry stage, first of the map
			press(d.getShell(), "Apply and Close");
			return null;
		});
		Stand.idle();
		// Refresh ACM Data on an element, then on the project node: the elements using them at the entry stage
		Element payrec = prj.findElementInProject("PAYREC", "COPY");
		run(ElementView.ID, new Object[] { payrec }, "com.ca.endevor.ui.acmDataRefreshCommand");
		assertEquals("PAYREC[PAYCALC]", acm());
		run(ProjectView.ID, new Object[] { prj.getProjectNode() }, "com.ca.endevor.ui.acmDataRefreshCommand");
		assertEquals("PAYCALC[] PAYREC[PAYCALC]", acm());
		ProjectController.getInstance().removeProject(prj);
		XMLMemento saved = XMLMemento.createReadRoot(new FileReader(
				UIPlugin.getDefault().getStateLocation().append("endevor.xml").toFile()));
		Stand.restoreProjects(saved.getChild("Projects"));
		Project back = (Project) ProjectController.getInstance().getProject("P12D");
		assertEquals("T12D DEV FINANCE PAYROLL 1 7 30", String.join(" ", back.getConnection(), back.getEnvironmentName(),
				back.getSystemName(), back.getSubsystemName(), back.getEntryStage(), back.getAcmMediumThreshold(),
				back.getAcmHighThreshold()));
		Display.getDefault().asyncExec(() -> answer("OK"));
		run(ProjectView.ID, new Object[] { back.getProjectNode() }, "com.ca.endevor.ui.deleteElementCommand");
		assertNull(ProjectController.getInstance().getProject("P12D"));
		assertFalse(ProjectController.getInstance().fetchRootNode().getChildren().contains(back.getProjectNode()));
	}

	/**
	 * The project, SHIPJOB and INVJOB of its map's second stage added to it from the element view,
	 * where Add to Project is offered for them and not for ORDJOB of the entry stage; "add them to
	 * the project map" answered Yes, the decision remembered for the second, each add's options as
	 * they come.
	 */
	private static Project added(String name, String conn) throws Exception {
		Project prj = restore(name, conn, "DEV", "SALES", "ORDERS");
		UIPlugin.getDefault().getPreferenceStore().setValue("pref_ao_addtoproj_add_afterwards", 0);
		Display.getDefault().asyncExec(() -> {
			answer(com.ca.endevor.element.Messages.AddProjectElements_RememberDecision, "Yes");
			answer("Finish"); // the add options of each
			answer("Finish");
		});
		List<Element> map = new ArrayList<>(prj.fetchMapElementsList());
		map.sort((a, b) -> a.getName().compareTo(b.getName()));
		ElementCommandPropertyTester tester = new ElementCommandPropertyTester();
		assertEquals("INVJOB true ORDJOB false SHIPJOB true", map.stream()
				.map(e -> e.getName() + " " + tester.test(e, "canAddToProject", null, null)).collect(Collectors.joining(" ")));
		run(ElementView.ID, new Object[] { map.get(0), map.get(2) }, "com.ca.endevor.ui.addToProjectElementCommand");
		return prj;
	}

	private static String[] localNames(Project prj) {
		return localNodes(prj).map(n -> n.getNodeName().toString()).sorted().toArray(String[]::new);
	}

	/** The nodes of the project's Local Files. */
	private static Stream<IEndevorTreeNode> localNodes(Project prj) {
		return prj.getProjectNode().getChildren().stream().filter(n -> n instanceof LocalProjectTreeNode).flatMap(n -> n.getChildren().stream());
	}

	/** The decorated labels the project view shows for the project's Local files. */
	private static String labels(Project prj) throws Exception {
		Stand.ui(() -> {
			((ProjectView) page().showView(ProjectView.ID)).getViewer().expandAll();
			return null;
		});
		Stand.idle();
		return Stand.ui(() -> {
			TreeViewer v = ((ProjectView) page().showView(ProjectView.ID)).getViewer();
			List<String> out = new ArrayList<>();
			for (TreeItem p : v.getTree().getItems())
				if (p.getData() == prj.getProjectNode())
					for (TreeItem c : p.getItems())
						if (c.getData() instanceof LocalProjectTreeNode)
							for (TreeItem f : c.getItems())
								out.add(f.getText());
			return out.stream().sorted().collect(Collectors.toList()).toString();
		});
	}

	/** The rows of the view's tree that show a node which is not a child of the node of the row above them. */
	private static String misbound(String viewId) throws Exception {
		return Stand.ui(() -> {
			List<String> out = new ArrayList<>();
			for (TreeItem i : ((TreeViewer) ((AbstractViewer<?>) page().showView(viewId)).getViewer()).getTree().getItems())
				misbound(i, out);
			return String.join(" ", out);
		});
	}

	private static void misbound(TreeItem parent, List<String> out) {
		for (TreeItem c : parent.getItems())
			if (c.getData() != null) { // a collapsed row's placeholder has none
				if (((IEndevorTreeNode) c.getData()).getParent() != parent.getData())
					out.add("[" + parent.getText() + " > " + c.getText() + "]");
				misbound(c, out);
			}
	}

	/** Presses the buttons of those labels, in order, in the dialog opened next (a check box is ticked). */
	private static void answer(String... labels) {
		for (Shell s : Display.getDefault().getShells())
			if (s.isVisible() && press(s, labels[0])) {
				for (int i = 1; i < labels.length; i++)
					press(s, labels[i]);
				return;
			}
		Display.getDefault().timerExec(100, () -> answer(labels));
	}

	private static boolean press(Composite parent, String label) {
		List<Button> buttons = new ArrayList<>();
		Stand.controls(parent, Button.class, buttons);
		for (Button b : buttons)
			if (label.equals(b.getText().replace("&", ""))) {
				b.setSelection((b.getStyle() & SWT.CHECK) != 0);
				b.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		return false;
	}

	/** A project as UIPlugin restores one from its saved state at start, loaded as the project view shows it. */
	private static Project restore(String name, String conn, String env, String sys, String sub) throws Exception {
		return Stand.project(name, "connection", conn, "environment", env, "system", sys, "subsystem", sub, "entryStage", "1");
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Selects the node in the project view, as a click does. */
	private static void select(Object node) throws Exception {
		Stand.ui(() -> {
			StructuredViewer v = ((AbstractViewer<?>) page().showView("com.ca.endevor.ProjectView")).getViewer();
			v.setSelection(new StructuredSelection(node), true);
			return null;
		});
		Stand.idle();
	}

	/** Runs the command on the selection of the view. */
	private static void run(String viewId, Object[] selection, String command) throws Exception {
		Stand.ui(() -> {
			StructuredViewer v = ((AbstractViewer<?>) page().showView(viewId)).getViewer();
			v.setSelection(new StructuredSelection(selection));
			PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
			return null;
		});
		Stand.idle();
	}

	/** The components the ACM view lists, with the elements using each. */
	private static String acm() {
		return ACMViewController.getInstance().getListedComponents().stream().map(c -> c.getElmName() + "["
				+ c.getComponents().stream().map(ACMComponent::getElmName).collect(Collectors.joining(" ")) + "]")
				.sorted().collect(Collectors.joining(" "));
	}

	/** The element names in the element view's table. */
	private static String table() throws Exception {
		return Stand.ui(() -> {
			TableViewer v = ((ElementView) page().showView(ElementView.ID)).getViewer();
			List<String> names = new ArrayList<>();
			for (TableItem item : v.getTable().getItems())
				names.add(item.getText(3));
			return names.toString();
		});
	}

	/** The rows the tree shows under the item, as tree gives the nodes. */
	private static String rows(TreeItem parent, String indent) {
		StringBuilder out = new StringBuilder();
		for (TreeItem c : parent.getItems())
			out.append(indent).append(c.getData().getClass().getSimpleName()).append(' ')
					.append(((IEndevorTreeNode) c.getData()).getNodeName()).append('\n').append(rows(c, indent + "  "));
		return out.toString();
	}

	private static String tree(IEndevorTreeNode n, String indent) {
		StringBuilder out = new StringBuilder();
		for (IEndevorTreeNode c : n.getChildren())
			out.append(indent).append(c.getClass().getSimpleName()).append(' ').append(c.getNodeName()).append('\n')
					.append(tree(c, indent + "  "));
		return out.toString();
	}
}
