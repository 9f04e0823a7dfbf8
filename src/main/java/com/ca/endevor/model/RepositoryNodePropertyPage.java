/*
 * Shows and edits a repository connection as an Eclipse property page, with editable fields for
 * the connection name, user ID and maximum parallel jobs, and read-only fields for the service URL
 * and configuration. createContents resolves the tree node through initialize and looks up the
 * shared Connection by the node's name in the RepositoryController singleton. Each editable
 * field's modify listener runs validateFields and then checkValidPage, which turn three validity
 * flags into the page's valid state. performApply writes the edited values back into that same
 * Connection and renames it through the controller. A static synchronized flag marks the page as
 * open: initialize sets it, and a successful performOk or performCancel clears it.
 */
package com.ca.endevor.model;

import com.ca.endevor.model.ui.RepositoryTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.RepositoryViewContentProvider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * 
 * Property page for either static or dynamic repository names; allow update of
 * the userid and repository name.
 * 
 * 
 */
public class RepositoryNodePropertyPage extends AbstractPropertyPage {
	private Composite m_top = null;
	private RepositoryTreeNode repositoryNode;
	private Connection connection = null;
	private Text usernameField = null;
	private Text connectField = null;
	private Text dataSourceField = null;
	private Text uRLField = null;
	private Text configurationDetails = null;
	private Text numOfAsyncJobs = null;
	private URL connectionURL = null;
	/**
	 * User ID held by the connection just before the last performApply, with null stored as "";
	 * performOk compares it with the new value.
	 */
	private String oldUserID = null;
	/**
	 * Validity flags start true and are recomputed only for the field that has focus, so a field
	 * the user never touched keeps its last result.
	 */
	private boolean validUserName = true;
	private boolean validConnName = true;
	private boolean validNumOfJobs = true;
	/**
	 * Static, so one flag is shared by every instance of this page.
	 */
	private static boolean repoPropertiesActive = false;

