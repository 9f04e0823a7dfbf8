/*
 * Describes table columns for three views and supplies their default layouts. Each ViewColumn
 * carries a header label, an optional tooltip, a width, an SWT alignment constant, a position
 * index and a visibility flag, all readable and replaceable through bean-style accessors. The
 * static factories elementViewdefaults, packageViewdefaults and acmViewdefaults build a new array
 * of new objects on every call. A caller that edits the returned columns, for example to hide one
 * or change a width, therefore leaves the next set of defaults untouched. In every default array a
 * column's index equals its position in the array, counting from zero.
 */
package com.ca.endevor.ui.views;

import org.eclipse.swt.SWT;

/**
 * Mutable holder with no validation. Constructors and setters accept any value, including a null
 * name, a negative width or an int that is not an SWT alignment constant.
 */
public class ViewColumn {
	
	/**
	 * Header label shown for the column; null only after the no-argument constructor or an
	 * explicit setColumnName(null).
	 */
	private String columnName;
	/**
	 * Hover text; stays null when the object is built with the five-argument or no-argument
	 * constructor.
	 */
	private String columnTooltip;
	/**
	 * Position of the column within its view. The factories keep it equal to the array slot, but
	 * nothing in this class enforces that.
	 */
	private int index;
	/**
	 * Default widths range from 22 for the narrow status columns up to 400 for the package NOTES
	 * column.
	 */
	private int columnWidth;
	/**
	 * Holds an SWT style value. The defaults use only SWT.LEFT and SWT.RIGHT, with RIGHT mostly
	 * for counts, timestamps and version/level values.
	 */
	private int alignment;
	/**
	 * False means the column is one of the defaults that start hidden, such as SITE ID or STG ID
	 * in the element view.
	 */
	private boolean visibility;
	
	/**
	 * Leaves both strings null, all ints 0 and visibility false, so every field must be set
	 * through the setters before the column is usable.
	 */
	public ViewColumn(){}
	
	/**
	 * Argument order is name, width, alignment, index, visibility. Width, alignment and index are
	 * all ints, so swapping two of them still compiles and silently misplaces or resizes the
	 * column.
	 */
	public ViewColumn(String columnName, int columnWidth, int alignment, int index, boolean visibility ){
		this.columnName = columnName;
		this.columnWidth = columnWidth;
		this.alignment = alignment;
		this.index = index;
		this.visibility = visibility;
	}

	/**
	 * Same as the five-argument form with the tooltip inserted second. Every factory below uses
	 * this form.
	 */
	public ViewColumn(String columnName, String columnTooltip, int columnWidth, int alignment, int index, boolean visibility ){
		this.columnName = columnName;
		this.columnTooltip = columnTooltip;
		this.columnWidth = columnWidth;
		this.alignment = alignment;
		this.index = index;
		this.visibility = visibility;
	}
	
	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Changes only the stored number and does not move the object within any array. After this
	 * call the index and the array slot can differ.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	public int getColumnWidth() {
		return columnWidth;
	}

	public void setColumnWidth(int columnWidth) {
		this.columnWidth = columnWidth;
	}
	
	public boolean isVisibility() {
		return visibility;
	}

	/**
	 * Only records the flag; any reaction to the change is up to the code that reads isVisibility.
	 */
	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	public int getAlignment() {
		return alignment;
	}

