package com.ca.endevor.jobs.acm;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.Messages;
import com.ca.endevor.jobs.SubmitSCLJob;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.Connection;
import com.ca.endevor.ui.UIPlugin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job for processing ACM information of member components.
 * 
 */
public class GetMemberACMInfoJob extends GetACMInfoJob {
    
    /**
     * Member pattern
     */
    private String memberPattern;
    /**
     * Dataset name
     */
    private String dsn;

    /**
     * Constructor
     * @param repository
     * Connection details
     * @param memberPatter
     * member pattern
     * @param dsn
     * dataset name
     * @param options
     * node options
     * @param quiet
     * if job should be silent
     */
    public GetMemberACMInfoJob(Connection repository, 
            String memberPatter, String dsn,
            ListACMActionOptions options, boolean quiet) {
        // The job type is fixed at 1, so run only ever lists elements using. The components step
        // is an empty override.
        super(repository, options, 1, quiet);
        this.memberPattern = memberPatter;
        this.dsn = dsn;
    }

    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#submitAndProcessElementsUsing()
     */
    @Override
    protected void submitAndProcessElementsUsing() {

        // optionsSCL follows " OPTIONS" with no space. For example, pattern ABC* and dsn MY.LOAD
        // give "LIST ELEMENTS USING COMPONENT MEMBER 'ABC*' DSNAME 'MY.LOAD'."
        String optionsSCL = options.generateSCLStatement();
        
        // Objects Using SCL
        String requestSCL = "LIST ELEMENTS USING COMPONENT MEMBER '" + memberPattern  //$NON-NLS-1$ 
                + "' DSNAME '" + dsn + "'" //$NON-NLS-1$ //$NON-NLS-2$ 
                + (!optionsSCL.isEmpty() ? " OPTIONS" + optionsSCL : "") + "."; //$NON-NLS-1$ //$NON-NLS-2$
        
        SubmitSCLJob<InputStream> submitJob = new SubmitSCLJob<InputStream>(connection,
                requestSCL, "list", null, InputStream.class, //$NON-NLS-1$
                Messages.bind(Messages.GetACMInfoJob_SubmitJobName, memberPattern));
        // Blocks until the submit job ends, so its output and result are ready below.
        EndevorPluginJobManager.getInstance().scheduleRESTBlocking(submitJob);

        InputStream is = submitJob.getOutput();
        // With no output or an ERROR result, compList stays empty.
        if (is == null || submitJob.getResult().getSeverity() == IStatus.ERROR) {
            return;
        }

        // Process CSV rows
        boolean isFirstLine = true;
        ACMComponent rootComp = null;
        
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {

            // ready() is false while the response is still on its way, so the lines are read to
            // the end of the stream
            String line;
            while ((line = reader.readLine()) != null) {
                
                // The first row is the CSV header and is skipped.
                if (isFirstLine) {
                    isFirstLine = false;
                    continue;
                }
                
                // A member row has no element to link, and null is passed as its type.
                ACMComponent newComp = new ACMComponent(connection, line, 
                        jobType, null);
                
                // A level-1 row becomes a new root, and deeper rows join the latest root. Rows
                // before any root are only logged and dropped.
                if (newComp.getCmpntLL() == 1) {
                    compList.add(newComp);
                    rootComp = newComp;
                } else if (rootComp != null) {
                    rootComp.getComponents().add(newComp);
                } else {
                    UIPlugin.logWarning("["+ connection.getName() +"] - "
                            + Messages.GetACMInfoJob_CSVReportWarning); //$NON-NLS-1$ //$NON-NLS-2$
                }
                
            }    
        } catch (IOException e) {
            UIPlugin
                    .logError("["+ connection.getName() +"] - "+ Messages.GetACMInfoJob_CSVReportProcessingError, e); //$NON-NLS-1$ //$NON-NLS-2$
            e.printStackTrace();
        }
        
    }

    /**
     * Components are not listed for members.
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#submitAndProcessComponents()
     */
    @Override
    void submitAndProcessComponents() {
        
    }

    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#isSameJob(org.eclipse.core.runtime.jobs.Job)
     */
    @Override
    public final boolean isSameJob(Job job) {
        if (!(job instanceof GetMemberACMInfoJob)) {
            return false;
        }

        if (!super.isSameJob(job)) {
            return false;
        }
        
        GetMemberACMInfoJob listJob = (GetMemberACMInfoJob) job;

        // Null-safe comparison: two null patterns count as equal.
        if ((memberPattern == null && listJob.getMemberPattern() != null)
                || (memberPattern != null && !memberPattern.equals(listJob.getMemberPattern()))) {
            return false;
        }

        // Same null-safe rule for the dataset name.
        if ((dsn == null && listJob.getDsn() != null)
                || (dsn != null && !dsn.equals(listJob.getDsn()))) {
            return false;
        }

        return true;
    }

    /**
     * @return the member pattern
     */
    public String getMemberPattern() {
        return memberPattern;
    }

    /**
     * @return the dsName
     */
    public String getDsn() {
        return dsn;
    }
}
