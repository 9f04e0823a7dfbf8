/*
 * Tests the data set view by driving its widgets as a user would, then comparing a one-line text
 * of what the view shows. Each test connects and picks the connection in the view's first combo.
 * Listings are typed into the second combo, and rows are opened by double-click. The add test
 * answers the wizard from a queued timer, because the command that opens it runs afterwards. The
 * ACM test reads the ACM view's tree and then reopens the data set view from a member; widgets are
 * found by walking the control tree, so the order of combos and buttons matters.
 */
package com.ca.endevor.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.Project;
import com.ca.endevor.tests.Stand;

/** The data set view: browse data sets and USS folders, add members as elements, ACM of a member. */
class ESEViewTest {

	@Test
	void browseDataSetsAndUssFoldersUpAndInto() throws Exception {
		ESEView view = openView("T18A");
		// A data set name comes back upper case in the path combo, while a USS path stays as
		// typed; the rows are member names in table order.
		assertEquals("USER1.SOURCE: NEWPROG PKGSCL", list(view, "user1.source"));
		// A sequential data set has no members, so the view shows one placeholder row for it.
		assertEquals("USER1.NOTES.TXT: (sequential data set)", list(view, "user1.notes.txt"));
		assertEquals("/u/user1: .. src jcl", list(view, "/u/user1"));
		// Each USS listing below the root starts with a '..' row; opening it three times walks
		// /u/user1, /u and /, and the root has no '..' row.
		assertEquals("/u/user1/src: .. hello.cbl readme.txt", open(view, "src"));
		assertEquals("/u/user1: .. src jcl", open(view, ".."));
		assertEquals("/u: .. user1", open(view, ".."));
		assertEquals("/: u", open(view, ".."));
		// Not a data set name to WSUtils (one qualifier): listed as a USS path, which does not exist.
		assertEquals("user1:", list(view, "user1"));
		// Runs last because it closes every shell but the workbench window, including the error
		// dialogs the listings opened.
		closeDialogs();
	}

	@Test
	void addFromESECreatesTheSelectedMembersAsElements() throws Exception {
		ESEView view = openView("T18B");
		Project prj = Stand.project("ESEPRJ", "connection", "T18B", "environment", "DEV", "system", "FINANCE", "subsystem", "LEDGER",
				"entryStage", "1");
		list(view, "user1.source");
		// Queued before the command below runs. The 500 ms timer gives the wizard time to open,
		// and findFirst().get() throws if no shell holds a WizardDialog by then.
		Display.getDefault().asyncExec(() -> Display.getDefault().timerExec(500, () -> {
			Shell wizard = Arrays.stream(Display.getDefault().getShells()).filter(x -> x.getData() instanceof WizardDialog)
					.findFirst().get();
			List<Control> all = controls(wizard);
			// The first combo in control order is the target project; select sends no event, so
			// Selection is fired by hand for the wizard to take the choice.
			Combo project = (Combo) all.stream().filter(c -> c instanceof Combo).findFirst().get();
			project.select(project.indexOf("ESEPRJ"));
			project.notifyListeners(SWT.Selection, new Event());
			((Combo) all.stream().filter(c -> c instanceof Combo).skip(1).findFirst().get()).setText("COBOL");
			Button retrieve = button(all, "Retrieve to the project");
			retrieve.setSelection(false);
			retrieve.notifyListeners(SWT.Selection, new Event());
			button(all, "Finish").notifyListeners(SWT.Selection, new Event());
		}));
		Stand.ui(() -> {
			page().activate(view);
			// After listing USER1.SOURCE the directory content is its two members, NEWPROG and
			// PKGSCL, and both are selected.
			view.getViewer().setSelection(new StructuredSelection(((ESETableViewer) view.getViewer()).getCurrentDirContent()));
			return service().executeCommand("com.ca.endevor.ui.addFromESECommand", null);
		});
		Stand.idle();
		// Only NEWPROG and PKGSCL are kept and sorted, so other project elements and the order of
		// creation do not matter; each is expected at level 0100.
		assertEquals("NEWPROG COBOL 0100, PKGSCL COBOL 0100", prj.getProjectElements().stream()
				.filter(e -> e.getName().matches("NEWPROG|PKGSCL")).map(e -> e.getName() + " " + e.getTypeName() + " " + e.getVvll())
				.sorted().collect(Collectors.joining(", ")));
	}

