/*
 * Computes element properties for command enablement from a BaseElement, Element or
 * ElementChangeLvl receiver. Each flag starts with a default and every matching receiver type
 * fills the flags it knows, so an Element passes through both the BaseElement and Element blocks.
 * A receiver of no listed type keeps the defaults. canCompare then stays true, while every other
 * property is false.
 */
package com.ca.endevor.commands.testers;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;

import org.eclipse.core.expressions.PropertyTester;

public class ElementCommandPropertyTester extends PropertyTester {
	
	public final boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		Project p = null;
		boolean canCompare = true;
		boolean canAddToProject = false;
		boolean hasComponents = false;
		boolean isProcessing = false;
		boolean isNosource = false;

		if (receiver instanceof BaseElement){
			BaseElement elm = (BaseElement)receiver;
			p = elm.getProject();
			canAddToProject = findIfCanAddToProject(elm);
			if (p != null){
                isProcessing = p.isElementProcessing(elm);
            }
		}
		
		if (receiver instanceof Element){
			Element elm = (Element)receiver;
			hasComponents = elm.isUsingComponents(); 
			// Comparing needs an out-of-sync counterpart; without one, canCompare turns false.
			if (elm.getOutOfSyncElement() == null){
				canCompare = false;
			}
			isNosource = elm.isNosource();
		}

		if (receiver instanceof ElementChangeLvl){
			ElementChangeLvl summary = (ElementChangeLvl)receiver;
			hasComponents = summary.isComponent();
			canAddToProject = findIfCanAddToProject(summary);
		}

		switch (property){
		case "canCompare":
			return Boolean.valueOf(canCompare);
		case "canAddToProject":
			return Boolean.valueOf(canAddToProject);
		case "hasComponents":
			return Boolean.valueOf(hasComponents);
		case "isProcessing":
			return Boolean.valueOf(isProcessing);
		case "isNosource":
			return Boolean.valueOf(isNosource);
		case "searchProjectElement": 
			if (p == null){
				return false;
			}
			if (p.getProjectType() != 1){
				return true;
			}
			else{
				return false;
			}
		case "isToPackage":
			
			if (p == null){
				return false;
			}
			
			// isToPackage holds only when the project has a non-empty context package.
			if (p.getContextPackage() == null || p.getContextPackage().isEmpty()){
				return false;
			}
			return true;
			
		}  

		return false;
	}

	
	/**
	 * Returns true only for a project whose type is not 1 and when the element's location differs
	 * from the project's entry-stage location, with all four comparison flags set. A search
	 * project is first swapped for the project named as its original, looked up by that name.
	 */
	private boolean findIfCanAddToProject(BaseElement e){
		
		Project p = e.getProject();

		if (p != null && p.getProjectType() != 1){
			Project originalProject = p;
			if (p.isSearchProject()){
				originalProject = (Project)ProjectController.getInstance().getProject(p.getOriginalSearchProjectName());
			}
			return !originalProject.getLocationWithEntryStage().isSameLocation(e.getLocation(), true, true, true, true);

		}
		
		return false;
	}
	
}
