/*
 * Answers isMemberComponent for ACM components: true when the receiver is an ACMComponent that is
 * not an element component; any other receiver or property yields false.
 */
package com.ca.endevor.commands.testers;

import com.ca.endevor.model.ACMComponent;

import org.eclipse.core.expressions.PropertyTester;

public class ACMComponentCommandPropertyTester extends PropertyTester {
	
	public final boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		ACMComponent comp = null;

		if (receiver instanceof ACMComponent ){
			comp = (ACMComponent)receiver;
			switch (property){
			case "isMemberComponent":
				return !comp.isElementComponent();
			}
		}
		else{
			return false;
		}

		return false;
		
	}

}
