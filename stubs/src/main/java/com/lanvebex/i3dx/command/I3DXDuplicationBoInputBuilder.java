// Stand-in for the platform's builder of the input of one object to clone.
package com.lanvebex.i3dx.command;

import com.lanvebex.i3dx.core.model.I3DXCloneReviseBoInput;
import com.lanvebex.i3dx.core.model.I3DXCloneReviseInputOptions;

import matrix.db.AttributeList;
import matrix.db.BusinessObjectWithSelect;

/**
 * Chained setters fill one shared input; build returns that same instance, and the constructor
 * ignores iType and iOriginal.
 */
public class I3DXDuplicationBoInputBuilder {
	private final I3DXCloneReviseBoInput input = new I3DXCloneReviseBoInput();

	public I3DXDuplicationBoInputBuilder(String iPhysicalId, String iType, BusinessObjectWithSelect iOriginal, String iExternalId, String iRevision, String iVault) {
		input.physicalId = iPhysicalId;
		input.externalId = iExternalId;
		input.revision = iRevision;
		input.vault = iVault;
	}

	public I3DXDuplicationBoInputBuilder targetMinMajOrder(int iMajorOrder, int iMinorOrder) {
		input.majorOrder = iMajorOrder;
		input.minorOrder = iMinorOrder;
		return this;
	}

	public I3DXDuplicationBoInputBuilder targetAttributes(AttributeList iAttributes) {
		input.attributes = iAttributes;
		return this;
	}

	public I3DXDuplicationBoInputBuilder options(I3DXCloneReviseInputOptions iOptions) {
		input.options = iOptions;
		return this;
	}

	public I3DXCloneReviseBoInput build() {
		return input;
	}
}
