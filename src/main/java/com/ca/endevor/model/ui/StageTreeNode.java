/*
 * Tree node for one stage of a location. It reads the stage's StageJsonBean through the location
 * descriptor to build the label and tooltip from the stage id, number and optional name. It can
 * also collect the model entities of its element child nodes.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.beans.StageJsonBean;

import java.util.ArrayList;
import java.util.List;

public class StageTreeNode extends LocationTreeNode {
  public StageTreeNode(LocationDescriptor locDesc) {
	super(locDesc);
	// Only checked when assertions are enabled with -ea. Every other method dereferences
	// getStage() without a null check.
	assert(locDesc.getStage()!=null);
  }

  public boolean isEntry() {
	  return locationDesc.isEntry();
  }
  
  public final int getSequenceNum() {
	return locationDesc.getStage().getSequenceNumber();
  }
  
  @Override
  public String getNodeName() {
	StageJsonBean currentBean = (StageJsonBean)locationDesc.getStage().getBean();
	// With id "1", number "1" and an empty or null name the label is "1 [1]". Naming the stage
	// "QA" gives "1 [1 - QA]".
	if(currentBean.getStgName() == null || currentBean.getStgName().equals("")) {
	  return currentBean.getStgId() + " [" + currentBean.getStgNum() + "]";
	}
    return new StringBuilder()
    		.append(currentBean.getStgId())
    		.append(" [")
    		.append(currentBean.getStgNum())
    		.append(" - ")
    		.append(currentBean.getStgName())
    		.append("]")
    		.toString();
  }
  
  public String getStageNumber() {
	StageJsonBean currentBean = (StageJsonBean)locationDesc.getStage().getBean();
	return currentBean.getStgNum();
  }
  
  public List<EndevorModelEntity> getElements() {
	List<EndevorModelEntity> elements = new ArrayList<EndevorModelEntity>();
	// Returns a new list on each call, in child order. Children that are not ElementTreeNode are
	// skipped.
	getChildren().forEach(child->{
	  if(child instanceof ElementTreeNode)
		elements.add(((ElementTreeNode)child).getElement());
	});
	return elements;
  }
  
  @Override
  public String getToolTip() {
	StageJsonBean currentBean = (StageJsonBean)locationDesc.getStage().getBean();
	// Uses the same rule as getNodeName: the name segment is left out when the name is null or
	// empty.
	if(currentBean.getStgName() == null || currentBean.getStgName().equals(""))
		return Messages.StageTreeNode_StageIdString+currentBean.getStgId()+
		Messages.StageTreeNode_StageNumberString+currentBean.getStgNum();
	return Messages.StageTreeNode_StageIdString+currentBean.getStgId()+
			Messages.StageTreeNode_StageNumberString+currentBean.getStgNum()+
			Messages.StageTreeNode_StageNameString+currentBean.getStgName();
  }
 
}
