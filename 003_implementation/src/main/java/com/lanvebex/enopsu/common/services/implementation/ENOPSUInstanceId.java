/*
 * Identifies a product instance by physical id, built either from that id directly or from a
 * reference instance, a representation instance, an expand node or a nav bus connection. The
 * instance entities are also kept in typed fields, so getIsInstanceOf and getIsChildOf can build
 * component ids for the instantiated reference and the owning reference.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusConnection;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.vplm.data.interfaces.IPLMxExpandNode;
import com.lanvebex.vplm.data.service.PLMIDAnalyser;
import com.lanvebex.vplm.modeler.entity.PLMxRefInstanceEntity;
import com.lanvebex.vplm.modeler.entity.PLMxRepInstanceEntity;

/**
 * Class ENOPSUInstanceId implements the IENOXInstanceId interface of the 
 * ENOX-PSU integration
 * 
 */
public class ENOPSUInstanceId extends ENOPSUObjectId implements IENOXInstanceId
{
  /**
   * At most one of these is set, and only by the object constructor; the string constructor leaves
   * both null.
   */
  PLMxRefInstanceEntity _refInstEntity = null;
  PLMxRepInstanceEntity _repInstEntity = null;

  public ENOPSUInstanceId(String sPhysicalId)
  {
    super(sPhysicalId);
  }
  

  public ENOPSUInstanceId(Object oData)
  {
    // The checks exclude one another, so only one source is stored; an object of none of these
    // types sets nothing and leaves the id as it is.
    if(oData instanceof PLMxRefInstanceEntity)
    {
      _refInstEntity = (PLMxRefInstanceEntity) oData;
      _entity = _refInstEntity;
     }
    else  if(oData instanceof PLMxRepInstanceEntity)
    {
      _repInstEntity = (PLMxRepInstanceEntity) oData;
      _entity = _repInstEntity;
    }
    else if(oData instanceof IPLMxExpandNode)
    {
      _node = (IPLMxExpandNode) oData;
    }
    else if(oData instanceof INavBus)
    {
      // Any INavBus is cast to INavBusConnection, so a bus that is not a connection throws here.
      _navbus = (INavBusConnection) oData;
    }
    
    // The physical id is taken from the PLM identifier of whichever source was stored.
    if(null != _entity)
    {
      _pid= PLMIDAnalyser.getPhysicalID(_entity.getPLMIdentifier());    
    }
    if(null != _node)
    {
      _pid= PLMIDAnalyser.getPhysicalID(_node.getPLMID());    
    }
    
    if(null != _navbus)
    {
      _pid= ((IOxIdentifiable)_navbus).getOxid().getPhysicalid();    
    }
    
  }
  
  public IENOXComponentId getIsInstanceOf() throws Exception
  {
    IENOXComponentId oIENOXComponentId = null;
    // An id built from a string, a node or a nav bus returns null here and in getIsChildOf.
    if(null != _refInstEntity)
    {
      oIENOXComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
          PLMIDAnalyser.getPhysicalID(_refInstEntity.getRefPLMIdentifier()));   
    }
    else if(null != _repInstEntity)
    {
      oIENOXComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
          PLMIDAnalyser.getPhysicalID(_repInstEntity.getRepPLMIdentifier()));
    }
    return oIENOXComponentId;
  }
  
  public IENOXComponentId getIsChildOf() throws Exception
  {
    IENOXComponentId oIENOXComponentId = null;
    if(null != _refInstEntity)
    {
      // The owner identifier gives the parent reference that holds this instance.
      oIENOXComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
          PLMIDAnalyser.getPhysicalID(_refInstEntity.getOwnerPLMIdentifier()));
    }
    else if(null != _repInstEntity)
    {
      oIENOXComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
          PLMIDAnalyser.getPhysicalID(_repInstEntity.getOwnerPLMIdentifier()));
    }
    return oIENOXComponentId;
  }
  
}
