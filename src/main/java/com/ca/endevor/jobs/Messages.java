/*
 * Holds localized strings for the job classes: the static initializer fills each public static
 * String field from the properties bundle named by BUNDLE_NAME, matching each field to the key
 * with the same name. The jobs read these fields directly, either joining them, as in
 * ListTypesJob_ListingTypes + Failed, or using them as Messages.bind templates such as
 * ListSystemsJob_JobTitle. The private constructor means the class is only used through its static
 * fields.
 */
package com.ca.endevor.jobs;

import org.eclipse.osgi.util.NLS;

@SuppressWarnings({ "javadoc", "nls" })
public class Messages extends NLS {
	// Base name of the properties bundle, resolved on the class path relative to this package.
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.messages"; //$NON-NLS-1$

	public static String ElementSaveJob_SeeLogMessage;
	public static String EndevorPluginJobManager_WaitingForJob;
	public static String ActionForElement;	
	public static String ActionHasBeenCanceled;
	public static String ListACMJob_ActionName;
	public static String ListACMJob_JobFamilyName;
	public static String ListACMJob_JobName;
	public static String ListConfigurationsJob_listConf;
	public static String ListConfigurationsJob_listConfigurations;
	public static String ListConfigurationsJob_failedAndLineBreak;
	public static String ListConfigurationsJob_JSON;
	public static String GetACMInfoJob_CSVReportProcessingError;
	public static String GetACMInfoJob_CSVReportWarning;
	public static String GetACMInfoJob_MainJobName;
	public static String GetACMInfoJob_SubmitJobName;
	public static String GetTypeSequenceJob_getTypeSequence;
	public static String GetTypeSequenceJob_gettingTypeSequence;
	public static String GetTypeSequenceJob_getTypeSequenceNotAvailable;
	public static String ListProcessorGroupsJob_ListProcessorGroup;
	public static String ListProcessorGroupsJob_ListProcessorGroupIn;
	public static String ListStagesJob_ListingStages;
	public static String ListStagesJob_refreshStages;
	public static String ListSystemsJob_JobTitle;
	public static String ListSystemsJob_ListingSystems;
	public static String ListSystemsJob_refreshSystems;
	public static String ListDirectoryJob_ListingDirectory;
	public static String ListSubSystemsJob_listingSubsystems;
	public static String ListSubSystemsJob_refreshSubSystems;
	public static String ListTypesJob_ListingTypes;
	public static String ListTypesJob_ListTypesIn;
	public static String ListTypesJob_refreshTypes;
	// Ended, Failed, Action, HasBeenCancelled and Canceled are suffix fragments appended to an
	// action message, while CancelMessage is a bind template that takes the action name.
	public static String Ended;
	public static String Failed;
	public static String Action;
	public static String HasBeenCancelled;
	public static String Canceled;
	public static String CancelMessage;	
	public static String SubmitSCLJob_formLocalFile;
	public static String SubmitSCLJob_sclString;
	public static String SubmitSCLJob_submitType;
	public static String SubmitSCLJob_SubmitSCL;
	public static String SubmitSCLJob_SubmittedSCL;
	public static String SubmitSCLJob_NoResponseReceivedForTheRequest;
	
	
	static {
		// initialize resource bundle
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
