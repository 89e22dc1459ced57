package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXMultipleBinderId;
import com.lanvebex.enox.common.services.itf.def.IENOXSemanticPathId;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import java.util.List;

/**
 * ENOPSUMultipleBinderId class
 */
public class ENOPSUMultipleBinderId extends ENOPSUComponentId implements IENOXMultipleBinderId {

	/**
	 * Owner and semantic paths start as null and are only set through the setters. The stored list
	 * is the caller's own.
	 */
	protected IENOXComponentId mOwner = null;
	protected List<IENOXSemanticPathId> mSemanticPaths = null;
 
	/**
	 * Protected Constructor
	 */
	protected ENOPSUMultipleBinderId() {
	}

	
	/**
	 * Constructor
	 * @param iPublicId the public Id (Physical Id)
	 */
	public ENOPSUMultipleBinderId(String iPublicId) {
		super(iPublicId);
	}
	
	/**
	 * Constructor
	 * @param iObject represents the PLM NavBusObject
	 */
	public ENOPSUMultipleBinderId(Object iObject) {
		// Only INavBusObject objects are bound. For any other object _navbus and _pid keep their
		// defaults.
		if (iObject instanceof INavBusObject) {
			_navbus = (INavBusObject) iObject;
			_pid = ((IOxIdentifiable) _navbus).getOxid().getPhysicalid();
		}
	}
	
	public IENOXComponentId getOwner() {
		return mOwner;
	}

	public void setOwner(IENOXComponentId iId) {
		mOwner = iId;
	}

	public List<IENOXSemanticPathId> getENOXSemanticPaths() {
		return mSemanticPaths;
	}

	public void setENOXSemanticPaths(List<IENOXSemanticPathId> iPaths) {
		mSemanticPaths = iPaths;
	}
}