	/*
	 * (non-Javadoc) Method declared on PreferencePage
	 */
	@Override
	protected Control createContents(Composite parent) {
		m_top = createComposite(parent, 2);
		initialize();
		String name = repositoryNode.getNodeName();
		// Lookup by the tree node's name; when it yields null, none of the fields are created.
		connection = RepositoryController.getInstance().getConnection(name);
		if (connection != null) {
			
			createLabel(m_top, UIPlugin.bind("CALoginPage.connection"), 1); //$NON-NLS-1$
			connectField = createTextField(m_top, true, connection.getConnectionName());
			// An empty stored name starts the page with validConnName false, so checkValidPage
			// cannot mark it valid until a name is typed into the focused field.
			if (connectField.getText().length() == 0) {
				validConnName = false;
			}
			connectField.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
					checkValidPage();
				}
			});
			createLabel(m_top, UIPlugin.bind("CAUpdatePage.userid"), 1); //$NON-NLS-1$
			usernameField = createTextField(m_top, true, connection.getUserName() == null ? "" : connection.getUserName());
			if (usernameField.getText().length() == 0) {
				// A connection with no stored user ID gets both the user ID and connection name
				// fields disabled, which leaves only the job count editable.
				if (connection.getUserName() == null || connection.getUserName().isEmpty()) {
					usernameField.setEnabled(false);
					connectField.setEnabled(false);
				} else {
					validUserName = false;
				}
			}
			usernameField.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
					checkValidPage();
				}
			});
			createLabel(m_top, UIPlugin.bind("CALoginPage.webserviceURL"), 1); //$NON-NLS-1$
			uRLField = createTextField(m_top, false, connection.getServiceURL().toString());
			uRLField.setEnabled(false);
			createLabel(m_top, UIPlugin.bind("CALoginPage.configuratioName"), 1); //$NON-NLS-1$
			dataSourceField = createTextField(m_top, false, connection.getConfigName());
			dataSourceField.setEnabled(false);
			createLabel(m_top, UIPlugin.bind("CALoginPage.configuratioDescription"), 1); //$NON-NLS-1$
			configurationDetails = createTextField(m_top, false, connection.getConfDetails());
			configurationDetails.setEnabled(false);
			createLabel(m_top, UIPlugin.bind("RepositoryNodePropertyPage.MaxNumOfJobsTitle"), 1); //$NON-NLS-1$
			// The job limit is edited as text here and is checked as an integer only later, in
			// validateFields.
			numOfAsyncJobs = createTextField(m_top, true, connection.getMaxParallelJobs());
			numOfAsyncJobs.setEnabled(true);
			numOfAsyncJobs.addModifyListener(new ModifyListener() {
				@Override
				public void modifyText(ModifyEvent e) {
					validateFields();
					checkValidPage();
				}
			});
		}
		usernameField.setFocus();
		return m_top;
	}

	/**
	 * Initializes controller vars. Runs in UI thread.
	 */
	private void initialize() {
		setRepoPropertiesActive(true);
		IAdaptable element = getElement();

		// The page element may be the tree node itself or only adaptable to one.
		if (element instanceof RepositoryTreeNode) {
			this.repositoryNode = (RepositoryTreeNode) element;
		} else {
			Object adapter = element.getAdapter(RepositoryTreeNode.class);
			if (adapter instanceof RepositoryTreeNode) {
				this.repositoryNode = (RepositoryTreeNode) adapter;
			}
		}
	}

	@Override
	protected void performDefaults() {
		// Only the user ID is reset to its stored value; the connection name and job count keep
		// whatever was typed.
		usernameField.setText(connection.getUserName() == null ? "" : connection.getUserName());

		super.performDefaults();
	}

	@Override
	/**
	 * Called when the page is clicked on to change the UserName or Connection Name.
	 * Also called via performOk
	 */
	protected void performApply() {
		// clear any previous messages ...
		setMessage(null);
		setErrorMessage(null);
		// The update runs synchronously on the page's display, with a busy cursor shown while it
		// runs.
		BusyIndicator.showWhile(m_top.getDisplay(), new Runnable() {
			@Override
			public void run() {
				Connection old_connection = new Connection();
				old_connection.setConnectionName(connection.getConnectionName());
				old_connection.setUserName(connection.getUserName());
				old_connection.setUserPassword(connection.getUserPassword());
				old_connection.setServerName(connection.getServerName());
				old_connection.setPort(connection.getPort());
				old_connection.setMaxParallelJobs(connection.getMaxParallelJobs());
				old_connection.setConfiguration(new Configuration(connection.getConfigName()));
				try {
					// The URL is taken from the read-only field and supplies the host, port and
					// protocol set below.
					connectionURL = new URL(uRLField.getText());
				} catch (MalformedURLException e) {
					setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.EndevorUrlMissing_message")); //$NON-NLS-1$
				}				
				// rename the connection to the entered repository name ...
				RepositoryController.getInstance().updateConnectionName(connection, connectField.getText().trim());
				
				// Captured before the user ID is overwritten, so performOk can tell whether it
				// changed.
				oldUserID = (connection.getUserName() == null) ? "" : connection.getUserName();
				// Upper-casing with Locale.ROOT gives the same result whatever the default locale
				// is, e.g. "abc" becomes "ABC".
				connection.setUserName(usernameField.getText().toUpperCase(Locale.ROOT));
				connection.setEndevorServer(connectionURL.getHost());
				connection.setPort(Integer.toString(connectionURL.getPort()));
				connection.setProtocol(connectionURL.getProtocol());
				connection.setConfiguration(new Configuration(dataSourceField.getText()));
				connection.setMaxParallelJobs(numOfAsyncJobs.getText());
				// Refresh, property-sheet update and save happen only when the new user ID is
				// non-empty and differs from the old one; typing "abc" over a stored "ABC"
				// triggers none of them, because of the upper-casing.
				if (connection.getUserName() != null && (!connection.getUserName().isEmpty()) && !oldUserID.equals(connection.getUserName())) {
					// let the refresh propagate up the tree
					RepositoryViewContentProvider.refresh(connection.getConnectionName());
					updatePropertySheet();
					UIPlugin.getDefault().saveEndevor();

				}
			}
		});
	}

	@Override
	public final boolean performOk() {
		// An invalid page applies nothing and stays open, so the flag stays set.
		if(!isValid()){
			return false;
		}
		performApply();
		
		// Cleared only after the values have been applied.
		setRepoPropertiesActive(false);
		// A changed or null user ID triggers a second refresh, keyed by the tree node's name
		// rather than the connection name.
		if (connection.getUserName() == null || !oldUserID.equals(connection.getUserName())) {
			BusyIndicator.showWhile(m_top.getDisplay(), new Runnable() {
				@Override
				public void run() {
					String name = repositoryNode.getNodeName();
					// let the refresh propagate up the tree
					RepositoryViewContentProvider.refresh(name);
				}
			});
		}
		return true;
	}
	
	@Override
	public boolean performCancel() {
		setRepoPropertiesActive(false);
		return super.performCancel();
	}

	private void validateFields() {
		// clear any previous error messages ...
		setMessage(null);
		setErrorMessage(null);

		// verify if the username is empty ...
		if (usernameField == null) {
			return;
		}
		
		// Fields are checked in the order user ID, connection name, job count, and checking stops
		// at the first error so its message stays shown.
		if (usernameField.isFocusControl()) {
			validUserName = false;
			String userName = usernameField.getText();
			if (userName.length() == 0) {
				setMessage(null);
				setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.MissingUsername_message")); //$NON-NLS-1$				
				return;
			} 
			validUserName = true;
		}
		
		// verify that the Connection name is not empty ...
		if (connectField == null) {
			return;
		}

		if (connectField.isFocusControl()) {
			validConnName = false;
			String connName = connectField.getText();
			if (connName.length() == 0) {
				setMessage(null);
				setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.MissingRepository_message")); //$NON-NLS-1$				
				return;
			}
			
			// verify that the Connection name does not already exist ...			
			if (RepositoryController.getInstance().contains(connName, connection)) {				
				setMessage(null);
				setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.DuplicateRpository_message")); //$NON-NLS-1$				
				return;
			}
			validConnName = true;
		}
		//verify the max jobs field is not zero and is an integer
		if(numOfAsyncJobs == null){
			return;
		}
		
		if (numOfAsyncJobs.isFocusControl()) {
			validNumOfJobs = false;
			try{
				// parseInt throws on empty text, non-digits or values outside the int range, which
				// reports a format error; zero gets its own error, and an integer such as "4" sets
				// the flag true.
				int intJobs = Integer.parseInt(numOfAsyncJobs.getText());
				if(intJobs == 0){
					setMessage(null);
					setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.MaxNumOfJobsZeroError")); //$NON-NLS-1$	
					return;
				}
			} catch(NumberFormatException e) {
				setMessage(null);
				setErrorMessage(UIPlugin.bind("RepositoryNodePropertyPage.MaxNumOfJobsIncorrectFormat")); //$NON-NLS-1$	
				return;
			}
		
			validNumOfJobs = true;
		}
		
		
	}

	private void checkValidPage() {
		// The page is made invalid first and becomes valid again only when all three flags hold,
		// and only then are the error messages cleared.
		setValid(false);
		if (validUserName && validConnName && validNumOfJobs) {
			setMessage(null);
			setErrorMessage(null);
			setValid(true);
		}
	}

	/**
	 * Both accessors lock on the class, so a thread that reads the flag sees the last value
	 * written.
	 */
	public synchronized static boolean isRepoPropertiesActive() {
		return repoPropertiesActive;
	}

	public synchronized static void setRepoPropertiesActive(boolean repoPropertiesActive) {
		RepositoryNodePropertyPage.repoPropertiesActive = repoPropertiesActive;
	}
}
