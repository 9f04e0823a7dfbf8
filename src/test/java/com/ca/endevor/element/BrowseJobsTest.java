/*
 * Drives the browse, history, listing, component, summary and compare commands on element PAYCALC
 * of project P15, then checks what the workbench shows. Each test gets the shared element from
 * element() and calls an EndevorCommands method on the UI thread through Stand.ui and run. It then
 * waits with settle before reading the active editor, a view's table or a compare configuration.
 * The helper rows flattens the first SWT table under a control into "cell cell|row" text, which
 * the assertions compare. Tests share the static paycalc and the active page, and several close
 * all editors so that the next command's editor becomes the active one.
 */
package com.ca.endevor.element;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.views.ComponentView;
import com.ca.endevor.ui.views.SummaryView;

/** Browse, history, master, listing, components, member, level summaries and compares of PAYCALC (3 levels). */
class BrowseJobsTest {

	@Test
	void historyEditorShowsTheLevelsAndTheChangesOfEachLevel() throws Exception {
		Element e = element();
		IWorkbenchPart part = part();
		// With option 1 the history table lists the three levels, without the "All changes" row
		// that option 4 adds further down.
		Stand.ui(() -> run(() -> EndevorCommands.browseElement(part, List.of(e), 1)));
		assertEquals("0100 USER1 CR1001 first version|0101 USER1 CR1002 copybook|0102 USER2 CR1003 net pay", shown());
		// The file is used only as a name template: sibling turns "PAYCALC.COBOL.hist" into
		// "PAYCALC.COBOL.0102.browse", the browse text of level 0102 in the same folder.
		IFile hist = ResourcesPlugin.getWorkspace().getRoot().getProject("P15").getFile("PAYCALC.COBOL.data/PAYCALC.COBOL.hist");
		assertEquals(String.join("\n", "       IDENTIFICATION DIVISION.", "       PROGRAM-ID. PAYCALC.", "       DATA DIVISION.",
				"       COPY PAYREC.", "       PROCEDURE DIVISION.", "           COMPUTE NET-PAY = GROSS-PAY - TAX.",
				"           STOP RUN.", ""), text(sibling(hist, "0102.browse")));
		// Closing every editor first makes editor() return the editor that the next browse opens,
		// not the one still active from this browse.
		Stand.ui(() -> page().closeAllEditors(false));
		Stand.ui(() -> run(() -> EndevorCommands.browseElement(part, List.of(e), 4)));
		assertEquals("All changes|0100 USER1 CR1001 first version|0101 USER1 CR1002 copybook|0102 USER2 CR1003 net pay", shown());
		IFile last = sibling(hist, "0102.hist");
		// The last level's file has exactly one added-line marker, and its removed-line marker
		// spans, from CHAR_START to CHAR_END, the DISPLAY line in the file text.
		assertEquals(1, last.findMarkers("ca.com.endevor.historyMarker.added", false, IResource.DEPTH_ZERO).length);
		IMarker removed = last.findMarkers("ca.com.endevor.historyMarker.removed", false, IResource.DEPTH_ZERO)[0];
		assertEquals("           DISPLAY 'PAY'.", text(last).substring(removed.getAttribute(IMarker.CHAR_START, 0),
				removed.getAttribute(IMarker.CHAR_END, 0)));
	}

	private static IFile sibling(IFile f, String suffix) {
		// String.replace swaps every "hist" in the file name, not only the extension.
		return f.getParent().getFile(new org.eclipse.core.runtime.Path(f.getName().replace("hist", suffix)));
	}

	/** The versions table of the page the active history editor shows. */
	private static String shown() throws Exception {
		IEditorPart ed = editor();
		// Casts on the UI thread, so it fails unless the active editor is a MultiPageEditorPart
		// whose selected page is a Control.
		return Stand.ui(() -> rows((Control) ((MultiPageEditorPart) ed).getSelectedPage()));
	}

