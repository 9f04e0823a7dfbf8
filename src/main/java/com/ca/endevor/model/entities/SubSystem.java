/*
 * Models a subsystem that is either built from a REST subsystem bean, which supplies the name, or
 * generic, with only a name. updateAllInfo uses Connection lookups with the bean's environment and
 * system names to resolve the next subsystem and the parent system; setSystem can set the parent
 * directly instead. locationDescriptor and getRepository both go through the parent system, so it
 * must be set before they are called. compareTo orders by bean fields, and isSameEndevorEntity
 * matches by name and parent system.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.element.Messages;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.SubsystemJsonBean;

public class SubSystem extends EndevorModelEntity implements Comparable<Object> {
    //Link to parent elements

    private System system = null;

    //Link to other brothers elements
    private SubSystem nextSubSystem = null;

    //REST Beans For Retrieving SubSystem REST API.
    private SubsystemJsonBean subSysBean;

    public SubSystem(String subsystemName) {
        this.name = subsystemName;
    }

    public SubSystem(SubsystemJsonBean bean, Connection repo) {
        // The repo argument is not used; parent links are resolved later by updateAllInfo.
        this(bean.getSbsName());
        this.subSysBean = bean;
    }

    public LocationDescriptor locationDescriptor() {
        // The stage comes from the parent system, and a null system throws NullPointerException
        // here.
        return new LocationDescriptor(this.system.getEnvironment(), this.system, this, this.system.getStage());
    }

    public System getSystem() {
        return system;
    }

    public void setSystem(System system) {
        this.system = system;
    }

    public void updateSystem(Connection repo) {
        this.system = repo.findSystem(subSysBean.getEnvName(), subSysBean.getSysName());
    }

    public void updateNextSubSystem(Connection repo) {
        // Looks up the next subsystem within the same environment and system, using the bean's
        // next-subsystem name.
        this.nextSubSystem = repo.findSubSystem(subSysBean.getEnvName(), subSysBean.getSysName(), subSysBean.getNextSbs());
    }

    public void updateAllInfo(Connection repo) {
        // Both lookups read the bean, so this needs a non-generic subsystem.
        updateNextSubSystem(repo);
        updateSystem(repo);
    }

    public Connection getRepository() {
        return system.getRepository();
    }

    public SubSystem getNextSubSystem() {
        return nextSubSystem;
    }

    public String getNextSubSystemName() {
        // A generic subsystem yields an empty string rather than null.
        return isGeneric() ? "" : subSysBean.getNextSbs();
    }

    //Access to REST bean if it is a REAL SubSystem
    public SubsystemJsonBean getBean() {
        return subSysBean;
    }

    @Override
    public int compareTo(Object arg0) {
        if (!(arg0 instanceof SubSystem))
            throw new ClassCastException(Messages.SubSystem_MustBeSubsystem);

        SubSystem subSysToCompare = (SubSystem) arg0;
        SubsystemJsonBean beanToCompare = subSysToCompare.getBean();

        // Orders by system name, then subsystem name, environment name and stage name, returning
        // the first non-zero String.compareTo result; both subsystems need beans.
        int ret = 0;

        ret = subSysBean.getSysName().compareTo(beanToCompare.getSysName());
        if (ret != 0)
            return ret;

        ret = subSysBean.getSbsName().compareTo(beanToCompare.getSbsName());
        if (ret != 0)
            return ret;

        ret = subSysBean.getEnvName().compareTo(beanToCompare.getEnvName());
        if (ret != 0)
            return ret;

        ret = subSysBean.getStgName().compareTo(beanToCompare.getStgName());
        if (ret != 0)
            return ret;

        return ret;
    }

    @Override
    public boolean isGeneric() {
        return subSysBean == null;
    }

    @Override
    public boolean isSameEndevorEntity(Object otherEndevorEntity) {
        //Make sure the object to compare with IS a SubSystem
        if (otherEndevorEntity == null || !(otherEndevorEntity instanceof SubSystem))
            return false;

        //Cast otherEndevorEntity as SubSystem
        SubSystem compareSubSystem = (SubSystem) otherEndevorEntity;

        if (!name.equals(compareSubSystem.getName()))
            return false;

        // When this subsystem has no parent system, matching names alone are enough.
        if ((getSystem() != null) && !getSystem().isSameEndevorEntity(compareSubSystem.getSystem()))
            return false;

        return true;
    }

    @Override
    public void copyEntity(EndevorModelEntity entityToCopy) {
        //Make sure entityToCopy is not null AND it is an instance of SubSystem
        if (entityToCopy == null || !(entityToCopy instanceof SubSystem))
            return;

        //Cast the entityToCopy
        SubSystem castedEntity = (SubSystem) entityToCopy;

        //Copy fields
        this.name = castedEntity.getName();
        // Unlike Stage.copyEntity, this also copies the next-subsystem link.
        this.system = castedEntity.getSystem();
        this.nextSubSystem = castedEntity.getNextSubSystem();
        this.subSysBean = castedEntity.getBean();
    }


}
