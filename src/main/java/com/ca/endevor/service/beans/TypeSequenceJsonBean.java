package com.ca.endevor.service.beans;

/**
 * Plain data holder for a type sequence JSON record: a type and its place in the processing sequence. Every field is a String.
 */
public class TypeSequenceJsonBean {

	private String typeName;
	private String seqNum;

	/** @return the typeName */
	public String getTypeName() {
		return typeName;
	}

	/** @param typeName the typeName to set */
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/** @return the seqNum */
	public String getSeqNum() {
		return seqNum;
	}

	/** @param seqNum the seqNum to set */
	public void setSeqNum(String seqNum) {
		this.seqNum = seqNum;
	}
}