	@Test
	void masterListingComponentsAndMemberOpenInTheBrowserAndComponentView() throws Exception {
		Element e = element();
		IWorkbenchPart part = part();
		Stand.ui(() -> run(() -> EndevorCommands.browseElement(part, List.of(e), 3)));
		assertTrue(text(editor()).contains("CURRENT VV.LL: 0102"));
		// ViewListings is given a table viewer on the project view's shell whose only row,
		// PAYCALC, is selected.
		TableViewer viewer = Stand.ui(() -> {
			TableViewer v = new TableViewer(part.getSite().getShell(), 0);
			v.setContentProvider(ArrayContentProvider.getInstance());
			v.setInput(List.of(e));
			v.setSelection(new StructuredSelection(e));
			return v;
		});
		// The action is built on the UI thread but run on the test thread with a
		// NullProgressMonitor.
		Stand.ui(() -> new ViewListings(viewer, page())).run(new NullProgressMonitor());
		assertTrue(text(editor()).matches("(?s).*\n000006 +COMPUTE NET-PAY = GROSS-PAY - TAX\\..*"));
		Stand.ui(() -> run(() -> EndevorCommands.listComponents(part, List.of(e))));
		String components = null; // the view shows them once it has run what the listing posted to it
		// Polls at most 20 times, each after settle's roughly half second, so it stops after about
		// ten seconds. The replaceAll keeps each row's text only up to its first blank, leaving
		// the names.
		for (int i = 0; i < 20 && !"PAYREC|PAYCALC".equals(components); i++) {
			settle();
			components = Stand.ui(() -> rows(((ComponentView) page().findView(ComponentView.ID)).getViewer().getControl()))
					.replaceAll(" [^|]*", "");
		}
		assertEquals("PAYREC|PAYCALC", components);
		// The first entry of ComponentModel's list is browsed with option 11, and its text must
		// hold the NET-PAY field.
		Stand.ui(() -> run(() -> EndevorCommands.browseElement(part, List.of(ComponentModel.INSTANCE.getComponents().get(0)), 11)));
		assertTrue(text(editor()).contains("05 NET-PAY PIC 9(7)V99."));
		Stand.ui(() -> run(() -> EndevorCommands.browseElement(part, List.of(e), 8)));
		assertEquals("All changes|0100 USER1 CR1003 COMPONENTS", shown());
	}

	@Test
	void levelSummariesOfElementAndComponentFillTheSummaryView() throws Exception {
		Element e = element();
		IWorkbenchPart part = part();
		// With 0 the summary lists every level; with 1 only level 0100 is left.
		Stand.ui(() -> run(() -> EndevorCommands.listSummary(part, new ArrayList<EndevorModelEntity>(List.of(e)), 0)));
		assertEquals("0100 USER1|0101 USER1|0102 USER2", summary());
		Stand.ui(() -> run(() -> EndevorCommands.listSummary(part, new ArrayList<EndevorModelEntity>(List.of(e)), 1)));
		assertEquals("0100 USER1", summary());
	}

	@Test
	void compareWithTheOutOfSyncCopyOpensAThreeWayCompare() throws Exception {
		Element e = element();
		IWorkbenchPart part = part();
		Stand.ui(() -> run(() -> EndevorCommands.compareElementOutOfSync(List.of(e), true, 9, part)));
		assertEquals("Project: 0102 Update Time: 2024-03-04|Next on Map: 0100 Update Time: 2024-02-20|Ancestor: 0100 Update Time: 2024-02-20",
				labels());
		Stand.ui(() -> page().closeAllEditors(false));
	}

	@Test
	void compareWithTheLocalCopyAndMarkAsMerged() throws Exception {
		Element e = element();
		IWorkbenchPart part = part();
		// retrieveLocal returns before the copy exists, so the test waits up to 100 × 200 ms, 20
		// seconds, for TempFileManager to hold it.
		EndevorCommands.retrieveLocal(new ArrayList<EndevorModelEntity>(List.of(e)), 2);
		for (int i = 0; i < 100 && TempFileManager.getInstance().getFile(1, e, e.getProject()) == null; i++) {
			Thread.sleep(200);
		}
		settle();
		Stand.ui(() -> page().closeAllEditors(false));
		Stand.ui(() -> run(() -> EndevorCommands.compareElementLocal(List.of(e), true, 9, part)));
		assertEquals("Local: 0102 Update Time: 2024-03-04|Remote: 0102 Update Time: 2024-03-04|Ancestor: 0102 Update Time: 2024-03-04",
				labels());
		ToolItem merge = Stand.ui(() -> find(page().getWorkbenchWindow().getShell(), "Mark as merged"));
		// Firing Selection on the toolbar item must leave it disabled afterwards.
		Stand.ui(() -> run(() -> merge.notifyListeners(SWT.Selection, new Event())));
		assertEquals(false, Stand.ui(() -> merge.getEnabled()));
		Stand.ui(() -> page().closeAllEditors(false));
	}

