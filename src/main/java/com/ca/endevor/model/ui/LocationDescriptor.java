package com.ca.endevor.model.ui;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.model.entities.System;
import com.ca.endevor.model.scl.ISCL;

/**
 * Class represent location inside Endevor structure:
 *  Env/Sys/Subsys/Stage
 */
public class LocationDescriptor implements ISCL {
    /**
     * Any part may be null. The name getters then return "", and toString and the SCL text leave
     * that part out.
     */
    private Environment environment;
    private System system;
    private SubSystem subsystem;
    private Stage stage;

    /**
     * Basic constructor
     * 
     * @param env
     * @param sys
     * @param subsys
     * @param stage
     */
    public LocationDescriptor(final Environment env, final System sys, final SubSystem subsys,
            final Stage stage) {
        super();
        this.environment = env;
        this.system = sys;
        this.subsystem = subsys;
        this.stage = stage;
    }

    /**
     * The four parts are created from names only and are not linked to each other or to a
     * connection.
     */
    public LocationDescriptor(final String envName, final String sysName, final String subsysName,
            final String stageName) {
        super();
        this.environment = new Environment(envName);
        this.system = new System(sysName);
        this.subsystem = new SubSystem(subsysName);
        this.stage = new Stage(stageName);
    }

    public LocationDescriptor(final String envName, final String sysName, final String subsysName,
            final String stageName, Connection repo) {
        // Links system and stage to the environment and the subsystem to the system. Only the
        // environment gets the connection.
        super();
        this.environment = new Environment(envName, repo);
        this.system = new System(sysName);
        this.system.setEnvironment(this.environment);
        this.subsystem = new SubSystem(subsysName);
        this.subsystem.setSystem(this.system);
        this.stage = new Stage(stageName);
        this.stage.setEnvironment(this.environment);
    }

    /**
     * Check this stage is entry stage.
     * 
     * @return True if is entry
     */
    public boolean isEntry() {
        // A location without a stage is never an entry.
        if (this.stage == null) {
            return false;
        }
        return this.stage.isEntryStage();
    }

    public Connection getRepository() {
        // The repository comes only from the environment, so a location without one has no
        // repository.
        if (this.environment == null) {
            return null;
        }
        return this.environment.getRepository();
    }

    public Environment getEnvironment() {
        return this.environment;
    }

    public String getEnvironmentName() {
        if (this.environment == null) {
            return "";
        }
        return this.environment.getName();
    }

    public void setEnvironment(final Environment environment) {
        this.environment = environment;
    }

    public System getSystem() {
        return this.system;
    }

    public String getSystemName() {
        if (this.system == null) {
            return "";
        }
        return this.system.getName();
    }

    public void setSystem(final System system) {
        this.system = system;
    }

    public SubSystem getSubsystem() {
        return this.subsystem;
    }

    public String getSubsystemName() {
        if (this.subsystem == null) {
            return "";
        }
        return this.subsystem.getName();
    }

    public void setSubsystem(final SubSystem subsystem) {
        this.subsystem = subsystem;
    }

    public Stage getStage() {
        return this.stage;
    }

    public String getStageName() {
        if (this.stage == null) {
            return "";
        }
        return this.stage.getName();
    }

    public void setStage(final Stage stage) {
        this.stage = stage;
    }

    /**
     * Method for checking: is compared location same with this location.
     * 
     * @param compareLocation
     * @param checkEnv
     * @param checkSys
     * @param checkSubsys
     * @param checkStage
     * @return True if same by setted attributes
     */
    public boolean isSameLocation(final LocationDescriptor compareLocation, final boolean checkEnv, final boolean checkSys,
            final boolean checkSubsys, final boolean checkStage) {
        // Each flagged part must be null on both sides or the same entity on both; null on only
        // one side is a mismatch. Unflagged parts are ignored, and the same instance always
        // matches.
        if (compareLocation == null) {
            return false;
        }
        if (compareLocation == this) {
            return true;
        }
        // Check environment
        if (checkEnv) {
            if ((this.environment != null) && (compareLocation.getEnvironment() != null)) {
                if (!this.environment.isSameEndevorEntity(compareLocation.getEnvironment())) {
                    return false;
                }
            } else if (this.environment != null) {
                return false;
            } else if (compareLocation.getEnvironment() != null) {
                return false;
            }
        }
        // Check system
        if (checkSys) {
            if ((this.system != null) && (compareLocation.getSystem() != null)) {
                if (!this.system.isSameEndevorEntity(compareLocation.getSystem())) {
                    return false;
                }
            } else if (this.system != null) {
                return false;
            } else if (compareLocation.getSystem() != null) {
                return false;
            }
        }
        // Check subsystem
        if (checkSubsys) {
            if ((this.subsystem != null) && (compareLocation.getSubsystem() != null)) {
                if (!this.subsystem.isSameEndevorEntity(compareLocation.getSubsystem())) {
                    return false;
                }
            } else if (this.subsystem != null) {
                return false;
            } else if (compareLocation.getSubsystem() != null) {
                return false;
            }
        }
        // Check stage
        if (checkStage) {
            if ((this.stage != null) && (compareLocation.getStage() != null)) {
                if (!this.stage.isSameEndevorEntity(compareLocation.getStage())) {
                    return false;
                }
            } else if (this.stage != null) {
                return false;
            } else if (compareLocation.getStage() != null) {
                return false;
            }
        }
        // Here all OK
        return true;
    }

