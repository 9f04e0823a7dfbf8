package com.ca.endevor.jobs;

import java.util.function.Consumer;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * jobType 1 marks element jobs, which get the one-job-per-element handling. Every type gets the
 * generic handling in done and scheduled.
 */
class EndevorJobChangeListener implements IJobChangeListener {
	private int jobType = 0;
	private Consumer<Job> thenFunc = null;
	
	EndevorJobChangeListener(int jobType) {
		this.jobType = jobType;
	}
	
	EndevorJobChangeListener(int jobType, Consumer<Job> thenFunc) {
		this(jobType);
		this.thenFunc = thenFunc;
	}
	
	@Override
	public void aboutToRun(IJobChangeEvent event) {
		switch (jobType) {
		case 1:
			//Only one job per element at a time is permitted
			IElementJob eleJob = (IElementJob)event.getJob();
			if (EndevorPluginJobManager.getInstance().isElementProcessing(eleJob.getElement())) {
				Job job = EndevorPluginJobManager.getInstance().findElementJob(eleJob.getElement());
				try {
					// The starting job blocks here until the other job on the same element ends.
					// An interrupt ends the wait, and the job then runs anyway.
					job.join();
				} catch (InterruptedException inExc) {
				}
			}
			break;
		}
		
	}

	@Override
	public void awake(IJobChangeEvent event) {
	}

	@Override
	public void done(IJobChangeEvent event) {
		// close RESTClient if Endevor rest service job
		if (event.getJob() instanceof RESTServiceJob) {
			((RESTServiceJob)event.getJob()).closeClient();
		}
		//Remove any jobs that have a type list upon completion
		if (event.getJob() instanceof IListJob) {
			EndevorPluginJobManager.getInstance().removeScheduledJob(((IListJob)event.getJob()));
		}
		
		// Detach the sub-jobs from the finished batch
		if (event.getJob() instanceof BatchOfJobs) {
			((BatchOfJobs)event.getJob()).updateSubJobsOnDone();
		}
		
		// This pairs with running: an element is marked as processing only between running and
		// done.
		switch (jobType) {
		case 1:
			IElementJob eleJob = (IElementJob)event.getJob();
			//Remove any jobs regarding element operations upon completion
			EndevorPluginJobManager.getInstance().removeProcessingElement(eleJob.getElement());
			break;
		
		}

		if (thenFunc != null) {
			if (event.getJob() instanceof BatchOfJobs) {
				BatchOfJobs batchJob = (BatchOfJobs)event.getJob();
				// wait for all subjobs to complete so that thenFunc can be fired on a complete list of job results
				batchJob.joinSubJobs();
			}
			
			// thenFunc runs on the thread that delivers the done event. For a batch it runs only
			// after every sub-job has ended.
			thenFunc.accept(event.getJob());
		}
		
		// Make sure the parent job gets notified about the end of the current sub-job
		if (event.getJob() instanceof EndevorAbstractJob) {
			BatchOfJobs parentJob = ((EndevorAbstractJob)event.getJob()).getParentJob();
			if (parentJob != null) {
				// This locks the same object as the synchronized onSubJobDone. The count drops
				// after thenFunc has run.
				synchronized (parentJob) {
					parentJob.onSubJobDone((EndevorAbstractJob)event.getJob());
				}
			}
		}
	}

	@Override
	public void running(IJobChangeEvent event) {
		switch (jobType) {
		case 1:
			IElementJob eleJob = (IElementJob)event.getJob();
			//Add a job to indicate an element operation is running
			EndevorPluginJobManager.getInstance().addProcessingElement(eleJob.getElement());
			break;
		}
	}

	@Override
	public void scheduled(IJobChangeEvent event) {
		//Keep track of scheduled list jobs
		if (event.getJob() instanceof IListJob) {
			// This pairs with the removal in done, so only list jobs that have not finished stay
			// tracked.
			EndevorPluginJobManager.getInstance().addScheduledJob((IListJob)event.getJob());
		}
	}

	@Override
	public void sleeping(IJobChangeEvent event) {
	}

}
