// Stand-in for the platform's DomainRelationship: a connection of the stand-in Database, reserved or
// unreserved for the context's user.
package com.matrixone.apps.domain;

import matrix.db.Context;
import matrix.util.MatrixException;

public class DomainRelationship {
	private final String id;

	private DomainRelationship(String iId) {
		id = iId;
	}

	public static DomainRelationship newInstance(Context iContext, String iId) {
		return new DomainRelationship(iId);
	}

	public void reserve(Context iContext, String iComment) throws MatrixException {
		check(iContext.getDatabase().reserve(id, iContext.getUser(), true, iComment));
	}

	public void unreserve(Context iContext) throws MatrixException {
		check(iContext.getDatabase().reserve(id, iContext.getUser(), false, null));
	}

	private static void check(String iError) throws MatrixException {
		if (iError != null)
			throw new MatrixException(iError);
	}
}
