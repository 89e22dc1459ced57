package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;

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
   * Only a Relationship sets fields here, and the id is the relationship's name. Any other object
   * leaves both fields untouched.
   */
  public ENOPSUDependencyLinkId(Object oData)
  {
    if(oData instanceof Relationship)
    {
      _relationship = (Relationship) oData;
      _pid= _relationship.getName();
    }
  }
  

}
