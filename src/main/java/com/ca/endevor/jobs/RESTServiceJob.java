/*
 * Abstract base for jobs that call an Endevor REST client: it turns a finished job's result into
 * an EndevorStatus and makes each subclass say how to close its client.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.service.EndevorStatus;

import org.eclipse.core.runtime.IStatus;

public abstract class RESTServiceJob extends EndevorAbstractJob  {

	public RESTServiceJob(String name) {
		super(name);
	}

	public RESTServiceJob(String name, Connection connection) {
		super(name, connection);
	}
	
	/**
	 * An EndevorStatus result is returned as it is; any other status has its severity, plugin,
	 * code, message and exception copied into a new one.
	 */
	public EndevorStatus getEndevorResult() {
		IStatus status = super.getResult();
		if (status instanceof EndevorStatus)
			return (EndevorStatus) super.getResult();
		
		return new EndevorStatus(status.getSeverity(),
				status.getPlugin(), status.getCode(), 
				status.getMessage(), status.getException());
	}
	
	public abstract void closeClient();

	public boolean isClientOpened() {
		return true;
	}
}
