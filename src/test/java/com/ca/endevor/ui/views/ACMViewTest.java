package com.ca.endevor.ui.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.ACMViewController;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Member;
import com.ca.endevor.tests.Stand;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ACMQueryDialog;
import com.ca.endevor.ui.preferences.PreferencesACM;

/** ACM queries from the query dialog and from the context menus, shown in the ACM view. */
class ACMViewTest {

	private static final String VIEW = "com.ca.endevor.ACMView";

	@Test
	void queryDialogWithoutProjectRunsEachKindOfQueryAndTheQuickFilterNarrowsTheTree() throws Exception {
		Stand.connect("A17");
		Stand.ui(() -> page().showView(VIEW));
		query(0, "A17", "ORDJOB", "JCL", "DEV", "SALES", "ORDERS", "1", false);
		assertEquals("ORDJOB[ORDPROC1 ORDPROC2]", tree("ORDJOB[ORDPROC1 ORDPROC2]"));
		query(0, "A17", "PAY*", "*", "DEV", "FINANCE", "*", "1", true);
		assertEquals("PAYCALC PAYREC[PAYCALC]", tree("PAYCALC PAYREC[PAYCALC]"));
		// "ACM Elements Using" on the listed PAYREC queries PAYREC itself, not the dialog's PAY*
		EndevorCommands.acmElementsUsingQuery(List.<EndevorModelEntity>of(ACMViewController.getInstance().getListedComponents().get(1)));
		Thread.sleep(2000);
		assertEquals("PAYCALC PAYREC[PAYCALC]", tree("PAYCALC PAYREC[PAYCALC]"));
		// an empty data set name keeps OK disabled
		query(1, "A17", "ORD*", "", null, null, null, null, false);
		query(1, "A17", "ORD*", "DEV.SALES.PROCLIB", null, null, null, null, false);
		assertEquals("ORDPROC1[ORDJOB] ORDPROC2[ORDJOB]", tree("ORDPROC1[ORDJOB] ORDPROC2[ORDJOB]"));
		Stand.ui(() -> {
			List<Control> all = new ArrayList<>();
			Stand.controls(((ACMView) page().findView(VIEW)).getTreeViewer().getTree().getParent(), Control.class, all);
			Text filter = (Text) all.stream().filter(c -> c instanceof Text).findFirst().get();
			filter.setText("ORDPROC2");
			filter.notifyListeners(SWT.KeyUp, new Event());
			return null;
		});
		assertEquals("ORDPROC2", tree("ORDPROC2"));
		query(2, "A17", "*", null, null, null, null, null, true);
		assertEquals("PAYROLL CALCULATION[PAYCALC] ORDER BATCH JOB[ORDJOB]",
				tree("PAYROLL CALCULATION[PAYCALC] ORDER BATCH JOB[ORDJOB]"));
		// the status row shows the comment query alone, no label left from the member query
		assertEquals("Object/comment: *", Stand.ui(() -> {
			List<Control> all = new ArrayList<>();
			Stand.controls(((ACMView) page().findView(VIEW)).getTreeViewer().getTree().getParent(), Control.class, all);
			return all.stream().filter(c -> c instanceof Label && c.isVisible() && c.getParent().getLayout() instanceof GridLayout
					&& ((GridLayout) c.getParent().getLayout()).numColumns == 12).map(c -> ((Label) c).getText().trim())
					.filter(t -> !t.isEmpty()).reduce((a, b) -> a + " " + b).orElse("");
		}));
	}

	@Test
	void membersFromTheDataSetViewThenComponentsOfAListedElement() throws Exception {
		Connection c = Stand.connect("B17");
		ACMViewController acm = ACMViewController.getInstance();
		// the ACM view stays behind the log view when the preference page turns focus off
		Stand.ui(() -> {
			page().showView(VIEW);
			page().showView("com.ca.endevor.ui.views.logView");
			return setFocusPreference(false);
		});
		// two members, as the data set view hands them over, before any other ACM query
		acm.setConnection(null, false);
		String dsn = "DEV.SALES.PROCLIB";
		acm.listMembers(List.of(new Member(c, "ORDPROC1", dsn), new Member(c, "ORDPROC2", dsn)), new ListACMActionOptions(), false);
		assertEquals("ORDPROC1[ORDJOB] ORDPROC2[ORDJOB]", tree("ORDPROC1[ORDJOB] ORDPROC2[ORDJOB]"));
		assertEquals(false, Stand.ui(() -> page().isPartVisible(page().findView(VIEW))));
		assertEquals(true, Stand.ui(() -> setFocusPreference(true)));
		// "ACM Components" on the listed ORDJOB lists its own components under it
		ACMComponent ordjob = acm.getListedComponents().stream().filter(k -> "ORDPROC1".equals(k.getMbrName())).findFirst().get()
				.getComponents().get(0);
		EndevorCommands.acmComponentsQuery(List.<EndevorModelEntity>of(ordjob));
		assertEquals("ORDPROC1[ORDJOB[ORDPROC1 ORDPROC2]] ORDPROC2[ORDJOB]", tree("ORDPROC1[ORDJOB[ORDPROC1 ORDPROC2]] ORDPROC2[ORDJOB]"));
	}

