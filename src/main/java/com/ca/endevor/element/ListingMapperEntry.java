package com.ca.endevor.element;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import java.io.Serializable;
import java.util.EnumSet;

import org.eclipse.core.resources.IFile;

/**
 * ListingMapperEntry - get element and project by given listing file and keep the details
 * regarding this element and the status of the file
 *
 */
public class ListingMapperEntry implements Serializable{
  
  /**
   * Fixed so serialized entries stay readable while the field set is unchanged.
   */
  public static final long serialVersionUID = -3410659425312332456L;
  /**
   * Element, project and connection are not serialized and are null after deserialization until
   * set again. Only projectName survives.
   */
  private transient BaseElement element;
  private transient IProject project;
  private transient Connection conn;  
  private String elementVer;
  private String lastLevelTime;
  private String baseVVLL;
  private String baseDate;
  private String componentVer;
  private String ccid = null;
  private String comment = null;
  private String projectName = null;
  /**
   * Null until setHashCode or resetDetails is called.
   */
  private Integer hashCode = null; 
  /**
   * UNKNOWN never appears together with another flag; see setFileStatusFlag.
   */
  private EnumSet<StatusFlag> fileStatus = null;
  /**
   * Defaults to true, so updateIfSynchronized does nothing until setUnsourced(false).
   */
  private boolean unsourced = true;
  
  /**
   * Constructor setting parElement as element
   * @param parElement   - element
   * @param parProject   - project
   * @param parStatus    - status of match file - element
   */
  public ListingMapperEntry(BaseElement parElement, IProject parProject, StatusFlag parStatus){
    fileStatus = EnumSet.of(parStatus);
    setDetails(parElement, parProject, true);
  } 
  
  /**
   * Constructor setting parElement as element
   * @param parElement   - element
   * @param parProject   - project
   */
  public ListingMapperEntry(BaseElement parElement, IProject parProject){
    fileStatus = EnumSet.noneOf(StatusFlag.class);
    setDetails(parElement, parProject, true);
  } 
   
  /**
   * Constructor creating the element from the file
   * @param file         - file
   * @param parProject   - project
   */
  public ListingMapperEntry(IFile file, IProject parProject){
    fileStatus = EnumSet.noneOf(StatusFlag.class);
    setElementFromFile(file, parProject);
    setProjectDetails(parProject);
  } 
  
  /**
   * Set the given ccid and comment
   * @param parCcid   - given ccid
   * @param parComment - given comment
   */
  public final void setCcid(String parCcid, String parComment) {
    ccid = parCcid;
    comment = parComment;
  }

  /**
   * Create element from file and set its base VVLL and base date
   * @param file    file
   * @param prj     project
   */
  private void setElementFromFile(final IFile file, final IProject prj) {
    // Copies this entry's stored base VVLL and base date onto the new element. From the file
    // constructor, both are still null.
    element = new Element(file, (Project) prj);
    element.setBaseVVLL(getBaseVVLL());
    element.setBaseDate(getBaseDate());
  }
  
  /**
   * Sets the element, the project if supplied and, if requested, the element versions
   * @param parElement  - the element retrieved from service
   * @param parProject  - the project
   * @param setVVLL     - whether to take the versions from the element
   */
  public final synchronized void setDetails(final BaseElement parElement, final IProject parProject,
      final boolean setVVLL) {
    element = parElement;
    // A null project keeps the current project; resetDetails relies on this.
    if (parProject != null) {
      setProjectDetails(parProject);
    }
    // Versions are copied only when requested and when an element exists; otherwise the stored
    // values are kept.
    if (setVVLL && (element != null)) {
      lastLevelTime = element.getElmLastLLDate();
      elementVer = element.getVvll(); 
      baseVVLL = element.getBaseVVLL();
      baseDate = element.getBaseDate();
      componentVer = element.getCmpntVvll();
    }
  }
  
  /**
   * Sets the element created from the file and the project
   * @param file        - the file
   * @param parProject  - the project
   */
  public final synchronized void setDetails(final IFile file, final IProject parProject) {
    setElementFromFile(file, parProject);
    setProjectDetails(parProject);
  }

  /**
   * Set given project
   * @param parProject project
   */
  private synchronized void setProjectDetails(final IProject parProject) {
    if (parProject != null) {
      this.project = parProject;
      this.projectName = this.project.getName();
      this.conn = RepositoryController.getInstance().getConnection(project.getConnection());
    }
  }
  
