// Stand-in for the platform's Oxid: the identity of a business object or connection (kind, physical
// id, type); equal when the physical ids are.
package com.lanvebex.platform.model;

public class Oxid {
	private final BaseKind kind;
	private final String physicalid;
	private final String type;

	public Oxid(BaseKind iKind, String iPhysicalid, String iType) {
		kind = iKind;
		physicalid = iPhysicalid;
		type = iType;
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