	/**
	 * Depth-first search that checks a toolbar's own items before its children and matches tooltip
	 * or text. It returns the first hit, or null.
	 */
	static ToolItem find(Control c, String tip) {
		if (c instanceof ToolBar) {
			for (ToolItem i : ((ToolBar) c).getItems()) {
				if (tip.equals(i.getToolTipText()) || tip.equals(i.getText())) {
					return i;
				}
			}
		}
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				ToolItem i = find(child, tip);
				if (i != null) {
					return i;
				}
			}
		}
		return null;
	}

	private static String labels() throws Exception {
		// The active editor's input must be a CompareEditorInput; the labels are read with a null
		// element.
		CompareConfiguration c = ((CompareEditorInput) editor().getEditorInput()).getCompareConfiguration();
		return c.getLeftLabel(null) + "|" + c.getRightLabel(null) + "|" + c.getAncestorLabel(null);
	}

	private static String summary() throws Exception {
		settle();
		// The regex keeps the first and third blank-separated words of each row: "0100 X USER1 …"
		// becomes "0100 USER1".
		return Stand.ui(() -> rows(((SummaryView) page().findView(SummaryView.ID)).getViewer().getControl())).replaceAll("(\\S+) \\S+ (\\S+)[^|]*", "$1 $2");
	}

	/** Element PAYCALC of a new project at DEV/FINANCE/PAYROLL stage 1, as the project view loads it. */
	private static Element paycalc;

	/**
	 * Synchronized and cached, so the connection and project are set up once and every test uses
	 * the same Element. get() throws if no element is named PAYCALC.
	 */
	private static synchronized Element element() throws Exception {
		if (paycalc != null) {
			return paycalc;
		}
		Stand.connect("P15"); //$NON-NLS-1$
		Project p = Stand.project("P15", "connection", "P15", "environment", "DEV", "system", "FINANCE", "subsystem", "PAYROLL", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$
				"entryStage", "1"); //$NON-NLS-1$ //$NON-NLS-2$
		paycalc = p.getProjectElements().stream().filter(x -> x.getName().equals("PAYCALC")).findFirst().get(); //$NON-NLS-1$
		return paycalc;
	}

	/** Lets the UI thread run what the jobs posted to it. */
	private static void settle() throws Exception {
		// Five rounds of a 100 ms sleep followed by an empty Stand.ui call, about half a second in
		// all.
		for (int i = 0; i < 5; i++) {
			Thread.sleep(100);
			Stand.ui(() -> null);
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** The project view, active, as when a command runs on its selection. */
	private static IWorkbenchPart part() throws Exception {
		return Stand.ui(() -> page().showView("com.ca.endevor.ProjectView")); //$NON-NLS-1$
	}

	private static IEditorPart editor() throws Exception {
		// Settles first so that an editor opened by work posted from a job is already active.
		settle();
		return Stand.ui(() -> page().getActiveEditor());
	}

	private static Object run(Runnable r) {
		// Wraps a void command so that it fits Stand.ui, which needs a value; the value is always
		// null.
		r.run();
		return null;
	}

	private static String text(Object editor) throws Exception {
		if (editor instanceof IFile) {
			// Files are read as raw bytes and decoded with the platform's default charset.
			return new String(((IFile) editor).getContents().readAllBytes());
		}
		return Stand.ui(() -> {
			// Multi-page editors are read through their ITextEditor adapter.
			ITextEditor t = editor instanceof ITextEditor ? (ITextEditor) editor : ((IEditorPart) editor).getAdapter(ITextEditor.class);
			IDocument d = t.getDocumentProvider().getDocument(t.getEditorInput());
			return d.get();
		});
	}

	/** The rows of the first table in the control, cells joined by blanks (blank cells left out). */
	private static String rows(Control c) {
		if (c instanceof Table) {
			List<String> rows = new ArrayList<>();
			for (TableItem item : ((Table) c).getItems()) {
				List<String> cells = new ArrayList<>();
				for (int i = 0; i < ((Table) c).getColumnCount(); i++) {
					// Columns 3 and 4 are always dropped along with empty cells, so a row whose
					// cells are "0100", "USER1", "", "x", "y" gives "0100 USER1".
					if (!item.getText(i).isEmpty() && i != 3 && i != 4) {
						cells.add(item.getText(i));
					}
				}
				rows.add(String.join(" ", cells));
			}
			return String.join("|", rows);
		}
		// Searches depth-first and returns the first table found, or null if there is none.
		if (c instanceof Composite) {
			for (Control child : ((Composite) c).getChildren()) {
				String r = rows(child);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}
}