  /**
   * Resets the element to the given one, resets all status flags and sets the hashcode
   * @param e    - new element
   * @param hashcode - new hashcode
   */
  public final synchronized void resetDetails(final BaseElement e, final int hashcode) {
    // A null project keeps the current project and connection.
    this.setDetails(e, null, true);  
    resetFileStatusFlag();
    setHashCode(hashcode);
  }

  
  public boolean isUnsourced() {
    return unsourced;
  }

  public void setUnsourced(boolean unsourced) {
    this.unsourced = unsourced;
  }

  /**
   * Checks the synchronization of element and file and updates the status flags
   */
  public final synchronized void updateIfSynchronized() {
    BaseElement ele = getElement();
    
    // Unsourced entries, or elements with no version, leave the flags unchanged.
    if (unsourced || ele.getVvll() == null) {
    	return;
    }

    // The entry is in sync when the versions match and either no level time was recorded or the
    // times match. Anything else marks it NOT_SYNCHRONIZED.
    if (ele.getVvll().equals(elementVer)) {
      if (lastLevelTime == null || lastLevelTime.isEmpty() || ele.getElmLastLLDate().equals(lastLevelTime)) {
        unsetFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
        // With no recorded time, the element's time is adopted, so the next check compares against
        // it.
        if (lastLevelTime == null || lastLevelTime.isEmpty()) {
          lastLevelTime = ele.getElmLastLLDate();
        }
        return;
      } 
    }
    setFileStatusFlag(StatusFlag.NOT_SYNCHRONIZED);
  }
  
  public String getProjectName() {
    return projectName;
  }  

  public String getElementVer() {
    return elementVer;
  }

  public void setElementVer(final String parElementVer) { 
    elementVer = parElementVer; 
  }

  /**
   * @return last level time
   */
  public synchronized String getLastLevelTime() {
    return lastLevelTime;
  }

  /**
   * @param parLastLevelTime last level time
   */
  public synchronized void setLastLevelTime(final String parLastLevelTime) {
    lastLevelTime = parLastLevelTime;
  }
  
  /**
   * @return base VVLL for the element
   */
  public String getBaseVVLL() {
    return baseVVLL;
  }
  
  /**
   * Set base VVLL for the element
   * @param parBaseVVLL base VVLL for the element
   */
  public void setBaseVVLL(final String parBaseVVLL) {
    baseVVLL = parBaseVVLL;
  }

  public String getBaseDate() {
    return baseDate;
  }

  public void setBaseDate(String baseDate) {
    this.baseDate = baseDate;
  }
  
  /**
   * 
   * @return set of status flags
   */
  public EnumSet<StatusFlag> getFileStatus() { return fileStatus; }

  /**
   * Sets the given status as flag
   * @param parStatus - the given status
   */
  public void setFileStatusFlag(StatusFlag parStatus) {
    // Setting UNKNOWN drops every other flag; setting any other flag drops UNKNOWN.
    if (parStatus == StatusFlag.UNKNOWN) {
      fileStatus.clear();
    } else {
      fileStatus.remove(StatusFlag.UNKNOWN);  
    }
    fileStatus.add(parStatus);
  } 
  
  /**
   * Remove the given status from flags
   * @param parStatus - the given status
   */
  public void unsetFileStatusFlag(StatusFlag parStatus) {
    // Unsetting UNKNOWN clears every flag; unsetting any other flag also drops UNKNOWN.
    if (parStatus == StatusFlag.UNKNOWN) {
      fileStatus.clear();
    } else {
      fileStatus.remove(StatusFlag.UNKNOWN);
    }
    fileStatus.remove(parStatus);
  }
  
  /**
   * Remove all status flags
   */
  public void resetFileStatusFlag() {
    fileStatus.clear();
  }

  /**
   * 
   * @return hashcode
   */
  public Integer getHashCode() {
    return hashCode;
  }

  /**
   * Sets a new hashcode
   * @param parHashCode  - the new hashcode
   */
  public void setHashCode(Integer parHashCode) {
    hashCode = parHashCode;
  }

  /**
   * @return project
   */
  public synchronized IProject getProject() { return project; }
  
  /**
   * @return element
   */
  public synchronized BaseElement getElement() { return element; }
  
  /**
   * @return connection
   */
  public Connection getConn() { return conn; }

  public String getCcid() {
    return ccid;
  }

  public String getComment() {
    return comment;
  }

  public String getComponentVer() {
    return componentVer;
  }
}
