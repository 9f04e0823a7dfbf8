/*
 * Creates or updates a package definition through one multipart REST request run as a background
 * job. The caller constructs the job, must call setOptions to get the client and build the form
 * from DefinePackageParameters, then schedules it; run POSTs the form when doCreate is true and
 * PUTs it otherwise. After a successful reply it turns a generic package ID into the real name by
 * scanning the returned message report, then either deletes the local SCL copy or copies the
 * template SCL into the package folder, and syncs the view element. Without setOptions the client
 * stays null and run returns at once with a no-client message.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.DefinePackageParameters;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.MediaType;
import jakarta.ws.rs.core.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

public class DefinePackageJob extends RESTServiceJob {
	// ---- related to RESTful implementation ----
	private static final String RPT_ENMP090I_PATTERN = "\\s+[0-9][0-9]:[0-9][0-9]:[0-9][0-9]\\s+ENMP090I\\s+\\S+ initiating creation of '(?<pkgname>.*)'\\s*";
	/**
	 * Shared by every instance and filled from the controller singleton by the first constructor
	 * call.
	 */
	private static PackageViewController pvc; // for synchronization with UI
	private EndevorServiceRest.DatasourcePackages client;
	private String packageName;
	private DefinePackageParameters parms;
	private FormDataMultiPart formDataMultiPart;
	/**
	 * True sends the form as a POST that creates the package; false sends a PUT to the existing
	 * name.
	 */
	private boolean doCreate;
	/**
	 * When true, a successful define deletes the local SCL copy, and the template copy step is
	 * skipped.
	 */
	private boolean deleteLocalSCL;

	private int status = EndevorStatus.INFO;

	public DefinePackageJob(final String name, final Connection conn, final String packageName) {
		super(name, conn);

		if (pvc == null) {
			pvc = PackageViewController.getInstance();
		}

		this.packageName = packageName;

		// SHORT gives this job precedence over long-running jobs in the Eclipse scheduler.
		setPriority(Job.SHORT);
	}

	/**
	 * Set Define Options.
	 *
	 * @param defineParms
	 *            - Define Package Parameters
	 * @param parDoCreate
	 * @param parDeleteLocalSCL
	 */
	public final void setOptions(final DefinePackageParameters defineParms, final boolean parDoCreate,
			final boolean parDeleteLocalSCL) {
		// Becomes true only when a content source is given: a source package, a DSN, a member or
		// an SCL file; append is sent only then.
		boolean isAppendValid = false;
		parms = defineParms;

		// The client is obtained here rather than in the constructor, so run refuses to start
		// until setOptions has been called.
		client = EndevorRestManager.getInstance().packageAPIResource(connection);

		formDataMultiPart = new FormDataMultiPart();
		formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);

		// form fields creation
		if (parms.getPkgType() != null && !parms.getPkgType().isEmpty()) {
			// Each field is added only when its value is neither null nor empty; otherwise it is
			// left out of the form.
			formDataMultiPart.field("type", parms.getPkgType());
		}
		if (parms.isSharablePkg() != null && !parms.isSharablePkg().isEmpty()) {
			formDataMultiPart.field("sharable", parms.isSharablePkg());
		}
		
		if (parms.isEnableBackout() != null && !parms.isEnableBackout().isEmpty()) {
			formDataMultiPart.field("backout", parms.isEnableBackout());
		}
		// there are 3 variants to prepare definition package description
		if (parms.getCpyPkgId() != null && !parms.getCpyPkgId().isEmpty()) {
			formDataMultiPart.field("fromPackage", parms.getCpyPkgId()); //$NON-NLS-1$
			isAppendValid = true;
		}
		if (parms.getImportDsn() != null && !parms.getImportDsn().isEmpty()) {
			formDataMultiPart.field("fromDSN", parms.getImportDsn()); //$NON-NLS-1$
			isAppendValid = true;
		}
		if (parms.getImportMember() != null && !parms.getImportMember().isEmpty()) {
			formDataMultiPart.field("fromMember", parms.getImportMember()); //$NON-NLS-1$
			isAppendValid = true;
		}
		if (parms.isValidateSCL() != null && !parms.isValidateSCL().isEmpty()) {
			formDataMultiPart.field("validateSCL", parms.isValidateSCL()); //$NON-NLS-1$
		}
		if (parms.isPromPkg() != null && !parms.isPromPkg().isEmpty()) {
			formDataMultiPart.field("promotion", parms.isPromPkg()); //$NON-NLS-1$
		}
		if (parms.getEwFromDate() != null && !parms.getEwFromDate().isEmpty()) {
			formDataMultiPart.field("ewfromdate", parms.getEwFromDate()); //$NON-NLS-1$
		}
		if (parms.getEwFromTime() != null && !parms.getEwFromTime().isEmpty()) {
			formDataMultiPart.field("ewfromtime", parms.getEwFromTime()); //$NON-NLS-1$
		}
		if (parms.getEwToDate() != null && !parms.getEwToDate().isEmpty()) {
			formDataMultiPart.field("ewtodate", parms.getEwToDate()); //$NON-NLS-1$
		}
		if (parms.getEwToTime() != null && !parms.getEwToTime().isEmpty()) {
			formDataMultiPart.field("ewtotime", parms.getEwToTime()); //$NON-NLS-1$
		}
		if (parms.getDescription() != null && !parms.getDescription().isEmpty()) {
			formDataMultiPart.field("description", parms.getDescription());
		}
		// there is SCL file too
		if (parms.getSclFilePath() != null && !parms.getSclFilePath().isEmpty()) {
			// Only the path is wrapped here; the file contents are read when the form is sent.
			FileDataBodyPart sclfileDataBodyPart = new FileDataBodyPart("sclfile", new File(parms.getSclFilePath()),
					MediaType.APPLICATION_OCTET_STREAM_TYPE);
			formDataMultiPart.bodyPart(sclfileDataBodyPart);
			isAppendValid = true;
		}
		// add Append param if other definition options are provided and
		// selected
		if (parms.isAppend2Pkg() != null && !parms.isAppend2Pkg().isEmpty()) {
			// A non-empty append value set together with only a description, and no content
			// source, is dropped from the form.
			if (isAppendValid) {
				formDataMultiPart.field("append", parms.isAppend2Pkg());
			}
		}
		// then Notes to connect them to Package on Endevor side
		if (parms.getNotes() != null && !parms.getNotes().isEmpty()) {
			formDataMultiPart.field("notesfile", parms.getNotes()); //$NON-NLS-1$
		}
		try { // explicitly close the multipart
			// An IOException from close is only logged, and setOptions goes on to store the two
			// flags.
			formDataMultiPart.close();
		} catch (final IOException e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.DefinePackageJob_DefinePackage, e);
		}
		this.doCreate = parDoCreate;
		this.deleteLocalSCL = parDeleteLocalSCL;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		// Guards against run being scheduled before setOptions, which is where the client is
		// assigned.
		if (client == null) {
			return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
					UIPlugin.bind("PackageViewController.NoRESTClientMsg")); //$NON-NLS-1$
		}
		ProcessedActionResponse response = null;
		PackageViewElement pve = null;
		try {
			UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.DefinePackageJob_DefinePackage //$NON-NLS-1$ //$NON-NLS-2$
					+ " " + (packageName == null ? "" : packageName)); //$NON-NLS-1$

			pve = connection.getPackageList().getElement(packageName);
			// A package being created is usually not in the list yet, so pve may be null and is
			// checked before each use.
			if (pve != null) {
				pvc.setRefreshForExecutingPkgs(pve);
			}

			String resultJSON = ""; //$NON-NLS-1$
			try {
				if (doCreate) {
					String requestPackageName = packageName;
					// The placeholder name is sent as a single blank, while packageName keeps the
					// placeholder until the reply is read.
					if (packageName != null && packageName.equals("<Generic ID>")) {
						// supply a single blank
						requestPackageName = " ";
					}
					resultJSON = client.packagename(requestPackageName).postMultipartFormDataAsJson(formDataMultiPart,
							String.class, monitor);
				} else {
					// The update uses the name unchanged, with no placeholder handling.
					resultJSON = client.packagename(packageName).putMultipartFormDataAsJson(formDataMultiPart,
							String.class, monitor);
				}

			} catch (final WebApplicationException e) {
				final Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					// With no error body, resultJSON stays empty and that empty text is used in
					// the response and the message.
					resultJSON = errorResponse.readEntity(String.class);
				}

                                // PASS BACK FULL Response INFO
				response = new ProcessedActionResponse(resultJSON, errorResponse, connection);
				// The view is synced on failure only when the package already had an element.
				if (pve != null) {
					pvc.syncWithUI(0, response, connection, pve);
				}
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.DefinePackageJob_DefinePackage + " " + packageName, e); //$NON-NLS-1$

				return new EndevorStatus(1, Messages.DefinePackageJob_PackageDefine,
						Messages.DefinePackageJob_PackageDefine + Messages.Failed + "\n" + //$NON-NLS-1$
								Messages.JSON + resultJSON,
						response);
			}
                        
                        // TODO: Check if Status has changed to Canceling?
                        // TODO: Does this actually ever get tested or used?
			if (status == EndevorStatus.CANCEL) {
				pvc.syncWithUI(EndevorStatus.OK, null, connection, pve);
				return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
						Messages.DefinePackageJob_PackageDefine + Messages.Canceled);
			}

			if (resultJSON == null) {
				// The response is still null here, so logResult receives null.
				pvc.syncWithUI(0, null, connection, pve);
				EndevorRestManager.logResult(response, connection.getConnectionName(),
						Messages.DefinePackageJob_PackageDefine + " " + packageName, null);
				return new EndevorStatus(status, Messages.DefinePackageJob_PackageDefine,
						UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}

                        // PASS BACK FULL Response INFO
			response = new ProcessedActionResponse(resultJSON);

			// If the report has no matching line or cannot be read, packageName stays the
			// placeholder for the rest of run.
			if (packageName != null) {
				if (packageName.equals("<Generic ID>")) {
					// get real package name
					packageName = getNameForGenpkgID(response);
				}
			}

			EndevorRestManager.logResult(response, connection.getConnectionName(),
					Messages.DefinePackageJob_DefinePackage + " " + packageName, null); //$NON-NLS-1$

			// If Definition of new package was successful, update local
			// SCL copy (depends on preferences)
			if (response.isSuccess()) {
				// Deletion takes precedence; the template copy runs only when deletion was not
				// asked for.
				if (deleteLocalSCL) {
					try {
						connection.getPackageList().deleteLocalSCL(packageName);
					} catch (Exception e) {
						EndevorRestManager.logResult(connection.getConnectionName(),
								Messages.DefinePackageJob_AfterDefineDeleteLocalSCL, e);
					}
				} else if (parms.isTemplateSCL()) {
					// update local SCL file with template file
					String pathToPkgFolder = connection.getPackagePath().getLocation().toString();
					// The target is the package folder joined with the name, so folder /ws/pkgs
					// and name PKG01 give /ws/pkgs/PKG01 where the separator is a slash.
					String pkgFilePath = pathToPkgFolder //
							+ File.separator + packageName;
					try {
						File tmpFile = new File(parms.getSclFilePath());
						File pkgFile = new File(pkgFilePath);
						FileUtils.copyFile(tmpFile, pkgFile);
					} catch (Exception e) {
						EndevorRestManager.logResult(connection.getConnectionName(),
								Messages.DefinePackageJob_AfterDefineCopySCLFromTmpToLocal, e);
					}
				}
				// A new package gets a fresh element holding only its ID, so the view can show it.
				if (pve == null) {
					pve = new PackageViewElement();
					pve.setPkgId(packageName);
				}
				// The view is synced only on success; an unsuccessful reply is logged but run
				// still returns OK with that response.
				pvc.syncWithUI(EndevorStatus.INFO, response, connection, pve);
			}
		} catch (final Exception e) {
			// pve may be null here, either for a new package or because the lookup itself threw.
			pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), connection, pve);
			final String msg = Messages.DefinePackageJob_DefinePackage + " " //$NON-NLS-1$
					+ (packageName == null ? "" : packageName); //$NON-NLS-1$

			EndevorRestManager.logResult(connection.getConnectionName(), msg, e);

			return new EndevorStatus(1, Messages.DefinePackageJob_PackageDefine,
					Messages.DefinePackageJob_PackageDefine + Messages.Failed, e);
		}
                /**
                 * PASS BACK FULL Response INFO - RESTfully
                 */
		return new EndevorStatus(EndevorStatus.OK, Messages.DefinePackageJob_PackageDefine,
				Messages.DefinePackageJob_PackageDefine + Messages.Ended, response);
	}

	@Override
	protected final void canceling() {
		super.canceling();
		status = EndevorStatus.CANCEL;
		UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " + Messages.DefinePackageJob_DefinePackage //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.HasBeenCancelled);
	}

	/**
	 * Reads the C1MSGS1 report line by line and returns the pkgname group of the first matching
	 * line; if the report cannot be fetched or read, or no line matches, it returns the current
	 * packageName.
	 */
	private String getNameForGenpkgID(final ProcessedActionResponse response) {

		String packageName = this.packageName;

		File report = null;
		try {
			report = response.getFileC1MSGS1();
		} catch (Exception e1) {
			e1.printStackTrace();
			return packageName;
		}

		try (BufferedReader reader = new BufferedReader(new FileReader(report))) {
			String currentLine = reader.readLine();
			while (currentLine != null) {
				Pattern pattern = Pattern.compile(RPT_ENMP090I_PATTERN);
				Matcher matcher = pattern.matcher(currentLine);

				// matches() needs the whole line to fit the pattern, so a line with text outside
				// it is skipped.
				boolean found = matcher.matches();
				if (found) {
					reader.close();
					return matcher.group("pkgname"); //$NON-NLS-1$
				}
				currentLine = reader.readLine();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return packageName;
	}

	@Override
	public void closeClient() {
		// Assumes setOptions assigned the client; otherwise this call fails on null.
		client.closeClient();

	}

	@Override
	public boolean isClientOpened() {
		// Only the reference is checked; closeClient does not clear it, so this stays true after
		// closing.
		if (client != null) {
			return true;
		}
		return false;

	}
}
