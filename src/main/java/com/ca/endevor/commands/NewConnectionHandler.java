/*
 * Runs the New Connection command as a loop around one ConnectionDialog. Each OK builds a
 * Connection from the entered values and lists the server's configurations on a forked thread
 * under a progress dialog. If listing fails, the user sees an error and the dialog opens again
 * with the previous entries. Otherwise the user picks one configuration, which is set on the
 * connection before it is added to RepositoryController and the plug-in state is saved. The
 * dialog's widgets are rebuilt on every open, while its name, url and user strings carry the
 * values from one open to the next.
 */
package com.ca.endevor.commands;

import com.ca.endevor.model.Configuration;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.service.EndevorConfigurationThread;
import com.ca.endevor.service.beans.ConfigurationJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Handler of the New Connection command. It asks for the connection's name, service URL and user,
 * lists the configurations of the server, lets the user choose one and adds the connection.
 */
public class NewConnectionHandler extends AbstractHandler {

	/**
	 * Enables or disables the handler.
	 */
	public void setEnableState(boolean enabled) {
		setBaseEnabled(enabled);
	}

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		Shell shell = HandlerUtil.getActiveShellChecked(event);
		// Built once, outside the loop, so the strings it keeps after OK refill the fields when it
		// reopens.
		ConnectionDialog dialog = new ConnectionDialog(shell);
		// The details are asked again, as entered, until the server lists its configurations.
		while (dialog.open() == Window.OK) {
			Connection conn = dialog.getConnection();
			// Null means the user has already been told why, or the listing was interrupted.
			ConfigurationJsonBean[] configurations = listConfigurations(shell, conn);
			if (configurations == null) {
				continue;
			}
			ConfigurationJsonBean configuration = selectConfiguration(shell, configurations);
			if (configuration == null) {
				// Cancelling the configuration choice ends the command without reopening the
				// connection dialog.
				return null;
			}
			conn.setConfiguration(new Configuration(configuration.getName()));
			conn.setConfDetails(configuration.getDescription());
			RepositoryController.getInstance().addConnection(conn, true);
			UIPlugin.getDefault().saveEndevor();
			return null;
		}
		return null;
	}

	/**
	 * Lists the configurations of the connection's server under a progress dialog.
	 *
	 * @return the configurations, or null after telling the user why there are none
	 */
	private ConfigurationJsonBean[] listConfigurations(Shell shell, Connection conn) {
		EndevorConfigurationThread lister = new EndevorConfigurationThread();
		lister.setRepo(conn);
		String error = null;
		try {
			// Forked (first argument) and not cancelable (second); the runnable may throw only
			// InvocationTargetException or InterruptedException, so the checked URISyntaxException
			// is wrapped.
			new ProgressMonitorDialog(shell).run(true, false, monitor -> {
				monitor.beginTask(Messages.NewConnectionHandler_ListingConfigurations, IProgressMonitor.UNKNOWN);
				try {
					lister.getEndevorConfigurations();
				} catch (URISyntaxException e) {
					throw new InvocationTargetException(e);
				}
				monitor.done();
			});
		} catch (InvocationTargetException e) {
			// The wrapped cause's message becomes the text shown to the user.
			error = e.getCause().getLocalizedMessage();
		} catch (InterruptedException e) {
			// No message is shown here, and execute reopens the connection dialog.
			return null;
		}
		// Read only after run has returned, so the forked work is finished.
		ConfigurationJsonBean[] configurations = lister.getConfigurations();
		// An exception message wins, then the lister's own failure message, then the empty-list
		// message; a failed lister with no configurations therefore reports its error, not
		// NoConfigurations.
		if (error == null && lister.isFailure()) {
			error = lister.getErrMsg();
		} else if (error == null && (configurations == null || configurations.length == 0)) {
			error = Messages.NewConnectionHandler_NoConfigurations;
		}
		if (error != null) {
			MessageDialog.openError(shell, Messages.NewConnectionHandler_Title,
					Messages.bind(Messages.NewConnectionHandler_ListFailed, error));
			return null;
		}
		return configurations;
	}

	/**
	 * @return the configuration the user chose, or null if cancelled
	 */
	private ConfigurationJsonBean selectConfiguration(Shell shell, ConfigurationJsonBean[] configurations) {
		ElementListSelectionDialog dialog = new ElementListSelectionDialog(shell, new LabelProvider() {
			@Override
			public String getText(Object element) {
				ConfigurationJsonBean bean = (ConfigurationJsonBean) element;
				// Shows "name - description", or the name alone when there is no description.
				return bean.getDescription() == null ? bean.getName() : bean.getName() + " - " + bean.getDescription(); //$NON-NLS-1$
			}
		});
		dialog.setTitle(Messages.NewConnectionHandler_Title);
		dialog.setMessage(Messages.NewConnectionHandler_SelectConfiguration);
		// Single selection makes getFirstResult the user's only choice.
		dialog.setMultipleSelection(false);
		dialog.setElements(configurations);
		if (dialog.open() != Window.OK) {
			return null;
		}
		return (ConfigurationJsonBean) dialog.getFirstResult();
	}

	/**
	 * Asks for the connection's name, service URL and optional user ID, and checks them. The
	 * values entered are kept when the dialog is opened again.
	 */
	private static class ConnectionDialog extends TitleAreaDialog {

		private Text nameField;
		private Text urlField;
		private Text userField;
		/**
		 * These strings outlive the widgets: createDialogArea copies them in, okPressed copies
		 * them back.
		 */
		private String name = ""; //$NON-NLS-1$
		private String url = "http://"; //$NON-NLS-1$
		private String user = ""; //$NON-NLS-1$

		ConnectionDialog(Shell shell) {
			super(shell);
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite area = (Composite) super.createDialogArea(parent);
			Composite top = new Composite(area, SWT.NONE);
			top.setLayout(new GridLayout(2, false));
			top.setLayoutData(new GridData(GridData.FILL_BOTH));
			nameField = createField(top, Messages.NewConnectionHandler_Name, name);
			urlField = createField(top, Messages.NewConnectionHandler_URL, url);
			userField = createField(top, Messages.NewConnectionHandler_UserId, user);
			getShell().setText(Messages.NewConnectionHandler_Title);
			setTitle(Messages.NewConnectionHandler_Title);
			setMessage(Messages.NewConnectionHandler_Message);
			return area;
		}

		private Text createField(Composite parent, String label, String value) {
			new Label(parent, SWT.NONE).setText(label);
			Text field = new Text(parent, SWT.BORDER);
			field.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			field.setText(value);
			// Every edit revalidates, so the error line and OK button follow each keystroke.
			field.addModifyListener(e -> validate());
			return field;
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			// Runs once the OK button exists, so OK starts disabled while the name is empty.
			validate();
		}

		/**
		 * Shows the first problem of the fields and enables OK only when there is none.
		 */
		private void validate() {
			String error = null;
			String newName = nameField.getText().trim();
			if (newName.isEmpty()) {
				error = Messages.NewConnectionHandler_MissingName;
			} else if (RepositoryController.getInstance().contains(newName, null)) {
				error = Messages.NewConnectionHandler_DuplicateName;
			} else {
				try {
					URL parsed = new URL(urlField.getText().trim());
					if (parsed.getHost().isEmpty()) {
						error = Messages.NewConnectionHandler_InvalidURL;
					}
				} catch (MalformedURLException e) {
					error = Messages.NewConnectionHandler_InvalidURL;
				}
			}
			setErrorMessage(error);
			// The button is null until the button bar has been built.
			if (getButton(IDialogConstants.OK_ID) != null) {
				getButton(IDialogConstants.OK_ID).setEnabled(error == null);
			}
		}

		@Override
		protected void okPressed() {
			// The widgets are read before super.okPressed closes the dialog and disposes them;
			// getConnection uses only these strings.
			name = nameField.getText().trim();
			url = urlField.getText().trim();
			// Locale.ROOT keeps upper-casing the same whatever the default locale.
			user = userField.getText().trim().toUpperCase(Locale.ROOT);
			super.okPressed();
		}

		/**
		 * @return a new connection with the entered values; the URL must be valid
		 */
		Connection getConnection() {
			URL parsed;
			try {
				// okPressed is reached only with OK enabled, which validate allows only for a
				// parseable URL, so this normally succeeds.
				parsed = new URL(url);
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			Connection conn = new Connection();
			conn.setConnectionName(name);
			conn.setServerName(parsed.getHost());
			conn.setPort(Integer.toString(parsed.getPort() == -1 ? parsed.getDefaultPort() : parsed.getPort()));
			conn.setProtocol(parsed.getProtocol());
			// An empty user ID leaves the connection's user name unset.
			if (!user.isEmpty()) {
				conn.setUserName(user);
			}
			return conn;
		}
	}
}
