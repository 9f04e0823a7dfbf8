package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.editors.EndevorCompareInput;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.compare.CompareUI;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

/**
 * Opens compare editors for elements, with the common level as ancestor so changes can be
 * merged: the local file with the current level of its element (LOCAL_COMPARE), or the
 * project's element with the newer level up the map (OUT_OF_SYNC_COMPARE).
 */
public class CompareAndMergeElements implements IRunnableWithProgress {

	private final List<EndevorModelEntity> elementList;
	private final int compareType;
	/**
	 * True to list the element again before the compare, so the current level is compared.
	 */
	private final boolean preMergeCheck;

	/**
	 * @param list elements to compare
	 * @param compareType EndevorCompareInput.LOCAL_COMPARE or OUT_OF_SYNC_COMPARE
	 * @param preMergeCheck true to list the element again first
	 * @param mergeType the choice that led to the compare; every choice opens the same editor
	 */
	public CompareAndMergeElements(List<EndevorModelEntity> list, int compareType, boolean preMergeCheck,
			int mergeType) {
		this.elementList = list;
		this.compareType = compareType;
		this.preMergeCheck = preMergeCheck;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask(Messages.CompareElements, elementList.size());
		for (EndevorModelEntity entity : elementList) {
			if (monitor.isCanceled()) {
				break;
			}
			if (entity instanceof BaseElement) {
				EndevorCompareInput input = (compareType == EndevorCompareInput.LOCAL_COMPARE)
						? getLocalCompareInput((BaseElement) entity, monitor)
						: getOutOfSyncCompareInput(entity, monitor);
				if (input != null) {
					Display.getDefault().asyncExec(() -> CompareUI.openCompareEditor(input));
				}
			}
			monitor.worked(1);
		}
		monitor.done();
	}

	/**
	 * The local file against the current level of its element.
	 */
	private EndevorCompareInput getLocalCompareInput(BaseElement e, IProgressMonitor monitor) {
		Project prj = e.getProject();
		TempFileManager tfm = TempFileManager.getInstance();
		ListingMapperEntry entry = tfm.getListingMapperEntry(1, e, prj);
		IFile localFile = tfm.getFile(1, e, prj);
		if (entry == null || localFile == null || entry.getElement() == null) {
			UIPlugin.logWarning(Messages.bind(Messages.AddElements_MapperEntryNotExists, e.getName()));
			return null;
		}
		if (preMergeCheck && entry.getElement() instanceof Element) {
			tfm.updateElement((Element) entry.getElement(), prj, monitor);
		}
		String remotePath = retrieveToTemp(entry.getElement(), localFile, monitor);
		if (remotePath == null) {
			return null;
		}
		ElementChangeLvl ancestor = findChangeLevel(entry.getElement(), entry.getElementVer(), monitor);
		String ancestorPath = (ancestor == null) ? null : retrieveToTemp(ancestor, localFile, monitor);
		return new EndevorCompareInput(localFile, remotePath, entry, ancestorPath, ancestor);
	}

	/**
	 * The project's element against the newer level up the map. An element with no local file
	 * is retrieved first.
	 */
	private EndevorCompareInput getOutOfSyncCompareInput(EndevorModelEntity entity, IProgressMonitor monitor) {
		if (!(entity instanceof Element) || ((Element) entity).getOutOfSyncElement() == null) {
			return null;
		}
		Element ele = (Element) entity;
		Project prj = ele.getProject();
		Element upMap = ele.getOutOfSyncElement();
		IFile localFile = TempFileManager.getInstance().getFile(1, ele, prj);
		if (localFile == null) {
			RetrieveAndOpenElements retrieve = new RetrieveAndOpenElements(RetrieveAndOpenElements.NONE);
			retrieve.retrieveElement(ele, null, monitor, false);
			localFile = retrieve.getSingleRetrievedFile();
			if (localFile == null) {
				return null;
			}
		}
		String upMapPath = retrieveToTemp(upMap, localFile, monitor);
		if (upMapPath == null) {
			return null;
		}
		ElementChangeLvl ancestor = findChangeLevel(upMap, ele.getBaseVVLL(), monitor);
		String ancestorPath = (ancestor == null) ? null : retrieveToTemp(ancestor, localFile, monitor);
		if (ancestorPath == null) {
			ancestor = null;
		}
		return new EndevorCompareInput(localFile, ele, upMapPath, upMap, ancestorPath, ancestor);
	}

	/**
	 * Retrieves a level of an element into a temporary file.
	 * @param localFile the local file of the element
	 * @return the path of the temporary file, or null
	 */
	private static String retrieveToTemp(BaseElement e, IFile localFile, IProgressMonitor monitor) {
		RetrieveAndOpenElements retrieve = new RetrieveAndOpenElements(RetrieveAndOpenElements.COMPARE_FLAG);
		retrieve.retrieveElement(e, localFile, monitor, false);
		return retrieve.getRemoteCompareFilePath();
	}

	/**
	 * @return the change level of the element with that level number, or null
	 */
	private static ElementChangeLvl findChangeLevel(BaseElement e, String vvll, IProgressMonitor monitor) {
		if (vvll == null || !(e instanceof Element) || e.getProject() == null) {
			return null;
		}
		ListElementActionOptions options = new ListElementActionOptions();
		options.setData("ELE"); //$NON-NLS-1$
		ListElementsJob<ElementChangeLvl> listJob = new ListElementsJob<>((Element) e, options, true, ElementChangeLvl.class);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(listJob, monitor);
		for (ElementChangeLvl level : listJob.getElemList()) {
			if (vvll.equals(level.getVvll())) {
				return level;
			}
		}
		return null;
	}

	/**
	 * Adds the merged local file of the element, synchronized with the level it was merged with.
	 * Runs as a job, so it may be called on the UI thread.
	 * @param localElement the element of the merged local file
	 * @param remoteElement the level that was merged in
	 */
	public static void performMergeAdd(BaseElement localElement, BaseElement remoteElement) {
		List<EndevorModelEntity> list = new ArrayList<>();
		list.add(localElement);
		new AddElements(list, AddStyle.AFTER_MERGE).runAsJob();
	}
}
