package com.ca.endevor.element;

import com.ca.endevor.model.entities.BaseElement;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.part.FileEditorInput;

/**
 * An editor input that is used for opening files editors.
 * Keeps a link to the associated Endevor BaseElement and arbitrary data.
 */


@SuppressWarnings({ "rawtypes" })
public class EndevorFileEditorInput extends FileEditorInput {
	static final String CACOPYRIGHT = "Copyright \\u00A9 2018 Example Vendor" ;	


// Arbitrary payload, null until setData is called.
private Object data ;	
private BaseElement element;

    /**	
     * Creates simple IFileEditorInput for the specified file.	
     * @param file File to be opened.	
     */	
	
	public EndevorFileEditorInput(IFile file) {
		super(file);
	}	
    /**	
     * Creates IFileEditorInput on the specified file having a designated BaseElement	
    * @param file File to be opened.	
	 * @param element An Endevor BaseElement associated with file.	
	 */	


	public EndevorFileEditorInput(IFile file, BaseElement element) {
		// With the one-argument constructor the element stays null.
		super(file);
		this.element = element;
	}

  /**
   * Return persistable representation of this input.
   * <p>
   * Note: We can't save or restore file editor inputs. We only return
   * null and expect the part descriptor to have an alternative mechanism.
   *
   * @return always return null.
   */
  public final IPersistableElement getPersistable() {
    return null;
  }

  /**
   * @return the data
   */
  public Object getData() {
    return data;
  }

  /**
   * @param data the data to set
   */
  public void setData(Object data) {
    this.data = data;
  }
  
  public BaseElement getElement() {
	  return element;
  }
}
