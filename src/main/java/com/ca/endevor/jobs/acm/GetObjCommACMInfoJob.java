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
 * Job for submitting SCL request through the Plugin for Endevor REST.
 * 
 */
public class GetObjCommACMInfoJob extends GetACMInfoJob {
    
    /**
     * Component name or pattern
     */
    private String text; 
    
    /**
     * Component type used in the SCL request
     */
    private String textType; 

    /**
     * Constructor
     *
     * @param repository
     *            Connection details
     * @param text
     *            string
     * @param textType
     *            component type
     * @param options
     *            list options
     * @param quiet
     *            or visible execution
     */
    public GetObjCommACMInfoJob(Connection repository, 
            String text, String textType,
            ListACMActionOptions options, boolean quiet) {
        // The job type is fixed at 1, so only the elements-using request is ever run. The
        // components step does nothing.
        super(repository, options, 1, quiet);
        this.text = text;
        this.textType = textType;
    }

    /**
     * @see com.ca.endevor.jobs.acm.GetACMInfoJob#submitAndProcessElementsUsing()
     */
    @Override
    protected void submitAndProcessElementsUsing() {

        // textType goes into the SCL unquoted, as the component keyword, while text is quoted. For
        // example, type T and text ABC* give "LIST ELEMENTS USING COMPONENT T 'ABC*'."
        String optionsSCL = options.generateSCLStatement();
        
        // Objects Using SCL
        String requestSCL = "LIST ELEMENTS USING COMPONENT " + textType + " '" + text  //$NON-NLS-1$ //$NON-NLS-2$
                + "'" + (!optionsSCL.isEmpty() ? " OPTIONS" + optionsSCL : "") + "."; //$NON-NLS-1$ //$NON-NLS-2$

        // The progress name shows textType, not text.
        SubmitSCLJob<InputStream> submitJob = new SubmitSCLJob<InputStream>(connection,
                requestSCL, "list", null, InputStream.class, //$NON-NLS-1$
                Messages.bind(Messages.GetACMInfoJob_SubmitJobName, textType));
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
                
                // textType is handed to every component built from the rows.
                ACMComponent newComp = new ACMComponent(connection, line, 
                                        jobType, textType);
                
                // A level-1 row starts a new root, and deeper rows attach to the latest root. Rows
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
     * Components are not listed for this job.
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
        if (!(job instanceof GetObjCommACMInfoJob)) {
            return false;
        }

        if (!super.isSameJob(job)) {
            return false;
        }
        
        GetObjCommACMInfoJob listJob = (GetObjCommACMInfoJob) job;

        // Null-safe comparison: two null values count as equal, and the same rule applies to text
        // below.
        if ((textType == null && listJob.getTextType() != null)
                || (textType != null && !textType.equals(listJob.getTextType()))) {
            return false;
        }

        if ((text == null && listJob.getText() != null)
                || (text != null && !text.equals(listJob.getText()))) {
            return false;
        }

        return true;
    }

    /**
     * @return the text
     */
    public String getText() {
        return text;
    }

    /**
     * @return the textType
     */
    public String getTextType() {
        return textType;
    }

}
