/*
 * Builds the columns of the ACM view's tree viewer and the label provider behind each one.
 * createColumns takes the array from ViewColumn.acmViewdefaults() and consumes it strictly in
 * order through the index i. Each block creates a column from the next entry with
 * createTreeViewerColumn, then attaches a provider that turns an ACMComponent into that column's
 * text. The blocks must therefore stay in the same order as the array, which needs at least 16
 * entries; any further entries get no column. Only the first, name column uses the decorating
 * ACMColumnLabelProvider, and the class itself is a lazily created singleton.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.ACMComponent;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.widgets.TreeColumn;

/**
 *  ACMViewColumn contains all information about ACMView table columns 
 */
public class ACMViewColumns {
    
    /**
     * Created on the first getInstance call; the method is synchronized so concurrent first calls
     * still share one instance.
     */
    private static ACMViewColumns instance = null;
    public static synchronized ACMViewColumns getInstance() {
        if (instance == null) {
            instance = new ACMViewColumns();
        }
        return instance;
    }

    /**
     * Copies name, width and tooltip from the ViewColumn into a new column of the view's tree
     * viewer, using the alignment given at construction. A column marked not visible keeps its
     * place but collapses: its width is overwritten with 0 and resizing is turned off, so a hidden
     * entry described with width 120 shows 0 wide and cannot be widened by dragging. Every column,
     * hidden or not, can be moved to a new position.
     */
    private TreeViewerColumn createTreeViewerColumn(ACMView acmView, ViewColumn viewColumn){

        TreeViewerColumn viewerColumn = new TreeViewerColumn(acmView.getTreeViewer(), viewColumn.getAlignment());
        TreeColumn column = viewerColumn.getColumn();
        column.setText(viewColumn.getColumnName());
        column.setWidth(viewColumn.getColumnWidth());
        column.setToolTipText(viewColumn.getColumnTooltip());
        if (!viewColumn.isVisibility()) {
            column.setResizable(false);
            column.setWidth(0);
        }
        column.setMoveable(true);
        return viewerColumn;
    }
    
    public final void createColumns(ACMView acmView) {

        // i is post-incremented inside each createTreeViewerColumn call, so columns[i-1] in the
        // lines that follow is the entry that column was just built from.
        int i = 0; 
        TreeViewerColumn col;
        
        ViewColumn[] columns = ViewColumn.acmViewdefaults();

        //name
        col = createTreeViewerColumn(acmView, columns[i++]);
        // The name column keeps its configured width; the user cannot resize it.
        col.getColumn().setResizable(false); // not allow to resize column name
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        // The name column alone uses the decorating provider, which chooses element or member name
        // and icon.
        col.setLabelProvider(new ACMColumnLabelProvider());
        
         //cmpntLL
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // The level is shown in decimal, e.g. 3 becomes "3".
                    int level =  ((ACMComponent) element).getCmpntLL();
                    return Integer.toString(level);
                }
                // For elements that are not an ACMComponent, ColumnLabelProvider falls back to the
                // element's toString, or an empty string for null.
                return super.getText(element);
            }
        });
        
        //recType
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // The record type is rendered in decimal the same way as the level.
                    int rec =  ((ACMComponent) element).getRcdType();
                    return Integer.toString(rec);
                }
                return super.getText(element);
            }
        });

         //type
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent) element).getTypeName();
                }
                return super.getText(element);
            }
        });
        
        //Env
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // Env, System, Subsystem and Stage Number read from the component's location
                    // object, while Stage Id and Stage further down read fields of the component
                    // itself.
                    return ((ACMComponent)element).getLocation().getEnvironmentName();
                }
                return super.getText(element);
            }
        });

        //System
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getLocation().getSystemName();
                }
                return super.getText(element);
            }
        });

        //Subsystem
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getLocation().getSubsystemName();
                }
                return super.getText(element);
            }
        });

        //Stage Number
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // This column reads getStageName from the location; the Stage column below
                    // reads getStgName from the component.
                    return ((ACMComponent)element).getLocation().getStageName();
                }
                return super.getText(element);
            }
        });

        //Stage Id
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // Returned as stored on the component, with no conversion.
                    return ((ACMComponent)element).getStgId();
                }
                return super.getText(element);
            }
        });

        //Stage
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getStgName();
                }
                return super.getText(element);
            }
        });

        //Member Name
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getMbrName();
                }
                return super.getText(element);
            }
        });

        //Dataset
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getDatasetName();
                }
                return super.getText(element);
            }
        });

        //Objcom
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).getObjComText();
                }
                return super.getText(element);
            }
        });

        //IsCircular
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    // This and the next two columns render a boolean flag as "Y" when true and "N"
                    // when false.
                    return ((ACMComponent)element).isCircular()?"Y":"N"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return super.getText(element);
            }
        });

        //IsIndirect
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).isIndirect()?"Y":"N"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return super.getText(element);
            }
        });

        //IsRelated
        col = createTreeViewerColumn(acmView, columns[i++]);
        col.getColumn().setAlignment(columns[i-1].getAlignment());
        col.setLabelProvider(new ColumnLabelProvider(){
            @Override
            public String getText(Object element) {
                if (element instanceof ACMComponent){
                    return ((ACMComponent)element).isRelated()?"Y":"N"; //$NON-NLS-1$ //$NON-NLS-2$
                }
                return super.getText(element);
            }
        });
    }
}
