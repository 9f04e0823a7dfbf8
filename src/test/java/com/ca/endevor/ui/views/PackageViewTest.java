/*
 * Tests the package view by choosing items of its context menu and reading its table back as id,
 * status and an approver mark. The view lives in a static field set by show, so rows, select and
 * menu act on the connection shown last; switching users means calling show again and refreshing.
 * Dialogs asking for a package id or a destination are answered by a runnable queued by answer.
 * That call must come before the menu item that opens the dialog.
 */
package com.ca.endevor.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.jupiter.api.Test;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.ICAUIConstants;
import com.ca.endevor.ui.UIPlugin;

/** The package view lists a connection's packages and runs the package jobs from its menu. */
class PackageViewTest {

	/**
	 * One move statement. PKGNEW2 is later redefined with it twice, so Open SCL can be shown to
	 * bring back the newer text.
	 */
	private static final String SCL = "MOVE ELEMENT 'PAYCALC' FROM ENV 'DEV' SYS 'FINANCE' SUBSYS 'PAYROLL' TYPE 'COBOL' STAGE NUMBER 1 .\n";

	private static PackageView view;

	@Test
	void listTakesTheFilterAndMarksWhatTheUserMayApprove() throws Exception {
		// USER2 sees PKGLED01 awaiting approval and is marked as an approver of it.
		show(connect("P16L", "USER2", "secret2"));
		assertEquals("PKGLED01 INAPPROVAL approver", rows("PKGLED"));
		Connection c = (Connection) view.getViewer().getInput();
		// With the status filter set to INEDIT and the list refreshed, only the in-edit package
		// matches the PKG prefix.
		c.getPackageFilter().setStatus("INEDIT");
		c.refreshPackages();
		Stand.idle();
		assertEquals("PKGPAY01 INEDIT", rows("PKG"));
	}

	@Test
	void defineCastApproveDenyExecuteCommitShipResetDeleteOpenSCL() throws Exception {
		// c1 defines and ships packages, while c2 signs on as USER2, who approves and denies.
		Connection c1 = Stand.connect("P16A"), c2 = connect("P16B", "USER2", "secret2");
		show(c1);
		for (String id : new String[] { "PKGNEW1", "PKGNEW2" }) {
			// The SCL file must exist before Define reads it, and the answer must be queued before
			// the menu opens its input dialog.
			c1.getPackageList().getSCLFile(id).create(new ByteArrayInputStream(SCL.getBytes()), true, null);
			answer(id);
			menu("Define package...");
		}
		assertEquals("PKGNEW1 INEDIT, PKGNEW2 INEDIT", rows("PKGNEW"));
		select("PKGNEW1", "PKGNEW2");
		menu("Cast package");
		assertEquals("PKGNEW1 INAPPROVAL, PKGNEW2 INAPPROVAL", rows("PKGNEW"));
		// Casting leaves no local SCL file for PKGNEW1.
		assertFalse(c1.getPackageList().getSCLFile("PKGNEW1").getLocation().toFile().exists());

		show(c2);
		c2.refreshPackages();
		Stand.idle();
		select("PKGNEW1");
		menu("Approve");
		select("PKGNEW2");
		menu("Deny");
		assertEquals("PKGNEW1 APPROVED, PKGNEW2 DENIED", rows("PKGNEW"));

		show(c1);
		c1.refreshPackages();
		Stand.idle();
		select("PKGNEW1");
		menu("Execute");
		menu("Commit");
		answer("DEST1");
		menu("Ship package...");
		// The ship response is the newest log entry.
		IStatus[] log = UIPlugin.getEndevorLog().getEntries();
		assertEquals("PACKAGE PKGNEW1 SHIPPED TO DEST1", ((EndevorStatus) log[log.length - 1]).getResponse().getMessagesAsText().trim());
		select("PKGNEW2");
		menu("Reset");
		// Reset has returned the denied PKGNEW2 to in edit, while PKGNEW1 went through execute and
		// commit.
		assertEquals("PKGNEW1 COMMITTED, PKGNEW2 INEDIT", rows("PKGNEW"));
		c1.getPackageList().getSCLFile("PKGNEW2").create(new ByteArrayInputStream((SCL + SCL).getBytes()), true, null);
		answer("PKGNEW2");
		menu("Define package...");
		// With the local file gone, Open SCL has to bring the SCL back; the file then holds both
		// statements and is the active editor's input.
		c1.getPackageList().getSCLFile("PKGNEW2").delete(true, null);
		menu("Open SCL");
		assertEquals(SCL + SCL, Files.readString(c1.getPackageList().getSCLFile("PKGNEW2").getLocation().toFile().toPath()));
		assertTrue(Stand.ui(() -> c1.getPackageList().getSCLFile("PKGNEW2").equals(((IFileEditorInput) ((ITextEditor) PlatformUI
				.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()).getEditorInput()).getFile())));
		// PKGNEW2 is still selected, so it is the package deleted.
		menu("Delete package");
		c1.refreshPackages();
		Stand.idle();
		assertEquals("PKGNEW1 COMMITTED", rows("PKGNEW"));
	}

