/*
 * Models a system with its environment, its stage, a map of subsystems keyed by name, and its
 * types held in two lists, one per stage sequence number (1 and 2). The bean constructor resolves
 * the environment at once; updateAllInfo resolves the environment, the stage and the next system.
 * Types enter through addType or loadTypes, placed by their stage's sequence number.
 * setProcessorGroups attaches each group to an already present type matched by name and stage, so
 * types must be loaded before groups. Methods touching the type lists are synchronized on the
 * instance.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.SystemJsonBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Represents a System of the Endevor repository for the UI. Knows about its
 * child elements and uses with a Connector to retrieve them from the repository.
 */
public class System extends EndevorModelEntity {
    private Environment environment;
    private Stage stage;

    //Child elements
    private Map<String, SubSystem> subsystemMap = new HashMap<String, SubSystem>();
    /**
     * Index n-1 holds the types of stage sequence n, so only stage numbers 1 and 2 have a slot.
     */
    private List<List<Type>> types;

    // Corresponding system in the next environment
    private System nextSystem;

    //REST JSON FIELD
    private SystemJsonBean systemBean;

    public System(SystemJsonBean bean, Connection repo) {
        // Chaining to the name constructor ensures both type lists exist for bean-backed systems
        // too.
        this(bean.getSysName());
        environment = repo.findEnvironment(bean.getEnvName());
        this.systemBean = bean;
    }

    //Generic Generator
    public System(String systemName) {
        this.name = systemName;
        // Both lists are created up front so the type getters work before any types are loaded.
        types = new ArrayList<List<Type>>(2);
        types.add(0, new ArrayList<Type>());
        types.add(1, new ArrayList<Type>());
    }

    public LocationDescriptor locationDescriptor() {
        return new LocationDescriptor(this.environment, this, null, this.stage);
    }

    /*
     * ProcessorGroup Methods
     */
    public synchronized boolean areProcGroupsLoaded() {
        // Every type in both stages must report loaded groups; empty lists pass, so a system with
        // no types returns true.
        List<Type> typeList = types.get(0);
        for (Type t : typeList) {
            if (!t.areProcGroupsLoaded())
                return false;
        }
        typeList = types.get(1);
        for (Type t : typeList) {
            if (!t.areProcGroupsLoaded())
                return false;
        }
        return true;
    }

    public synchronized void setProcessorGroups(List<ProcessorGroup> prGrpList) {
        if (prGrpList == null)
            return;

        for (ProcessorGroup prGrp : prGrpList) {
            // A group whose type name and stage number match no type here is silently dropped.
            Type type = getType(prGrp.getType().getName(), prGrp.getStage().getSequenceNumber());
            if (type != null) {
                type.addProcGroup(prGrp);
            }
        }
    }

    /*
     * Type Methods
     */
    public synchronized boolean areTypesLoaded() {
        List<Type> typeList1 = getTypesForStage(1);
        List<Type> typeList2 = getTypesForStage(2);
        // The stage-2 check overwrites the stage-1 result whenever stage 2 has types. For example,
        // if stage 1 starts with a real type and stage 2 is empty the result is true, but a
        // generic first type in stage 2 gives false. Only the first type of each list is
        // inspected.
        boolean loaded = false;
        if (typeList1.size() > 0)
            loaded = !typeList1.get(0).isGeneric();
        if (typeList2.size() > 0)
            loaded = !typeList2.get(0).isGeneric();
        return loaded;
    }

    public synchronized void loadTypes(List<Type> typeList) {
        // An empty input keeps the current types unchanged.
        if (typeList.isEmpty())
            return;
        // Nulling the lists makes the first addType rebuild both, so the new list replaces the old
        // types of both stages.
        types = null;
        for (Type type : typeList) {
            addType(type);
        }
    }

    public synchronized void addType(Type type) {
        // Stage 1 maps to index 0 and stage 2 to index 1; any other sequence number throws
        // IndexOutOfBoundsException at the get below.
        int stageNum = type.getStage().getSequenceNumber() - 1;
        if (types == null || types.size() == 0) {
            types = new ArrayList<List<Type>>(2);
            types.add(0, new ArrayList<Type>());
            types.add(1, new ArrayList<Type>());
        }
        types.get(stageNum).add(type);
    }