    /**
     * Check is same location
     * 
     * @param compareLocation
     * @return True if is location same
     */
    public boolean isSameLocation(final LocationDescriptor compareLocation) {
        return this.isSameLocation(compareLocation, true, true, true, true);
    }

    /**
     * Check location without comparing stages. 
     * 
     * @param compareLocation
     *            Location for compare
     * @return True if is location same
     */
    public boolean isSameProjectLocation(final LocationDescriptor compareLocation) {
        return this.isSameLocation(compareLocation, true, true, true, false);
    }

    /**
     * Check if this location is next to checked location for it.
     * 
     * @param checkedLocation Location part to check
     * @return True if this is next to compare location
     */
    public boolean isNextLocationAfter(final LocationDescriptor checkedLocation) {
        // If has pointer to next element
        if ((checkedLocation.getStage() == null) || (checkedLocation.getStage().getNextStage() == null)) {
            return false;
        }
        // Check is same reference as this
        if (!checkedLocation.getStage().getNextStage().isSameEndevorEntity(this.stage)) {
            return false;
        }
        // Check situation for jump from stage 1 to stage 2.
        if (checkedLocation.getStage().getSequenceNumberAsString().equals("1") &&
                this.stage.getSequenceNumberAsString().equals("2")) {
            // If is those system + subsystem
            if (this.getSystemName().equals(checkedLocation.getSystemName()) && 
                    this.getSubsystemName().equals(checkedLocation.getSubsystemName())) {
                return true;
            }
            // If it is different system + subsystem -> false
            return false;
        }
        // Else check system and subsystem
        // If has pointer to next system
        if ((checkedLocation.getSystem() == null) || (checkedLocation.getSystem().getNextSystem() == null)) {
            return false;
        }
        // Check is same reference as this system
        if (!checkedLocation.getSystem().getNextSystem().isSameEndevorEntity(this.system)) {
            return false;
        }
        // If has pointer to next subsystem
        if ((checkedLocation.getSubsystem() != null) && 
                (checkedLocation.getSubsystem().getNextSubSystemName().equals(this.subsystem.getName()))) {
            return true;
        }
        return false;
    }

    /**
     * Return generic state
     * 
     * @return True if any part of location is generic.
     */
    public boolean isGeneric() {
        // Null parts are not generic; any one generic part makes the whole location
        // generic.
        if ((this.environment != null && this.environment.isGeneric())
                || (this.system != null && this.system.isGeneric())
                || (this.subsystem != null && this.subsystem.isGeneric())
                || (this.stage != null && this.stage.isGeneric())) {
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        // Order is ENV, STG, SYS, SUB, for example "ENV = DEV | STG = QA | SYS = FIN | SUB = PAY".
        final StringBuilder textBuilder = new StringBuilder();
        // Add environment
        textBuilder.append("ENV = ");
        textBuilder.append(this.environment != null ? this.environment.getName() : "");
        // Add stage
        textBuilder.append(" | STG = ");
        textBuilder.append(this.stage != null ? this.stage.getName() : "");

        textBuilder.append(" | SYS = ");
        textBuilder.append(this.system != null ? this.system.getName() : "");

        textBuilder.append(" | SUB = ");
        textBuilder.append(this.subsystem != null ? this.subsystem.getName() : "");
        return textBuilder.toString();
    }

    @Override
    public String generateSCLStatement() {
        // The stage is given by sequence number, not name, for example "ENV 'DEV' SYS 'FIN' SUBSYS
        // 'PAY' STA NUM 1". Null parts are left out.
        final StringBuilder textBuilder = new StringBuilder();
        // Environment
        textBuilder.append(
                this.environment != null ? "ENV '" + this.environment.getName() + "'" : "");
        // System
        textBuilder.append(this.system != null ? " SYS '" + this.system.getName() + "'" : "");
        // Subsystem
        textBuilder.append(
                this.subsystem != null ? " SUBSYS '" + this.subsystem.getName() + "'" : "");
        // Stage
        textBuilder.append(this.stage != null ? " STA NUM " + this.stage.getSequenceNumberAsString() : "");
        return textBuilder.toString();
    }
}
