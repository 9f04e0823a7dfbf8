/*
 * Models one stage of an environment, either backed by a REST stage bean or generic, carrying only
 * a name and no bean. The bean constructor names the stage after the bean's stage number.
 * updateAllInfo then uses Connection lookups to fill in the parent environment, the next
 * environment and the next stage, so those entities must already be findable when it runs.
 * isGeneric is true exactly when the bean is null. getSequenceNumber, isStopStage, isEntryStage,
 * compareTo and updateAllInfo read the bean without a null check, so they require a real stage.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.element.Messages;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.StageJsonBean;

public class Stage extends EndevorModelEntity implements Comparable<Object>
{
    //Link to parent elements
    private Environment environment;

    //Link to next elements
    private Environment nextEnvironment;
    /**
     * Set only by updateNextStage, so it stays null for generic stages and when the bean lacks a
     * next environment or next stage number.
     */
    private Stage nextStage;

    //REST JSON FIELDS
    private StageJsonBean stageBean;

    public Stage(StageJsonBean stageBean, Connection repo)
    {
        // The name becomes the bean's stage-number string, for example "1"; the repo argument is
        // not used here.
        this(stageBean.getStgNum());
        this.stageBean = stageBean;
    }

    //Generic Generator
    public Stage(String sequenceNumber)
    {
        name = sequenceNumber;
    }

    /*
     * copyEntity
     *
     * Default Implementation of EndevorModelEntity
     * Attribute refresh are not handled by this class
     */
    @Override
    public void copyEntity(EndevorModelEntity entityToCopy)
    {
        //Make sure entityToCopy is not null AND it is an instance of Stage
        if (entityToCopy == null || !(entityToCopy instanceof Stage))
            return;

        //Cast the entityToCopy
        Stage castedEntity = (Stage)entityToCopy;

        //Copy fields that does not require refresh
        this.name = castedEntity.getName();
        // The next environment and next stage links are not copied and keep this object's values
        // until updateAllInfo runs again.
        this.environment = castedEntity.getEnvironment();
        this.stageBean = castedEntity.getBean();
    }

    public int getSequenceNumber()
    {
        // Integer.parseInt throws NumberFormatException for a non-numeric stage number.
        return Integer.parseInt(stageBean.getStgNum());
    }

    public String getSequenceNumberAsString()
    {
        // A generic stage has no bean, so this falls back to the name given at construction.
        return stageBean == null ? name : stageBean.getStgNum();
    }

    public LocationDescriptor locationDescriptor(){
        // Only the environment and stage slots are filled; the system and subsystem slots are
        // null.
        return new LocationDescriptor(this.environment, null, null, this);
    }

    public void updateAllInfo(Connection repo)
    {
        // Reads the bean before updateEnvironments checks isGeneric, so this call needs a real
        // stage; updateEnvironments repeats the same lookup.
        this.environment = repo.findEnvironment(stageBean.getEnvName());
        updateEnvironments(repo);
        updateNextStage(repo);
    }

    private void updateEnvironments(Connection repo)
    {
        if (isGeneric())
            return;

        environment = repo.findEnvironment(stageBean.getEnvName());

        //Find next environment
        String nextEnvLocal = stageBean.getNextEnv();

        // A null or empty next-environment name leaves nextEnvironment as it was.
        if (nextEnvLocal != null && !nextEnvLocal.isEmpty())
            nextEnvironment = repo.findEnvironment(nextEnvLocal);

        // Get next environment
        if (environment != null && nextEnvironment != null
            && !environment.getName().equals(nextEnvLocal))
        {
            // Links forward only when the next environment's name differs from this environment's,
            // so environment "DEV" with next "QA" sets DEV's next to QA, while next "DEV" is
            // skipped and no self-link is made.
            environment.setNextEnv(nextEnvironment);
        }
    }

    private void updateNextStage(Connection repo)
    {
        if (isGeneric()){
            return;
        }

        String nextEnvLocal = stageBean.getNextEnv();
        String nextStageLocal = stageBean.getNextStgNum();
        int nextStageNum = 0;

        // Both the next environment and the next stage number must be non-empty, otherwise
        // nextStage keeps its previous value.
        if (nextEnvLocal != null && nextStageLocal != null && !nextEnvLocal.isEmpty() && !nextStageLocal.isEmpty()){

            nextStageNum = Integer.parseInt(nextStageLocal);
            nextStage = repo.findStage(nextEnvLocal, nextStageNum);
        }

    }

    public Environment getEnvironment()
    {
        return   environment;
    }

    public void setEnvironment(Environment env)
    {
        this.environment = env;
    }

    public Environment getNextEnvironment()
    {
        return   nextEnvironment;
    }

    public Stage getNextStage()
    {
        return nextStage;
    }

    //Access to REST bean if it is a REAL stage
    public StageJsonBean getBean()
    {
        return stageBean;
    }

    public boolean isStopStage()
    {
        // The stop flag matches only the exact, case-sensitive string "Y", while the entry flag
        // below matches only "true".
        return "Y".equals(stageBean.getStopAtStg());
    }

    public boolean isEntryStage()
    {
        return "true".equals(stageBean.getEntryStg());
    }

    @Override
    public synchronized boolean equals(Object obj){
        return super.equals(obj);
    }

    @Override
    public synchronized int hashCode(){
        return super.hashCode();
    }


    @Override
    public int compareTo(Object arg0) {
        if (!(arg0 instanceof Stage))
            throw new ClassCastException(Messages.Stage_MustBeStage);

        Stage compare = (Stage) arg0;

        // Compares bean fields in priority order: site ID, environment name, stage name, stage ID,
        // title, MCF dataset name, entry flag, stop flag. The first non-zero String.compareTo
        // result wins, and 0 means all eight are equal; both stages need beans whose fields are
        // non-null.
        int ret = 0;

        // Check in order of priority if the two stages are the same.
        ret = stageBean.getSiteId().compareTo(compare.getBean().getSiteId());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getEnvName().compareTo(compare.getBean().getEnvName());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getStgName().compareTo(compare.getBean().getStgName());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getStgId().compareTo(compare.getBean().getStgId());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getTitle().compareTo(compare.getBean().getTitle());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getMcfDsn().compareTo(compare.getBean().getMcfDsn());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getEntryStg().compareTo(compare.getBean().getEntryStg());
        if ( ret != 0 )
            return ret;

        ret = stageBean.getStopAtStg().compareTo(compare.getBean().getStopAtStg());
        if ( ret != 0 )
            return ret;

        return ret;
    }

    @Override
    public boolean isGeneric()
    {
        return stageBean == null;
    }

    @Override
    public boolean isSameEndevorEntity(Object otherEndevorEntity) 
    {
        //Make sure the object to compare with IS a Stage
        if (otherEndevorEntity == null || !(otherEndevorEntity instanceof Stage))
            return false;
        
        //Cast  object as Stage
        Stage compareStage = (Stage) otherEndevorEntity;
        
        if(!name.equals(compareStage.getName()))
            return false;
        
        // Names are stage-number strings, so two stages "1" match only if their environments also
        // match; this side's environment must be non-null.
        if(!getEnvironment().isSameEndevorEntity(compareStage.getEnvironment()))
            return false;
        
        return true;
    }
}
