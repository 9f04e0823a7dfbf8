package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.ProcessedActionResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Runs an array of jobs, either one at a time and blocking, or in parallel up to each connection's
 * limit on parallel jobs.
 */
class BatchOfJobs extends Job {
	
	/**
	 * The wait time in milliseconds. onSubJobDone lowers the count without notifying, so the wait
	 * loop rechecks the count and cancellation at this interval.
	 */
	private static final int ASYNC_WAIT_TIMEOUT = 1000;
	private Job[] jobs;
	private EndevorAbstractJob currentJob;
	private boolean synchronousScheduling;
	private Connection repo;
	private IProgressMonitor foregroundMonitor;
	private Consumer<Job> thenFunc;
	/**
	 * Keyed by connection name. It counts the jobs scheduled by this batch that have not yet
	 * reported done.
	 */
	private Map<String, Integer> numOfJobsScheduledPerRepo;

	/**
	 * Constructor for a job which wraps a list of jobs
	 */
	BatchOfJobs(Job[] jobs, Connection repo, boolean synchronous, IProgressMonitor foregroundMonitor) {
		super("Endevor Batch of Jobs"); //$NON-NLS-1$
		
		this.jobs = jobs;
		this.currentJob = null;
		this.thenFunc = null;
		this.synchronousScheduling = synchronous;
		this.repo = repo;
		this.foregroundMonitor = foregroundMonitor;
		this.setPriority(Job.LONG);
		numOfJobsScheduledPerRepo = new HashMap<>();
	}
	
	/**
	 * Constructor for a job which wraps a list of jobs, without a connection
	 */
	BatchOfJobs(Job[] jobs, boolean synchronous, IProgressMonitor foregroundMonitor) {
		this(jobs, null, synchronous, foregroundMonitor);
	}

	/**
	 * Constructor for a job which wraps a list of jobs and a 'thenFunc' function
	 */
	BatchOfJobs(Job[] jobs, boolean synchronous, Consumer<Job> thenFunc, IProgressMonitor foregroundMonitor) {
		this(jobs, null, synchronous, foregroundMonitor);
		this.thenFunc = thenFunc;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(getName(), jobs.length);

		// Check for the validity of the connection only if the batch of jobs is asynchronous.
		if (! synchronousScheduling && repo != null) {
			// On an MFA connection, a nonzero return code drops the stored credentials and stops
			// the heartbeat before the credential check below.
			ProcessedActionResponse response = EndevorRestManager.getInstance().authenticationCallForPassTicket(repo);
			if (response != null && response.getIntReturnCode() != 0 && repo.isMfaEnabled()) {
				repo.clearCredentials();
				repo.stopHeartBeat();
			}
			// Without credentials the whole batch is cancelled before any sub-job is scheduled.
			if (! EndevorPluginJobManager.getInstance().credentialsProvided(repo, false)) {
				return Status.CANCEL_STATUS;
			}
		}
		
		int index = 0;
		while (index < jobs.length) {
			monitor.subTask("Running job: " + //$NON-NLS-1$ 
					jobs[index].getName());
			// Every entry must be an EndevorAbstractJob; any other Job type fails this cast.
			currentJob = (EndevorAbstractJob)jobs[index];
			if (synchronousScheduling) {
				if (monitor.isCanceled()) {
					break;
				}
				
				currentJob.setParentJob(this);
				if (repo  != null && currentJob instanceof RESTServiceJob) {
					// The slot is replaced with the job the manager returns, so later joins and
					// getJobs see that job.
					jobs[index] = EndevorPluginJobManager.getInstance().scheduleRESTBlocking((RESTServiceJob)currentJob, monitor);
				} else {
					jobs[index] = EndevorPluginJobManager.getInstance().scheduleBlocking(currentJob, monitor);
				}
				
				// In blocking mode thenFunc runs here, on this thread, after each job. In parallel
				// mode it is handed to the manager instead.
				if (thenFunc != null) {
					thenFunc.accept(jobs[index]);
				}
				if (foregroundMonitor != null) {
					foregroundMonitor.worked(1);
				}
			} else {
				// Block until a new job can be scheduled, according to the max. number of parallel jobs 
				// for the current repository:
				// - if the threshold has been achieved, wait until a job is done
				// - if a job ends, try to schedule another job
				// - check for cancellation
				synchronized (this) {
					// Wait until we can run another parallel job
					Connection currentConn = currentJob.getConnection();
					while ( (! monitor.isCanceled()) &&
							getNumOfScheduledJobsForRepo(currentConn) >= Integer.parseInt(currentConn.getMaxParallelJobs())) {
						try {
							// Don't block the current thread for more than a fixed amount of time
							synchronized (this) {
								// Waiting releases the lock, which lets the synchronized
								// onSubJobDone lower the count.
								this.wait(ASYNC_WAIT_TIMEOUT);
							}
						} catch (InterruptedException iex) {
							//do not care
						}
					}
					if (monitor.isCanceled()) {
						break;
					}
					
					currentJob.setParentJob(this);
					if (this.thenFunc == null) {
						jobs[index] = EndevorPluginJobManager.getInstance().schedule(currentJob);
					} else {
						jobs[index] = EndevorPluginJobManager.getInstance().scheduleAndThen(currentJob, thenFunc);
					}
					// The count goes up only after the job is scheduled, while this lock is still
					// held.
					numOfJobsScheduledPerRepo.put(currentConn.getName(), getNumOfScheduledJobsForRepo(currentConn) + 1);
				}
			}
			
			index++;
		}
		
		if (! synchronousScheduling) {
			// Jobs are joined in array order. The join has no timeout but ends if the monitor is
			// cancelled.
			for (Job jobToJoin: jobs) {
				try {
					// Wait until the current job is DONE or CANCELED or ABORTED
					jobToJoin.join(0, monitor);
					
					if (monitor.isCanceled()) {
						cancelSubJobs();	
						break;
					} else if (foregroundMonitor != null) {
						foregroundMonitor.worked(1);
					}
				} catch (InterruptedException iex) {
					//do not care
				} catch (OperationCanceledException cex) {
					// It may be thrown by join()
					cancelSubJobs();
					break;
				}
			}
		}
		
		// OK is returned even when the batch stopped because of cancellation.
		return Status.OK_STATUS;
	}

