/*
 * Fetches a printable text view of an element, or of its components, as a background job and keeps
 * the body as a buffered stream for the caller. The constructor fixes the request: the client from
 * the element's location, optional version and level, and a print type, component flag and nocc
 * value that findOutPrintType() derives from a numeric browse type. run() issues a text/plain GET
 * and, on success, stores the stream and a response built from the same HTTP reply. Callers read
 * getStream() and getReturnCode() after the job ends.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.BaseElement;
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

public class PrintElementJob extends RESTServiceJob {
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
	private BaseElement elem;
	private String printType;
	private BufferedInputStream bufferedStream;
	private ProcessedActionResponse response;
    private boolean componentPrint;
    private String version;
    private String level;
    private String nocc;
    private int status = 1;

	public PrintElementJob(Connection conn, BaseElement e, int browseType, boolean needVVLL) {
		super(Messages.PrintElementJob_PrintElement + " " + e.getName(), conn);
		this.elem = e;
		this.client = EndevorRestManager.getInstance().eleAPIResource(conn,
				e.getEnvironment().getName(),
				e.getStage().getSequenceNumberAsString(),
				e.getSystem().getName(),
				e.getSubsystem().getName(), e.getTypeName());
		this.componentPrint = false;
		// With needVVLL false, version and level are passed to the GET as null query values.
		if (needVVLL) {
		    this.version = e.getVersion();
		    this.level = e.getLevel();
		}
		else {
		    this.version = null;
		    this.level = null;
		}
        // Set before findOutPrintType() because the listing case clears it to null.
        this.nocc = "yes"; //$NON-NLS-1$
		setPriority(Job.SHORT);
		findOutPrintType(browseType);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		response = null;
		bufferedStream = null;
		String elementName = elem.getName();
		try {
			String resultJSON = "";
            UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.PrintElementJob_PrintElement + " " +  (elementName == null? "" : elementName));
			try {
				Response r = null;
			    // The component and plain element GETs take different parameter lists; both pass
			    // version, level, nocc and printType.
			    if (!componentPrint) {
			        r = client.element(elementName).
			                getAsTextPlain(null, version, level, null, null, nocc, null, printType, null, null, null, null, Response.class, monitor);
			    } else {
			        r = client.elementComponents(elementName).
			                getAsTextPlain(null, version, level, null, nocc, null, printType, null, null, null, null, Response.class, monitor);
			    }
                // Checked after the GET returns, so a canceled job returns before reading the body
                // and getStream() stays null.
                if (status == IStatus.CANCEL) {
                    return new EndevorStatus(status, Messages.PrintElementJob_ElementPrint, Messages.PrintElementJob_ElementPrint+ Messages.Canceled);				    
				}
			    // The entity is only wrapped here, not read; the caller consumes it through
			    // getStream().
			    InputStream is = r.readEntity(java.io.InputStream.class);
				this.bufferedStream = new BufferedInputStream(is);
				response = new ProcessedActionResponse(r);
			}
			catch (WebApplicationException e) {
				Response r = e.getResponse();
				if (r.hasEntity()) {
					resultJSON = r.readEntity(String.class);
					response = new ProcessedActionResponse(resultJSON,r,connection);
					EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.PrintElementJob_PrintElement+" "+elementName, e);
					return new EndevorStatus(IStatus.ERROR, Messages.PrintElementJob_ElementPrint, Messages.PrintElementJob_ElementPrint + Messages.Ended, response);
				}
				throw e;
			}
		} catch (Exception e) {
			EndevorRestManager.logResult(connection.getConnectionName(), Messages.PrintElementJob_PrintElement+" "+(elementName == null? "" : elementName), e);
			return new EndevorStatus(1, Messages.PrintElementJob_ElementPrint, Messages.PrintElementJob_ElementPrint + Messages.Failed, e);
		}
		// Clearing response here makes getReturnCode() report -1 when no stream was kept.
		if (this.bufferedStream == null) {
            response = null;
		}
        EndevorRestManager.logResult(response, connection.getConnectionName(), Messages.PrintElementJob_PrintElement+" "+elementName, null);
		// Unlike the error path, the OK status carries no response; the return code is read
		// through getReturnCode() instead.
		return new EndevorStatus(IStatus.OK, Messages.PrintElementJob_PackageListSCL, Messages.PrintElementJob_PackageListSCL + Messages.Ended);

	}

	/**
	 * Maps a browse type to request settings. For example, 7 sets componentPrint and then falls
	 * through to printType history; 2 gives listing and clears nocc; 3 gives master. Type 11
	 * assigns nothing, so printType keeps its field default null because this runs only from the
	 * constructor; any other value sets null explicitly.
	 */
	private void findOutPrintType(int browse) {
		switch (browse) {
		//Browse with cast componentPrint true
		case 7:
		case 8:
            componentPrint = true;
            // falls through: component browses also use the history print type
			//Browse with print type History
		case 1:
		case 4:
			printType = "history";
            break;
			//Browse with print type Listing
		case 2:
            printType = "listing"; //$NON-NLS-1$
            this.nocc = null;
            break;
			//Browse with print type Master
        case 3:
            printType = "master"; //$NON-NLS-1$
			break;
		case 11:
			break;
		default:
			printType = null;
			break;
		}
	}

	public final int getReturnCode() {
		// -1 means no response was kept: before run(), after a failure that reached the outer
		// catch, or when no stream was stored.
		return (response != null ? response.getIntReturnCode() : -1);
	}

	public BufferedInputStream getStream() {
		return bufferedStream;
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

	@Override
	protected void canceling() {
		super.canceling();
		this.status = IStatus.CANCEL;		
		UIPlugin.logInfo("["+connection.getConnectionName()+"] - "+ Messages.PrintElementJob_PrintElement  + Messages.HasBeenCancelled);
	}   
}
