/*
 * Holds one client's connection state and runs its lifecycle. init resolves the CAD tool, origin
 * and integration from a parameter map. open attaches a modeler session to a secondary database
 * context, the transaction methods run work inside it, and close shuts it down. Calls must go
 * init, then open, then transactions, then close; a managed context reuses the caller's context
 * and refuses to start, end or abort transactions. Modelers are built lazily and cached, and
 * synchronization attributes read from a GCO configuration and the dictionary are cached per CAD
 * integration.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enovia.changeaction.factory.XChangeActionFactory;
import com.lanvebex.enox.common.services.itf.def.ENOXConfiguratorFactory;
import com.lanvebex.enox.common.services.itf.def.IENOXConfigurator;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicAttributeItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicClassItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicInterfaceItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.vplm.interfaces.access.IPLMxCoreAccess;
import com.lanvebex.vplm.mapping.authoring.interfaces.IVPLMMappingAuthoring;
import com.lanvebex.vplm.mapping.nav.interfaces.IVPLMMappingQuery;
import com.lanvebex.vplm.modeler.PLMCoreModelerSession;
import com.lanvebex.vplm.modeler.exception.PLMxModelerException;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADEPlanProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADElectricalProjectAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADExposedPLMParameterSetAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericInstExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRefExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADGenericRepExtensionAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADNonPSRepresentationAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADSymbolAuthoring;
import com.lanvebex.vplm.xcad.authoring.interfaces.IVPLMXCADTemplateAuthoring;
import com.lanvebex.vplm.xcad.authoring.utility.XCADAuthoringProvider;
import com.lanvebex.vplm.xcad.ec.authoring.utility.XCADECAuthoringProvider;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import com.lanvebex.vplm.xcad.ec.nav.utility.XCADECNavProvider;
import com.lanvebex.vplm.xcad.family.authoring.utility.XCADFamilyAuthoringProvider;
import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;
import com.lanvebex.vplm.xcad.family.nav.utility.XCADFamilyNavProvider;
import com.lanvebex.vplm.xcad.multiplebinder.authoring.interfaces.IVPLMXCADMBAuthoring;
import com.lanvebex.vplm.xcad.multiplebinder.authoring.utility.XCADMBAuthoringProvider;
import com.lanvebex.vplm.xcad.multiplebinder.nav.interfaces.IVPLMXCADMBNav;
import com.lanvebex.vplm.xcad.multiplebinder.nav.utility.XCADMBNavProvider;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADDependencyLinkNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericInstExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRefExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADGenericRepExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADPLMParameterSetExtensionNav;
import com.lanvebex.vplm.xcad.nav.interfaces.IVPLMXCADTemplateNav;
import com.lanvebex.vplm.xcad.nav.utility.XCADNavProvider;
import com.lanvebex.xcadparam.data.GCOHandlerForSynchro;
import com.lanvebex.xcadparam.itf.ENOIEFGCOFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Implementation for IENOXContext interface 
 *
 */
public class ENOPSUContext implements IENOXContext {

	/**
	 * Context passed to init; it is owned by the caller and this class never shuts it down.
	 */
	private Context mainContext = null;
	/**
	 * Context used for all database work; open fills it with a frame context of mainContext, or
	 * with mainContext itself when the context is managed, and close sets it back to null.
	 */
	private Context secondaryContext = null;
	/**
	 * Modeler session bound to secondaryContext by open; endTransaction commits through it for
	 * authoring transactions and close closes it, but the reference is kept after close.
	 */
	private PLMCoreModelerSession session = null;
	/**
	 * Access object taken from the session during open; the getter returns whatever the last
	 * successful open stored.
	 */
	private IPLMxCoreAccess coreAccess = null;
	/**
	 * Built by getDependencyLinkModeler from either the authoring or the navigation provider
	 * depending on isAuthoringMode, so it is rebuilt when resetDependencyLinkModeler is set.
	 */
	private IVPLMXCADDependencyLinkNav	dependencyLinkModeler = null;
	private IVPLMXCADNonPSRepresentationAuthoring	 nonPSRepresentationModeler= null;
	private IVPLMXCADEPlanProjectAuthoring		ePlanProjectModeler= null;	
	private IVPLMXCADTemplateAuthoring		templateAuthModeler= null;	
	private IVPLMXCADElectricalProjectAuthoring electricalProjectAuthModeler = null;
	private IVPLMXCADSymbolAuthoring		symbolAuthModeler= null;	
	private IVPLMXCADTemplateNav		templateNavModeler= null;
	private IVPLMXCADFamilyModelRepNav familyModeler= null;
	private IVPLMXCADECNav	ecModeler= null;
	private IVPLMXCADMBNav mbNavModeler= null;
	private IVPLMXCADMBAuthoring mbAuthModeler= null;
	private IVPLMXCADExposedPLMParameterSetAuthoring plmParameterSetAuthModeler= null;
	private IVPLMXCADGenericRepExtensionAuthoring genericRepExtensionAuthModeler = null;
	private IVPLMXCADGenericRepExtensionNav genericRepExtensionNavModeler = null;
	private IVPLMXCADGenericRefExtensionAuthoring genericRefExtensionAuthModeler = null;
	private IVPLMXCADGenericRefExtensionNav genericRefExtensionNavModeler = null;
	private IVPLMXCADGenericInstExtensionAuthoring genericInstExtensionAuthModeler = null;
	private IVPLMXCADGenericInstExtensionNav genericInstExtensionNavModeler = null;
	private IVPLMXCADPLMParameterSetExtensionNav plmParameterSetNavModeler= null;
	private IVPLMMappingAuthoring importMappingAuthModeler = null;
	private IVPLMMappingQuery importMappingQueryModeler = null;
	
	/**
	 * Read from the required init parameter; init throws when it is absent, so after a successful
	 * init it is never null.
	 */
	private Boolean isXCADContext = false;//True if the context is initialized from ctib interfaces
	private Boolean isManagedContext = false;//True if the context is already initialized and started by an external client
	private Boolean isImportContext = false;
	/**
	 * Resolved in init and possibly replaced in startTransaction; it can stay null when no
	 * integration is passed and no supported integration matches the origin.
	 */
	private String cadIntegration = "";
	/**
	 * Falls back to the default CAD tool constant whenever an empty or missing value is given,
	 * both in init and in startTransaction.
	 */
	private String cadTool = "";
	/**
	 * Either taken from parameters, derived from the CAD tool, or derived from the resolved
	 * integration, depending on the branch taken in init or startTransaction.
	 */
	private String cadOrigin = "";
	/**
	 * Set from the start parameters and cleared by finalizeTransaction; while non-empty, the
	 * transaction is attached to and later detached from that change.
	 */
	private String workUnderIdentifier = null;
	private Boolean isAuthoringMode = false;//authoring or navigation mode
	private Boolean isAuthoringTransaction = false;//true if current transaction is authoring
	private Boolean isImportTransaction = false;
	/**
	 * Only updated together with isImportTransaction when the import flag is passed, and reset to
	 * null by finalizeTransaction.
	 */
	private String importSource = null;
	/**
	 * Only changed when the start parameters contain the key, so the last value persists into
	 * later transactions that omit it.
	 */
	private Boolean stableItemsId = false;
	/**
	 * Set by open so that the first getter call after each open rebuilds the modeler in the mode
	 * passed to that open; the getter clears it again.
	 */
	private Boolean resetDependencyLinkModeler = false;
	private Boolean resetFamilyModeler = false;
	private Boolean resetECModeler = false;
	/**
	 * Only ever null in this class, so the profiling calls guarded by it in endTransaction do not
	 * run.
	 */
	private Profiler profiler = null;
	/**
	 * Gate for open: set only at the end of a successful init.
	 */
	private boolean isInitDone= false;
	/**
	 * Gate for close and guard against opening twice; set only when open completes without error.
	 */
	private boolean isContextOpened = false;
	private Object casAssertion = null;
	private Boolean addClassificationExtraStamp = false;

