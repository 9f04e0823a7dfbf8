/*
 * Checks the log view and the action options preference page against the plug-in's log, preference
 * store and element state. The first test clears the log, lets one connection fail to sign on and
 * another list its inventory. It then renders the view's tree as text, one line per row with a
 * severity letter and indenting for children, before and after the menu filters and the toolbar
 * clear action. The second test sets fields of the preference page by reflection, presses OK, and
 * checks the store and a sign in that uses it. The dialog is opened from a queued runnable and
 * answered by polling, since its open call returns only when it closes.
 */
package com.ca.endevor.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.jupiter.api.Test;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.AddElementJob;
import com.ca.endevor.model.Configuration;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.logview.StatusAdapter;
import com.ca.endevor.ui.preferences.CAPreferencesActionOptions;

/**
 * The log view with the results of a failing and a succeeding action, its severity filter and
 * clearing; the action options preference page storing, restoring and feeding an action.
 */
class LogViewJobTest {

	@Test
	void logViewShowsFailingAndSucceedingResultsAndFiltersThem() throws Exception {
		// The view is closed while the actions run; its dates are still those of the results.
		Stand.ui(() -> {
			if (page().findView(LogView.ID) != null)
				page().hideView(page().findView(LogView.ID));
			return null;
		});
		// The log is emptied first, so the rows hold only the entries this test produces.
		UIPlugin.getEndevorLog().clear();
		Connection bad = Stand.connection("T19X");
		// A configuration name that the expected error child below reports as not found.
		bad.setConfiguration(new Configuration("NOPE"));
		bad.sSetMfaEnabled(false);
		// Loading this connection's inventory is what logs the failed sign-on checked below.
		RepositoryController.getInstance().getAllRepoData(bad, new NullProgressMonitor());
		Stand.connect("T19");
		// The 50 ms pause puts the view's opening strictly after this time. Rows dated before it
		// therefore carry the results' own dates, not the moment the view opened.
		Date before = new Date();
		Thread.sleep(50);
		LogView view = Stand.ui(() -> (LogView) page().showView(LogView.ID));
		TreeItem[] roots = Stand.ui(() -> view.getViewer().getTree().getItems());
		// allMatch is also true when no row matches; the contains check below is what proves the
		// T19X rows are there.
		assertTrue(Stand.ui(() -> Arrays.stream(roots).filter(i -> i.getText().startsWith("[T19X] - Authentication")) //$NON-NLS-1$
				.allMatch(i -> ((StatusAdapter) i.getData()).getDate().before(before))));
		// The failed entry is an error root with one indented error child.
		String all = rows(view), failed = "E [T19X] - Authentication: HTTP 404 Not Found\n  E Configuration NOPE not found\n"; //$NON-NLS-1$
		// Newest first: the failed sign-on of T19X lies below all of T19's lists, which came after it.
		assertTrue(all.contains(failed) && all.indexOf(failed) > all.lastIndexOf("[T19] - "), all); //$NON-NLS-1$
		assertTrue(all.contains("I [T19] - Listing systems\n"), all); //$NON-NLS-1$
		// The severity filters of the view menu (widest first): errors only, then back.
		filter(view, 2);
		String errors = rows(view);
		assertTrue(errors.contains(failed) && !errors.contains("I "), errors); //$NON-NLS-1$
		filter(view, 0);
		assertEquals(all, rows(view));
		Stand.ui(() -> {
			((ActionContributionItem) view.getViewSite().getActionBars().getToolBarManager().getItems()[0]).getAction().run();
			return null;
		});
		assertEquals("", rows(view));
	}

	@Test
	void signInOptionsFromThePreferencePageAreKeptAndUsedBySignIn() throws Exception {
		// Adds element J19S1 on a new connection T19S and maps a project to it.
		Project p = project("T19S", "J19S1");
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		// Preferences > Action Options, Sign in tab: sign out to USER2, without the options dialog.
		preferences(page -> {
			check(page, "btn_SignOutCurrentUser", false);
			check(page, "btn_AlwaysOpenAODialog_Sign", false);
			((Text) field(page, "text_Singin_SignoutTo")).setText("USER2");
		});
		// After OK the store holds the typed user and the unchecked dialog option.
		assertEquals("USER2 false", store.getString("pref_ao_signin_signout_to") + " " + store.getBoolean("pref_ao_signin_always_open_ao_dialog"));
		// Sign in then asks nothing and signs the element out to USER2.
		ArrayList<EndevorModelEntity> elements = new ArrayList<>(p.fetchMapElements(true));
		Stand.ui(() -> {
			EndevorCommands.signIn(elements);
			return null;
		});
		Stand.idle();
		// Titles of visible dialogs are collected and the dialogs closed, so a dialog that sign in
		// opened appears in the failure message and is not left open.
		List<String> dialogs = Stand.ui(() -> {
			List<String> open = new ArrayList<>();
			for (Shell s : Display.getDefault().getShells())
				if (s.isVisible() && s.getData() instanceof Dialog) {
					open.add(s.getText());
					s.close();
				}
			return open;
		});
		assertEquals("[]", dialogs.toString());
		// The project lists just J19S1, now signed out to USER2.
		assertEquals("J19S1 USER2", p.fetchMapElements(true).stream().map(e -> e.getName() + " " + e.getSignout()).collect(Collectors.joining(", ")));
		// Opened again the page shows them; Restore Defaults and OK stores the defaults.
		List<String> shown = new ArrayList<>();
		preferences(page -> {
			// The fields are read once as stored, then again after Restore Defaults; the OK
			// pressed afterwards stores what is shown.
			shown.add(((Text) field(page, "text_Singin_SignoutTo")).getText() + " " + ((Button) field(page, "btn_AlwaysOpenAODialog_Sign")).getSelection());
			press(((CAPreferencesActionOptions) page).getControl().getShell(), "Restore &Defaults");
			shown.add(((Text) field(page, "text_Singin_SignoutTo")).getText() + " " + ((Button) field(page, "btn_AlwaysOpenAODialog_Sign")).getSelection());
		});
		// After Restore Defaults the sign-out field is empty, hence the two spaces, and the dialog
		// option is on again.
		assertEquals("[USER2 false,  true]", shown.toString());
	}

