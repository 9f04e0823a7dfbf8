package com.ca.endevor.model.ese;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.beans.DirectoryJsonBean;

/**
 * Class represent USS path elements
 * PATH attribute is only for using connection path to USS.
 * Name attribute is only relative path to the opened folder.
 */
public class ESEUSSPath extends ESEDirectory {
    private static final long serialVersionUID = -136696160410745717L;

    /**
     * If tree contains root, root string
     */
    public static final String PATH_ROOT = "/";

    /**
     * USS path to the file
     */
    private String path;

    /**
     * Constructor: USS file path
     * 
     * @param bean_p - bean for the directory
     * @param repo_p - repository
     * @param path_p - [ROOT/...../file or folder name]
     */
    public ESEUSSPath(final DirectoryJsonBean bean_p, final Connection repo_p, final String path_p) {
        // path holds the full USS path used with the connection, while the name from the bean
        // stays the label relative to the opened folder.
        super(bean_p, repo_p);
        this.path = path_p;
    }

    /**
     * Create USS path
     * 
     * @param label File or folder name
     * @param repository Connection
     * @param fileFullpath Full USS path
     */
    public ESEUSSPath(final String label, final Connection repository, final String fileFullpath) {
        super(label, repository);
        this.path = fileFullpath;
    }

    @Override
    public final void copyEntity(final EndevorModelEntity entity) {
        // The path is taken only from another ESEUSSPath; any other directory source changes name
        // and bean but leaves this path as it was.
        super.copyEntity(entity);
        if ((entity == null) || !(entity instanceof ESEUSSPath)) {
            return;
        }
        final ESEUSSPath dirToCopy = (ESEUSSPath) entity;
        this.path = dirToCopy.getPath();
    }

    @Override
    public final synchronized boolean isSameEndevorEntity(final Object entity) {
        // Same entity requires the same name, the same repository and the same full path.
        if (!super.isSameEndevorEntity(entity)) {
            return false;
        }

        if ((entity == null) || !(entity instanceof ESEUSSPath)) {
            return false;
        }
        final ESEUSSPath dirToCompare = (ESEUSSPath) entity;
        return this.path.equals(dirToCompare.getPath());
    }

    /**
     * Return USS PATH for this object
     * 
     * @return Full USS PATH
     */
    public String getPath() {
        return this.path;
    }
}
