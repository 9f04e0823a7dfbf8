/*
 * Holds a connection, a member name and a data set name, and can build them from an ESEDsname.
 */
package com.ca.endevor.model.entities;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.ese.ESEDsname;

public class Member {
	
	private Connection connection;
	private String member;
	private String dsn;
	
	public Member(Connection connection, String member, String dsn) {
		this.connection = connection;
		this.member = member;
		this.dsn = dsn;
	}
	
	public Member(ESEDsname eseDSN) {
		this(eseDSN.getRepo(), eseDSN.getName(), eseDSN.getDsname());
	}
	public Connection getConnection() {
		return connection;
	}
	public String getMember() {
		return member;
	}
	public String getDsn() {
		return dsn;
	}

}
