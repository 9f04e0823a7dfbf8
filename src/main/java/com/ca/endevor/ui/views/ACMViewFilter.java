package com.ca.endevor.ui.views;

import com.ca.endevor.core.utils.StringMatcher;
import com.ca.endevor.model.ACMComponent;

import java.util.EnumSet;
import java.util.function.Predicate;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/**
 *View filter for filtering ACM elements by matching pattern
 */
public class ACMViewFilter extends ViewerFilter {

    /**
     * Pattern options
     *
     */
    public enum FilterOptions {
        
        /**Element member name*/
        ELMEMBERNAME,         
        /**Element member type*/
        TYPE,                 
        /**Element environment instance*/
        ENVIRONMENT,          
        /**Element stage number*/
        STAGE,                
        /**Element system name*/
        SYSTEM,               
        /**Element subsystem*/
        SUBSYSTEM;            
    }

    /**
     * Relation options
     *
     */
    public enum CompRelationList {
        
        /**Component is under circular relations*/
        CIRCULAR,             
        /**Component is under related relations*/
        RELATED,              
        /**Component is indirectly related to the selected component*/
        INDIRECT;             
    }

    /**
     * Holds configuration of relations enabling/disabling
     *
     */
    public static class RelationFilterCriteria {
        
        /**
         * Only the three relation flags decide whether the criteria are active; isActive
         * recomputes this field from them on every call.
         */
        private boolean active;
        private boolean circular;
        private boolean related;
        private boolean indirect;
        
        /**
         * Check if relation filter is active
         * @return true if relation filter is active
         */
        public boolean isActive() {
            // A value stored by setActive does not survive this call; the result is true exactly
            // when at least one of circular, related or indirect is set.
            active = false;
            if (circular || related || indirect) {
                active = true;
            } else {
                active = false;
            }
            return active;
        }
        
        /**
         * Set activeness of filter
         * @param active true if filter is active
         */
        public void setActive(final boolean active) {
            this.active = active;
        }
        
        /**
         * Enable/disable circular relations shown in ACM view
         * @param value true if enabled
         */
        public final void setCircularFlag(final boolean value) {
            this.circular = value;
        }
        
        /**
         * Enable/disable related relations shown in ACM view
         * @param value true if enabled
         */
        public final void setRelatedFlag(final boolean value) {
            this.related = value;
        }
        
        /**
         * Enable/disable indirect relations shown in ACM view
         * @param value true if enabled
         */
        public final void setIndirectFlag(final boolean value) {
            this.indirect = value;
        }
        
        /**
         * Check if circular flag is enabled
         * @return true if enabled
         */
        public final boolean getCircularFlag() {
            return circular;
        }
        
        /**
         * Check if related flag is enabled
         * @return true if enabled
         */
        public final boolean getRelatedFlag() {
            return related;
        }
        
        /**
         * Check if indirect flag is enabled
         * @return true if enabled
         */
        public final boolean getIndirectFlag() {
            return indirect;
        }
        
        /**
         * Return EnumSet of currently active flags
         * @return currently active relation flag options
         */
        public final EnumSet<CompRelationList> getOptions() {
            // With no flag set this returns an empty set.
            EnumSet<CompRelationList> options =
                EnumSet.noneOf(CompRelationList.class);
            if (circular) {
                options.add(CompRelationList.CIRCULAR);
            }
            if (related) {
                options.add(CompRelationList.RELATED);
            }
            if (indirect) {
                options.add(CompRelationList.INDIRECT);
            }
            return options;
        }
    }


    /**
     * A null matcher means no pattern is set for that option.
     */
    private StringMatcher elmMemberMatcher;
    private StringMatcher typeMatcher;
    private StringMatcher environmentMatcher;
    private StringMatcher stageMatcher;
    private StringMatcher systemMatcher;
    private StringMatcher subsystemMatcher;
    
    /**
     * resetFilter replaces this instance, so a reference taken earlier from getStatusCriteria no
     * longer affects filtering after a reset.
     */
    private RelationFilterCriteria relationCriteria =
        new RelationFilterCriteria();

    /**
     * Creates a view filter and adds it to specified viewer
     * @param viewer specified viewer
     */
    public ACMViewFilter(final StructuredViewer viewer) {
        // The filter registers itself on the viewer. Changing patterns or criteria later does not
        // refresh the viewer, so the caller has to trigger that.
        viewer.addFilter(this);
    }

    /**
     * Set new pattern to filter elements in ACM view
     * @param newPattern new pattern
     * @param strategy selected filter option
     */
    public final void setPattern(final String newPattern,
        final FilterOptions strategy) {
        // A null or blank pattern leaves the matcher null, which clears filtering for the chosen
        // option.
        StringMatcher matcher = null;

        // Only the blank check uses the trimmed text. The stored pattern keeps its spaces, so "
        // ab" is matched as " ab*".
        if ((newPattern != null) && (newPattern.trim().length() > 0)) {
            //Append wildcard to make text filtering incremental
            matcher = new StringMatcher(newPattern + "*", true, false);
        }

        // Switching on a null strategy throws NullPointerException. The default branch is reached
        // by no current constant.
        switch (strategy) {
        case ELMEMBERNAME:
            elmMemberMatcher = matcher;
            break;
        case TYPE:
            typeMatcher = matcher;
            break;
        case ENVIRONMENT:
            environmentMatcher = matcher;
            break;
        case STAGE:
            stageMatcher = matcher;
            break;
        case SYSTEM:
            systemMatcher = matcher;
            break;
        case SUBSYSTEM:
            subsystemMatcher = matcher;
            break;
        default:
            break;
        }
    }

    /**
     * Return current relation filter configuration
     * @return relation filter configuration
     */
    public final RelationFilterCriteria getStatusCriteria() {
        return this.relationCriteria;
    }

    @Override
    public final boolean select(final Viewer parViewer,
        final Object parentElement, final Object element) {
        // Every element in the viewer must be an ACMComponent, or this cast throws
        // ClassCastException.
        ACMComponent comp = (ACMComponent) element;
        // The predicate tests the component passed to it.
        Predicate<ACMComponent> relationCondition =
            (acmComp) -> {
                return testRelation(acmComp);
            };
        
        // The element stays visible either when it matches itself or when findComponent returns a
        // non-null result for the same matchers and condition.
        if (comp.isMatching(elmMemberMatcher, typeMatcher, environmentMatcher,
            stageMatcher, systemMatcher, subsystemMatcher, relationCondition)) {
            
            return true;
        } else if (comp.findComponent(elmMemberMatcher, typeMatcher,
            environmentMatcher, stageMatcher, systemMatcher, subsystemMatcher,
            relationCondition) != null) {
            
            return true;
        }

        return false;
    }

    private boolean testRelation(final Object element) {
        ACMComponent comp = (ACMComponent) element;

        // When no relation flag is set, every component passes. Otherwise it passes if it has at
        // least one relation whose flag is enabled.
        if (relationCriteria.isActive()) {
            if ((comp.isCircular() && relationCriteria.getCircularFlag())
                || (comp.isRelated() && relationCriteria.getRelatedFlag())
                || (comp.isIndirect() && relationCriteria.getIndirectFlag())) {
                return true;
            }
            return false;
        }

        return true;
    }

    /**
     * Resets all filter configuration
     */
    public final void resetFilter() {
        this.elmMemberMatcher = null;
        this.typeMatcher = null;
        this.environmentMatcher = null;
        this.stageMatcher = null;
        this.systemMatcher = null;
        this.subsystemMatcher = null;
        this.relationCriteria = new RelationFilterCriteria();
    }

}
