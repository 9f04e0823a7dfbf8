package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Messages;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.beans.DirectoryJsonBean;

/**
 * Class represent directory from ESE by specific DSNAME.
 * 
 * If is not sequential, it represents a member of the dataset.
 */
public class ESEDsname extends ESEDirectory {
    private static final long serialVersionUID = 2310639264415249845L;

    /**
     * Store DSNAME as FULL string
     */
    private String dsname;

    /**
     * True if the entry is the dataset itself, false if it is a member
     */
    private boolean sequential;

    /**
     * Constructor - create only dataset name element
     * 
     * @param repo Connection object reference
     * @param dsnameString DSNAME for folder
     */
    public ESEDsname(final Connection repo, final String dsnameString) {
        // The dataset entry stores an empty name; getName shows the sequential label instead, so
        // the stored name is never displayed.
        super("", repo); //$NON-NLS-1$
        this.dsname = dsnameString;
        this.sequential = true;
    }

    /**
     * Constructor for specific member in dataset
     * 
     * @param repo Connection object reference
     * @param dsnameString DSNAME for folder
     * @param membername Member name
     */
    public ESEDsname(final Connection repo, final String dsnameString, final String membername) {
        super(membername, repo);
        this.dsname = dsnameString;
        this.sequential = false;
    }

    /**
     * Entries built from a bean are always members, named after the bean's member name.
     */
    public ESEDsname(final DirectoryJsonBean bean_p, final Connection repo_p, final String dsname_p) {
        super(bean_p, repo_p);
        this.dsname = dsname_p;
        this.sequential = false;
    }

    @Override
    public String getName() {
        // Sequential entries always show the fixed label, whatever name was stored.
        if(this.sequential) {
            return Messages.ESEDsname_Sequential;
        } else {
            return super.getName();
        }
    }

    @Override
    public final void copyEntity(final EndevorModelEntity entity) {
        // The base copies name and bean first. The dataset name is copied only from another
        // ESEDsname, and the sequential flag is never copied.
        super.copyEntity(entity);
        if ((entity == null) || !(entity instanceof ESEDsname)) {
            return;
        }
        final ESEDsname dirToCopy = (ESEDsname) entity;
        this.dsname = dirToCopy.getDsname();
    }

    @Override
    public final synchronized boolean isSameEndevorEntity(final Object entity) {
        // The base already rejects null and non-directories; the second check also rejects a plain
        // ESEDirectory with the same name and repository.
        if (!super.isSameEndevorEntity(entity)) {
            return false;
        }

        if ((entity == null) || !(entity instanceof ESEDsname)) {
            return false;
        }
        final ESEDsname dirToCompare = (ESEDsname) entity;
        return this.dsname.equals(dirToCompare.getDsname());
    }

    /**
     * Return DSNAME string for this directory
     * 
     * @return DSNAME string
     */
    public String getDsname() {
        return this.dsname;
    }

    /**
     * Check this entry is the sequential dataset itself.
     * 
     * @return True if is sequential directory
     */
    public boolean isSequential() {
        return this.sequential;
    }
}