    public int compareTypesOrder(Type t1, Type t2, int stageNum) {
        // Orders types by their position in the stage's list, and a type that is not found gets -1
        // and sorts first.
        int t1Index = getTypeIndex(t1.getName(), stageNum);
        int t2Index = getTypeIndex(t2.getName(), stageNum);
        if (t1Index < t2Index)
            return -1;
        if (t1Index > t2Index)
            return 1;
        return 0;
    }

    public synchronized List<Type> getAllTypes() {
        List<Type> resultList = new ArrayList<Type>();
        resultList.addAll(types.get(0));
        resultList.addAll(types.get(1));
        return resultList;
    }

    /**
     * stageNum is 1-based; returns the type's position in that stage's list, or -1.
     */
    private synchronized int getTypeIndex(String typeName, int stageNum) {
        int index = 0;
        for (Type type : types.get(stageNum - 1)) {
            if (type.getName().equals(typeName))
                return index;
            index++;
        }
        return -1;
    }

    public synchronized Type getType(String typeName, int stageNum) {
        int foundIndex = getTypeIndex(typeName, stageNum);
        if (foundIndex == -1)
            return null;
        return types.get(stageNum - 1).get(foundIndex);
    }

    public synchronized List<Type> getTypesForStage(int stageNum) {
        // Returns a copy, so callers cannot change the stored list.
        return new ArrayList<Type>(types.get(stageNum - 1));
    }


    public SubSystem findSubSystem(String subSysName) {
        return this.subsystemMap.get(subSysName);
    }

    /**
     * Finds corresponding system in next environment
     * and stores it as the next system of this one.
     *
     * @param repo a reference to the connection.
     */
    public void updateNextSystem(Connection repo) {
        if ((environment != null) && (environment.getNextEnv() != null)) {
            // Resolves this system's bean next-system name within the environment's next
            // environment; this needs a bean whenever that next environment exists.
            nextSystem = repo.findSystem(environment.getNextEnv().getName(), systemBean.getNextSys());
        }
    }


    public void updateAllInfo(Connection repo) {
        if (isGeneric())
            return;

        environment = repo.findEnvironment(systemBean.getEnvName());
        // Integer.parseInt throws NumberFormatException for a non-numeric stage sequence number.
        stage = repo.findStage(systemBean.getEnvName(), Integer.parseInt(systemBean.getStgSeqNum()));
        updateNextSystem(repo);
    }

    public void setEnvironment(Environment env) {
        this.environment = env;
    }

    public Connection getRepository() {
        // Requires the environment to be set.
        return environment.getRepository();
    }

    public Collection<SubSystem> getSubSystemList() {
        // Returns the map's live values view, so later addSubSystem calls show through it.
        return subsystemMap.values();
    }

    public SystemJsonBean getBean() {
        return systemBean;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public Stage getStage() {
        return stage;
    }

    public System getNextSystem() {
        return nextSystem;
    }

    public String getNextSystemName() {
        return isGeneric() ? "" : systemBean.getNextSys();
    }

    public void addSubSystem(SubSystem subsys) {
        // Adding a subsystem with an existing name replaces the earlier one.
        subsystemMap.put(subsys.getName(), subsys);
    }


    @Override
    public boolean isGeneric() {
        return systemBean == null;
    }

    @Override
    public boolean isSameEndevorEntity(Object otherEndevorEntity) {
        //Make sure the object to compare with IS a System
        if (otherEndevorEntity == null || !(otherEndevorEntity instanceof System))
            return false;

        //Cast  object as System
        System compareSystem = (System) otherEndevorEntity;

        if (!name.equals(compareSystem.getName()))
            return false;

        // Without an environment on this side, matching names alone are enough.
        if ((getEnvironment() != null) && !getEnvironment().isSameEndevorEntity(compareSystem.getEnvironment()))
            return false;

        return true;
    }

    /*
         * copyEntity Implementation of EndevorModelEntity
         *
         * Attribute refresh are not handled by this class
         */
    @Override
    public void copyEntity(EndevorModelEntity entityToCopy) {
        //Make sure entityToCopy is not null AND it is an instance of System
        if (entityToCopy == null || !(entityToCopy instanceof System))
            return;

        //Cast the entityToCopy
        System castedEntity = (System) entityToCopy;

        //Copy fields that does not require refresh
        this.name = castedEntity.getName();
        // The subsystem map and the type lists are not copied.
        this.environment = castedEntity.getEnvironment();
        this.stage = castedEntity.getStage();
        this.nextSystem = castedEntity.getNextSystem();
        this.systemBean = castedEntity.getBean();
    }

}
