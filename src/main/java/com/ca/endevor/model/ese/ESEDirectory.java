package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.beans.DirectoryJsonBean;

import java.io.Serializable;

/**
 * Class represents a directory entry (folder or file) from ESE.
 * 
 * If the directory bean is null, the directory is generic.
 * 
 */
public class ESEDirectory extends EndevorModelEntity implements Comparable<Object>, Serializable {
    private static final long serialVersionUID = 8371161628257332485L;

    /**
     * If folder name is up, this folder = '..'
     */
    public static final String UP_FOLDER = "..";

    /**
     * Reference to Connection object
     */
    private transient Connection repo;

    /**
     * Transient like repo, so a deserialized instance has a null bean and reports itself as
     * generic until a bean is set again through copyEntity.
     */
    transient private DirectoryJsonBean bean;

    /**
     * Create folder from directory bean
     * 
     * @param bean_p Directory bean, its member name is the folder name
     * @param repo Connection object reference
     */
    public ESEDirectory(final DirectoryJsonBean bean_p, final Connection repo) {
        // The bean must not be null here, so this constructor never yields a generic directory;
        // the bean's member name becomes the display name.
        this(bean_p.getMbrName(), repo);
        this.bean = bean_p;
    }

    /**
     * No bean is set, so a directory built from a name alone is generic: not a folder and without
     * footprint.
     */
    public ESEDirectory(final String name, final Connection repo) {
        this(repo);
        this.name = name;
    }

    private ESEDirectory(final Connection repo) {
        this.repo = repo;
    }

    /**
     * Set directory display name
     * 
     * @param name Display name
     */
    public final void setName(final String name) {
        this.name = name;
    }

    /**
     * Set repository
     * 
     * @param repository Reference to Connection object
     */
    public final void setRepo(final Connection repository) {
        this.repo = repository;
    }

    /**
     * Check is folder type.
     * 
     * @return True if type folder. False if file type
     */
    public boolean isFolder() {
        // If directory is generic initialized, return false
        if (this.isGeneric()) {
            return false;
        } else {
            // Only mode "D" marks a folder; every other mode value is treated as a file.
            return this.bean.getMode().equals("D");
        }
    }

    /**
     * Check is up folder.
     * 
     * @return True if folder name is '..'
     */
    public boolean isUpFolder() {
        return this.name.equals(UP_FOLDER);
    }

    /**
     * Method check is input folder has footprint from location where was
     * merged.
     * 
     * @return True if folder has filled 'footprint'
     */
    public boolean hasFootprint() {
        // If is generic
        if (this.isGeneric()) {
            return false;
        }
        // If not exists 'footprint' variable
        if ((this.bean.getEnvName() == null) || this.bean.getEnvName().trim().isEmpty()) {
            return false;
        }
        // Here all OK
        return true;
    }

    /**
     * Method for getting merge 'footprint' as string format
     * 
     * @return Return string described footprint. If isn't any return null
     */
    public String getFootprintAsString() {
        // If hasn't footprint
        if (!this.hasFootprint()) {
            return null;
        }
        // If has footprint
        StringBuilder textBuilder = new StringBuilder();
        // Create text [LOC: ENV/STG-NUM/SYS/SUBSYS]
        textBuilder.append("LOC: ");
        textBuilder.append(this.bean.getEnvName());
        textBuilder.append("/");
        textBuilder.append(this.bean.getStgNum());
        textBuilder.append("/");
        textBuilder.append(this.bean.getSysName());
        textBuilder.append("/");
        textBuilder.append(this.bean.getSbsName());
        // Create text [TYP: TYPE-NAME]
        textBuilder.append(" | TYP: ");
        textBuilder.append(this.bean.getTypeName());
        // Create text [ELM: ELEMENT-NAME [VVLL]]
        textBuilder.append(" | ELM: ");
        textBuilder.append(this.bean.getElmName());
        textBuilder.append(" [");
        textBuilder.append(this.bean.getElmVVLL());
        textBuilder.append("]");
        // Create text [DATE: DATE TIME]
        textBuilder.append(" | DATE: ");
        textBuilder.append(this.bean.getfPDate());
        textBuilder.append(" ");
        textBuilder.append(this.bean.getfPTime());

        // With sample values the result reads like "LOC: DEV/1/SYS1/SUB1 | TYP: COBOL | ELM: PGM1
        // [0100] | DATE: d t".
        return textBuilder.toString();
    }

    @Override
    public final int compareTo(final Object object) {
        // Ordering uses the name only, so entries with equal names compare as 0 whatever their
        // bean, repository or subclass fields. Any other argument type throws ClassCastException,
        // as Comparable allows.
        if (!(object instanceof ESEDirectory)) {
            throw new ClassCastException("Must be ESEDirectory object");
        }
        final ESEDirectory compare = (ESEDirectory) object;

        int ret = 0;
        ret = this.name.compareTo(compare.getName());
        if (ret != 0) {
            return ret;
        }
        return 0;
    }

    @Override
    public void copyEntity(final EndevorModelEntity entity) {
        // A null or non-directory source is ignored. The repository is never copied, and the bean
        // reference is shared with the source rather than duplicated.
        if ((entity == null) || !(entity instanceof ESEDirectory)) {
            return;
        }
        // Not copy-able repository
        final ESEDirectory dirToCopy = (ESEDirectory) entity;
        this.name = dirToCopy.getName();
        this.bean = dirToCopy.getBean();
    }

    @Override
    public final boolean isGeneric() {
        // Generic means exactly "no bean".
        if (this.bean == null) {
            return true;
        }
        return false;
    }

    @Override
    public synchronized boolean isSameEndevorEntity(final Object entity) {
        if ((entity == null) || !(entity instanceof ESEDirectory)) {
            return false;
        }
        final ESEDirectory compareDir = (ESEDirectory) entity;
        if (!this.name.equals(compareDir.getName())) {
            return false;
        }
        // If not same repository
        if (!this.getRepo().isSameEndevorEntity(compareDir.getRepo())) {
            return false;
        }
        // Here all OK
        return true;
    }

    /**
     * Return reference to Connection for this folder
     * 
     * @return Connection object reference
     */
    public Connection getRepo() {
        return this.repo;
    }

    /**
     * Return reference to DirectoryJsonBean for this folder
     * 
     * @return DirectoryJsonBean object reference
     */
    public DirectoryJsonBean getBean() {
        return this.bean;
    }
}
