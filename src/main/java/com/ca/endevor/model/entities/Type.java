package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.TypeJsonBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Represents a Type of the Endevor repository for the UI. Knows
 * about its child elements and uses with a Connector to retrieve them from the repository.
 */
public class Type extends EndevorModelEntity implements Comparable<Type> {
    private System system;
    private Stage stage;

    // Child elements
    private Map<String, ProcessorGroup> procGroups;


    //REST JSON FIELD beans (NULL if generic)
    private TypeJsonBean typeBean;

    //Constructor from a REST bean
    public Type(TypeJsonBean bean, Connection repo) {
        typeBean = bean;
        system = repo.findSystem(bean.getEnvName(), bean.getSysName());
        // The stage number text must parse as an int. System and stage come from whatever the
        // connection already holds.
        stage = repo.findStage(bean.getEnvName(), Integer.parseInt(bean.getStgNum()));
        name = bean.getTypeName();
        procGroups = new HashMap<String, ProcessorGroup>();
    }

    //Generic generator
    public Type(String typeName, String envName, String systemName,
                String stageNum, Connection dataSource) {
        typeBean = null;
        this.system = dataSource.findSystem(envName, systemName);
        this.stage = dataSource.findStage(envName, Integer.parseInt(stageNum));
        name = typeName;
        procGroups = new HashMap<String, ProcessorGroup>();
    }

    //Generic generator from a location
    public Type(String typeName, LocationDescriptor loc) {
        typeBean = null;
        system = loc.getSystem();
        stage = loc.getStage();
        name = typeName;
        procGroups = new HashMap<String, ProcessorGroup>();
    }

    public boolean isBinary() {
        if (isGeneric()) {
            return false;
        }

        // Only an exact "B" data format counts as binary.
        if (getBean().getDataFm() != null && getBean().getDataFm().equals("B")) {
            return true;
        }
        return false;
    }

    public synchronized boolean areProcGroupsLoaded() {
        if (procGroups == null)
            return false;

        // Loaded means at least one group is present. A type with no groups counts as unloaded, so
        // getProcessorGroups(true) asks the repository again on every call.
        if (procGroups.size() > 0)
            return true;
        return false;
    }

    public synchronized ProcessorGroup getProcessorGroupByName(String procGrpName) {
        // Returns null until at least one group has been added.
        if (areProcGroupsLoaded())
            return procGroups.get(procGrpName);
        return null;
    }

    public synchronized void addProcGroup(ProcessorGroup prGrp) {
        procGroups.put(prGrp.getName(), prGrp);
    }

    public void loadProcGroups(boolean forceProcAndTypeRetrieve) {
        system.getRepository().loadProcGroups(this.system, this, forceProcAndTypeRetrieve);
    }


    public synchronized List<ProcessorGroup> getProcessorGroups(boolean load) {
        if (load && !areProcGroupsLoaded()) {
            // The repository is called while this type's lock is held.
            loadProcGroups(false);
        }
        return new ArrayList<ProcessorGroup>(procGroups.values());
    }

    public System getSystem() {
        return system;
    }

    public Stage getStage() {
        return stage;
    }

    public TypeJsonBean getBean() {
        return typeBean;
    }

    public String getExtension() {
        // Falls back to the type name when the type is generic or has no file extension. For
        // example, type "COBOL" with no extension yields "COBOL".
        if ((isGeneric()) || (typeBean.getFileExt() == null) || typeBean.getFileExt().isEmpty())
            return name;
        else
            return typeBean.getFileExt();
    }

    @Override
    public boolean isGeneric() {
        return typeBean == null;
    }

    @Override
    public boolean isSameEndevorEntity(Object otherEndevorEntity) {
        //Make sure the object to compare with IS a Type
        if (otherEndevorEntity == null || !(otherEndevorEntity instanceof Type))
            return false;

        //Cast  object as Type
        Type compareType = (Type) otherEndevorEntity;

        // Objects.equals lets two null names match.
        if (!Objects.equals(name, compareType.getName()))
            return false;

        // Requires this type's system and stage to be non-null.
        if (!system.isSameEndevorEntity(compareType.getSystem()))
            return false;

        if (!stage.isSameEndevorEntity(compareType.getStage()))
            return false;

        return true;
    }

    /**
     * No fields refresh is required for now
     */
    @Override
    public final void copyEntity(EndevorModelEntity entityToCopy) {
        //There is not copy of attributes required by Type
    }

    /**
     * Get type object based on type name and list of available types.
     *
     * @param typeName type name to check
     * @param typeList list of types
     * @return extracted type. Method will also return null if no
     * corresponding types was found or type name or type list are empty.
     */
    public static Type getTypeBaseOnName(String typeName, List<Type> typeList) {
        if ((typeName == null) || (typeName.isEmpty()))
            return null;

        // Unlike getTypeBaseOnExtension, a null list is not handled here. Names match
        // case-sensitively.
        for (Type type : typeList) {
            if (type.getName().equals(typeName))
                return type;
        }
        return null;
    }

    /**
     * Get type base on the name of extension.
     *
     * @param extension target extension
     * @param typeList  list of types.
     * @return extracted type. Method will also return null if no
     * corresponding types was found or extension name or type list are empty.
     */
    public static Type getTypeBaseOnExtension(String extension,
                                              List<Type> typeList) {
        if ((extension == null) || (extension.isEmpty()) || (typeList == null))
            return null;

        for (Type type : typeList) {
            // Case-insensitive and the first match wins, so "cbl" finds a type whose extension is
            // "CBL".
            if (type.getExtension().equalsIgnoreCase(extension))
                return type;
        }
        return null;
    }

    @Override
    public int compareTo(Type o) {
        // Compares by name only, so same-named types of different stages or systems compare equal.
        return this.getName().compareTo(o.getName());
    }
}
