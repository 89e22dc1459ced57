// Stand-in for the platform's Oxid: the identity of a business object or connection (kind, physical
// id, type, database id); equal when the physical ids are.
package com.lanvebex.platform.model;

public class Oxid {
	private final BaseKind kind;
	private final String physicalid;
	private final String type;
	private final String id;

	public Oxid(BaseKind iKind, String iPhysicalid, String iType, String iId) {
		kind = iKind;
		physicalid = iPhysicalid;
		type = iType;
		id = iId;
	}

	public BaseKind getKind() {
		return kind;
	}

	public String getPhysicalid() {
		return physicalid;
	}

	public String getType() {
		return type;
	}

	/** The database id. */
	public String getId() {
		return id;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Oxid && ((Oxid) o).physicalid.equals(physicalid);
	}

	@Override
	public int hashCode() {
		return physicalid.hashCode();
	}

	@Override
	public String toString() {
		return kind + ":" + type + ":" + physicalid;
	}
}
