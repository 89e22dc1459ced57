package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;

import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;

import matrix.db.Relationship;

/**
 * Class ENOPSUDependencyLinkId implements the IENOXDependencyLinkId interface of the 
 * ENOX-PSU integration
 * 
 */
public class ENOPSUDependencyLinkId extends ENOPSUObjectId implements IENOXDependencyLinkId
{

  protected Relationship _relationship = null;
  
  public ENOPSUDependencyLinkId(String  sPhysicalId)
  {
    super(sPhysicalId);
  }

  /**
   * A Relationship gives its name as the id; a nav bus connection gives its physical id. Any other
   * object leaves the fields untouched.
   */
  public ENOPSUDependencyLinkId(Object oData)
  {
    if(oData instanceof Relationship)
    {
      _relationship = (Relationship) oData;
      _pid= _relationship.getName();
    }
    else if(oData instanceof INavBus)
    {
      _navbus = (INavBus) oData;
      _pid= ((IOxIdentifiable)_navbus).getOxid().getPhysicalid();
    }
  }
  

}
