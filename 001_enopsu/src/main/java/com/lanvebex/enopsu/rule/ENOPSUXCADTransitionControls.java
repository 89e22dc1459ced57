/*
 * Decides whether an object may pass a lifecycle transition, returning 0 to allow it and 1 to
 * reject it. The constructor fetches the XCAD navigation services and a context for the ENOPSU
 * model. Each runTransitionControl call then opens that shared context in a transaction and reads
 * the object's type and CAD origin. It asks the navigation services whether the object is
 * synchronized with its structure and closes the context in a finally block. An exception inside
 * the check rejects the transition.
 */
package com.lanvebex.enopsu.rule;

import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationServicesProvider;
import com.matrixone.apps.domain.DomainObject;
import com.matrixone.vplm.teamengineeringparameter.itf.ITeamEngineeringTransitionControls;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * TransitionControls checking whether an XCAD instance
 * is synchronized or not synchronized with its structure.
 */
public class ENOPSUXCADTransitionControls implements ITeamEngineeringTransitionControls {
  private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADTransitionControls.class);
  private IENOXXCADNavigationServices mENOXXCADNavigationServices = null;
  /**
   * Held for the instance's lifetime but reinitialized at the start of each check and closed at
   * its end.
   */
  private IENOXContext lEnoxContext = null;

  private final String ATTR_TYPE = "type";
  private final String ATTR_CAD_ORIGIN = "attribute[XCADExtension.V_CADOrigin]";
  /**
   * Read only as a fallback when the object's CAD origin attribute is empty.
   */
  private final String ATTR_CADFILE_ORIGIN = "attribute[XCADRepExtension.V_CADFileOrigin]";

  public ENOPSUXCADTransitionControls() throws Exception {
    mENOXXCADNavigationServices = ENOXNavigationServicesProvider.getENOXXCADNavigationServices("v1", ENOXDeclarations.sENOPSUModelName);
    lEnoxContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
  }
  
  /**
   * Must be paired with finalizeContext, which ends the transaction and closes the context opened
   * here.
   */
  private void initializeContext(Context pContext) throws Exception {
    Map lContextParam = new HashMap();
    lContextParam.put(ENOXDeclarations.sIsXCADContext, false);
    lEnoxContext.init(pContext, lContextParam);
    lEnoxContext.open(true);
    lEnoxContext.startTransaction(false, null);
  }
  
  private void finalizeContext() throws Exception {
    lEnoxContext.endTransaction();
    lEnoxContext.close();        
  }

  /**
   * Rejects the transition (returns 1) when the object is not synchronized
   * with its structure or when the check fails.
   * @param pContext
   * @param str
   * @return int
   * @throws Exception
   */
  public int runTransitionControl(Context pContext , String[] str) throws Exception {
    mlogger.entry("XCAD transition control called");
    int lRet = 0;
    // Without arguments the transition is allowed, and the context is never opened.
    if (str.length == 0) {
      mlogger.warn("[WARNING] XCAD transition called without parameters! => Nothing to do...");
      return lRet;
    }
    String lObjectId = str[0]; // get the object ID   
    // The state is only logged and does not affect the result.
    String lState    = str.length > 1 ? str[1] : null;
    // A null or blank object ID also allows the transition without opening the context.
    if (lObjectId==null || lObjectId.trim().isEmpty() ) {
      mlogger.info("XCAD Transition control check called for empty input => Nothing to do");
      return lRet;
    }
    mlogger.info("XCAD Transition control check called for object {} with State {}", lObjectId, lState );
    try {
      mlogger.debug("Initialize context...");
      initializeContext(pContext);
      
      DomainObject lDomainObject = new DomainObject(lObjectId);
      //retrieve type and CAD origin of the object
      StringList select = new StringList();
      select.add(ATTR_TYPE);
      select.add(ATTR_CAD_ORIGIN);
      
      Map lMapInfo = lDomainObject.getInfo(pContext, select);
      // An empty info map allows the transition (result stays 0); the finally block still closes
      // the context.
      if (lMapInfo.size()>0) {
        String lType      = lMapInfo.get(ATTR_TYPE).toString();
        String lCadOrigin = lMapInfo.get(ATTR_CAD_ORIGIN).toString();
        mlogger.info("Type for object {} and CADOrigin is {}", lType, lCadOrigin );
        // For example, an empty CAD origin is replaced by the representation's CAD file origin
        // before the synchronization query.
        if (lCadOrigin.isEmpty()) {
          lCadOrigin = lDomainObject.getInfo(pContext, ATTR_CADFILE_ORIGIN);
          mlogger.info("CADOrigin is EMPTY => Retrieve CADFileOrigin {}", lCadOrigin);
        }
        IENOXComponentId lComponentId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lObjectId);
        // The service takes a set, so the single object is wrapped in a one-element set.
        Set <IENOXComponentId> lComponentIdSet = new HashSet<IENOXComponentId>(Arrays.asList(lComponentId));
        Map<IENOXComponentId, Boolean> lMapSynchronizedWithStructure = mENOXXCADNavigationServices.isXCADComponentsSynchronizedWithStructure(lEnoxContext, lComponentIdSet ,lCadOrigin);
        // A false value for the object sets the result to 1. An empty result map leaves it at 0
        // and allows the transition.
        for (Entry<IENOXComponentId, Boolean> entry : lMapSynchronizedWithStructure.entrySet()) {   // we have only one possible	  
          if (!entry.getValue()) { //Synchronized_Result_KO
            lRet = 1;
            mlogger.info("XCAD Transition control rejects promotion for object {} as it's not synchronized", lObjectId);
            break;
          }
        }
      } else {
        mlogger.info("Can not retrieve information for object {}", lObjectId);
      }
    } catch (Exception e) {
      mlogger.catching(e);
      mlogger.error("[EXCEPTION] XCAD Transition control end KO with error message : {}", e.getMessage() );
      // The finally block still runs finalizeContext before this value is returned.
      return 1; // if an exception is thrown the promotion is blocked
    } finally {
      // Runs on every path once the try block is entered, including when initializeContext itself
      // throws.
      finalizeContext();
    }
    mlogger.exit(lRet);
    return lRet;
  }
  
}
