package com.ca.endevor.jobs.packages;

import org.eclipse.osgi.util.NLS;

/**
 * Strings of the package jobs. NLS fills each public static field from the key of the same name
 * in messages.properties of this package.
 */
public class Messages extends NLS {
	private static final String BUNDLE_NAME = "com.ca.endevor.jobs.packages.messages"; //$NON-NLS-1$

	public static String Canceled;
	public static String Ended;
	public static String Failed;
	public static String HasBeenCancelled;
	public static String JSON;
	public static String CastPackageJob_AfterCastDeleteLocalSCL;
	public static String CastPackageJob_CastPackage;
	public static String CastPackageJob_PackageCast;
	public static String DefinePackageJob_AfterDefineCopySCLFromTmpToLocal;
	public static String DefinePackageJob_AfterDefineDeleteLocalSCL;
	public static String DefinePackageJob_DefinePackage;
	public static String DefinePackageJob_PackageDefine;
	public static String DeletePackageJob_AfterDeleteDeleteInternalPackage;
	public static String DeletePackageJob_AfterDeleteDeleteLocalSCL;
	public static String DeletePackageJob_DeletePackage;
	public static String DeletePackageJob_PackageDelete;
	public static String ListPackageForApprovalJob_GetPackagesForApproval;
	public static String ListPackageForApprovalJob_GetPackagesForApprovalIn;
	public static String ListPackageForApprovalJob_ListPackages;
	/** Job family prefix; the connection name follows. */
	public static String ListPackageForApprovalJob_PackagesForApprovalJob;
	/** Must equal ListPackagesJob_RefreshPackagesJob: the approval job waits for that family. */
	public static String ListPackageForApprovalJob_RefreshPackagesJob;
	public static String ListPackageJob_ListPackage;
	public static String ListPackagesJob_ListPackages;
	public static String ListPackagesJob_ListPackagesAction;
	/** Job family prefix; the connection name follows. */
	public static String ListPackagesJob_RefreshPackagesJob;
	public static String NoParamPackageJob_Endevor;
	public static String NoParamPackageJob_InvalidPackageAction;
	public static String NoParamPackageJob_Package;
	public static String NoParamPackageJob_in;
	public static String NoParamPackageJob_package;
	public static String ShipPackageJob_PackageShip;
	public static String ShipPackageJob_ShipPackage;

	static {
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	private Messages() {
	}
}
