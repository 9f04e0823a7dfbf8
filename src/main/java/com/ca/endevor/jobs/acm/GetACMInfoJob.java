package com.ca.endevor.jobs.acm;

import com.ca.endevor.element.actionopts.ListACMActionOptions;
import com.ca.endevor.jobs.IListJob;
import com.ca.endevor.jobs.Messages;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.ACMComponent;
import com.ca.endevor.model.Connection;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job for submitting SCL request through the Plugin for Endevor REST.
 * 
 */
public abstract class GetACMInfoJob extends RESTServiceJob implements IListJob {

    /**
     * Family type of the job (used for canceling exact type of job)
     */
    public static final String ENDEVOR_FAMILY = "Endevor"; //$NON-NLS-1$
    /**
     * Family type of the job (used for canceling exact type of job)
     */
    public static final String JOB_FAMILY = "ACMInfoJob"; //$NON-NLS-1$

    /**
     * List of ACM components
     */
    protected List<ACMComponent> compList;

    /**
     * Job options
     */
    protected ListACMActionOptions options;

    /**
     * List job type - 0 for Elements used, 1 for Elements using
     */
    protected int jobType = 0;
    
    /**
     * Job status - 1 for quiet execution, 4 when execution progress dialog is displayed
     */
    protected int status = 1;

    /**
     * Constructor
     * 
     * @param options
     *            element options
     * @param type
     *            if list Elements used or Elements using
     * @param quiet
     *            if job should be silent
     */
    public GetACMInfoJob(ListACMActionOptions options, int type, boolean quiet) {
        super("Endevor: " + Messages.GetACMInfoJob_MainJobName); //$NON-NLS-1$
        setPriority(Job.SHORT);

        this.options = options;

        this.jobType = type;

        // Created once per job and filled only by the subclass during run. Nothing here clears it.
        compList = new ArrayList<ACMComponent>();

        // status holds 1 for a quiet run and 4 when the progress dialog is shown. Subclasses pass
        // `status == 1` on as the quiet flag of the jobs they start.
        this.status = quiet ? 1 : 4;
    }

    /**
     * Constructor
     * 
     * @param repository
     *            Connection
     * @param options
     *            element options
     * @param type
     *            if list Elements used or Elements using
     * @param quiet
     *            if job should be silent
     */
    public GetACMInfoJob(Connection repository, ListACMActionOptions options, int type,
            boolean quiet) {
        this(options, type, quiet);
        // Set after the chained constructor, because that one takes no connection. isSameJob and
        // getConnection read this field.
        this.connection = repository;
    }

    /**
     * method overrides
     *  
     * @see org.eclipse.core.runtime.jobs.Job#canceling()
     */
    @Override
    protected final void canceling() {
        super.canceling();
    }

    /**
     * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {

        // 0 lists components and 1 lists elements using. Any other value runs nothing and still
        // returns OK.
        switch (jobType) {
            
        case 0:
            submitAndProcessComponents();
            break;
        case 1:
            submitAndProcessElementsUsing();
            break;

        default:
            break;
        }

        // Always OK_STATUS. Callers read the outcome through getCompList, which stays empty when
        // nothing was parsed.
        return Status.OK_STATUS;
    }

    /**
     * Submit & Process Elements Using SCL
     */
    abstract void submitAndProcessElementsUsing();

    /**
     * Submit & Process Composites SCL
     */
    abstract void submitAndProcessComponents();

    /**
     * 
     * @see com.ca.endevor.jobs.RESTServiceJob#belongsTo(java.lang.Object)
     */
    @Override
    public boolean belongsTo(Object family) {
        // family must not be null. Every job of this hierarchy matches JOB_FAMILY, so cancelling
        // that family reaches all of them.
        if (family.equals(JOB_FAMILY)) {
            return true;
        }
        return super.belongsTo(family);
    }

    /**
     * @see com.ca.endevor.jobs.IListJob#isSameJob(org.eclipse.core.runtime.jobs.Job)
     */
    @Override
    public boolean isSameJob(Job job) {
        // Matches on connection entity and job type only. Subclasses narrow this with their own
        // fields.
        if (!(job instanceof GetACMInfoJob)) {
            return false;
        }

        GetACMInfoJob listJob = (GetACMInfoJob) job;

        // connection must already be set on this job, or this call throws.
        if (!connection.isSameEndevorEntity(listJob.getConnection())) {
            return false;
        }

        if (jobType != listJob.getJobType()) {
            return false;
        }

        return true;
    }
    
    @Override
    public void closeClient() {
    }
    
    @Override
    public final Connection getConnection() { 
        return connection;
    }

    /**
     * @return the CompList
     */
    public List<ACMComponent> getCompList() {
        return compList;
    }

    /**
     * @return the jobType
     */
    public int getJobType() {
        return jobType;
    }

}