	@Test
	void elementsUsingMemberThenShowMemberDataSet() throws Exception {
		ESEView view = openView("T18C");
		list(view, "dev.finance.copylib");
		ACMView acm = (ACMView) Stand.ui(() -> page().showView("com.ca.endevor.ACMView"));
		Stand.ui(() -> {
			page().activate(view);
			view.getViewer().setSelection(new StructuredSelection(((ESETableViewer) view.getViewer()).getCurrentDirContent()));
			return service().executeCommand("com.ca.endevor.ui.acmElementsUsingMemberCommand", null);
		});
		Stand.idle();
		TreeViewer tree = acm.getTreeViewer();
		ACMComponent member = (ACMComponent) Stand.ui(() -> tree.getTree().getItem(0).getData());
		// Expected: member PAYREC of DEV.FINANCE.COPYLIB, used by the elements PAYCALC and PAYREC,
		// whose names are sorted and each prefixed by a space.
		assertEquals("PAYREC DEV.FINANCE.COPYLIB: PAYCALC PAYREC", member.getMbrName() + " " + member.getDatasetName() + ":"
				+ member.getComponents().stream().map(c -> " " + c.getElmName()).sorted().collect(Collectors.joining()));
		// Show Member Data Set with the data set view closed: a fresh one comes up on the member's data set
		Stand.ui(() -> {
			// The view is hidden first so the browse command has to open a new one, which findView
			// below then returns.
			page().hideView(view);
			page().activate(acm);
			tree.setSelection(new StructuredSelection(member));
			return service().executeCommand("com.ca.endevor.ui.browseACMMemberDatasetCommand", null);
		});
		Stand.idle();
		ESEView fresh = (ESEView) Stand.ui(() -> page().findView("com.ca.endevor.ESEView"));
		assertEquals(true, Stand.ui(() -> page().isPartVisible(fresh)));
		assertEquals("T18C DEV.FINANCE.COPYLIB: PAYREC", Stand.ui(() -> combos(fresh).get(0).getText()) + " " + shown(fresh));
	}

	/**
	 * setText sends no Selection event, so the connection combo's listener is notified by hand to
	 * make the view take the connection.
	 */
	private static ESEView openView(String conn) throws Exception {
		Stand.connect(conn);
		ESEView view = (ESEView) Stand.ui(() -> page().showView("com.ca.endevor.ESEView"));
		Stand.idle();
		Stand.ui(() -> {
			Combo repo = combos(view).get(0);
			repo.setText(conn);
			repo.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		return view;
	}

	/** Types the path and presses Enter, as the user does; returns what the view then shows. */
	private static String list(ESEView view, String path) throws Exception {
		Stand.ui(() -> {
			Combo combo = combos(view).get(1);
			combo.setText(path);
			combo.notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
		Stand.idle();
		return shown(view);
	}

	/** Double-clicks the row with the given name. */
	private static String open(ESEView view, String name) throws Exception {
		Stand.ui(() -> {
			// Matches the first column's text exactly. If no row matches, the selection stays as
			// it was and the double-click still fires.
			for (TableItem item : view.getViewer().getTable().getItems())
				if (item.getText().equals(name))
					view.getViewer().setSelection(new StructuredSelection(item.getData()));
			view.getViewer().getTable().notifyListeners(SWT.DefaultSelection, new Event());
			return null;
		});
		Stand.idle();
		return shown(view);
	}

	private static String shown(ESEView view) throws Exception {
		return Stand.ui(() -> {
			// Builds the path, a colon, then each row prefixed by a space; an empty table gives
			// just the path and colon, as for user1.
			StringBuilder s = new StringBuilder(combos(view).get(1).getText()).append(':');
			for (TableItem item : view.getViewer().getTable().getItems())
				s.append(' ').append(item.getText());
			return s.toString();
		});
	}

	private static List<Combo> combos(ESEView view) {
		List<Combo> combos = new ArrayList<>();
		// The search starts at the table's parent, so it finds the combos beside the table: index
		// 0 is the connection, index 1 the path.
		Stand.controls(view.getViewer().getTable().getParent(), Combo.class, combos);
		return combos;
	}

	private static List<Control> controls(Control root) {
		List<Control> all = new ArrayList<>();
		Stand.controls(root, Control.class, all);
		return all;
	}

	private static Button button(List<Control> all, String label) {
		// Ampersands are removed before the prefix match, so a mnemonic label such as '&Finish'
		// still matches; get() throws when no button matches.
		return (Button) all.stream().filter(c -> c instanceof Button && ((Button) c).getText().replace("&", "").startsWith(label))
				.findFirst().get();
	}

	/** Closes the error dialogs the failed listing opened. */
	private static void closeDialogs() throws Exception {
		Stand.ui(() -> {
			Shell main = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
			for (Shell s : Display.getDefault().getShells())
				if (s != main)
					s.close();
			return null;
		});
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	private static IHandlerService service() {
		return PlatformUI.getWorkbench().getService(IHandlerService.class);
	}
}
