/*
 * Evaluates isSameProject for a tree selection. It collects the Project of each element node and
 * each project node; other nodes add nothing.
 */
package com.ca.endevor.commands.testers;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.jface.viewers.TreeSelection;

public class TreeSelectionCommandPropertyTester extends PropertyTester {

	@Override
	public final boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		List<Project> projectList = new ArrayList<Project>();

		if (receiver instanceof TreeSelection){
			Iterator<?> iter = ((TreeSelection) receiver).iterator();
			while (iter.hasNext()) {

				Object obj = iter.next();		
				if (obj instanceof ElementTreeNode){				
					projectList.add(((ElementTreeNode)obj).getElement().getProject());
				}

				if (obj instanceof ProjectTreeNode){				
					projectList.add(((ProjectTreeNode)obj).getProject());
				}			
			} 
		} else{
			return false;
		}

		switch(property){
			
		case "isSameProject": 	   
			
			// All collected projects must be the same instance, since == compares identity.
			// Because allMatch over an empty list is true, a selection with no element or project
			// nodes also yields true whatever its size.
			if (projectList.isEmpty() && ((TreeSelection) receiver).size() == 1 ||
					projectList.stream().allMatch(project -> project == projectList.get(0)))
					return true;
			else 
				return false;
			
		}  
		return false;
	}

	
}