	/**
	 * In parallel mode every sub-job is cancelled. In blocking mode only the job currently running
	 * is cancelled.
	 */
	private void cancelSubJobs() {
		if (!synchronousScheduling) {
			for (Job jobToCancel: jobs) {
				jobToCancel.cancel();
			}
		} else {
			if (currentJob != null) {
				currentJob.cancel();
			}
		}
	}

	/**
	 * Blocks until every sub-job has ended. An interrupt moves on to the next job.
	 */
	public void joinSubJobs() {
		
		for (Job jobToJoin: jobs) {
			try {
				jobToJoin.join();
			} catch (InterruptedException e) {
				//do not care
			}
		}
	}

	@Override
	protected void canceling() {
		super.canceling();
		cancelSubJobs();
	}

	public Job[] getJobs() {
		return jobs;
	}

	/**
	 * A connection with no entry counts as zero scheduled jobs.
	 */
	private int getNumOfScheduledJobsForRepo(Connection conn) {
		Integer numOfScheduledJobs = numOfJobsScheduledPerRepo.get(conn.getName());
		if (numOfScheduledJobs == null) {
			return 0;
		}
		
		return numOfScheduledJobs;
	}
	
	/**
	 * Clears the parent link, so sub-jobs that end after the batch no longer report to it.
	 */
	public void updateSubJobsOnDone() {
		for (Job subJob: jobs) {
			((EndevorAbstractJob)subJob).setParentJob(null);
		}
	}
	
	/**
	 * The listener calls this while holding the lock on this batch. A connection with no entry is
	 * left unchanged.
	 */
	public synchronized void onSubJobDone(EndevorAbstractJob subJob) {
		String connName = subJob.getConnection().getName();
		
		// Consider the scheduled job completed
		Integer numOfScheduledJobs = numOfJobsScheduledPerRepo.get(connName);
		if (numOfScheduledJobs != null) {
			numOfJobsScheduledPerRepo.put(connName, numOfScheduledJobs - 1);
		}
		
	}

}