	/** A registered connection to CONFIG1 as that user, with its inventory and packages loaded. */
	private static Connection connect(String name, String user, String password) throws Exception {
		Connection c = Stand.connection(name);
		c.setUserName(user);
		c.setUserPassword(password);
		// Registers the connection and loads its inventory under the given user before any view
		// shows it.
		RepositoryController.getInstance().addConnection(c, false);
		RepositoryController.getInstance().getAllRepoData(c, new NullProgressMonitor());
		Stand.idle();
		return c;
	}

	private static void show(Connection c) throws Exception {
		view = Stand.ui(() -> {
			PackageView v = (PackageView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().showView(PackageView.ID);
			// The controller and the view's input both point at the connection, and the view is
			// kept for the helpers below.
			PackageViewController.getInstance().setConnection(c);
			v.getViewer().setInput(c);
			return v;
		});
	}

	/** The rows whose package id starts with the prefix: id, status and the approver mark (blue). */
	private static String rows(String prefix) throws Exception {
		return Stand.ui(() -> Arrays.stream(view.getViewer().getTable().getItems()).filter(i -> i.getText(1).startsWith(prefix))
				.map(i -> i.getText(1) + " " + i.getText(2) + (ICAUIConstants.PACKAGE_VIEW_ROW_COLOR_1368A9.equals(i.getForeground(1)) ? " approver" : ""))
				.collect(Collectors.joining(", ")));
	}

	private static void select(String... ids) throws Exception {
		Stand.ui(() -> {
			Connection c = (Connection) view.getViewer().getInput();
			// Ids are turned into the connection's package objects, so the view selects its own
			// rows.
			view.getViewer().setSelection(new StructuredSelection(Arrays.stream(ids).map(c.getPackageList()::getElement).toArray()));
			return null;
		});
	}

	/** Chooses the item of the view's context menu, as a click does, and waits for its jobs. */
	private static void menu(String label) throws Exception {
		Stand.ui(() -> {
			Menu menu = view.getViewer().getControl().getMenu();
			// Show lets the menu fill its items before the search. An absent label throws
			// NoSuchElementException, and Hide ends the round as a real menu would.
			menu.notifyListeners(SWT.Show, new Event());
			MenuItem item = Arrays.stream(menu.getItems()).filter(i -> label.equals(i.getText())).findFirst().orElseThrow();
			item.notifyListeners(SWT.Selection, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			return null;
		});
		Stand.idle();
	}

	/** Types the value into the next input dialog and presses OK. */
	private static void answer(String value) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				for (Shell s : Display.getDefault().getShells()) {
					if (s.getData() instanceof InputDialog) {
						text(s).setText(value);
						s.getDefaultButton().notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// With no input dialog open yet, the runnable posts itself again, so it keeps
				// waiting for as long as none opens.
				Display.getDefault().asyncExec(this);
			}
		});
	}

	private static Text text(Composite c) {
		for (Control k : c.getChildren()) {
			// Searches depth first and returns the first Text found, or null when there is none.
			Text t = k instanceof Text ? (Text) k : k instanceof Composite ? text((Composite) k) : null;
			if (t != null)
				return t;
		}
		return null;
	}
}
