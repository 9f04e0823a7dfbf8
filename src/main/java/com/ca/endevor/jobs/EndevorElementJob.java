/*
 * Base for jobs that act on a single element, taking the connection from that element when built
 * with it.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.entities.BaseElement;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public abstract class EndevorElementJob extends EndevorAbstractJob implements IElementJob {
	
	private BaseElement element;
	
	public EndevorElementJob(String name) {
		super(name);
	}
	
	public EndevorElementJob(String name, BaseElement element) {
		this(name);
		this.element = element;
		// The element must not be null, since its connection is read at once; the one-argument
		// constructor leaves both unset.
		this.connection = element.getConnection();
	}

	@Override
	public BaseElement getElement() {
		return element;
	}
	
	public void setElement(BaseElement element) {
		this.element = element;
	}
	
	@Override
	protected abstract IStatus run(IProgressMonitor monitor);
}