	//Logger
	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUContext.class);

	/**
	 * Accumulates every map passed to init; it is never cleared, so a second init adds to or
	 * overwrites earlier keys.
	 */
	private Map<String, Object> initParameters = new HashMap<String, Object>();
	/**
	 * Cleared and refilled at each startTransaction; stays empty when the start parameters are
	 * null.
	 */
	private Map<String, Object> transactionParameters = new HashMap<String, Object>();
	/**
	 * Emptied at the start of each transaction, so errors added with addError describe the current
	 * or last transaction only.
	 */
	private List<ENOXError> mErrors = new ArrayList<ENOXError>();
	//updateWithFilesOverwrite only set through transaction parameters
	private Boolean updateWithFilesOverwrite = true;
	
    // This map contains a list of attributes per type that impact synchronization 
    // computing, per CAD Integration
    private Map<String, Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>>> mAttributesPerTypePerIntegrationForSynchroComputation = new HashMap<String, Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>>>();

	/**
	 * Stores the context, copies the parameters and resolves the CAD settings; both arguments must
	 * be non-null and the isXCADContext flag must be present, otherwise an Exception is thrown
	 * before isInitDone is set.
	 */
	public void init(Object context, Map<String, Object> parameters) throws Exception{
		mlogger.entry("ENOPSUContext.init");


		if(parameters==null)
            throw new Exception("Parameters is null. Cannot initialize ENO context.");

		if(context==null)
            throw new Exception("Input context null. Cannot initialize ENO context.");
		
		// The cast fails with a ClassCastException if the caller passes anything but a Context.
		mainContext = (Context)context;
		initParameters.putAll(parameters);
		
		//GET INIT PARAMETERS
		isXCADContext = (Boolean) parameters.get(ENOXDeclarations.sIsXCADContext);
		// A missing key yields null here, which is rejected so the boolean getter can unbox
		// safely.
		if(isXCADContext == null) {
			throw new Exception("isXCADContext parameter is null. Cannot initialize ENO context.");				
		}

		//addClassificationExtraStamp is added here
		addClassificationExtraStamp = (Boolean) parameters.get(ENOXDeclarations.sAddClassificationExtraStamp);

		
		//casAssertion is added here
        if (parameters.get(ENOXDeclarations.sCasAssertion) != null 
        		&& parameters.containsKey( ENOXDeclarations.sCasAssertion)  )
        {
        	// Only a non-null value replaces the field, so a later init without an assertion keeps
        	// the earlier one.
        	casAssertion = parameters.get(ENOXDeclarations.sCasAssertion);
        }

        // the case "ENOXDeclarations.sIsCRSContext" and "ENOXDeclarations.sIsImportContext" are all active
        //BEGIN: import context
        if(parameters.containsKey(ENOXDeclarations.sIsCRSContext) && parameters.get(ENOXDeclarations.sIsCRSContext) != null) {
        	// The managed flag is first taken from the CRS key, then overridden below by the
        	// import key when that is present; for example CRS true with import false leaves
        	// isManagedContext false.
        	isManagedContext = (Boolean) parameters.get(ENOXDeclarations.sIsCRSContext);
        }
        if (parameters.containsKey(ENOXDeclarations.sIsImportContext) && parameters.get(ENOXDeclarations.sIsImportContext) != null) {
        	isImportContext = (Boolean) parameters.get(ENOXDeclarations.sIsImportContext);
        	// An import context is always treated as managed, which makes later code take the
        	// integration-based branch because the managed branch also requires the context not to
        	// be an import one.
        	isManagedContext = isImportContext;
        }
		//END: import context
        
		cadTool = (String)parameters.get(ENOXDeclarations.sCADTool);
		mlogger.debug("cad tool from params is {}",cadTool);
		// Empty and missing tool values are treated the same and replaced by the default tool
		// constant.
		if(cadTool == null || cadTool.isEmpty()){
			cadTool = ENOXDeclarations.sCATIAV5CADTool;
			mlogger.debug("cad tool is set to {}",cadTool);
		}
		
		cadIntegration = (String)parameters.get(ENOXDeclarations.sCADIntegration);
		mlogger.debug("cadIntegration retrieved from params is set to {}",cadIntegration);
		
		// Managed non-import contexts resolve only the origin from the parameters or the tool and
		// keep the CAD integration exactly as passed, possibly null; no configurator lookup is
		// made.
		if(isManagedContext && !isImportContext){
		    //CAD Origin falls back to the one of the CAD tool, which defaults to ENOXDeclarations.sCATIAV5CADTool
			cadOrigin = (String)parameters.get(ENOXDeclarations.sCADOrigin);
			mlogger.debug("[2] CAD Origin retrieved from params is {}",cadOrigin);
			// The origin derived from the tool is used only when no usable origin was passed.
			if(cadOrigin == null || cadOrigin.isEmpty()) {
				cadOrigin = ENOPSUDictionary.getCADOrigin(cadTool);
				mlogger.debug("CAD Origin is empty, it's set from cadtool {} to {}",cadTool, cadOrigin);
			}
			
		}else{// cadOrigin is set from CAD Integration

			// The configurator is read from the caller's context here because the secondary
			// context does not exist before open.
			IENOXConfigurator xcadConfigurator = null;
            xcadConfigurator = ENOXConfiguratorFactory.getConfigurator(mainContext);
			
        	//sets CAD Integration from cadOrigin if needed
        	if(cadIntegration == null || cadIntegration.isEmpty()){
    			// Without an integration, the origin is resolved first and then used to search the
    			// supported integrations for the one declaring the same origin.
    			mlogger.debug("cadIntegration is NULL or empty");
    			cadOrigin = (String)parameters.get(ENOXDeclarations.sCADOrigin);
    			mlogger.debug("CAD Origin retrieved from params is {}",cadOrigin);
    			if(cadOrigin == null || cadOrigin.isEmpty()){
    				cadOrigin = ENOPSUDictionary.getCADOrigin(cadTool);
    				mlogger.debug("CAD Origin is empty, it's set to {}",cadOrigin);
    			}
                String tempCADOrigin = null;
            	Iterator<String> itETA = xcadConfigurator.getAllUPSSupportedIntegrations().iterator();
            	// The first integration whose origin matches wins; if none matches, cadIntegration
            	// stays null or empty while cadOrigin keeps the value resolved above.
            	while (itETA.hasNext()) {
            		String eta = itETA.next();//CAD Integration
            		tempCADOrigin = xcadConfigurator.getCadOriginFor(eta);
    				mlogger.debug("CAD Temp Origin is {}",tempCADOrigin);
            		// compareTo returning 0 means the two strings are equal, so this is an exact,
            		// case-sensitive match.
            		if (cadOrigin.compareTo(tempCADOrigin) == 0){
            			cadIntegration = eta;
            			mlogger.debug("CAD Origin is same as Temp Origin {} => CAD Integration is set to {}",tempCADOrigin,cadIntegration);
            			break;
            		}
            	}
    		}else{
    			// When an integration is given, its configured origin takes precedence and any
    			// origin passed in the parameters is ignored.
    			cadOrigin = xcadConfigurator.getCadOriginFor(cadIntegration);
    			mlogger.debug("CAD Origin is set from CAD Integration {} to {}",cadIntegration,cadOrigin);
    		}
		}

		// Set only after every check passed, so a failed init leaves open blocked.
		isInitDone = true;

		mlogger.exit(isInitDone);
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#open(java.lang.Boolean)
	 */
	public void open(Boolean isAuthoringMode) throws Exception{ 

		// Creates or reuses the database context, opens the modeler session on it and marks the
		// context opened; init must have succeeded and the context must not already be open.
		mlogger.entry("ENOPSUContext.open with authoring mode:"+isAuthoringMode);

		// The profiler registry is per thread and may hold no profiler for this key, so every
		// profiling call below is guarded.
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler globalProfiler = null;
		if(profilerRegistry!=null)
			globalProfiler = profilerRegistry.get(ENOXDeclarations.PROFILING_OPEN_CONTEXT);
		
		if(!isInitDone)
			throw new Exception("Do init first.");

		if(isContextOpened)
			throw new Exception("Context already opened. Close it first");

		// This is recorded only after the state checks, so a rejected open keeps the current
		// mode of the mode-dependent modelers and of authoring transaction checks.
		this.isAuthoringMode = isAuthoringMode;
		
		// init rejects a null context, so this early return is reached only if no successful init
		// stored one.
		if(mainContext==null)
			return;
		
		try{
			// A non-managed context works on its own frame context so that its transactions and
			// shutdown do not touch the caller's context.
			if(!isManagedContext) 
			{			
				if(globalProfiler != null)
					globalProfiler.start("manageSecondaryContext");
				
				secondaryContext = this.mainContext.getFrameContext("ENOPSUContext");

				if(secondaryContext == null)
					throw new Exception("Cannot create secondary context.");
				
				// The application and vault are set before connecting so the connection is made
				// with them.
				secondaryContext.setApplication("VPLM");
				secondaryContext.resetVault("vplm");
				// Connect is called only when the frame context is not already connected.
				if(!secondaryContext.isConnected())
					secondaryContext.connect();
			}else{
				// A managed context shares the caller's context, so later code must not shut it
				// down.
				secondaryContext = mainContext;
			}

			if(globalProfiler != null)
				globalProfiler.start("manageVplmSession");
			
			// The session lookup can return null, which is turned into an Exception so the catch
			// below cleans up.
			session =  PLMCoreModelerSession.getPLMCoreModelerSessionFromContext(secondaryContext);	        
		    if (null == session)
		    {
		        throw new Exception("Unable to retrieve a PLMCoreModelerSession");
		    } 

		    session.openSession();

			// Raised right after the session opens so that mode-dependent modelers cached from a
			// previous open are rebuilt with the new session and mode.
			resetDependencyLinkModeler = true;
			resetFamilyModeler = true;
			resetECModeler = true;
		    
			if(globalProfiler != null)
				globalProfiler.start("manageVplmAccess");
			
			coreAccess = session.getVPLMAccess();

		    if (null == coreAccess)
		        throw new Exception("Unable to get coreAccess");
			
			resetDependencyLinkModeler = true;
			resetFamilyModeler = true;
			resetECModeler = true;
			
			// Marked opened only after both the session and the access object were obtained.
			isContextOpened = true;
		}
		catch(Exception e) {
			// close the session if throw during login/connect and  the main context is not managed from outside
			if (session != null)
			{
				// The session is closed with true here, unlike close which passes false.
				session.closeSession(true);
			}
			// Only a context created by this class is shut down; a managed one belongs to the
			// caller.
			if (!isManagedContext && secondaryContext != null) {
				secondaryContext.shutdown();
			}
			// The original exception is rethrown after cleanup, and isContextOpened stays false so
			// open can be tried again.
			throw e;  
		}

		mlogger.exit();
	} 


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#close()
	 */
	public void close() throws Exception{
		// Closes the session and, for non-managed contexts, shuts down the frame context; open
		// must have completed first.
		mlogger.entry("ENOPSUContext.close");
		
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler globalProfiler = null;
		if(profilerRegistry!=null)
			globalProfiler = profilerRegistry.get(ENOXDeclarations.PROFILING_CLOSE_CONTEXT);
		
		if(!isContextOpened)
			throw new Exception("Open context first.");

		// Cleared before closing, so even if the session close fails the context counts as closed
		// and open may be called again.
		isContextOpened = false;
		
		try{
	    	if(globalProfiler != null)
	    		globalProfiler.start("closeSession");
			// The finally block runs whether or not closeSession throws, so the frame context is
			// always released and the field cleared.
			if (session != null)
				session.closeSession(false);
		}
		catch(Exception e) {
			throw e;
		}
		finally {

			if(!isManagedContext) 
			{
				if(globalProfiler != null)
		    		globalProfiler.start("contextShutdown");
				if (secondaryContext != null) {
					// The session id is logged only for tracing; an empty string is used when the
					// context has no session.
					String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
					mlogger.info("ENOPSUContext.close : SecondaryContext shutdown called for session {}", sessId);
					secondaryContext.shutdown();
				}
			} 
			// Cleared for managed contexts too, so any transaction call after close fails with the
			// secondary context null error.
			secondaryContext = null;
		}

		mlogger.exit();
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#startTransaction(java.lang.Boolean, java.util.Map)
	 */
	public void startTransaction(Boolean isAuthoringTransaction, Map<String, Object> parameters) throws Exception{

		// Validates the mode, records the transaction parameters, re-resolves the CAD settings and
		// starts a database transaction on the secondary context; any failure aborts and rethrows.
		mlogger.entry("ENOPSUContext.startTransaction");

		// An authoring transaction is allowed only when open was called in authoring mode;
		// navigation transactions are allowed in either mode.
		if(!this.isAuthoringMode && isAuthoringTransaction)
			throw new Exception("Context is in non authoring  mode. Cannot start authoring transaction.");

		// Managed contexts never start transactions here; the outside client owns them.
		if(this.isManagedContext){
			throw new Exception("Context is managed outside of PSU. Cannot start the transaction");
		}

		// Recorded before the parameter checks, so a rejected start still leaves this flag at the
		// requested value until the next start.
		this.isAuthoringTransaction = isAuthoringTransaction;
		// Update mode defaults to true and is only lowered by an explicit parameter, which
		// authoring transactions reject.
		Boolean update = true;

		try{
			// Parameters and errors of the previous transaction are dropped even if this start
			// later fails.
			this.transactionParameters.clear();
			this.mErrors.clear();
			if(parameters!=null){
				this.transactionParameters.putAll(parameters);

				// A missing key sets the identifier to null, so a transaction never inherits the
				// previous work-under identifier.
				this.workUnderIdentifier = (String)parameters.get(ENOXDeclarations.sWorkUnderIdentifier);
				if(parameters.containsKey(ENOXDeclarations.sStableItemsId))
					this.stableItemsId = (Boolean)parameters.get(ENOXDeclarations.sStableItemsId);

				String sCADToolValue = (String)parameters.get(ENOXDeclarations.sCADTool);
				mlogger.debug("CAD Tool retrieved from params is {}",sCADToolValue);
				
				// A passed tool replaces the current one; otherwise the tool from init is kept,
				// and only an empty one falls back to the default.
				if (sCADToolValue != null && !sCADToolValue.isEmpty()) {
					this.cadTool = sCADToolValue;
					mlogger.debug("CAD Tool is set to {}",this.cadTool);
				} else if (this.cadTool == null || this.cadTool.isEmpty()) {
					this.cadTool = ENOXDeclarations.sCATIAV5CADTool;
					mlogger.debug("CAD Tool is empty => set to {}",this.cadTool);
				}

				String sCADOriginValue = (String)parameters.get(ENOXDeclarations.sCADOrigin);
				mlogger.debug("CAD Origin retrieved from params is {}",sCADOriginValue);
				// Without a passed origin the origin is always re-derived from the tool,
				// discarding the origin resolved in init.
				if (sCADOriginValue != null && !sCADOriginValue.isEmpty()) {
					this.cadOrigin = sCADOriginValue;
					mlogger.debug("CAD Origin is not null and set to {}",this.cadOrigin);
				} else {
					this.cadOrigin = ENOPSUDictionary.getCADOrigin(this.cadTool);
					mlogger.debug("CAD Origin is null => retrieved from cadtool is {}",this.cadOrigin);
				}

				// Managed contexts were rejected above, so this branch always runs here.
				if(!this.isManagedContext || this.isImportContext){
					// cadOrigin is set from CAD Integration
					String sValue = (String)parameters.get(ENOXDeclarations.sCADIntegration);
					mlogger.debug("CAD Integration retrieved from params is {}",sValue);
					IENOXConfigurator xcadConfigurator = null;
		            // The configurator is read from the secondary context, so open must have run;
		            // a null secondary context is only detected further below.
		            xcadConfigurator = ENOXConfiguratorFactory.getConfigurator(this.secondaryContext);
					// Example: with no integration passed but origin X passed, the loop picks the
					// first integration whose configured origin is X; with neither origin nor tool
					// passed, the integration from init is kept.
					if (sValue != null && !sValue.isEmpty()) {
						this.cadIntegration = sValue;
						mlogger.debug("CAD Integration is set to non-null value {}",this.cadIntegration);
					} else if( (sCADOriginValue != null && !sCADOriginValue.isEmpty()) || (sCADToolValue != null && !sCADToolValue.isEmpty()) ){
						mlogger.debug("CAD Integration is null, but not CADOrigin or CADTool");
						Iterator<String> itETA = xcadConfigurator.getAllUPSSupportedIntegrations().iterator();
		            	while (itETA.hasNext()) {
		            		String eta = itETA.next();//CAD Integration
		            		sValue = xcadConfigurator.getCadOriginFor(eta);
		    				mlogger.debug("CAD Temp Origin for current Integration {} is{}",eta,sValue);
		            		// The loop reuses sValue to hold each integration's origin, and the
		            		// comparison is exact and case-sensitive.
		            		if (this.cadOrigin.compareTo(sValue) == 0){
		            			this.cadIntegration = eta;
		            			mlogger.debug("CAD Temp Origin is same as CAD Origin {} => CAD Integration is set to {}",sValue,this.cadIntegration);
		            			break;
		            		}
		            	}
					}
					// The origin is finally taken from the chosen integration; if no integration
					// matched, the one from init is kept and its origin replaces the origin passed
					// in.
					this.cadOrigin = xcadConfigurator.getCadOriginFor(this.cadIntegration);
					mlogger.debug("CAD Origin retrieved from CAD Integration {} is {}",cadIntegration, cadOrigin);
				}
				Object updateFlag = parameters.get(ENOXDeclarations.sUpdateTransaction);
				if(updateFlag!=null){
					update = (Boolean)updateFlag;
					// Authoring transactions must run in update mode, so an explicit false is
					// rejected before the database transaction starts.
					if(isAuthoringTransaction && !update)
						throw new Exception("Update transaction parameter cannot be set to false in authoring transaction.");
				}
				
				Object importTransaction = parameters.get(ENOXDeclarations.sImportTransaction);
				Object pSource = parameters.get(ENOXDeclarations.sImportSource);
				
				// The import source is only read together with the import flag; an import
				// transaction must also be an authoring transaction.
				if(importTransaction!=null){
					this.isImportTransaction = ((Boolean)importTransaction).booleanValue();
					this.importSource = (String) pSource;
					if(this.isImportTransaction && !this.isAuthoringTransaction)
						throw new Exception("Import transaction parameter cannot be set to true in nav transaction.");
				}
				
				// The value persists across transactions until a later start passes the key again.
				if(parameters.containsKey(ENOXDeclarations.sUpdateWithFilesOverwrite)){
					updateWithFilesOverwrite =  (Boolean) parameters.get(ENOXDeclarations.sUpdateWithFilesOverwrite);
				}
				
			}

			if(secondaryContext==null)
				throw new Exception("Secondary context is null.");

			// A transaction left active by a previous call must be ended or aborted first;
			// starting over it is refused.
			if(secondaryContext.isTransactionActive())
				throw new Exception("Transaction still active. Please end or abort transaction.");

			String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
			mlogger.info("ENOPSUContext.startTransaction : SecondaryContext start called for session {} with update mode {}", sessId, update);
			// The database transaction starts only after all parameter checks, so a rejected start
			// leaves no transaction to roll back.
			secondaryContext.start(update);
			
			if(this.workUnderIdentifier!=null && !this.workUnderIdentifier.isEmpty()){
				// The change is attached after start because it is set on the running transaction.
				XChangeActionFactory.CreateChangeActionFactory().setChangeOnTransaction(secondaryContext,this.workUnderIdentifier);
			}
			
			//forward the "DeleteForPartSupplyException" tag to the transaction
			if(transactionParameters!=null && transactionParameters.containsKey("DeleteForPartSupplyException") && transactionParameters.get("DeleteForPartSupplyException").equals("TRUE")){
				secondaryContext.getTransactionParams().setData(secondaryContext, "DeleteForPartSupplyException", "TRUE") ;
			}
		}
		catch(Exception e) {

			e.printStackTrace();

			if(secondaryContext != null){
				String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
				mlogger.info("ENOPSUContext.startTransaction : SecondaryContext abortTransaction called for session {} due to exception : {}", sessId, e.getMessage());				
				// abortTransaction rolls back only if a transaction became active and always
				// resets the work-under identifier and import state before the error is rethrown.
				this.abortTransaction();
			}
			throw e;
		}
		mlogger.exit();
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#endTransaction()
	 */
	public void endTransaction() throws Exception{

		// Ends the current transaction: an authoring one is committed through the modeler session,
		// a navigation one is committed directly on the context, and any failure aborts and
		// rethrows.
		mlogger.entry("ENOPSUContext.endTransaction");
		
		ProfilerRegistry profilerRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler globalProfiler = null;
		if(profilerRegistry!=null)
			globalProfiler = profilerRegistry.get(ENOXDeclarations.PROFILING_END_TRANSACTION);

		// Managed contexts do not end transactions; the outside client owns them.
		if(this.isManagedContext){
			throw new Exception("Context is managed outside of PSU. Cannot close the transaction");
		}

		try{

			if(secondaryContext==null)
				throw new Exception("Secondary context is null.");
			
			// With no active transaction nothing is committed, but the per-transaction state is
			// still reset below.
			if(secondaryContext.isTransactionActive()){
				if(this.isAuthoringTransaction) {
					
					if (session==null)
			            throw new Exception("session is null.");
					
				      if(profiler != null)
						profiler.start("endTransaction_commit");
				      if(globalProfiler != null)
				    	  globalProfiler.start("commitSession");
				      
					try {
						// Committing the session saves the modeler changes and normally ends the
						// database transaction too.
						session.commitSession(false);
						
						// abort the transaction if it is still active after the session commit
						if(secondaryContext.isTransactionActive())
						{
							String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
							mlogger.info("ENOPSUContext.endTransaction : SecondaryContext abort called for session {}", sessId);
							secondaryContext.abort();
						}
						
					} catch (PLMxModelerException e) {
						
						// Only the error id SessionCommit_Error03 is handled here; any other
						// modeler error goes to the outer catch, which aborts the transaction.
						if (!e.getMsgId().equals("SessionCommit_Error03")) 
							throw e;

						//the transaction may already be ended by the session commit => we need to check status
						if (!secondaryContext.isTransactionActive()) 
							throw e;
						
						String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
						mlogger.info("ENOPSUContext.endTransaction : SecondaryContext commit called for session {} inside catch for Exception : {}", sessId, e.getMessage());				
						// For that error id with the transaction still open, the database
						// transaction is committed directly.
						secondaryContext.commit();
					}
				}
				else{
					if(profiler != null)
						profiler.start("endTransaction_abort");
					
					String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
					mlogger.info("ENOPSUContext.endTransaction : SecondaryContext commit called for session {} for non-authoring transaction", sessId);
					// A navigation transaction is committed, not aborted, so nothing is lost if it
					// wrote data.
					secondaryContext.commit();
				}
			}
			
			// The per-transaction state is reset only after a successful end; on failure
			// abortTransaction resets it instead.
			finalizeTransaction();
		}

		catch(Exception e) {
			e.printStackTrace();

			if(secondaryContext != null){
				String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
				mlogger.info("ENOPSUContext.endTransaction : SecondaryContext abortTransaction called for session {} due to generic exception : {}", sessId, e.getMessage());				
				this.abortTransaction();
			}

			throw e;
		}
		
		mlogger.exit();
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#abortTransaction()
	 */
	public void abortTransaction() throws Exception{

		// Rolls back the active transaction if there is one and resets the per-transaction state;
		// managed contexts and a null secondary context are refused.
		mlogger.entry("ENOPSUContext.abortTransaction");

		if(this.isManagedContext){
			throw new Exception("Context is managed outside of PSU. Cannot abort the transaction");
		}

		try{

			if(secondaryContext==null)
				throw new Exception("Secondary context is null.");

			if(secondaryContext.isTransactionActive()){
				String sessId = (null != secondaryContext.getSession() ? secondaryContext.getSession().getSessionId() : "");
				mlogger.info("ENOPSUContext.abortTransaction : SecondaryContext abort called for session {}", sessId);
				// Abort is called only on an active transaction, so calling this twice or after
				// endTransaction is harmless for the database.
				secondaryContext.abort();
			}
		}
		catch(Exception e) {
			e.printStackTrace();

			throw e;
		}
		finally{
			// Runs even when the abort fails, so the change is detached and the import state
			// cleared in every case; an exception from here replaces any one thrown above.
			finalizeTransaction();
		}

		mlogger.exit();
	}


	/*
	 * Finalize transaction on transaction data model
	 */
	private void finalizeTransaction() throws Exception{

		// Detaches the change set by startTransaction and clears the import state; stable ids, CAD
		// settings and the overwrite flag are kept for later transactions.
		mlogger.entry("ENOPSUContext.finalizeTransaction");

		try{
			// The detach runs only when an identifier was set, matching the condition used to
			// attach it at start.
			if(this.workUnderIdentifier!=null && !this.workUnderIdentifier.isEmpty()){
				XChangeActionFactory.CreateChangeActionFactory().unsetChangeOnTransaction(this.secondaryContext);
			}

			// Cleared only after a successful detach; if the detach throws, the identifier stays
			// set.
			this.workUnderIdentifier = null;
			this.isImportTransaction = false;
			this.importSource = null;
		}
		catch(Exception e){
			e.printStackTrace();
			throw e;
		}

		mlogger.exit();
	}



	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getSecondaryContext()
	 */
	public Context getSecondaryContext(){
		// Null before open and after close.
		return secondaryContext;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getSession()
	 */
	public PLMCoreModelerSession getSession(){
		return session;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getCoreAccess()
	 */
	public IPLMxCoreAccess getCoreAccess(){
		return coreAccess;
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getDependencyLinkModeler()
	 */
	public IVPLMXCADDependencyLinkNav getDependencyLinkModeler() throws Exception{
		
		// Rebuilt when missing or when open raised the reset flag; the authoring object is cast to
		// the navigation interface, so both modes are returned through the same type.
		if(dependencyLinkModeler == null || resetDependencyLinkModeler){
			try {
				if(this.isAuthoringMode) {
					dependencyLinkModeler = (IVPLMXCADDependencyLinkNav) XCADAuthoringProvider.getXCADDependencyLinkAuthoring("v1");	
				} else {
					dependencyLinkModeler = XCADNavProvider.getXCADDependencyLinkNav("v1");
				}
			} catch (Exception e) {
				// The provider error is replaced by a generic message and the flag stays raised,
				// so the next call retries.
				throw new Exception("Unable to create dependency link modeler");
			}
			resetDependencyLinkModeler = false;
		}

		return dependencyLinkModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getNonPSRepresentationModeler()
	 */
	public IVPLMXCADNonPSRepresentationAuthoring getNonPSRepresentationModeler() throws Exception{
		
		// Created once and kept for the life of this object, across close and later open calls;
		// unlike the mode-dependent modelers it is not rebuilt on open.
		if(nonPSRepresentationModeler == null){
			try {
				nonPSRepresentationModeler = XCADAuthoringProvider.getXCADNonPSRepresentationAuthoring("v1");
			} catch (Exception e) {
				throw new Exception("Unable to create non PS representation modeler");
			}
		}

		return nonPSRepresentationModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getEplanProjectModeler()
	 */
	public IVPLMXCADEPlanProjectAuthoring getEplanProjectModeler() throws Exception{
		
		if(ePlanProjectModeler == null){
			try {
				ePlanProjectModeler = XCADAuthoringProvider.getXCADEPlanProjectAuthoring("v1");
			} catch (Exception e) {
				throw new Exception("Unable to create ePlan project modeler");
			}
		}

		return ePlanProjectModeler;
	}

	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getTemplateAuthModeler()
	 */
	public IVPLMXCADTemplateAuthoring getTemplateAuthModeler() throws Exception{

		if(templateAuthModeler == null){
			try {
				templateAuthModeler = XCADAuthoringProvider.getXCADTemplateAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create template auth modeler");
			}
		}

		return templateAuthModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getElectricalProjectAuthModeler()
	 */
	public IVPLMXCADElectricalProjectAuthoring getElectricalProjectAuthModeler() throws Exception{
		
		if(electricalProjectAuthModeler == null){
			try {
				electricalProjectAuthModeler = XCADAuthoringProvider.getXCADElectricalProjectAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create Electrical Project auth modeler");
			}
		}

		return electricalProjectAuthModeler;
	}


	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getSymbolAuthModeler()
	 */
	public IVPLMXCADSymbolAuthoring getSymbolAuthModeler() throws Exception{

		if(symbolAuthModeler == null){
			try {
				symbolAuthModeler = XCADAuthoringProvider.getXCADSymbolAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create symbol auth modeler");
			}
		}

		return symbolAuthModeler;
	}





	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getTemplateNavModeler()
	 */
	public IVPLMXCADTemplateNav getTemplateNavModeler() throws Exception{

		if(templateNavModeler == null){
			try {
				templateNavModeler = XCADNavProvider.getXCADTemplateNav("v1");
			}
			catch (Exception e) {
				throw new Exception("Unable to create template nav modeler");
			}
		}

		return templateNavModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getFamilyModeler()
	 */
	public IVPLMXCADFamilyModelRepNav getFamilyModeler() throws Exception{ 
		
		// Same scheme as the dependency link modeler: rebuilt after each open, from the authoring
		// provider in authoring mode and the navigation provider otherwise.
		if(familyModeler == null || resetFamilyModeler){
			try {
				if(this.isAuthoringMode) {
					familyModeler = (IVPLMXCADFamilyModelRepNav) XCADFamilyAuthoringProvider.getXCADFamilyRepresentationAuthoring("v1");	
				} else {
					familyModeler = XCADFamilyNavProvider.getXCADFamilyModelRepNav("v1");
				}
			} 
			catch (Exception e) {
				throw new Exception("Unable to create family modeler");
			}
			resetFamilyModeler = false;
		}

		return familyModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getECModeler()
	 */
	public IVPLMXCADECNav getECModeler() throws Exception{

		// Rebuilt after each open; in authoring mode the authoring object requested with v2 is
		// cast to the navigation interface, while navigation mode requests v1.
		if(ecModeler == null || resetECModeler){
			try {
				if(this.isAuthoringMode) {
					ecModeler = (IVPLMXCADECNav) XCADECAuthoringProvider.getXCADECAuthoring("v2");	
				} else {
					ecModeler = XCADECNavProvider.getXCADECNav("v1");
				}
			} 
			catch (Exception e) {
				throw new Exception("Unable to create EC modeler");
			}
			resetECModeler = false;
		}

		return ecModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getMBAuthModeler()
	 */
	public IVPLMXCADMBAuthoring getMBAuthModeler() throws Exception{
		
		// Created once on first call and kept across open and close; a provider failure is
		// reported as a new Exception and the next call retries.
		if(mbAuthModeler == null){
			try {
				mbAuthModeler = XCADMBAuthoringProvider.getXCADMBAuthoring("v1");
			} catch (Exception e) {
				throw new Exception("Unable to create MultipleBinder Authoring modeler");
			}

		}

		return mbAuthModeler;
	}	
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getMBNavModeler()
	 */
	public IVPLMXCADMBNav getMBNavModeler() throws Exception{
		
		if(mbNavModeler == null){
			try {
				mbNavModeler = XCADMBNavProvider.getXCADMBNav("v1");
			} catch (Exception e) {
				throw new Exception("Unable to create MultipleBinder Authoring modeler");
			}

		}

		return mbNavModeler;
	}	

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getPLMParameterSetAuthModeler()
	 */
	public IVPLMXCADExposedPLMParameterSetAuthoring getPLMParameterSetAuthModeler() throws Exception{

		if(plmParameterSetAuthModeler == null){
			try {
				plmParameterSetAuthModeler = XCADAuthoringProvider.getXCADExposedPLMParameterSetAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create PLM Parameter Set Authoring modeler");
			}
		}

		return plmParameterSetAuthModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getPLMParameterSetNavModeler()
	 */
	public IVPLMXCADPLMParameterSetExtensionNav getPLMParameterSetNavModeler() throws Exception {
	
		if(plmParameterSetNavModeler == null){
			try {
				plmParameterSetNavModeler = XCADNavProvider.getXCADExposedPLMParameterSetNav("v1");
			}
			catch (Exception e) {
				throw new Exception("Unable to create template nav modeler");
			}
		}
	
		return plmParameterSetNavModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericRepExtensionAuthModeler()
	 */
	public IVPLMXCADGenericRepExtensionAuthoring getGenericRepExtensionAuthModeler() throws Exception{
		
		if(genericRepExtensionAuthModeler == null){
			try {
				genericRepExtensionAuthModeler = XCADAuthoringProvider.getXCADGenericRepExtensionAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create Generic Rep Extension Authoring Modeler");
			}
		}

		return genericRepExtensionAuthModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericRepExtensionNavModeler()
	 */
	public IVPLMXCADGenericRepExtensionNav getGenericRepExtensionNavModeler() throws Exception {
		
		if(genericRepExtensionNavModeler == null){
			try {
				genericRepExtensionNavModeler = XCADNavProvider.getXCADGenericRepExtensionNav("v1");
			}
			catch (Exception e) {
				throw new Exception("Unable to create template nav modeler");
			}
		}

		return genericRepExtensionNavModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericRefExtensionAuthModeler()
	 */
	public IVPLMXCADGenericRefExtensionAuthoring getGenericRefExtensionAuthModeler() throws Exception{
		
		if(genericRefExtensionAuthModeler == null){
			try {
				genericRefExtensionAuthModeler = XCADAuthoringProvider.getXCADGenericRefExtensionAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create Generic Rep Extension Authoring Modeler");
			}
		}

		return genericRefExtensionAuthModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericRefExtensionNavModeler()
	 */
	public IVPLMXCADGenericRefExtensionNav getGenericRefExtensionNavModeler() throws Exception {
		
		if(genericRefExtensionNavModeler == null){
			try {
				genericRefExtensionNavModeler = XCADNavProvider.getXCADGenericRefExtensionNav("v1");
			}
			catch (Exception e) {
				throw new Exception("Unable to create template nav modeler");
			}
		}

		return genericRefExtensionNavModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericInstExtensionAuthModeler()
	 */
	public IVPLMXCADGenericInstExtensionAuthoring getGenericInstExtensionAuthModeler() throws Exception{
		
		if(genericInstExtensionAuthModeler == null){
			try {
				genericInstExtensionAuthModeler = XCADAuthoringProvider.getXCADGenericInstExtensionAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create Generic Instance Extension Authoring Modeler");
			}
		}

		return genericInstExtensionAuthModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getGenericInstExtensionNavModeler()
	 */
	public IVPLMXCADGenericInstExtensionNav getGenericInstExtensionNavModeler() throws Exception {
		
		if(genericInstExtensionNavModeler == null){
			try {
				genericInstExtensionNavModeler = XCADNavProvider.getXCADGenericInstExtensionNav("v1");
			}
			catch (Exception e) {
				throw new Exception("Unable to create Generic Instance Extension Navigation Modeler");
			}
		}

		return genericInstExtensionNavModeler;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getImportMappingAuthModeler()
	 */
	public IVPLMMappingAuthoring getImportMappingAuthModeler() throws Exception{

		if(importMappingAuthModeler == null){
			try {
				importMappingAuthModeler = XCADAuthoringProvider.getMappingAuthoring("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create mapping authoring modeler");
			}
		}

		return importMappingAuthModeler;
	}


	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getImportMappingQueryModeler()
	 */
	public IVPLMMappingQuery getImportMappingQueryModeler() throws Exception{

		if(importMappingQueryModeler == null){
			try {
				importMappingQueryModeler = XCADNavProvider.getMappingQuery("v1");
			} 
			catch (Exception e) {
				throw new Exception("Unable to create mapping query modeler");
			}
		}

		return importMappingQueryModeler;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#isXCADContext()
	 */
	public boolean isXCADContext(){

		return isXCADContext;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#isManagedContext()
	 */
	public boolean isManagedContext(){

		return isManagedContext;
	}
	
	/**
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#isImportContext()
	 */
	public boolean isImportContext(){

		return isImportContext;
	}

	/**
	 * Returns the value read in init, which is null when that parameter was absent.
	 */
	public Boolean addClassificationExtraStamp() { 
		return addClassificationExtraStamp;
	}
 
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getCADOrigin()
	 */
	public String getCADOrigin(){

		return this.cadOrigin;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getCADTool()
	 */
	public String getCADTool(){

		return this.cadTool;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getCADIntegration()
	 */
	public String getCADIntegration(){

		return this.cadIntegration;
	}

	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getWorkUnderIdentifier()
	 */
	public String getWorkUnderIdentifier(){

		return this.workUnderIdentifier;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#isImportTransaction()
	 */
	public boolean isImportTransaction(){

		return this.isImportTransaction;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getImportSource()
	 */
	public String getImportSource(){

		return this.importSource;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#isStableItemIdActivated()
	 */
	public boolean isStableItemIdActivated(){

		return this.stableItemsId;
	}
	
	/**
	 * True until a transaction passes the overwrite key, and then keeps that value across later
	 * transactions.
	 */
	public boolean isUpdateWithFilesOverwriteActivated(){

		return this.updateWithFilesOverwrite;
	}
	


    /**
     * Returns, for the integration matching the given CAD origin, the dictionary attributes per
     * type that take part in synchronization; results are cached per integration, and a fresh map
     * is returned on each call.
     */
    public Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> getAttributesPerTypeForSynchroComputation(String sADOrigin) throws Exception {
        mlogger.entry("get attributes for Synchro computation for CAD origin :" + sADOrigin);

        if (mlogger.isDebugEnabled()) {
            mlogger.debug("\t\t\t#### Entering ENOPSUContext::getAttributesPerTypeForSynchroComputation ... ");
            mlogger.debug("\t\t\t\tCADOrigin is : " + sADOrigin);
        }
        
        Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> attributePerType = new HashMap<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>>();
        
        // Managed non-import contexts skip the lookup entirely and return the empty map.
        if (this.isManagedContext && !this.isImportContext) {
            //When invoked in webservices context the CRS property is set to true 
            //--> there is no GCO => consider objects are always sync...
            mlogger.trace("For ws, since there is no GCO, consider objects are always sync...");
            
        }else{
        
    	// For a given CAD Origin, retrieve the related CAD Integration
    	String sTmpCADIntegration = null;
    	
    	// With a null or empty origin, or one no supported integration matches, sTmpCADIntegration
    	// stays null. The current integration is then used as the cache key and for
    	// extraction.
    	if(sADOrigin != null && !sADOrigin.isEmpty()){
			mlogger.debug("CAD Origin is not null");
			Iterator<String> itETA = null;
			IENOXConfigurator xcadConfigurator = null;
			xcadConfigurator = ENOXConfiguratorFactory.getConfigurator(this.secondaryContext);
			itETA = xcadConfigurator.getAllUPSSupportedIntegrations().iterator();
        	// The first supported integration declaring exactly this origin is chosen; for example
        	// origin A matching integration I1 makes I1 both the cache key and the extraction
        	// input.
        	while (itETA.hasNext()) {
        		String eta = itETA.next();//CAD Integration
        		String sTempCADOrigin = xcadConfigurator.getCadOriginFor(eta);
				mlogger.debug("CAD Temp Origin for CAD Integration {} is {}",eta, sTempCADOrigin);
        		if (sADOrigin.compareTo(sTempCADOrigin) == 0){
        			sTmpCADIntegration = eta;
        			mlogger.debug("CAD Origin is same as Temp Origin {} => CAD Integration is set to {}",sTempCADOrigin, sTmpCADIntegration);
        			break;
        		}
        	}
		}

           
        // Falling back to the current integration means an unknown origin returns that
        // integration's attributes instead of failing.
        if (sTmpCADIntegration == null) {
            sTmpCADIntegration = this.cadIntegration;
        }

        // Only a successful extraction is cached, because the put below happens after extraction
        // returns; a failing integration is looked up again on each call.
        if (this.mAttributesPerTypePerIntegrationForSynchroComputation.containsKey(sTmpCADIntegration)) {
                attributePerType.putAll(this.mAttributesPerTypePerIntegrationForSynchroComputation.get(sTmpCADIntegration));
                mlogger.debug("Synchro Computation attributes for CAD integration:{} already exist with size {}", sTmpCADIntegration, attributePerType.size());
                
            } else {
            
	            Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> tmpAttributePerType = this.extractAttributesPerTypeForSynchroComputation(sTmpCADIntegration);
                // The caller receives a copy of the cached map, but the attribute lists inside are
                // the cached lists themselves.
                attributePerType.putAll(tmpAttributePerType);
                this.mAttributesPerTypePerIntegrationForSynchroComputation.put(sTmpCADIntegration, tmpAttributePerType);
                mlogger.debug("Synchro Computation attributes for CAD integration:{} are added with size {}", sTmpCADIntegration, attributePerType.size());
                
                if (mlogger.isDebugEnabled()) {
                    mlogger.debug("\t\t\t    mAttributesPerTypePerIntegrationForSynchroComputation list: ");
                    
                    for (Map.Entry<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> entry : this.mAttributesPerTypePerIntegrationForSynchroComputation.get(sTmpCADIntegration).entrySet()) {
                        mlogger.debug("\t\t\t    Type: " + entry.getKey().getName());
                        for (IPLMDictionaryPublicAttributeItf eAtt : entry.getValue()) {
                            mlogger.debug("\t\t\t    \tAttribute: " + eAtt.getName());
                        }
                    }
                }
            }
    	}
        
        mlogger.exit(attributePerType.size());
        return attributePerType;
    }

	/**
	 * Loads the GCO configured for the integration, reads its type-to-attribute-name map and
	 * resolves each name to a dictionary attribute; a null or empty integration falls back to the
	 * current one and throws if that is empty too.
	 */
	private Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> extractAttributesPerTypeForSynchroComputation(
			String sCADIntegration) throws Exception {

		mlogger.entry("extract attributes for Synchro for CAD integration "+sCADIntegration);

		// The GCO and dictionary are read through the secondary context, so the context must be
		// open.
		if(this.secondaryContext==null)
			throw new Exception("secondaryContext null");

		
		//input CAD integration overrides the initialized one
		String sTempCADIntegration = this.cadIntegration;
		mlogger.info("CAD Integration is set to initialized CAD Integration : {}", sTempCADIntegration);
		if(sCADIntegration != null && !sCADIntegration.isEmpty()){
			sTempCADIntegration = sCADIntegration;
			mlogger.info("CAD Integration is set to input CAD Integration : {}", sTempCADIntegration);
		}
		
		if(sTempCADIntegration != null && !sTempCADIntegration.isEmpty()){

			Map<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>> output = new HashMap<IPLMDictionaryPublicEntityItf, List<IPLMDictionaryPublicAttributeItf>>();
	
			//Get GCO for synchro
			ENOIEFGCOFactory gcoFactory = ENOIEFGCOFactory.getInstance(this.secondaryContext);
			// The GCO name comes from the integration name, and the handler must load from the
			// database before its attributes are read.
			String gcoName = gcoFactory.getGCONameFromIntegrationName(sTempCADIntegration);
			
			GCOHandlerForSynchro gcoHandler = new GCOHandlerForSynchro(gcoName, this.secondaryContext);
			gcoHandler.initializeFromDB(this.secondaryContext);
	
			//Get all attributes from GCO
			Map<String,Set<String>> synchroAttributes = gcoHandler.getAttributesForComputation();
			mlogger.info("Synchro attributes from GCO {}", synchroAttributes);
			
			//list of DICO attributes 
			IPLMDictionaryPublicItf dicoAccess =  (new IPLMDictionaryPublicFactory()).getDictionary();
	
			//For each type in the GCO
			Set<String> lTypes = synchroAttributes.keySet();
			for(String sType: lTypes){
				mlogger.trace("Processing synchro attributes for type : {}", sType);
				
				//Get DICO Class for current type
				IPLMDictionaryPublicClassItf classDico = dicoAccess.getClass(secondaryContext, sType);
				
				//If null -> log info -> anomaly in GCO configuration
				if(classDico == null){
					mlogger.info("DICO could not retrieved for type {} => nothing to do", sType);
					continue;
				}
				
				Set<String> typeSynchroAttributes = synchroAttributes.get(sType);
								
				mlogger.debug("Native Attribute set for type {} is :{}", sType, typeSynchroAttributes);
				List<IPLMDictionaryPublicAttributeItf> attributesList = new ArrayList<IPLMDictionaryPublicAttributeItf>();
				// The list is put into the output before it is filled, so the entry is complete
				// once the loop finishes; a type with no attributes maps to an empty list.
				output.put(classDico, attributesList);
						
				IPLMDictionaryPublicAttributeItf dicoAttribute;
	            //For each attribute 
				for(String nativeAttribute: typeSynchroAttributes){
					mlogger.debug("Processing synchro attribute {}", nativeAttribute);
					dicoAttribute = null;
	
					String nativeAttributeNameWithoutExtensionInfos = nativeAttribute;
					
					// Names starting with Ext( carry an extension name and an attribute name,
					// split by the helper into list items 0 and 1; the attribute is then looked up
					// on that dictionary interface instead of on the type.
					if(nativeAttribute.startsWith("Ext(")){
	    					List<String> extensionAndNativeAttributeNames = ENOPSUServicesProvider.extractExtensionAndAttributeName(nativeAttribute);
	    					String extensionName = extensionAndNativeAttributeNames.get(0);
	    					nativeAttributeNameWithoutExtensionInfos = extensionAndNativeAttributeNames.get(1);
	    					mlogger.debug("Processing attribute : extension[{}], name[{}]",extensionName, nativeAttributeNameWithoutExtensionInfos);
	    					
						IPLMDictionaryPublicInterfaceItf dicoInterface = dicoAccess.getInterface(secondaryContext, extensionName);
						// A missing extension interface aborts the whole extraction rather than
						// skipping the attribute.
						if(dicoInterface==null){
						    mlogger.error("[EXCEPTION] thrown as Dico interface for synchro not found:{}", extensionName);    
							throw new Exception("Dico interface for synchro not found: "+extensionName);
	    					}
						//null attribute is handled below
    					dicoAttribute = dicoInterface.getAttribute(secondaryContext, nativeAttributeNameWithoutExtensionInfos);
    					mlogger.debug("DICO Interface is well retrieved. Its DICO attribute:{}", dicoAttribute);
					}
					else{
						if(classDico == null){
							mlogger.error("[EXCEPTION] thrown Dico type for synchro not found:{}", sType);
							throw new Exception("Dico type for synchro not found: "+sType);
						}
						dicoAttribute = classDico.getAttribute(secondaryContext, nativeAttribute);
						mlogger.debug("Retrieving DICO attribute for native attribute[{}] : {}", nativeAttribute, dicoAttribute);
					}
					
					//if null -> anomaly in configuration
					if(dicoAttribute!=null){
						mlogger.debug("DICO attribute for native attribute[{}] is added to output list", nativeAttribute);
						attributesList.add(dicoAttribute);
					}
					else{
					    mlogger.warn("[EXCEPTION] thrown Dico attribute for synchro not found:{} for type {}", nativeAttribute, sType);
						throw new Exception("Dico attribute for synchro not found: "+nativeAttribute +" for type "+sType);
					}
					
				}
			}
			mlogger.exit(output.size());
			return output;
		}
		else{
			throw new Exception("cadIntegration null or empty");
		}

	}

	/**
	 * Returns the internal map itself, so changes by the caller alter the parameters this context
	 * holds.
	 */
	public Map<String, Object> getInitParameters(){
		return this.initParameters;
	}

	/**
	 * Also returns the live map, which startTransaction clears and refills.
	 */
	public Map<String, Object> getTransactionParameters(){
		return this.transactionParameters;
	}

	/**
	 * Errors are kept until the next startTransaction clears the list.
	 */
	public void addError(ENOXError error){
		if(this.mErrors!=null)
			this.mErrors.add(error);
	}

	/**
	 * Builds a new list on each call, converting each error into a map with its message,
	 * functional action, internal parameters and related object path under the declared keys; with
	 * no errors the list is empty.
	 */
	public List<Map<String, Object>> getErrors(){

		List<Map<String, Object>> output = new ArrayList<Map<String, Object>>();

		if(this.mErrors!=null && this.mErrors.size()>0) {
			for (ENOXError currentError : this.mErrors) {
				Map<String, Object> currentOutput = new HashMap<String, Object>();
				currentOutput.put(ENOXDeclarations.sErrorMessageKey, currentError.getMessage());
				currentOutput.put(ENOXDeclarations.sErrorFunctionalActionKey, currentError.getFunctionalAction());	
				currentOutput.put(ENOXDeclarations.sErrorInternalParametersKey, currentError.getInternalParameters());			
				currentOutput.put(ENOXDeclarations.sErrorObjectIdOrPathIdsRelatedKey, currentError.getObjectRelatedIdentifierPath());                

				output.add(currentOutput);
			}
		}

		return output;
	}

	/**
	 * True when at least one error was added since the last startTransaction.
	 */
	public boolean hasErrors() {
		boolean hasErrors = false;
		
		if (this.mErrors != null && this.mErrors.size() > 0) {
			hasErrors = true;
		}
		
		return hasErrors;
	}
	
	/*
	 * @see com.lanvebex.enox.common.services.itf.def.IENOXContext#getCasAssertion()
	 */
	public Object getCasAssertion()
	{
		return this.casAssertion;
	}
}