	/** Opens the action options preference page, lets change hand it over, and presses OK. */
	private static void preferences(Consumer<Object> change) throws Exception {
		// Set only when open() returns, which for a JFace dialog happens once OK has closed it.
		AtomicBoolean done = new AtomicBoolean();
		Display.getDefault().asyncExec(() -> {
			PreferencesUtil.createPreferenceDialogOn(null, "com.ca.endevor.ui.preferences.actionOptions", null, null).open(); //$NON-NLS-1$
			done.set(true);
		});
		// Each pass looks for a visible preference dialog, hands its selected page to change and
		// presses the default button. If OK leaves the dialog open, change runs again on the next
		// pass.
		while (!done.get()) {
			Thread.sleep(200);
			Stand.ui(() -> {
				for (Shell s : Display.getDefault().getShells())
					if (s.isVisible() && s.getData() instanceof PreferenceDialog) {
						change.accept(((PreferenceDialog) s.getData()).getSelectedPage());
						s.getDefaultButton().notifyListeners(SWT.Selection, null);
					}
				return null;
			});
		}
	}

	/**
	 * Reads a declared, possibly private field of the page class by name; a wrong name surfaces as
	 * IllegalStateException.
	 */
	private static Object field(Object page, String name) {
		try {
			Field f = CAPreferencesActionOptions.class.getDeclaredField(name);
			f.setAccessible(true);
			return f.get(page);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void press(Composite c, String label) {
		// Walks every nested composite and notifies each button whose text equals the label
		// exactly, mnemonic '&' included.
		for (Control child : c.getChildren()) {
			if (child instanceof Button && label.equals(((Button) child).getText()))
				child.notifyListeners(SWT.Selection, null);
			if (child instanceof Composite)
				press((Composite) child, label);
		}
	}

	private static void check(Object page, String name, boolean on) {
		((Button) field(page, name)).setSelection(on);
	}

	/**
	 * Every view menu item must be an ActionContributionItem or the cast fails. Only the chosen
	 * action is checked, as radio items would be, and then run.
	 */
	private static void filter(LogView view, int index) throws Exception {
		Stand.ui(() -> {
			List<IAction> filters = new ArrayList<>();
			for (IContributionItem i : view.getViewSite().getActionBars().getMenuManager().getItems())
				filters.add(((ActionContributionItem) i).getAction());
			for (int i = 0; i < filters.size(); i++)
				filters.get(i).setChecked(i == index);
			filters.get(index).run();
			return null;
		});
	}

	/** The rows of the log view, children indented, each with its severity (E, W, I). */
	private static String rows(LogView view) throws Exception {
		// Calls Stand.idle first, then expands the whole tree so child items exist to be read.
		Stand.idle();
		return Stand.ui(() -> {
			view.getViewer().expandAll();
			StringBuilder out = new StringBuilder();
			rows(view.getViewer().getTree().getItems(), "", out);
			return out.toString();
		});
	}

	private static void rows(TreeItem[] items, String indent, StringBuilder out) {
		for (TreeItem i : items) {
			StatusAdapter s = (StatusAdapter) i.getData();
			// The letter is picked by severity: 0 gives '?', 1 I, 2 W, and 4 is mapped to index 3
			// for E. A severity above 4 falls outside the string and throws.
			out.append(indent).append("?IWE".charAt(s.getSeverity() == 4 ? 3 : s.getSeverity())).append(' ').append(i.getText()).append('\n');
			rows(i.getItems(), indent + "  ", out);
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** A project over a new element added to DEV stage 1, FINANCE/PAYROLL, type COBOL. */
	private static Project project(String name, String element) throws Exception {
		// The element is added by a blocking job before the project is made, with its source taken
		// from member NEWPROG of USER1.SOURCE.
		Connection c = Stand.connect(name);
		AddActionOptions o = new AddActionOptions();
		o.setElementName(element);
		o.setEnvironment("DEV");
		o.setStage("1");
		o.setSystem("FINANCE");
		o.setSubsystem("PAYROLL");
		o.setType(new Type("COBOL", "DEV", "FINANCE", "1", c));
		o.setFromDSNInfo("USER1.SOURCE", "NEWPROG");
		Project none = new Project();
		// The empty Project serves only to build the multipart body of the add request.
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(new AddElementJob(element, none.setDataMultiPartForPostRequest(o, none, null), o, c));
		return Stand.project(name, "connection", name, "environment", "DEV", "system", "FINANCE", "subsystem", "PAYROLL",
				"entryStage", "1", "element", element);
	}
}
