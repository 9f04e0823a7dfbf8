/*
 * Retrieves an element's source as a background job, either streaming it back to this client or
 * having the server write it to a data set member or USS file. The constructor accepts a
 * BaseElement or a Component and takes the location, name, version and level from whichever it
 * gets. It also picks ERROR or SILENT_ERROR as the severity for server failures. run() chooses the
 * target from the retrieve options, issues an octet-stream GET, and fills response and, for the
 * local case, bufferedResultStream. getStream(), getReturnCode() and getFingerprint() read those
 * after the job ends.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import jakarta.ws.rs.WebApplicationException;
import jakarta.ws.rs.core.Response;

import java.io.BufferedInputStream;
import java.io.InputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class RetrieveElementJob extends RESTServiceJob {
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	private String name;
	private String version;
	private String level;
	private RetrieveActionOptions options;
	private BufferedInputStream bufferedResultStream;
	private ProcessedActionResponse response;
	private int status = 1;
	/**
	 * Severity used for server-side failures in run(); quiet jobs use EndevorStatus.SILENT_ERROR
	 * instead of IStatus.ERROR.
	 */
	private int errorCode;

	public RetrieveElementJob(Connection conn, EndevorModelEntity entity, RetrieveActionOptions options, boolean isQuiet) {
		super("Retrieve Element " + entity.getName(), conn); //$NON-NLS-1$
        this.options = options;			
		setPriority(Job.INTERACTIVE);	
        client = null;
        errorCode = isQuiet ? EndevorStatus.SILENT_ERROR : IStatus.ERROR;
		if (entity instanceof BaseElement) {
			BaseElement e = (BaseElement)entity;
			name = e.getName();
			this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
					e.getEnvironment().getName(),
					e.getStage().getSequenceNumberAsString(),
					e.getSystem().getName(),
					e.getSubsystem().getName(), e.getTypeName());
			this.version = e.getVersion();
            this.level = e.getLevel();
		}
		// For a Component, the location values are plain strings from its getters, and name comes
		// from getElementName().
		if (entity instanceof Component) {
			Component c = (Component)entity;
            name = c.getElementName();
			this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
					c.getEnv(),
					c.getStg(),
					c.getSystem(),
					c.getSubsystem(), c.getType());
			this.version = c.getVersion();
            this.level = c.getLevel();
		}
		// Any other entity type leaves client null; the assert only fires when assertions are
		// enabled.
		assert (this.client != null);
        // The job name is replaced here because name is known only after the type checks; the
        // super call used the entity's own name.
        setName(Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name));
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		response = null;
		String resultJSON = "";
		try {
            UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name));

			try {
				String dsn = options.getDsn();
	            String uss = options.getUssPath();
	            String member = null;
	            String ussFile = null;
	            // A non-empty dsn makes the element name the member name. Otherwise a non-empty
	            // USS path makes it the file name, and with neither, both stay null. For example,
	            // with both dsn and uss set, member = name and ussFile = null, since the dsn
	            // branch wins.
	            if (dsn != null && !dsn.isEmpty()) {
	                member = name;
	            }
	            else if (uss != null && !uss.isEmpty()) {
	                ussFile = name;
	            }
	            // no data set or USS target: retrieve as a stream to the local path
	            if (member == null && ussFile == null) {
	                // Requested as Response.class so the body can be read as a stream; the remote
	                // target parameters go as null and the local path is sent instead.
	                Response r = client.element(name).
	                        getAsOctetStream(null,
	                        null, null, null, options.getLocalPath(), options.getOverrideSignoutAsQuery(), options.getNoSignoutAsQuery(), options.getCcidAsQuery(),options.getCommentAsQuery(), version, level, options.getSearchAsQuery(), null,
	                        null, null, null, null, null, Response.class, monitor);
	                InputStream resultStream = r.readEntity(java.io.InputStream.class);
	                bufferedResultStream = new BufferedInputStream(resultStream);
	                response = new ProcessedActionResponse(r);
	            } else {
	                // With a remote target the server writes the data and answers with a JSON
	                // string; an empty or null answer yields an empty ProcessedActionResponse.
	                resultJSON = client.element(name).
	                        getAsOctetStream(dsn, member, uss, ussFile, null, options.getOverrideSignoutAsQuery(), options.getNoSignoutAsQuery(), options.getCcidAsQuery(), options.getCommentAsQuery(), version, level, options.getSearchAsQuery(), options.getReplaceMemberAsQuery(),
	                        null, null, null, null, null, String.class, monitor);
	                if (resultJSON != null && !resultJSON.isEmpty()) {
	                    response = new ProcessedActionResponse(resultJSON);
	                }
	                else {
	                    response = new ProcessedActionResponse();
	                }
	            }
                if (status == IStatus.CANCEL) {
                    return new EndevorStatus(status, Messages.RetrieveElementJob_ElementRetrieve, Messages.RetrieveElementJob_ElementRetrieve+ Messages.Canceled);    
                }
                // resultJSON keeps its initial empty string on the stream branch, so only a null
                // answer from the remote-target GET reaches this no-server status, whose severity
                // is status.
                if (resultJSON == null) {
                    EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.RetrieveElementJob_ElementRetrieve+" "+name, null);
                    return new EndevorStatus(status, Messages.RetrieveElementJob_ElementRetrieve, UIPlugin.bind("PackageViewController.NoServer"));
                }
            }
			catch (WebApplicationException e) {
				Response r = e.getResponse();
				// Server failures use errorCode whether or not they have a body, so a quiet job
				// can suppress them; only other exceptions reach the outer catch with severity 1.
				if (r.hasEntity()) {
					resultJSON = r.readEntity(String.class);
					response = new ProcessedActionResponse(resultJSON,r,connection);
					EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name), e);
					return new EndevorStatus(errorCode, Messages.RetrieveElementJob_ElementRetrieve, Messages.RetrieveElementJob_ElementRetrieve+Messages.Ended, response);
				}
				EndevorRestManager.logResult(connection.getConnectionName(), Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name), e);
				return new EndevorStatus(errorCode, Messages.RetrieveElementJob_ElementRetrieve, Messages.RetrieveElementJob_ElementRetrieve+Messages.Failed, e);
			}
		} catch (Exception e) {
		
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name), e);			
			return new EndevorStatus(1, Messages.RetrieveElementJob_ElementRetrieve, Messages.RetrieveElementJob_ElementRetrieve+Messages.Failed, e);
		}

		EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name), null);
		return new EndevorStatus(IStatus.OK, Messages.RetrieveElementJob_ElementRetrieve, Messages.RetrieveElementJob_ElementRetrieve+Messages.Ended, response);
		
	}
	
	/**
	 * Set only by the local-path branch of run(); with a data set or USS target nothing is
	 * streamed back.
	 */
	public InputStream getStream() {
		return this.bufferedResultStream;
	}
	
	/**
	 * Needs a response from run(). response is null before run() and after the generic-exception
	 * path, and this accessor and getFingerprint() dereference it directly.
	 */
	public final int getReturnCode() {
		return response.getIntReturnCode();
	}
	
	public final String getFingerprint() {
		return response.getFingerprint();
	}

	@Override
	protected void canceling() {
		super.canceling();
		this.status = IStatus.CANCEL;		
		UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.bind(Messages.RetrieveElementJob_RetrieveElement,name)+Messages.HasBeenCancelled);
	}
	
	@Override
	public void closeClient() {
		this.client.closeClient();		
	}

	@Override
	public boolean isClientOpened() {
		if (this.client != null)
			return true;
		else
			return false;	
	}

}
