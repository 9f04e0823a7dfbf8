/*
 * Supplies the localized texts used by the element actions, such as progress task names, dialog
 * titles and messages, and error texts. The static initializer hands this class to Eclipse NLS,
 * which fills each public static String field from the bundle entry whose key equals the field
 * name. Callers read the fields directly and pass those with placeholders through NLS.bind. A
 * field only receives a bundle text if its name exactly matches a key, so renaming a field or a
 * key without the other breaks that match.
 */
package com.ca.endevor.element;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

  /**
   * Base name of the properties bundle; NLS looks it up relative to this class's loader and picks
   * the locale variant of messages.properties in this package.
   */
  private static final String BUNDLE_NAME = "com.ca.endevor.element.messages";

  /**
   * Private constructor, because every member is static and is reached through the class.
   */
  private Messages() {
  }

  static {
    // initialize resource bundle
    NLS.initializeMessages(BUNDLE_NAME, Messages.class);
  }
  /**
   * Fields must stay public, static and non-final so NLS can assign them by reflection. Each field
   * name must match a key in the bundle, character for character.
   */
  public static String AddElements_Add;
  public static String AddElements_ExceededSourceLengthTitle;
  public static String AddElements_ExceededSourceLengthMessage;
  public static String AddElements_MapperEntryNotExists;
  public static String AddElements_ElementNotExists;
  public static String AddElements_JobTitle;
  public static String AddElements_WaitingForJob;
  public static String AddElements_List;
  public static String AddElements_ProblemsWithLocalResource;
  public static String AddElements_LocalResourceNotExists;

  /**
   * Grouped by the action that uses them; the prefix before the underscore only groups keys and
   * has no meaning to NLS.
   */
  public static String AddProjectElements_AddingToProject;
  public static String AddProjectElements_RetrievingElement;
  public static String AddProjectElements_LocalFileExistsInProject;
  public static String AddProjectElements_ElementCouldNotBeAdded;
  public static String AddProjectElements_AddRetrievedElementTitle;
  public static String AddProjectElements_AddRetrievedElementMessage;
  public static String AddProjectElements_RememberDecision;
  public static String AddProjectElements_Add;


  /**
   * Some texts carry placeholders filled at the call site, e.g. MoveElements_MovingElement is
   * bound with an element's full name by NLS.bind.
   */
  public static String BrowseElement_OpeningMember;
  public static String BrowseElement_ComponentHistory;
  public static String BrowseElement_Components;
  public static String BrowseElement_ElementMaster;
  public static String BrowseElement_ElementHistory;
  public static String BrowseElement_Elements;

  public static String CreateElement_ResourceExistsTitle;
  public static String CreateElement_ResourceExistsMessage;
  public static String CreateElement_Add;
  public static String CreateElement_RetrievingElement;

  public static String DeleteElements_ActionName;
  public static String DeleteElements_ConfirmDialogMessage;
  public static String DeleteElements_ConfirmDialogTitle;
  public static String DeleteElements_DeleteLocalFiles;
  public static String DeleteElements_DeletingElements;
  public static String DeleteElements_DeletingElement;
  public static String DeleteElements_DeletingLocalFile;

  public static String DeleteProjects_OpenElementsTitle;
  public static String DeleteProjects_RemovingProjectDef;
  public static String DeleteProjects_OpenElementsMessage1;
  public static String DeleteProjects_OpenElementsMessage2;


  /**
   * Validation texts for element-id input; Stage_MustBeStage and SubSystem_MustBeSubsystem further
   * down follow the same pattern.
   */
  public static String ElementId_MustBeElementId;

  public static String GenerateElements_GeneratingElements;
  public static String GenerateElements_GeneratingElement;
  public static String GenerateElements_Add;
  public static String GenerateElements_AddBeforeGenerate;
  public static String GenerateElements_ActionName;
  public static String GenerateElements_LocalChangesTitle;
  public static String GenerateElements_LocalChangesMessage;
  public static String GenerateElements_LocalChangesToggle;

  public static String GetSummary_ProcessingSummaryElement;
  public static String GetSummary_ProcessingSummaryComponent;

  public static String ListComponents_ProcessingComponentList;

  public static String MoveElements_MovingElements;
  public static String MoveElements_MovingElement;
  public static String MoveElements_LocalChangesTitle;
  public static String MoveElements_LocalChangesMessage;
  public static String MoveElements_LocalChangesToggle;
  public static String MoveElements_ActionName;
  public static String MoveElements_Add;
  public static String MoveElements_ConfirmDialogMessage;
  public static String MoveElements_ConfirmDialogTitle;

  public static String RetrieveAndOpenElements_NoCompListMessage;
  public static String RetrieveAndOpenElements_ElementNotGenerated;
  public static String RetrieveAndOpenElements_ContactAdmin;
  public static String RetrieveAndOpenElements_ElementExistsDialogMessage;
  public static String RetrieveAndOpenElements_ElementExistsDialogTitle;
  public static String RetrieveAndOpenElements_JobTitle;
  public static String RetrieveAndOpenElements_OpeningLocalFiles;
  public static String RetrieveAndOpenElements_TaskName;

  public static String RetrieveElements_Retrieve;
  public static String RetrieveElements_RetrieveCanceled;
  public static String RetrieveElements_ProblemWithLocalResources;
  public static String RetrieveElements_ResourcesExist;
  public static String RetrieveElements_UnknownType;
  public static String RetrieveElementsToMF_ActionName;
  public static String RetrieveElementsToMF_JobTitle;
  /**
   * ElementRetrieve and CompareElements have no action prefix, so their bundle keys must be
   * written the same way, without a prefix.
   */
  public static String ElementRetrieve;
  public static String GetDependencies_DialogMessage;
  public static String GetDependencies_DialogTitle;
  public static String GetDependencies_ProgressMessage;
  public static String RevertElements_Retrieve;
  public static String RevertElements_RevertingElements;
  public static String RevertElements_UnknownType;
  public static String CompareElements;

  public static String PreloadTypeAndPGrp_LoadingForElement;
  public static String PreloadTypeAndPGrp_LoadingProcGroups;
  public static String PreloadTypeAndPGrp_LoadingTypes;
  public static String PreloadTypeAndPGrp_LoadingTypesAndProcGroups;

  public static String SigninElements_ActionName;
  public static String SigninElements_JobTitle;

  public static String Stage_MustBeStage;
  public static String SubSystem_MustBeSubsystem;

  /**
   * Error and status texts reported by the temp file manager that tracks local copies of elements.
   */
  public static String TempFileManager_MapNotOpenError;
  public static String TempFileManager_MapBadObjectsError;
  public static String TempFileManager_AddingElement;
  public static String TempFileManager_ResourceDeleteError;
  public static String TempFileManager_NotInitiatedMessage;

  public static String UpdateElementsStatuses_UpdatingElementsStatuses;
  public static String UpdateElementsStatuses_UpdatingStatus;

  public static String ViewElements_Retrieve;
  public static String ViewElements_UnknownType;
  public static String ViewListings_OpeningListings;
}
