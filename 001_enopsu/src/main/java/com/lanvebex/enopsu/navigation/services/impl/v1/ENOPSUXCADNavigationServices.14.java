package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXStreamInformation;
import com.lanvebex.enox.common.services.itf.utility.ENOXTicketInformation;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.Oxid;
import com.lanvebex.platform.model.itf.nav.INavBus;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPrdXCADOperation;
import com.lanvebex.standard.parameterization.mgmt.StandardPageMgt;
import com.lanvebex.vplm.xcad.ec.nav.interfaces.IVPLMXCADECNav;
import com.lanvebex.vplm.xcad.family.nav.interfaces.IVPLMXCADFamilyModelRepNav;
import com.matrixone.client.fcs.FcsClient;
import com.matrixone.client.fcs.OutputStreamSource;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.UUID;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * XCAD navigation services built on ENOPSUNavigationServices. Every method here works on the
 * secondary context of an ENOPSUContext, so callers must pass that implementation.
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices {

	private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);
	
   	private static String PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS	=	"IPrdXCADOpenServices::getOperationsToUpdateXCADObjects";

   	
   	/**
   	 * Returns the requested components whose owner representation needs no XCAD update. The result
   	 * is empty when nothing maps to an owner.
   	 */
   	@SuppressWarnings("unchecked")
	public List<IENOXComponentId> areXCADReferencesSynchronized(IENOXContext iContext,List<IENOXComponentId> iENOXCompIds,String iCADName) throws Exception{

    	
		// Initialization
		if (!(iContext instanceof IENOXContext)) {
			// iContext is declared as IENOXContext, so this check rejects only a null context.
			throw new Exception("Context object doesn't implement IENOXContext");
		}
		if (iENOXCompIds == null)
			throw new Exception("Paths argument is null");
		List<IENOXComponentId> lResult =new ArrayList<IENOXComponentId>();
		
		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::areXCADReferencesSynchronized");
		mlogger.debug("iENOXCompIds size is: " + iENOXCompIds.size());
		
		
		// retrieve profiler
		ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler				lProfiler		=	null;
		if(lRegistry != null){
			lProfiler	=	lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_ISXCADINSTANCESSYNCHRONIZED);
		}
		
		// retrieving informations
		Context			lContext						=	((ENOPSUContext) iContext).getSecondaryContext();
		List<String> 	lPublicIds					=	new ArrayList<>();
		Map<String,IENOXComponentId> lidPerPublicids=	new HashMap<>();
		for (IENOXComponentId lIENOXCompId : iENOXCompIds){
			// With duplicate public ids, the later component id wins in this map while the list
			// keeps every pid. At most one component id per public id can be returned.
			lidPerPublicids.put(lIENOXCompId.getPublicId(), lIENOXCompId);
			lPublicIds.add(lIENOXCompId.getPublicId());
		}
		List<Oxid> lOxids = mOxidServices.getOxidsFromPids(lContext, lPublicIds);
		List<INavBusObject> lNavBusObjects = new ArrayList<INavBusObject>();
		for(Oxid lTmpOxid : lOxids){
			INavBusObject lTmpNavBusObject = mNavBusProvider.createNavBusObject(lContext, lTmpOxid);
			lNavBusObjects.add(lTmpNavBusObject);
		}
		Map<INavBusObject,List<INavBusObject>> lPerOwnerNavbusObjects = retrieveMappingOwnerForRelatedContextRefs((IENOXContext)iContext,lNavBusObjects,iCADName);
		
		// With no owner mapping, the result is empty and no nested profiling section is started.
		if(!lPerOwnerNavbusObjects.isEmpty()){
			if(lProfiler != null){
				lProfiler.startNested(PROFILING_IPRDXCADOPENSERVICES_GETOPERATIONSTOUPDATEXCADOBJECTS);
			}
			mlogger.debug("Call IPrdXCADOpenServices.getOperationsToUpdateXCADObjects with iAndChildren and iInSession parameters equals to true");


			Map<String, Object> lSynchoAttrAndCadNameVals	=	((ENOPSUContext) iContext).getAttributesPerTypeForSynchroComputation(iCADName);
			
			// Passed as the options argument of getOperationsToUpdateXCADObjects.
			Hashtable HT = new Hashtable(); 
			HT.put("NO_CESTAMP", true);
			// Call getOperationsToUpdateXCADObjects method
			Map<INavBusObject,List<IPrdXCADOperation>> lXCADOperations = mPrdXCADOpenServices.getOperationsToUpdateXCADObjects(lContext,
																																										lPerOwnerNavbusObjects,
																																										false,
																																										false,
																																										lSynchoAttrAndCadNameVals,
																																										HT);
			mlogger.debug("Size of returned map: " + lXCADOperations.size());

			// Keep the requested components that are their own owner and need no operation
			if(lXCADOperations != null){
				Set<INavBusObject> lPlmCoreObjs = lXCADOperations.keySet();
				for (INavBusObject lPlmCoreObj : lPlmCoreObjs) {
					// The owner's physical id is compared with each operation's 3D object below.
					String lOwnerID = ((IOxIdentifiable)lPlmCoreObj).getOxid().getPhysicalid();
					List<IPrdXCADOperation> lOperations = lXCADOperations.get(lPlmCoreObj);
					for(IPrdXCADOperation lOperation : lOperations){
						IPrdXCADOperation.Kind 	lOperationKind = lOperation.getOperationKind();
						INavBus 			l3DExpO = lOperation.get3DExpObject();

						if (lOperationKind.equals(IPrdXCADOperation.Kind.NOOPERATION) && l3DExpO != null){
							String l3DExpID = ((IOxIdentifiable)l3DExpO).getOxid().getPhysicalid();
							// Requested components are looked up by physical id here, so a
							// component is found only if its public id equals its physical id.
							IENOXComponentId lENOXCompoId = lidPerPublicids.get(l3DExpID);
							if(lENOXCompoId!=null){
								// The keys of lXCADOperations are the representations used as
								// owners. A requested component is returned only when it is that
								// representation itself and needs NOOPERATION. References resolved
								// through another owner are never returned.
								if( lOwnerID.equals(l3DExpID)){//only validate if it is the owner
									lResult.add(lENOXCompoId);
								}
							}
						}
					}
				}
			}
		}
		return lResult;
	}

	
	/**
	 * This method allows to map the Context References with their owner.
	 * This method is associated the SDK API 'mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lContext, iContextRefNavBusObjects)'
	 * @param iContext
	 * @param iContextRefNavBusObjects 	list of NavBus context references element
	 * @param iCADName 					program name
	 * @return : map representing the mapping owner for whom the context references are linked to. Mapping is ownerObject as key >list of context references as value
	 * @throws Exception
	 */
	
	private Map<INavBusObject,List<INavBusObject>> retrieveMappingOwnerForRelatedContextRefs(IENOXContext iContext,List<INavBusObject> iContextRefNavBusObjects, String iCADName)  throws Exception{

		mlogger.debug("#### Entering ENOPSUXCADNavigationServices::retrieveMappingOwnerForRelatedContextRefs");
		mlogger.debug("iContextRefNavBusObjects size is: " + iContextRefNavBusObjects.size());
		mlogger.debug("iCADName is: " + iCADName);

		Context						lContext							= 	((ENOPSUContext) iContext).getSecondaryContext();
		Map<INavBusObject,List<INavBusObject>> result						= new HashMap<INavBusObject,List<INavBusObject>>();
		// A null CAD name is passed on as an empty string.
		String	lCadOption	=null;
		if(iCADName!=null){
			lCadOption						=	iCADName;
		}
		else{
			lCadOption						=	"";
		}
		
		// The lookup in the loop below needs the returned keys to be equal to the input objects.
		Map<INavBusObject,INavBusObject> 		lIObjectsToRepObjMap 				= 	mPrdXCADNavigationServices.getRepresentationsWithXCADFileAllInputs(lContext, iContextRefNavBusObjects,lCadOption);
		Map<String,INavBusObject> ContextRefMissingChanges = new HashMap();
		Map<String,INavBusObject> ContextRefResolved = new HashMap();

		for (INavBusObject iobject : iContextRefNavBusObjects) {
			String lPublicId = ((IOxIdentifiable) iobject).getOxid()
					.getPhysicalid();
			INavBusObject irepObj = lIObjectsToRepObjMap.get(iobject);

			if (null != irepObj)
			// mapped!
			{
				List<INavBusObject> lcontextRefobj = new ArrayList<INavBusObject>();
				lcontextRefobj.add(iobject);
				// Each representation gets a new one-element list. When two inputs resolve to the
				// same representation, only the last one stays in the result, while
				// ContextRefResolved records both.
				result.put(irepObj, lcontextRefobj); 
				
				ContextRefResolved.put(lPublicId, irepObj );
				
			}
			else {ContextRefMissingChanges.put(lPublicId, iobject);
				}
		}

		
		 if(!ContextRefMissingChanges.isEmpty()){
							// these context refs have no direct link with a rep:
							// the ones that are ECs are resolved through their
							// products, whose reps are the owners
							//
							// Map<Representations (owners), List<context
							// references>> is returned
							
							IVPLMXCADECNav ecmodeler=	((ENOPSUContext) iContext).getECModeler();
							Set<String> lMissingPids = ContextRefMissingChanges.keySet();
							List<String> lMissingPidsAsList = new ArrayList<String>(
									lMissingPids);
							
							// Only references with no representation are checked. Those that are
							// not ECs are left out of the result entirely.
							Map<String, Boolean> mapIsEcMissingChanges = ecmodeler
									.isEC(lContext, lMissingPidsAsList);
							
							List<String> missingECForPidAsList = new ArrayList<String>();
							for (Map.Entry<String, Boolean> entry : mapIsEcMissingChanges
									.entrySet()) {
								if (entry.getValue())
									missingECForPidAsList.add(entry.getKey());
							}

							if (!missingECForPidAsList.isEmpty()) {

								// from this list we have to :
								// 1 get the products of the ECs: they are the ones
								// on which the reps are retrieved.

								Map<String, List<String>> productsPerEc = ecmodeler
										.GetProductsFromECs(lContext,
												missingECForPidAsList);

								// Inverts the EC-to-products map into product-to-ECs, so an EC
								// linked to several products appears under each of them.
								Map<String, List<String>> productsEloPerProduct = new HashMap<String, List<String>>();

								// 2 for each product we retrieve the rep
								List<String> ProductAddedPidsAsList = new ArrayList<String>();

								// trying at first to get the already resolved reps
								// (owner of the ctx refs) from reps of iContextRefNavBusObjects

								for (Map.Entry<String, List<String>> lentry : productsPerEc
										.entrySet()) {

									String eCId = lentry.getKey(); // ec
									List<String> eCtxrefList = lentry.getValue();

									for (String linkeP : eCtxrefList) {

										if (productsEloPerProduct.containsKey(linkeP)) {
											productsEloPerProduct.get(linkeP).add(eCId); // adding the ec to the product, in other words the product owns this ec
										} else {
											List<String> listecns = new ArrayList<String>();
											listecns.add(eCId);
											productsEloPerProduct.put(linkeP, listecns);

										}
									}

								}

								for (Map.Entry<String, List<String>> ladd : productsEloPerProduct
										.entrySet()) {

									String product = ladd.getKey();
									List<String> ecs = ladd.getValue();

									// trying to resolve the rep from the one already
									// resolved.
									if (ContextRefResolved.containsKey(product)) {
										INavBusObject rep = ContextRefResolved
												.get(product);
										List<INavBusObject> listContextRepObj = result
												.get(rep);
										for (String singleEC : ecs) {
											INavBusObject busEcobj = ContextRefMissingChanges
													.get(singleEC);
											listContextRepObj.add(busEcobj);
											// An EC listed under several products ends up recorded
											// with the representation of whichever product is
											// handled last.
											ContextRefResolved.put(singleEC, rep); // add to the resolved list
										}
									} else {
										ProductAddedPidsAsList.add(product);
									}
								}

								// if some are remaining != nothing better and we have
								// to resolve
								if (!ProductAddedPidsAsList.isEmpty()) {

									List<Oxid> lProductsContext = mOxidServices
											.getOxidsFromPids(lContext,
													ProductAddedPidsAsList);
									List<INavBusObject> lNewNavBusProducts = new ArrayList<INavBusObject>(); // used as input for the next call

									for (Oxid coid : lProductsContext) {
										INavBusObject lTmpNavBusObject = mNavBusProvider
												.createNavBusObject(lContext, coid);
										lNewNavBusProducts.add(lTmpNavBusObject);

									}

									// get all missing links now with products !
									// performs the link between all context ref and these product

									Map<INavBusObject, INavBusObject> nbusObjectToRepObjMap = mPrdXCADNavigationServices
											.getRepresentationsWithXCADFileAllInputs(
													lContext, lNewNavBusProducts,lCadOption);

									for (Map.Entry<INavBusObject, INavBusObject> lframero : nbusObjectToRepObjMap
											.entrySet()) {

										INavBusObject lframeProductPid = lframero.getKey(); // product
										String lPublicId = ((IOxIdentifiable) lframeProductPid)
												.getOxid().getPhysicalid();
										INavBusObject irepObj = lframero.getValue();

										List<INavBusObject> lcontextRefobjListmapped = new ArrayList<INavBusObject>();
										// A new list is stored under this representation. Any
										// context references already kept under it, from the first
										// lookup or from the already-resolved branch, are replaced
										// by the ECs of this product only.
										result.put(irepObj, lcontextRefobjListmapped);

										// The physical id of each returned product key must be one
										// of the product pids requested, because ecPids is
										// iterated below without a null check.
										List<String> ecPids = productsEloPerProduct
												.get(lPublicId);

										for (String singleEC : ecPids) {
											INavBusObject busEcobj = ContextRefMissingChanges
													.get(singleEC);
											lcontextRefobjListmapped.add(busEcobj);
											ContextRefResolved.put(singleEC, irepObj);
										}
									}
								}

							

								// we are done with resolving missing links.****

							}
		 }

		 return result;
	}

	/**
	 * Asks the family modeler whether the family's XCAD identifier is stable. Any failure is
	 * printed and rethrown unchanged.
	 */
	public boolean isFamilyStable(IENOXContext iContext, IENOXComponentId iFamilyItem) throws Exception {
		
		
		IVPLMXCADFamilyModelRepNav modeler = null;
		boolean isStable = false;
		
		try {
			// retrieve profiler
			ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
			if(lRegistry != null){
				lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_GETXCADFAMILYACTIVEITEM);
			}

			ENOPSUContext ctx = (ENOPSUContext) iContext;
			modeler = ctx.getFamilyModeler();
			Context lContext = ctx.getSecondaryContext();
			
			// A null item is rejected only after the modeler and the secondary context have been
			// fetched.
			if (iFamilyItem == null)
				throw new Exception("Family not found");
			
			String familyId = iFamilyItem.getPublicId();
			
			Oxid lFamilyOXID = mOxidServices
					.getOxidFromPid(lContext, familyId);
			
			INavBusObject familyBusObject = mNavBusProvider.createNavBusObject(
					lContext, lFamilyOXID);
			// The family object is passed in all three object positions to obtain its XCAD
			// identifier.
			String familyIdentifier = mMappingXCADServices
					.getXCADIdentifer(lContext, familyBusObject,
							familyBusObject, familyBusObject,ctx.getCADOrigin());
			
			Map<String, String> mapItemPidNameToCheck = new HashMap<>();
			mapItemPidNameToCheck.put(familyId, familyIdentifier);
			Map<String, Boolean> resultAreStable = modeler.areItemsIdStable(lContext,
					mapItemPidNameToCheck);
			
			// If the modeler returns no entry for familyId, unboxing the null Boolean throws
			// NullPointerException, which is printed and rethrown below.
			isStable = resultAreStable.get(familyId);
	
			
			
		} catch (Exception e) {
			e.printStackTrace();
            throw e;
		}
		
		return isStable;
	}
	
	
	/**
	 * Returns the physical id found on the from side of the item's XCADItem relationship, as
	 * printed by MQL.
	 */
	public String getFamilyFromItem(Object iContext, String iId) throws Exception {

		MQLCommand lPrintMQLCommand = new MQLCommand();
		// $1 and $2 are filled from the argument list in order, so the item id is not concatenated
		// into the command text.
		String cmd = "print bus $1 select $2 dump";
		List<String> arguments = List.of(iId, "to[XCADItem].from.physicalid");
		// iContext is typed Object but must be an ENOPSUContext.
		lPrintMQLCommand.executeCommand(((ENOPSUContext) iContext).getSecondaryContext(), cmd, arguments);
		// An MQL error is only logged. The trimmed result is returned anyway.
		if (lPrintMQLCommand.getError() != null && !lPrintMQLCommand.getError().isEmpty()) {
			String error = lPrintMQLCommand.getError();
			mlogger.error("#### New error getting family from item .... ");
			mlogger.debug("#### launched command cmd : \"{}\" args : \"{}\"", cmd, arguments);
			mlogger.error("Message : " + error);
		}
		
		String result = lPrintMQLCommand.getResult().trim();
		mlogger.debug("cmd : \"{}\" args : \"{}\" result : \"{}\"", cmd, arguments, result);
		
		return result;

	}

	/**
	 * 
	 * Checks out files from template
	 * 
	 * @param iContext
	 *            Context
	 * @param templateId
	 *            PID of Template
	 * @param templateClasses
	 *            Set of type classes (e.g. "TYPE_COMPONENT_LIKE",
	 *            "TYPE_DRAWING_LIKE")
	 * @param TemplateOrigin
	 *            template Origin
	 * @param TemplateDir
	 *            directory where the files are written
	 * @return Map containing the Authoring file path and, if any, the Visu
	 *         file path
	 * @throws Exception
	 */
	private Map<String, String> checkoutTemplateFiles(IENOXContext iContext, String templateId, Set<String> templateClasses, String TemplateOrigin, String TemplateDir) throws Exception {
		// Streams requested: authoring always, plus CGR for component-like templates, or UDL and
		// SVG for drawing-like ones.
		mlogger.entry("checkout Template Files with template id : "+templateId+", template class: "+templateClasses+", template origin :"+TemplateOrigin+"template DIR:"+TemplateDir);

		Map<String, String> lCheckoutFileslist = new HashMap<String, String>();

		try {

			IENOXComponentId lFoldedContext = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName,
					templateId);

			Map<IENOXComponentId, List<ENOXStreamInformation>> localModifiedFiles = new HashMap<IENOXComponentId, List<ENOXStreamInformation>>();
			List<ENOXStreamInformation> lStreams = new ArrayList<ENOXStreamInformation>();
			boolean createDerivated = false;

			// Creating a ENOXStreamInformation for each file
			String lFileUUID 		 = UUID.getNewUUIDHEXString();
			String lVisuFileUUID = null;

			String origin =TemplateOrigin;
			// Check the type passed
			if (templateClasses.contains("TYPE_COMPONENT_LIKE") || templateClasses.contains("TYPE_DRAWING_LIKE")) {
				createDerivated = true;
				lVisuFileUUID = UUID.getNewUUIDHEXString();

			}
			// create Stream object depending on the type sent as parameter
			ENOXStreamInformation lENOXStreamInfoAuthoring = new ENOXStreamInformation(lFileUUID,
					"Authoring", null,
					lFoldedContext, origin);
			ENOXStreamInformation lENOXStreamInfoDerivated = null;
			ENOXStreamInformation lSVGENOXStreamInformation = null;
			// When both classes are given, the component-like branch is taken and only a CGR
			// derived stream is built.
			if (templateClasses.contains("TYPE_COMPONENT_LIKE")) {
				lENOXStreamInfoDerivated = new ENOXStreamInformation(lVisuFileUUID,
						"Derived",
						"CGR", lFoldedContext, origin);

			} else if (templateClasses.contains("TYPE_DRAWING_LIKE")) {
				lENOXStreamInfoDerivated = new ENOXStreamInformation(lVisuFileUUID,
						"Derived", "UDL",
						lFoldedContext, origin);
				// The SVG stream shares the visualization UUID with the UDL stream.
				lSVGENOXStreamInformation = new ENOXStreamInformation(lVisuFileUUID,
						"Derived", "SVG",
						lFoldedContext, origin);
			}

			// Prepare list of streams
			lStreams.add(lENOXStreamInfoAuthoring);
			if (createDerivated) {
				lStreams.add(lENOXStreamInfoDerivated);
				if (templateClasses.contains("TYPE_DRAWING_LIKE"))
					lStreams.add(lSVGENOXStreamInformation);

			}
			localModifiedFiles.put(lFoldedContext, lStreams);

			// Checkout Folded CAD creating a ticket
			Map<ENOXTicketInformation, List<ENOXStreamInformation>> lticketInfoCheckoutList = checkOutXCADFilesForMultipleTickets(
					iContext, localModifiedFiles, false);
			mlogger.debug("Tickets for checkout : "+lticketInfoCheckoutList);

			// No ticket means nothing can be checked out, so the template is treated as
			// unreadable.
			if (null == lticketInfoCheckoutList || lticketInfoCheckoutList.isEmpty())
				throw new Exception("An error occurred while retrieving files from template : tickets checkout is empty!");

			// Do the checkout for each file of each Ticket object created
			boolean visuStreamFound =false; // used in case of visu required but missing
			for (Map.Entry<ENOXTicketInformation, List<ENOXStreamInformation>> entry : lticketInfoCheckoutList.entrySet()) {

				ENOXTicketInformation iTicketInformation = entry.getKey();
				List<ENOXStreamInformation> ilistOfFiles = entry.getValue();

				// checkout each file
				for (ENOXStreamInformation iStreamInfoToCkeckout : ilistOfFiles) {
				
					String filename = iStreamInfoToCkeckout.getStreamName();
					if (null != filename && !filename.isEmpty()) {
						
						final String lFilePath=TemplateDir + File.separator + filename;

						mlogger.debug("File path : " + lFilePath);
						// output stream where each file will be saved

						OutputStreamSource getOutStream = new OutputStreamSource() {
							// Each checkout call gets its own source, bound to that stream's file
							// path under TemplateDir.
							public OutputStream getNextOutputStream(String locationId, boolean zipOut) throws IOException {

								return new BufferedOutputStream(new FileOutputStream(new File(lFilePath)));
							}

						};

						Context lContext = ((ENOPSUContext) iContext).getSecondaryContext();

						// The checkout reuses the cookies and host of the secondary context's
						// session.
						String strCookiesFcsClient = lContext.getSession().getCookieString();
						String serverHost = lContext.getSession().getHost();

						// Checkout using FCS client
						FcsClient.checkout(iTicketInformation.getsTicket(), iTicketInformation.getsActionURL(),
								strCookiesFcsClient, null, getOutStream, serverHost, null, true);

						
						String lStreamname = iStreamInfoToCkeckout.getStreamKind();
						if ("Authoring".equals(lStreamname)) {

							// For a drawing-like template, both the UDL and SVG streams are
							// Derived, so the "Visu" entry keeps whichever path is handled last.
							lCheckoutFileslist.put("Authoring", lFilePath);// store the authoring path

						} else if ("Derived".equals(lStreamname)) {

							lCheckoutFileslist.put("Visu", lFilePath); // store the Visu file path visualization
																	// simple file
							visuStreamFound= true;
						}

					} else if (!iStreamInfoToCkeckout.getStreamKind().equals("Derived")) // erreur
						throw new Exception("An error occurred while retrieving files from template");
				}
			}


			
			// A visualization file is mandatory for component-like and drawing-like templates.
			if(!visuStreamFound && (templateClasses.contains("TYPE_COMPONENT_LIKE") || templateClasses.contains("TYPE_DRAWING_LIKE")))
				throw new Exception("An error occurred while retrieving files from template : Visualization file is missing");

		} catch (Exception e) {

			// Every failure, including the specific messages thrown above, is rethrown with one
			// generic message. The original text reaches only the debug log and the stack trace.
			mlogger.debug("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new Exception("An error occurred while retrieving files from template ");

		}
		mlogger.exit(lCheckoutFileslist);
		return lCheckoutFileslist;

	}

	/**
	 * Create a temporary directory inside the system temp directory
	 * (java.io.tmpdir). Structure is $Temp_dir/$UUID. Don't add file .tmp at
	 * the end of the name.
	 * 
	 * @return Directory File Object or null if not success
	 */
	private File createTempDirectory() {
		
		mlogger.entry("createTempDirectory");
	    File temporaryDirectory = null;
	    
		String tmpDirLoc = System.getProperty("java.io.tmpdir");	
		mlogger.debug("Creating temp directory in {}",tmpDirLoc);
		
		 // If java.io.tmpdir is unset or empty, the result is null.
		 if(null != tmpDirLoc && !tmpDirLoc.isEmpty()){
			    // The path is the system temp directory followed by a new UUID hex name. Only this
			    // last level is created.
			    String Template_Auth_param = tmpDirLoc +File.separator+ UUID.getNewUUIDHEXString();
				temporaryDirectory =  new File(Template_Auth_param) ;
				// A directory already at that path is returned as is. If mkdir fails, the method
				// returns null.
				if(!temporaryDirectory.isDirectory()) //not existing
				{
						
						boolean result = temporaryDirectory.mkdir();
						mlogger.info("Create Temp directory : "+Template_Auth_param+", with result : "+result);
						if(!result) //something happen
							temporaryDirectory=null;
				}
	    }
		 else temporaryDirectory=null;
		 
		 mlogger.exit(temporaryDirectory);
		 return temporaryDirectory;
	   
	}
	
	
	/***
	 * Check out files from template and store them to a temp directory
	 * 
	 * @param ctx context
	 * @param BC PID of the template
	 * @param typeForCheckout type classes of the template, namely TYPE_COMPONENT_LIKE, TYPE_DRAWING_LIKE
	 * @param plmOriginForCheckout template origin
	 * @return the file object each file needed: Authoring and visu
	 */
	public Map<String, File> checkoutFilesFromTemplate(IENOXContext ctx,String BC,Set<String> typeForCheckout,String plmOriginForCheckout ) throws Exception {

		
		mlogger.entry("checkout Files From Template with template id : "+BC+", template class: "+typeForCheckout+", and template origin :"+plmOriginForCheckout);
		
		 Map<String,File> filesForCAA = new HashMap<String,File>();
		
		try {
			
			String TemplateId=null;
			String TemplateDir=null;

			mlogger.debug("Template is a Pid. First chekout its files in a temp directory.");


				// A new directory is created per call and left in place, because the returned
				// files point into it.
				File temporaryDirectory = createTempDirectory();
				if(null == temporaryDirectory)
					throw new Exception("An error occurred while retrieving files from template");

				TemplateDir = temporaryDirectory.getAbsolutePath();
				mlogger.debug("Template dir name {}",TemplateDir);
				TemplateId=BC;

			
	        mlogger.debug("Calling checkout template file...");
			Map<String, String> temp=checkoutTemplateFiles(ctx,TemplateId,typeForCheckout,plmOriginForCheckout,TemplateDir);
			if(null!=temp)
			mlogger.debug("Output Output of checkout template is filepath {}",temp);
			else	mlogger.error("[ERROR] Output of checkout template is EMPTY filepath !");
		
		
			// The authoring file is required. The visualization file is optional.
			if(!temp.containsKey("Authoring") || temp.get("Authoring").isEmpty() )
				throw new Exception("An error occurred while retrieving files from template");
			filesForCAA.put("Authoring", new File(temp.get("Authoring")));
			
			if(temp.containsKey("Visu") && !temp.get("Visu").isEmpty()){
				filesForCAA.put("Visu", new File(temp.get("Visu")));
			}

    
		} catch (Exception e) {
  
			mlogger.debug("Exception : " + e.getMessage());
			e.printStackTrace();
			throw new Exception("An error occurred while retrieving files from template");

		}
		mlogger.exit(filesForCAA);
		return filesForCAA;

	}


	public void getSettingsForSource(IENOXContext context, String iProductId, Map<String, String> iSettings)
			throws Exception {
		Context lContext = ((ENOPSUContext) context).getSecondaryContext();
		// Retrieve the collaborative space name and the latest state
		Object latestStateObject = null;
		Object sColStateNamesObject = null;
		// Page entries are keyed by upper-case name, so the Toolbox widget is found under
		// "TOOLBOX".
		Map<String, Map<String, String>> pageContent =StandardPageMgt.getPageInfoContent(lContext);

		// Filter on Toobox widget
		String lastStateName = "Toolbox";

		// Check if the Toolbox widget exist
		if (null != pageContent && pageContent.containsKey(lastStateName.toUpperCase())) {
			String orderedStateNames = pageContent.get(lastStateName.toUpperCase()).get(StandardPageMgt.state);
			String lColStateNames = pageContent.get(lastStateName.toUpperCase()).get(StandardPageMgt.collabSpace);
			// The values are written into the caller's map. If the entry is missing, iSettings is
			// left unchanged and only an error is logged.
			iSettings.put("state", orderedStateNames);
			iSettings.put("cs", lColStateNames);
		} else {
			// No Toolbox settings found
			mlogger.error("unable to get settings for source {}", iProductId);
		}
	}

	
	/**
	 * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices#isLastVersion(com.lanvebex.enox.common.services.itf.def.IENOXContext
	 *      iContext, List<IENOXComponentId> iENOXCompId)
	 */
	@Override
	public Map<IENOXComponentId, Boolean> isLastVersion(IENOXContext iContext, List<IENOXComponentId> iENOXCompId)
			throws Exception {
		
		// retrieve profiler
		ProfilerRegistry lRegistry = ProfilerRegistry.getThreadContextInstance();
		Profiler				lProfiler		=	null;
		if(lRegistry != null){
			lProfiler	=	lRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISLASTVERSION);
		}
		if(lProfiler != null){
			lProfiler.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_ISLASTVERSION);
		}
		
		// Only adds a nested profiling section around the inherited implementation.
		return super.isLastVersion(iContext, iENOXCompId);
	}
	
}