	/**
	 * Accepts any int; no check that it is SWT.LEFT, SWT.RIGHT or another SWT constant.
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public String getColumnTooltip() {
		return columnTooltip;
	}

	public void setColumnTooltip(String columnTooltip) {
		this.columnTooltip = columnTooltip;
	}

	
	/**
	 * Builds the 93 element-view columns with literal indexes 0 to 92. Inserting a column in the
	 * middle means renumbering every later entry by hand to keep index equal to position. For
	 * example, STG SEQ # sits at slot 10 with index 10, width 40, right alignment, and starts
	 * hidden. The first three entries are 22 wide and carry short status labels.
	 */
	public static ViewColumn[] elementViewdefaults(){
		// A new array is allocated per call, so repeated calls never share ViewColumn objects.
		return new ViewColumn[]{	
			new ViewColumn("St", "Element status", 22,SWT.LEFT, 0,true),
			new ViewColumn("Si", "Signin/Signout status", 22,SWT.LEFT, 1,true),
			new ViewColumn("P", "Package relations", 22,SWT.LEFT, 2,true),
			new ViewColumn("FULL ELM NAME", "Full element name", 250, SWT.LEFT, 3,true),
			new ViewColumn("SOURCED","Y or N - Whether the element is a sourced element. If N, then the element is sourceless, meaning its element source and delta files are not present at this location.", 70, SWT.LEFT, 4, true),
			new ViewColumn("SITE ID","Site ID", 50, SWT.LEFT, 5, false),
			new ViewColumn("ENV NAME","Environment name", 70, SWT.LEFT, 6, true),
			new ViewColumn("STG NAME","Stage name", 50, SWT.LEFT,7,true),
			new ViewColumn("STG ID","Stage ID", 50, SWT.LEFT, 8, false),
			new ViewColumn("STG #","Stage number (1/2)", 40, SWT.RIGHT, 9,true),
			new ViewColumn("STG SEQ #","Relative stage number (1/2/3/4...)", 40, SWT.RIGHT, 10,false),
			new ViewColumn("SYS NAME","System name", 70, SWT.LEFT, 11, true),
			new ViewColumn("SBS NAME","Subsystem name", 80, SWT.LEFT, 12, true),
			new ViewColumn("TYPE NAME","Type name", 70, SWT.LEFT, 13, true),
			new ViewColumn("PROC GRP NAME","Processor group name", 70, SWT.LEFT,14,true),
			new ViewColumn("UPDT DATE/TIME","Last physical record update date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 15,true),
			new ViewColumn("SIGNOUT ID","Signout user ID", 70, SWT.LEFT, 16, true),
			new ViewColumn("ELM VVLL","Current element version and level number", 50, SWT.RIGHT, 17,true),
			new ViewColumn("CMPNT VVLL","Current component version and level number", 50, SWT.RIGHT, 18,false),
			new ViewColumn("REL ID","Record created release ID", 50, SWT.LEFT, 19,false),
			new ViewColumn("LAST ACT MOD ELM","Last element modifying action", 70, SWT.LEFT, 20,true),
			new ViewColumn("LAST ACT","Last action", 70, SWT.LEFT, 21,true),
			new ViewColumn("ENDEVOR RC","Endevor return code", 50, SWT.RIGHT, 22,true),
			new ViewColumn("LAST ACT DATE/TIME","Last action date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 23,false),
			new ViewColumn("LAST ACT USRID","Last action userid", 70, SWT.LEFT, 24,true),
			new ViewColumn("LAST ACT CCID","Last action CCID", 70, SWT.LEFT,25,true),
			new ViewColumn("LAST ACT COMMENT","Last action comment", 120, SWT.LEFT,26,false),
			new ViewColumn("ELM BASE MBR","Element base member name", 80, SWT.LEFT, 27,false),
			new ViewColumn("ELM BASE DATE/TIME","Element base member date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 28,false),
			new ViewColumn("ELM BASE # STMTS","Number of statements in base", 70, SWT.RIGHT, 29,false),
			new ViewColumn("BASE VVLL","Base version and level number", 50, SWT.RIGHT, 30,false),
			new ViewColumn("BASE COMPRESSED","Element base compressed flag (Y/N)", 50, SWT.LEFT, 31,false),
			new ViewColumn("BASE USRID","User ID associated with the base level", 70, SWT.RIGHT, 32,true),
			new ViewColumn("BASE COMMENT","Comment associated with the base level", 120, SWT.RIGHT, 33,true),
			new ViewColumn("ELM DELTA MBR NAME","Element delta member name", 80, SWT.LEFT, 34,false),
			new ViewColumn("ELM LAST LL DATE/TIME","Element delta member date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 35,false),
			new ViewColumn("ELM LAST LL # STMTS","Number of statements in delta", 70, SWT.RIGHT, 36,false),
			new ViewColumn("ELM LAST LL USRID","User ID associated with the delta level", 70, SWT.LEFT, 37,true),
			new ViewColumn("ELM LAST LL CCID","CCID associated with the delta level", 70, SWT.LEFT, 38,true),
			new ViewColumn("ELM LAST LL COMMENT","Comment associated with the delta level", 120, SWT.LEFT, 39,false),
			new ViewColumn("ELM LAST LL # INSERT","Number of inserts in last level", 50, SWT.RIGHT, 40,false),
			new ViewColumn("ELM LAST LL # DELETE","Number of deletes in last level", 50, SWT.RIGHT, 41,false),
			new ViewColumn("ELM DELTA FORMAT","Delta format (F/R/I)", 50, SWT.LEFT, 42,false),
			new ViewColumn("CMPNT MBR","Component base member name", 80, SWT.LEFT, 43,false),
			new ViewColumn("CMPNT DATE/TIME","Component base date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 44,false),
			new ViewColumn("CMPNT BASE # STMTS","Number of statements in base component member", 50, SWT.RIGHT, 45,false),
			new ViewColumn("CMPNT BASE VVLL","Component base version and level number", 50, SWT.RIGHT, 46,false),
			new ViewColumn("CMPNT DELTA MBR NAME","Component delta member name", 80, SWT.LEFT, 47,false),
			new ViewColumn("CMPNT LAST LL DATE/TIME","Component delta date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 48,false),
			new ViewColumn("CMPNT LAST LL # STMTS","Number of statements in delta component member", 50, SWT.RIGHT, 49,false),
			new ViewColumn("CMPNT LAST LL # INSERT","Number of inserts in last level", 50, SWT.RIGHT, 50,false),
			new ViewColumn("CMPNT LAST LL # DELETE","Number of deletes in last level", 50, SWT.RIGHT, 51,false),
			new ViewColumn("CMPNT DELTA FORMAT","Delta format (F/R)", 50, SWT.LEFT, 52,false),
			new ViewColumn("CMPNT LIST MONITOR","Component list built by monitor flag (M or blank)", 50, SWT.LEFT, 53,false),
			new ViewColumn("CMPNT LIST COPIED","Component list copied or restored flag (C or blank)", 50, SWT.LEFT, 54,false),
			new ViewColumn("CMPNT LIST LOC","Component list base stored in the delta library flag (D or blank)", 120, SWT.LEFT, 55,false),
			new ViewColumn("MOVE DATE/TIME","Element move date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 56,false),
			new ViewColumn("MOVE USRID","User ID or job name associated with the move", 70, SWT.LEFT, 57,false),
			new ViewColumn("PROC FLG","Processor flag (0/1/2/3/4)", 50, SWT.LEFT, 58,false),
			new ViewColumn("PROC FAILED","Last processor failed flag (F or blank)", 50, SWT.LEFT, 59,false),
			new ViewColumn("LAST PROC DATE/TIME","Last processor date and time YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 60,false),
			new ViewColumn("GENERATE DATE/TIME","Last generate date date and time HH:MM:SS:TT YYYY/MM/DD", 150, SWT.RIGHT, 61,false),
			new ViewColumn("GENERATE USRID", "User ID associated with last generate action", 70, SWT.LEFT, 62,true),
			new ViewColumn("GENERATE CCID", "CCID associated with last generate action", 70, SWT.LEFT, 63,true),
			new ViewColumn("GENERATE COMMENT", "Comment associated with last generate action", 120, SWT.LEFT, 64,false),
			new ViewColumn("FAILED LIT","*FAILED*' - if last processor failed execution", 50, SWT.LEFT, 65,false),
			new ViewColumn("PROC NAME","Name of the last processor executed", 80, SWT.LEFT, 66,false),
			new ViewColumn("PROC RC","Processor return code", 50, SWT.RIGHT, 67,true),
			new ViewColumn("RETR DATE/TIME","Last retrieve date YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 68,false),
			new ViewColumn("RETR USRID","User ID associated with last retrieve action", 70, SWT.LEFT, 69,true),
			new ViewColumn("RETR CCID","CCID associated with last retrieve action", 70, SWT.LEFT, 70,true),
			new ViewColumn("RETR COMMENT","Comment associated with last retrieve action", 120, SWT.LEFT, 71,false),
			new ViewColumn("PKG ID (S)","Package ID executed against source", 70, SWT.LEFT, 72,false),
			new ViewColumn("PKG EXEC DATE/TIME (S)","Date package executed against source YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 73,false),
			new ViewColumn("BACKED OUT (O)","The element outputs were created using a package and the outputs are currently backed out (Y or blank)", 50, SWT.LEFT, 74,false),
			new ViewColumn("PKG ID (O)","Package ID executed against outputs", 100, SWT.LEFT, 75,false),
			new ViewColumn("PKG EXEC DATE/TIME (O)","Date package executed against outputs YYYY/MM/DD", 150, SWT.RIGHT, 76,false),
			new ViewColumn("PKG ID","Element locked in package ID", 100, SWT.LEFT, 77,true),
			new ViewColumn("LOCKED DATE/TIME","Date element locked YYYY/MM/DD HH:MM:SS:TT", 150, SWT.RIGHT, 78,false),
			new ViewColumn("SITE ID (F)","Site ID (From)", 70, SWT.LEFT, 79,false), 
			new ViewColumn("ENV NAME (F)","Environment name (From)", 70, SWT.LEFT, 80,false), 
			new ViewColumn("SYS NAME (F)","System name (From)", 70, SWT.LEFT, 81,false), 
			new ViewColumn("SBS NAME (F)","Subsystem name (From)", 70, SWT.LEFT, 82,false), 
			new ViewColumn("ELM (F)","Element name (From)", 70, SWT.LEFT, 83,false), 
			new ViewColumn("TYPE NAME (F)","Type name (From)", 70, SWT.LEFT, 84,false), 
			new ViewColumn("STG # (F)","Stage number (1/2) (From)", 50, SWT.LEFT, 85,false), 
			new ViewColumn("ACT THAT UPDT (F)","Action that updated the from information", 70, SWT.LEFT, 86,false), 
			new ViewColumn("VVLL # (F)","Version and level number", 50, SWT.RIGHT, 87,false), 
			new ViewColumn("ADD/UPDT DSN/PATH (F)","Add/Update from data set or USS path name", 250, SWT.LEFT, 88,false), 
			new ViewColumn("ADD/UPDT MBR/FILE (F)","ADD/Update from member or HFS file name", 120, SWT.LEFT, 89,false), 
			new ViewColumn("RETR DSN/PATH (T)","Retrieve-to data set or USS path name", 250, SWT.LEFT, 90,false), 
			new ViewColumn("RETR MBR/FILE (T)","Retrieve-to member or HFS file name", 70, SWT.LEFT, 91,false), 
			new ViewColumn("USER DATA","Element user data", 120, SWT.LEFT, 92, false)
		};
	}
	
	/**
	 * Builds the 49 package-view columns, all visible. Except for the first status column, each
	 * tooltip repeats its label text. Widths follow the content: 180 for timestamps, 70 for user
	 * IDs and 50 for flags and counts.
	 */
	public static ViewColumn[] packageViewdefaults(){
		// Counter supplying each column's index. Java evaluates array initializer elements left to
		// right, so the first i++ yields 0, the next 1, and PROM TGT STGID receives 48. Columns
		// can be inserted or reordered here without renumbering.
		int i=0;			
		// The comma after the last element is legal in a Java array initializer and adds no extra
		// element, so the array length stays 49.
		return new ViewColumn[] {			
			new ViewColumn("St", "Package status", 22,SWT.LEFT, i++,true),
			new ViewColumn("PKG ID", "PKG ID", 150,SWT.LEFT, i++,true),
			new ViewColumn("STATUS", "STATUS", 100,SWT.LEFT, i++,true),
			new ViewColumn("SITE ID", "SITE ID", 50,SWT.RIGHT, i++,true),
			new ViewColumn("DESCRIPTION","DESCRIPTION",200,SWT.LEFT, i++,true),
			new ViewColumn("PKG TYPE", "PKG TYPE", 100,SWT.LEFT, i++,true),
			new ViewColumn("SHR OPT", "SHR OPT", 50,SWT.LEFT, i++,true),
			new ViewColumn("BACKOUT FLG", "BACKOUT FLG", 50,SWT.LEFT, i++,true),
			new ViewColumn("WINDOW START TIMESTAMP", "WINDOW START TIMESTAMP", 180,SWT.RIGHT, i++,true),
			new ViewColumn("WINDOW END TIMESTAMP", "WINDOW END TIMESTAMP", 180,SWT.RIGHT, i++,true),
			new ViewColumn("CREATE TIMESTAMP", "CREATE TIMESTAMP", 180,SWT.RIGHT, i++,true),
			new ViewColumn("CREATE USRID", "CREATE USRID", 70,SWT.LEFT, i++,true),
			new ViewColumn("UPDT TIMESTAMP", "UPDT TIMESTAMP", 180,SWT.RIGHT, i++,true),
			new ViewColumn("UPDT USRID","UPDT USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("SCL TIMESTAMP","SCL TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("SCL USRID","SCL USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("CORR RCD EXIST","CORR RCD EXIST",50, SWT.LEFT,  i++,true),
			new ViewColumn("ENTERPRISE CORR","ENTERPRISE CORR",50, SWT.LEFT,  i++,true),
			new ViewColumn("# CORR","# CORR",50, SWT.RIGHT,  i++,true),
			new ViewColumn("CAST RCD EXIST","CAST RCD EXIST",50, SWT.LEFT,  i++,true),
			new ViewColumn("CAST TIMESTAMP","CAST TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("CAST USRID","CAST USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("APPR GRP EXISTS","APPR GRP EXISTS",50, SWT.LEFT,  i++,true),
			new ViewColumn("APPR TIMESTAMP","APPR TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("EXEC BEGIN TIMESTAMP","EXEC BEGIN TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("EXEC END TIMESTAMP","EXEC END TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("EXEC USRID","EXEC USRID",100, SWT.LEFT,  i++,true),
			new ViewColumn("EXEC RC","EXEC RC",50, SWT.RIGHT,  i++,true),
			new ViewColumn("ABNORMAL TERM","ABNORMAL TERM",50, SWT.LEFT,  i++,true),
			new ViewColumn("BACKOUT RCD EXIST","BACKOUT RCD EXIST",50, SWT.LEFT,  i++,true),
			new ViewColumn("PKG BACKED OUT","PKG BACKED OUT",50, SWT.LEFT,  i++,true),
			new ViewColumn("PKG BACKIN/BACKOUT BEGUN","PKG BACKIN/BACKOUT BEGUN",50, SWT.LEFT,  i++,true),
			new ViewColumn("PKG BACKOUT STATUS","PKG BACKOUT STATUS",100, SWT.LEFT,  i++,true),
			new ViewColumn("BACKOUT TIMESTAMP","BACKOUT TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("BACKOUT USRID","BACKOUT USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("BACKIN TIMESTAMP","BACKIN TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("BACKIN USRID","BACKIN USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("COMMIT TIMESTAMP","COMMIT TIMESTAMP",180, SWT.RIGHT,  i++,true),
			new ViewColumn("COMMIT USRID","COMMIT USRID",70, SWT.LEFT,  i++,true),
			new ViewColumn("EXTERNAL SAF","EXTERNAL SAF",50, SWT.LEFT,  i++,true),
			new ViewColumn("NOTES","NOTES",400, SWT.LEFT,  i++,true),
			new ViewColumn("CVAL OPT","CVAL OPT",50, SWT.LEFT,  i++,true),
			new ViewColumn("PROM PKG","PROM PKG",50, SWT.LEFT,  i++,true),
			new ViewColumn("PROM RCD EXIST","PROM RCD EXIST",50, SWT.LEFT,  i++,true),
			new ViewColumn("INT PKG ID","INT PKG ID",120, SWT.LEFT,  i++,true),
			new ViewColumn("PKG VERSION","PKG VERSION",50, SWT.RIGHT,  i++,true),
			new ViewColumn("PROM PREV PKGID","PROM PREV PKGID",100, SWT.LEFT,  i++,true),
			new ViewColumn("PROM TGT ENV","PROM TGT ENV",100, SWT.LEFT,  i++,true),
			new ViewColumn("PROM TGT STGID","PROM TGT STGID",50, SWT.LEFT,  i++,true),
		};
	}
	
	/**
	 * Builds the 16 ACM-view columns, all visible and left-aligned. ELEMENT/MEMBER NAME is 350
	 * wide, the three dependency flag columns (CIR, IND, REL) are 50, and every other column is
	 * 150.
	 */
	public static ViewColumn[] acmViewdefaults(){
		// Same left-to-right counter technique as the package view, giving indexes 0 for
		// ELEMENT/MEMBER NAME through 15 for REL.
		int i=0;
		return new ViewColumn[]{
			new ViewColumn("ELEMENT/MEMBER NAME", "Element/Member name", 350, SWT.LEFT,i++,true),
			new ViewColumn("CMPNT LL", "Component Level", 150, SWT.LEFT,i++,true),
			new ViewColumn("RCD TYPE", "Record Type", 150, SWT.LEFT,i++,true),
			new ViewColumn("TYPE", "Type Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("ENV", "Environment Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("SYS", "System Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("SBS", "Subsystem Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("STG #", "Stage Number", 150, SWT.LEFT,i++,true),
			new ViewColumn("STG ID", "Stage ID", 150, SWT.LEFT,i++,true),
			new ViewColumn("STG NAME", "Stage Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("MBR NAME", "Member Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("DATASET NAME", "Dataset Name", 150, SWT.LEFT,i++,true),
			new ViewColumn("OBJ/COMM TEXT", "Object/Comment Text", 150, SWT.LEFT,i++,true),
			new ViewColumn("CIR", "Circular dependency", 50, SWT.LEFT,i++,true),
			new ViewColumn("IND", "Indirect dependency", 50, SWT.LEFT,i++,true),
			new ViewColumn("REL", "Related dependency", 50, SWT.LEFT,i++,true), 
		};
	}
}
