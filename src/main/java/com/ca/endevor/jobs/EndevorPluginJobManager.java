/*
 * Schedules Eclipse jobs for the plugin through one shared instance. It handles single jobs or
 * batches, can block until they finish, and attaches an EndevorJobChangeListener to each job it
 * schedules. List jobs are deduplicated per connection name: if a matching job was already
 * registered through addScheduledJob, schedule returns that job instead, and the queue map is
 * guarded by its own monitor. For REST jobs, scheduleRESTBlocking may force a credentials prompt
 * after return code 20 with reason 34 and rerun the job. The class also finds running jobs by
 * family, project, element or connection, and keeps a list of elements being processed.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class EndevorPluginJobManager {

	/**
	 * Result codes produced by checkResult. RESULT_OK and GENERAL_JOB are both 0, so result codes
	 * and job types must not be mixed.
	 */
	public final static int  RESULT_OK 			= 0;
	public final static int CORRECTED_PWD 		= 1;
	public final static int BAD_PWD				= 2;
	public final static int RESULT_ERROR 		= 4;
	/**
	 * Job type codes passed through schedule to EndevorJobChangeListener. The single-job overloads
	 * always use GENERAL_JOB.
	 */
	public final static int GENERAL_JOB			= 0;
	public final static int ELEMENT_JOB 		= 1;
	public final static int PACKAGE_JOB 		= 2;
	public final static int PROJECT_LIST_JOB	= 3;
	public final static int REPO_LIST_JOB		= 4;
	/**
	 * Shared Eclipse job manager. It is used only for family lookups through find.
	 */
	private static IJobManager jobManager = Job.getJobManager();
	private static EndevorPluginJobManager epjm;
	/**
	 * Static, but assigned in the private constructor, so it is created once when getInstance
	 * first builds the instance.
	 */
	private static PropertyChangeSupport pcs;
	/**
	 * Maps a connection name to the list jobs registered for it. Every read and write is
	 * synchronized on this map.
	 */
	private Map<String, ArrayList<IListJob>> scheduledJobs;
	/**
	 * Guarded by the instance monitor through the synchronized methods below, not by the
	 * scheduledJobs lock.
	 */
	private ArrayList<Element> processingElements = new ArrayList<Element>();

	// synchronized singleton pattern
    private EndevorPluginJobManager() { 
    	pcs = new PropertyChangeSupport(this);
    	scheduledJobs = new HashMap<String, ArrayList<IListJob>>(); 
    }
	
    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized EndevorPluginJobManager getInstance() {
        if (epjm == null) {
            epjm = new EndevorPluginJobManager();
        }
        return epjm;
    }

	/**
	 * Appends the job to its connection's queue and creates the queue on first use. Duplicates are
	 * not checked here.
	 */
	public void addScheduledJob(IListJob job) {

		synchronized(scheduledJobs) {
			ArrayList<IListJob> queue = scheduledJobs.get(job.getConnection().getConnectionName());
			if (queue == null) {
				queue = new ArrayList<IListJob>();
				scheduledJobs.put(job.getConnection().getConnectionName(), queue);
			}

			queue.add(job);
		}
	}

	/**
	 * Removes the first queued job whose isSameJob accepts the given job, which may be a different
	 * instance. The map entry is dropped once its queue is empty, so later lookups see null.
	 */
	public void removeScheduledJob(IListJob job) {
		synchronized(scheduledJobs) {
			ArrayList<IListJob> queue = scheduledJobs.get(job.getConnection().getConnectionName());
			if (queue == null) return;
			int jobIndex = findJobInQueue((Job) job, queue);
			if (jobIndex == -1) return;
			queue.remove(jobIndex);
			if (queue.size() == 0)
				scheduledJobs.remove(job.getConnection().getConnectionName());
		}
	}

	/**
	 * Linear scan in queue order. Returns -1 when nothing matches.
	 */
	private int findJobInQueue(Job jobToFind, ArrayList<IListJob> queue) {
		int index = 0;
		for (IListJob job : queue) {
			if (job.isSameJob(jobToFind))
				return index;
			
			index++;
		}

		return -1;
	}

	/**
	 * Prompts when forced, or when the user name or password is null or empty. Returns false only
	 * when the prompt returns CORRECTED_PWD. For MFA connections the heartbeat is restarted after
	 * a prompt and simply started otherwise.
	 */
	public boolean credentialsProvided(Connection conn, boolean forceCredentialsDialog) {
		if (forceCredentialsDialog || conn.getUserName() == null || conn.getUserName().isEmpty() ||
			conn.getUserPassword() == null || conn.getUserPassword().isEmpty()) {
			
			int status = UIPlugin.askForCredentials(conn);
			if (status == CORRECTED_PWD) {
				return false;
			}
			
			if (conn.isMfaEnabled()) {
				conn.restartHeartBeat();
			}
		} else {
			if (conn.isMfaEnabled()) {
				conn.startHeartBeat();
			}
		}
		
		return true;
	}
	
	/**
	 * Null status or ERROR severity gives RESULT_ERROR, and any code pair other than 20/34 gives
	 * RESULT_OK. For 20/34 the prompt is forced. If the prompt returns CORRECTED_PWD,
	 * credentialsProvided is false and this returns BAD_PWD. Any other prompt status returns
	 * CORRECTED_PWD, which makes scheduleRESTBlocking run the job again.
	 */
	private int checkResult(EndevorStatus status, Connection conn) {
		if (status == null || status.getSeverity() == EndevorStatus.ERROR) {
			return RESULT_ERROR;
		}
		
		int returnCode = status.getReturnCode();
		int reasonCode = status.getReasonCode();
		
		if (returnCode != 20 || reasonCode != 34) {
			return RESULT_OK;
		}
		
		boolean credsProvided = credentialsProvided(conn, true);
		if (!credsProvided) {
			UIPlugin.logError(UIPlugin.bind("ActionThrottle.BadPasswordReasonMsg"));
			return BAD_PWD;
		}
		return CORRECTED_PWD;
	}
	
    public void addPropertyChangeListener(PropertyChangeListener provider) {
        pcs.addPropertyChangeListener(provider);
    }
 
    public void removePropertyChangeListener(PropertyChangeListener provider) {
        pcs.removePropertyChangeListener(provider);
    }

    public Job schedule(Job jobToSchedule){
    	return schedule(jobToSchedule, GENERAL_JOB, null);
    }
    
    /**
     * Schedule job and return when job is done
     */
    public Job scheduleBlocking(Job jobToSchedule, IProgressMonitor monitor) {
    	if (monitor != null) {
    		monitor.subTask(jobToSchedule.getName());
    	}
    	
    	// May return an equivalent list job that is already registered. It may also return the
    	// passed REST job without scheduling it, if its client is closed.
    	Job scheduledJob = schedule(jobToSchedule);

    	try {
			// A timeout of 0 means no time limit. An interrupt ends the wait silently, so the
			// returned job may still be running.
			scheduledJob.join(0, monitor);
		} catch (InterruptedException e) {
		}
    	
    	if (monitor != null) {
    		monitor.worked(1);
     	}
    	
    	return scheduledJob;
    }

    public Job scheduleBlocking(Job jobToSchedule) {
    	return scheduleBlocking(jobToSchedule, null);
    }
    
    public Job scheduleAndThen(Job jobToSchedule, Consumer<Job> thenFunction) {
    	return schedule(jobToSchedule, GENERAL_JOB, thenFunction);
    }

    /**
     * Checks closed REST clients first, then duplicate list jobs, then registers the listener, and
     * finally schedules.
     */
    public Job schedule(Job jobToSchedule, int jobType, Consumer<Job> thenFunction) {
    	// if the job class is RESTServiceJob (extends)
    	if(jobToSchedule instanceof RESTServiceJob) {
    		RESTServiceJob restJobToSchedule = (RESTServiceJob) jobToSchedule;
    		
    		// do not schedule jobs if the clients have already been close
    		if(!restJobToSchedule.isClientOpened())
    			return jobToSchedule;
    	}
    	
    	// findScheduledJob takes the same monitor again, which is allowed because Java monitors
    	// are reentrant. The job is scheduled after the monitor is released: its "scheduled"
    	// listener takes the monitor, and schedule() waits for the listeners.
    	synchronized(scheduledJobs) {
    		// The duplicate check and adding the listener happen under one lock, so two callers
    		// cannot both pass the check for the same list job.
    		if (jobToSchedule instanceof IListJob) {
    			Job foundJob = findScheduledJob((IListJob) jobToSchedule);
    			if (foundJob != null) {
    				return foundJob;
    			}
    				
    		}
		
    		// Only a newly scheduled job gets a listener. A reused duplicate keeps the one it
    		// already has.
    		jobToSchedule.addJobChangeListener(new EndevorJobChangeListener(jobType, thenFunction));
    	}
    	jobToSchedule.schedule();
    	return jobToSchedule;
    }
    
	/**
	 * Returns the queued instance that isSameJob matched, not the argument.
	 */
	private Job findScheduledJob(IListJob job) {
		synchronized(scheduledJobs) {
			ArrayList<IListJob> queue = scheduledJobs.get(job.getConnection().getConnectionName());
			if (queue == null) return null;
			int jobIndex = findJobInQueue((Job) job, queue);
			if (jobIndex != -1) {
				return (Job) queue.get(jobIndex);
			}
			
			return null;
		}
	}

	public Job schedule(Job[] jobsToSchedule, boolean synchronous, IProgressMonitor monitor, boolean userJob, Consumer<Job> callback) {
		// Returns the batch job itself rather than the individual jobs. The callback is handed to
		// BatchOfJobs.
		BatchOfJobs batchJobs = new BatchOfJobs(jobsToSchedule, synchronous, callback, monitor);
		batchJobs.setUser(userJob);
		batchJobs.schedule();
		
		return batchJobs;
    }

	public Job scheduleAndThen(Job[] jobsToSchedule, boolean synchronous, IProgressMonitor monitor, boolean userJob, Consumer<Job> thenFunction) {
		// Same as the full overload, with no per-job callback.
		return scheduleAndThen(jobsToSchedule, synchronous, monitor, userJob, null, thenFunction);
    }
	
	public Job scheduleAndThen(Job[] jobsToSchedule, boolean synchronous, IProgressMonitor monitor, boolean userJob, Consumer<Job> callback,Consumer<Job> thenFunction) {
		BatchOfJobs batchJobs = new BatchOfJobs(jobsToSchedule, synchronous, callback, monitor);
		batchJobs.setUser(userJob);
		// Goes through the single-job path, so the batch gets a GENERAL_JOB listener carrying
		// thenFunction.
		scheduleAndThen(batchJobs, thenFunction);
		
		return batchJobs;
    }
	
	/**
     * Run jobs as a batch and return them once the batch is done
     */
    public Job[] scheduleBlocking(Job[] jobsToSchedule, boolean synchronous, IProgressMonitor monitor, Consumer<Job> callback) {
    	BatchOfJobs batchJobs = new BatchOfJobs(jobsToSchedule, synchronous, callback, monitor);
    	// With a monitor, the batch runs on the calling thread through run(monitor) and is never
    	// scheduled. Without one, it is scheduled and joined, and an interrupt is ignored.
    	if (monitor != null) {
    		batchJobs.run(monitor);
    	} else {
    		batchJobs.schedule();
    		try {
    			batchJobs.join();
    		} catch (InterruptedException e) {
    		}
    	}
    	return batchJobs.getJobs();
    }

    /**
     * Schedule job and return after job is done
     */
    public Job scheduleRESTBlocking(RESTServiceJob jobToSchedule, IProgressMonitor monitor) {
    	if (monitor != null) {
    		monitor.subTask(jobToSchedule.getName());
    	}
    	
    	Job scheduledJob = jobToSchedule;
    	
    	int result = RESULT_OK;
    	
    	try {
    		// Each pass is a full blocking run. The loop repeats only while checkResult returns
    		// CORRECTED_PWD.
    		do {
    			scheduledJob = scheduleBlocking(jobToSchedule, monitor);

    			EndevorStatus jobStatus = (EndevorStatus) scheduledJob.getResult();
		
    			// A missing status or response skips the credentials check entirely.
    			if (jobStatus == null || jobStatus.getResponse() == null) return scheduledJob;

    			// May open a credentials prompt, which blocks this thread until the user answers.
    			result = checkResult(jobStatus, jobToSchedule.getConnection());

    			if (result == BAD_PWD) {
    				// After a rejected prompt the stored credentials are cleared, so the next job
    				// on this connection starts without them.
    				jobToSchedule.getConnection().clearCredentials();
    				return scheduledJob;
    			}

    			// it means bad credentials but will try again
    		} while (result == CORRECTED_PWD);
    		
    		return scheduledJob;
    	} finally {
    		// Adds one unit on top of the one from each scheduleBlocking pass. For example, one
    		// retry reports 1 + 1 + 1 = 3 units.
    		if (monitor != null) {
    			monitor.worked(1);
    		}
    	}
    }

    public Job scheduleRESTBlocking(RESTServiceJob jobToSchedule) {
    	return scheduleRESTBlocking(jobToSchedule, null);
    }
    
    
    public Job[] scheduleRESTBlocking(Job[] jobsToSchedule, boolean synchronous, Connection repo, IProgressMonitor monitor) {
    	// Same split as the other batch overload: run in place with a monitor, otherwise schedule
    	// and join.
    	BatchOfJobs batchJobs = new BatchOfJobs(jobsToSchedule, repo, synchronous, monitor);
    	
    	if (monitor != null) {
    		batchJobs.run(monitor);
    	} else {
    		batchJobs.schedule();
		
    		try {
    			batchJobs.join();
    		} catch (InterruptedException e) {
    		}
    	}
    	
    	return batchJobs.getJobs();
    }
    
    public Job[] findProjectJobs(Object family, Project project) {
		Job[] executingJobs = jobManager.find(family);
		List<Job> resultList = null;
		resultList = new ArrayList<Job>(executingJobs.length);

		for (Job job : executingJobs) {
			if (job instanceof EndevorProjectJob) {
				EndevorProjectJob endevorJob = (EndevorProjectJob) job;
				// Projects are compared by identity, so an equal but distinct Project object does
				// not match.
				if (endevorJob.getProject() == project) {
					resultList.add(job);
				}
			}
		}

		
		return resultList.toArray(new Job[resultList.size()]);
    }
    
	public void waitForJob(final String jobFamily, final String progressDialogText) throws InvocationTargetException {
		Job[] jobs = jobManager.find(jobFamily);

		// Waits only when the family has exactly one job, and only when an active workbench window
		// exists to host the dialog.
		if (jobs.length != 1 || jobs[0] == null) return;
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		if (activeWindow == null)
			return;

		ProgressMonitorDialog dialog = new ProgressMonitorDialog(activeWindow.getShell());
		try {
			// The first true forks the runnable off the UI thread, and the second makes the dialog
			// cancelable. Cancel surfaces as the InterruptedException caught below.
			dialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(progressDialogText, IProgressMonitor.UNKNOWN);
					waitForJob(jobFamily, monitor);
				}
			});
		} catch (InterruptedException e) {
			// Cancel was pressed
			e.printStackTrace();
		}
	}

	/**
	 * Polls every 500 ms while the single family job is RUNNING. It returns at once when the
	 * monitor is null, and returns early when the monitor is canceled. A job still waiting to run
	 * ends the loop immediately.
	 */
	public void waitForJob(String jobFamily, IProgressMonitor monitor) {
		Job[] familyJobs = jobManager.find(jobFamily);
		if (familyJobs.length != 1 || familyJobs[0] == null)
			return;
        if( monitor == null)
            return;

		while (familyJobs[0].getState() == Job.RUNNING) {
            if ((monitor != null) && monitor.isCanceled()){
                return;
            }
			// Refreshed on every poll with the running job's name.
			monitor.setTaskName(com.ca.endevor.jobs.Messages.bind(com.ca.endevor.jobs.Messages.EndevorPluginJobManager_WaitingForJob, familyJobs[0].getName()));
			try {
				Thread.sleep(500);
			} catch (Exception e) {
			}
		}
	}

	public Job findElementJob(BaseElement eve) {

		// Only the "Endevor element" family is searched. Jobs that are not IElementJob are
		// skipped.
		Job[] foundJobs = jobManager.find("Endevor element");

		if (foundJobs.length == 0)
			return null;

		for (Job job : foundJobs) {
			if (!(job instanceof IElementJob))
				continue;

			BaseElement runningEve = ((IElementJob) job).getElement();
	

			// Requires the same Project instance and an equal element name. The first match wins.
			if (eve.getProject() == runningEve.getProject() && eve.getName().equals(runningEve.getName())) {
				return job;
			}
		}

		return null;
	}
	
	public Job findRepositoryJob(Connection repo) {
		// Searches the InventoryRetrieveJob family and matches connections with equals.
		Job[] foundJobs = jobManager.find(InventoryRetrieveJob.JOB_FAMILY);
		
		if (foundJobs.length == 0) {
			return null;
		}
		
		for (Job job : foundJobs) {
			if (job instanceof EndevorAbstractJob) {
				Connection runningRepo = ((EndevorAbstractJob)job).getConnection();
				
				if (runningRepo.equals(repo)) {
					return job;
				}
			}
		}
		
		return null;
	}

	public synchronized ArrayList<Element> getProcessingElements() {
		// Returns the list object itself rather than a copy.
		return processingElements;
	}

	public synchronized void addProcessingElement(BaseElement pve) {
		// Only Element instances are tracked. Other BaseElement kinds are ignored.
		if (pve instanceof Element) {
			processingElements.add((Element) pve);
		} else {
			return;
		}
	}

	public synchronized void removeProcessingElement(BaseElement pve) {
		// Removes the first entry equal to pve. Adding the same element twice therefore needs two
		// removals.
		processingElements.remove(pve);
		
	}
	
	public synchronized boolean isElementProcessing(BaseElement pve){
		return processingElements.contains(pve);
	}

	public synchronized boolean isAnyElementProcessing() {
		return !processingElements.isEmpty();
	}
}