	/** Sets "focus on the ACM view" on the preference page and presses OK; returns the stored value. */
	private static boolean setFocusPreference(boolean on) {
		Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		PreferencesACM pref = new PreferencesACM();
		pref.createControl(shell);
		List<Control> all = new ArrayList<>();
		Stand.controls(shell, Control.class, all);
		all.stream().filter(k -> k instanceof Button).forEach(k -> ((Button) k).setSelection(on));
		pref.performOk();
		shell.dispose();
		return UIPlugin.getDefault().getPreferenceStore().getBoolean("pref_acm_set_focus");
	}

	/** Fills the dialog's tab (0 element, 1 member, 2 object/comment) and presses OK; an incomplete tab must keep OK disabled. */
	private static void query(int tab, String repo, String name, String typeOrDsn, String env, String sys, String sbs, String stg,
			boolean secondRadio) throws Exception {
		boolean pressed = Stand.ui(() -> {
			ACMQueryDialog d = new ACMQueryDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			d.setBlockOnOpen(false);
			d.open();
			List<Control> all = new ArrayList<>();
			Stand.controls(d.getShell(), Control.class, all);
			List<Text> texts = new ArrayList<>();
			List<Combo> combos = new ArrayList<>();
			List<Button> radios = new ArrayList<>();
			TabFolder folder = null;
			Button ok = null;
			for (Control c : all) {
				if (c instanceof Text)
					texts.add((Text) c);
				if (c instanceof Combo)
					combos.add((Combo) c);
				if (c instanceof Button && (c.getStyle() & SWT.RADIO) != 0)
					radios.add((Button) c);
				if (c instanceof TabFolder)
					folder = (TabFolder) c;
				if (c instanceof Button && Integer.valueOf(IDialogConstants.OK_ID).equals(c.getData()))
					ok = (Button) c;
			}
			combos.get(0).select(combos.get(0).indexOf(repo));
			combos.get(0).notifyListeners(SWT.Selection, new Event());
			folder.setSelection(tab);
			Event e = new Event();
			e.item = folder.getItem(tab);
			folder.notifyListeners(SWT.Selection, e);
			if (tab == 0) {
				texts.get(0).setText(name);
				texts.get(1).setText(typeOrDsn);
				String[] loc = { sys, sbs, env, stg };
				for (int i = 0; i < 4; i++)
					combos.get(i + 1).setText(loc[i]);
			} else if (tab == 1) {
				texts.get(2).setText(name);
				texts.get(3).setText(typeOrDsn);
			} else {
				texts.get(4).setText(name);
			}
			radios.get(tab == 0 ? 0 : 2).setSelection(!secondRadio);
			radios.get(tab == 0 ? 1 : 3).setSelection(secondRadio);
			if (!ok.isEnabled()) {
				assertNotNull(d.getErrorMessage());
				d.close();
				return false;
			}
			ok.notifyListeners(SWT.Selection, new Event());
			return true;
		});
		assertEquals(tab != 1 || !typeOrDsn.isEmpty(), pressed);
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/**
	 * The ACM view's tree, fully expanded, as "root[child[grandchild] child] root" with the text of its name
	 * column less the decoration (its object/comment column where the name is blank), once it is the
	 * expected one or after 30 seconds.
	 */
	private static String tree(String expected) throws Exception {
		String shown = null;
		for (int i = 0; i < 100 && !expected.equals(shown); i++) {
			Thread.sleep(300);
			shown = Stand.ui(() -> {
				ACMView view = (ACMView) page().findView(VIEW);
				view.getTreeViewer().expandAll();
				return items(view.getTreeViewer().getTree().getItems());
			});
		}
		return shown;
	}

	private static String items(TreeItem[] items) {
		StringBuilder sb = new StringBuilder();
		for (TreeItem r : items) {
			String name = r.getText(0).replaceAll(" \\(\\d+\\)$", "");
			sb.append(sb.length() == 0 ? "" : " ").append(name.isBlank() ? r.getText(12) : name);
			if (r.getItemCount() > 0)
				sb.append('[').append(items(r.getItems())).append(']');
		}
		return sb.toString();
	}
}
