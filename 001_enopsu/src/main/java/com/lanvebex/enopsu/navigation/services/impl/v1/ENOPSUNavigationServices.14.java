package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enovia.document.Document;
import com.lanvebex.enovia.e6wv2.foundation.db.PropertyUtil;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollection;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Datacollections;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.Dataobject;
import com.lanvebex.enovia.e6wv2.foundation.jaxb.ExpressionType;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.DataelementMapAdapter;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.RelelementMap;
import com.lanvebex.enovia.e6wv2.foundation.jaxbext.Select;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.Profiler;
import org.slf4j.profiler.ProfilerRegistry;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices
implements IENOXNavigationServices
{
	private final static 	 XLogger		mlogger			= XLoggerFactory.getXLogger(ENOPSUNavigationServices.class);

	protected enum EAttributeKind {
		COMPONENT,
		INSTANCE,
		FILTER
	}

	/**
	 * Holds, for each attribute kind, the db attribute to enox property map and the synonyms
	 * sharing the same db attribute.
	 */
	protected static class AttributesMapping {
		private final boolean
				isAttributesWithIntentedList;

		private final Map<EAttributeKind, Map<String, String>>
				dbAttrToEnoxMap; //dbAtt -> enovia prop

		private final Map<EAttributeKind, Map<String, Collection<String>>>
				synonyms;

		private AttributesMapping(Map<EAttributeKind, Map<String, String>> dbAttrToEnoxMap, Map<EAttributeKind, Map<String, Collection<String>>> synonyms, boolean isAttributesWithIntentedList) {
			this.dbAttrToEnoxMap = dbAttrToEnoxMap;
			this.synonyms = synonyms;
			this.isAttributesWithIntentedList = isAttributesWithIntentedList;
		}

		/**
		 * Throws for a kind with no map. After build this is only possible for a null kind, since
		 * all three kinds are filled.
		 */
		public Map<String, String> getDbAttrToProp(EAttributeKind kind) {
			final var map = dbAttrToEnoxMap.get(kind);
			if (null == map){
				throw new IllegalArgumentException("Unexpected value: " + kind);
			}
			return map;
		}

		public Map<String, Collection<String>> getSynonyms(EAttributeKind kind) {
			final var map = synonyms.get(kind);
			if (null == map){
				throw new IllegalArgumentException("Unexpected value: " + kind);
			}
			return map;
		}

		public boolean isAttributesWithIntentedList() {
			return isAttributesWithIntentedList;
		}

		/**
		 * Returns the live key set of the db map, not a copy.
		 */
		public Collection<String> getRequestedDbAttributes(EAttributeKind kind) {
			return getDbAttrToProp(kind).keySet();
		}

		public static class Builder {
			private final boolean
					isAttributesWithIntentedList;

			private Map<String, String>
					internalCompAttrDbToEnoxMap,
					internalInstAttrDbToEnoxMap,
					internalFilterAttrDbToEnoxMap; //dbAtt -> enovia  prop

			private Map<String, Collection<String>>
					internalCompPropSynonyms = new HashMap<>(),
					internalInstPropSynonyms = new HashMap<>(),
					internalFilterPropSynonyms = new HashMap<>();

			public Builder(boolean isAttributesWithIntentedList) {
				this.isAttributesWithIntentedList = isAttributesWithIntentedList;
			}

			/**
			 * With a non-empty list, only the listed enox properties that are keys of the map are
			 * mapped, in list order, and unknown names are dropped. With a null or empty list,
			 * every entry is mapped unless isAttributesWithIntentedList is set, in which case the
			 * mapping stays empty. The db map is replaced on every call.
			 */
			public Builder setComponentMapping(List<String> componentAttributes, final Map<String, String> pcomponentAttributes){
				internalCompAttrDbToEnoxMap = new HashMap<>();

				if (null != componentAttributes && !componentAttributes.isEmpty()) {
					componentAttributes.stream().filter(pcomponentAttributes::containsKey)
							.forEach(att -> addPropToDbComponentMapping(att, pcomponentAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pcomponentAttributes.entrySet().forEach(e -> addPropToDbComponentMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbComponentMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalCompAttrDbToEnoxMap, internalCompPropSynonyms);
			}

			public Builder setInstanceMapping(List<String> instanceAttributes, final Map<String, String> pinstanceAttributes){
				internalInstAttrDbToEnoxMap = new HashMap<>();

				if (null != instanceAttributes && !instanceAttributes.isEmpty()) {
					instanceAttributes.stream().filter(pinstanceAttributes::containsKey)
							.forEach(att -> addPropToDbInstMapping(att, pinstanceAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pinstanceAttributes.entrySet().forEach(e -> addPropToDbInstMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbInstMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalInstAttrDbToEnoxMap, internalInstPropSynonyms);
			}

			public Builder setFilterMapping(List<String> filterAttributes, final Map<String, String> pfilterAttributes){
				internalFilterAttrDbToEnoxMap = new HashMap<>();

				if (null != filterAttributes && !filterAttributes.isEmpty()) {
					filterAttributes.stream().filter(pfilterAttributes::containsKey)
							.forEach(att -> addPropToDbFilterMapping(att, pfilterAttributes.get(att)));
				} else if (!this.isAttributesWithIntentedList){
					pfilterAttributes.entrySet().forEach(e -> addPropToDbFilterMapping(e.getKey(),e.getValue()));
				}

				return this;
			}

			private void addPropToDbFilterMapping(final String enoxProp, final String dbAtt) {
				addPropToDbMapping(enoxProp, dbAtt, internalFilterAttrDbToEnoxMap, internalFilterPropSynonyms);
			}

			/**
			 * The first enox property mapped to a db attribute becomes the key's value, and later
			 * properties mapped to the same db attribute are added as its synonyms. For example,
			 * Title->title then Name->title gives {title: Title} and synonyms {Title: [Name]}. The
			 * db map is keyed by db attribute, but the synonym map is keyed by enox property.
			 */
			private void addPropToDbMapping(final String enoxProp, final String dbAtt, Map<String, String> dbAttrToEnoxMap, Map<String, Collection<String>> synonyms) {
				final String mappedEnoxPropInDbAtt  = dbAttrToEnoxMap.get(dbAtt);
				if (null != mappedEnoxPropInDbAtt){ //db attribute already requested as synonym, complete it
					synonyms.get(mappedEnoxPropInDbAtt).add(enoxProp);
				} else {
					dbAttrToEnoxMap.put(dbAtt, enoxProp);
					synonyms.put(enoxProp, new ArrayList<>());
				}
			}

			/**
			 * All three setters must have been called, even with empty lists, or building fails.
			 * The resulting maps are the builder's own instances, not copies.
			 */
			public AttributesMapping build(){
				if (null == internalCompAttrDbToEnoxMap || null == internalInstAttrDbToEnoxMap  || null == internalFilterAttrDbToEnoxMap){
					throw new IllegalStateException("Missing at least some data");
				}

				Map<EAttributeKind, Map<String, String>> allMaps = new EnumMap<>(EAttributeKind.class);
				allMaps.put(EAttributeKind.COMPONENT, internalCompAttrDbToEnoxMap);
				allMaps.put(EAttributeKind.INSTANCE, internalInstAttrDbToEnoxMap);
				allMaps.put(EAttributeKind.FILTER, internalFilterAttrDbToEnoxMap);

				Map<EAttributeKind, Map<String, Collection<String>>> allSynonyms = new EnumMap<>(EAttributeKind.class);
				allSynonyms.put(EAttributeKind.COMPONENT, internalCompPropSynonyms);
				allSynonyms.put(EAttributeKind.INSTANCE, internalInstPropSynonyms);
				allSynonyms.put(EAttributeKind.FILTER, internalFilterPropSynonyms);

				return new AttributesMapping(allMaps, allSynonyms, isAttributesWithIntentedList);
			}
		}
	}

	/**
	 * Returns a map keyed by object id. The document's own attributes are stored under pObjectId,
	 * and each file's attributes are stored under the file id. Requested names that match none of
	 * the branches are ignored.
	 */
	private Map<String, Map<String,String>> getBPSDocumentInfo(IENOXContext pContext, String pObjectId, List<String> pRequestedAttributes, List<String> pfAttributes) throws Exception{
		mlogger.debug("#### Entering ENOPSUNavigationServices::getBPSDocumentInfo ...");
		mlogger.debug("Requested DocumentId : "+ pObjectId);


		Map<String, Map<String,String>> lReturnedAttrMap = new HashMap<String, Map<String,String>>();
		//Prepare select
		String format=null;

		Select formatSelect = new Select ("DocFormat", "format", ExpressionType.BUS,
			null, false);
		Select reservedSelect = new Select ("Reserved", "reserved", ExpressionType.BUS,
			null, false);
		Select reservedBySelect = new Select ("ReservedBy", "reservedby", ExpressionType.BUS,
			null, false);

		// Retrieve the secondary context
		ENOPSUContext lENOPSUContext = (ENOPSUContext) pContext;
		Context lContext = lENOPSUContext.getSecondaryContext();

		Datacollection lDocCollection = new Datacollection();
		Dataobject lDataobj = new Dataobject();
		lDataobj.setId(pObjectId);
		lDocCollection.getDataobjects().add(lDataobj);

		List<Select> lSelect = new ArrayList<Select>();
		for(String lRequestedAttr: pRequestedAttributes){
			if(ENOXDeclarations.sDescription.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_DESCRIPTION);
			else if(ENOXDeclarations.sTitle.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_TITLE);
			else if(ENOXDeclarations.sRevision.equals(lRequestedAttr))
				lSelect.add(Document.SELECT_REVISION);
			else if(ENOXDeclarations.sLocked.equals(lRequestedAttr))
				lSelect.add(reservedSelect);
			else if(ENOXDeclarations.sLocker.equals(lRequestedAttr))
				lSelect.add(reservedBySelect);
		}
		// Format is always selected, even when not requested, because it is copied into every file
		// entry below.
		lSelect.add(formatSelect);

		//Retrieve attributes by using reflection
		Class<?> lDocument = Class.forName("com.lanvebex.enovia.document.Document");
		Object lObjectInstance = lDocument.newInstance();
		String lMethodName = "getDocumentInfo";
		Object[] lParams = new Object[] {lContext,lDocCollection,lSelect};
		List<Method> lMethodList = Arrays.asList(lDocument.getDeclaredMethods());
		// Only the first declared method with this name is invoked. If there is none, nothing is
		// called and the document entry stays empty. setAccessible allows calling it even if it is
		// not public.
		for (Method lMethod : lMethodList) {
			if (lMethod.getName().equals(lMethodName)) {
				lMethod.setAccessible(true);
				mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
				lMethod.invoke(lObjectInstance, lParams);
				break;
			}
		}

		Map<String,String> lAttrinfoMap = new HashMap<String,String>();
		// The invoked method fills the collection passed to it, so results are read back from
		// lDocCollection itself. Only the first data object is used.
		List<Dataobject> lInfoObjectList    = (List<Dataobject>) lDocCollection.getDataobjects();
		if (!lInfoObjectList.isEmpty()) {
			mlogger.debug("DataObjectList size after invoke : " + lInfoObjectList.size());
			Dataobject lInfoDataObject = lInfoObjectList.get(0);
			if (null != lInfoDataObject) {
				DataelementMap lInfoDataElementMap = lInfoDataObject.getDataelements();
				if (lInfoDataElementMap != null && !lInfoDataElementMap.isEmpty()) {
					mlogger.debug("DataElemMap size after invoke : " + lInfoDataElementMap.size());
					Iterator lIter = lInfoDataElementMap.entrySet().iterator();
					while (lIter.hasNext()) {
						Map.Entry lPair = (Map.Entry) lIter.next();
						String lAttrName = (String) lPair.getKey();
						String lAttrValue = (String) lPair.getValue();
						if(Document.SELECT_DESCRIPTION.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sDescription, lAttrValue);
						else if(Document.SELECT_TITLE.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sTitle, lAttrValue);
						else if(Document.SELECT_REVISION.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sRevision, lAttrValue);
						else if(formatSelect.getName().equals(lAttrName)){
							format=lAttrValue;
						}
						else if(reservedSelect.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sLocked, lAttrValue);
						else if(reservedBySelect.getName().equals(lAttrName))
							lAttrinfoMap.put(ENOXDeclarations.sLocker, lAttrValue);
					}
				}
			}
		}

		lReturnedAttrMap.put(pObjectId, lAttrinfoMap);

		// If file attributes are requested, retrieve the files of the document

		if(null != pfAttributes && !pfAttributes.isEmpty()){
			Datacollections lfinalDataObject = null;
			Datacollection lDocCollectionFormat = new Datacollection();
			Dataobject DataobjFormat = new Dataobject();
			DataobjFormat.setId(pObjectId);
			lDocCollectionFormat.getDataobjects().add(DataobjFormat);

			List<Select> lfSelect = new ArrayList<Select>();
			// The id is always selected so each file can be keyed by its own id. Files returned
			// without an id are left out of the result.
			lfSelect.add(Document.SELECT_ID);
			for(String lfRequestedAttr: pfAttributes){
				if(ENOXDeclarations.sTitle.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_TITLE);
				else if(ENOXDeclarations.sName.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_NAME);
				else if(ENOXDeclarations.sRevision.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_REVISION);
				else if(ENOXDeclarations.sRealType.equals(lfRequestedAttr))
					lfSelect.add(Document.SELECT_TYPE);
			}

			String lfMethodName = "getDocumentFilesInfo";
			Object[] lfParams = new Object[] {lContext,lDocCollectionFormat,null,lfSelect};
			for (Method lMethod : lMethodList) {
				if (lMethod.getName().equals(lfMethodName)) {
					lMethod.setAccessible(true);
					mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
					lfinalDataObject=(Datacollections)lMethod.invoke(lObjectInstance, lfParams);
					break;
				}
			}

			if(null != lfinalDataObject){
				List<Datacollection> lfdataCollectionsList = lfinalDataObject.getDatacollections();

				for(Datacollection lfdataCollection : lfdataCollectionsList){
					if(null != lfdataCollection){
						List<Dataobject> lfdfinalDataObjectList = lfdataCollection.getDataobjects();

						for(Dataobject lfdfinalObj : lfdfinalDataObjectList){
							if(null != lfdfinalObj){
								DataelementMap lfDataElementMap = lfdfinalObj.getDataelements();

								if (lfDataElementMap != null && !lfDataElementMap.isEmpty()) {
									mlogger.debug("FileDocDataElemMap size after invoke : " + lfDataElementMap.size());
									Map<String,String> lfAttrinfoMap = new HashMap<String,String>();
									String fileId = null;

									Iterator lIter = lfDataElementMap.entrySet().iterator();
									while (lIter.hasNext()) {
										Map.Entry lPair = (Map.Entry) lIter.next();
										String lAttrName = (String) lPair.getKey();
										String lAttrValue = (String) lPair.getValue();

										if(Document.SELECT_ID.getName().equals(lAttrName)){
											fileId = lAttrValue;
										}
										else if(Document.SELECT_TITLE.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sTitle, lAttrValue);
										else if(Document.SELECT_NAME.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sName, lAttrValue);
										else if(Document.SELECT_REVISION.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sRevision,lAttrValue);
										else if(Document.SELECT_TYPE.getName().equals(lAttrName))
											lfAttrinfoMap.put(ENOXDeclarations.sRealType,lAttrValue);
									}
									// Every file gets the document's format, which is null if the
									// first query did not return one.
									if(null != pfAttributes && pfAttributes.contains("Format")){
										lfAttrinfoMap.put("Format", format);
									}

									if(null != fileId){
										lReturnedAttrMap.put(fileId,lfAttrinfoMap);
									}
								}
							}
						}
					}
				}

			}
		}
		mlogger.debug("Before returning. lReturnedAttrMap : "+lReturnedAttrMap);
		return lReturnedAttrMap;
	}

	/**
	 * For each component, collects linked specification and reference documents. Each link is
	 * appended to pFlatList as [componentId, relationshipId, documentId], and pExposedTypes gets
	 * one entry for the relationship and one for the document. File ids per master go into
	 * pFileMap.
	 */
	public void lightExpandBPSDocuments(IENOXContext pContext,
										Set<IENOXComponentId> pComponentIds, 
										List<List<String>> pFlatList,
										List<Map<String,Object>> pExposedTypes,
										Map<String,List<String>> pFileMap) throws Exception {
		mlogger.debug("#### Entering ENOPSUNavigationServices::lightExpandBPSDocuments ...");
		mlogger.debug("Number of requested ComponentIds : "+ pComponentIds.size());

		// Retrieve the secondary context
		ENOPSUContext lENOPSUContext = (ENOPSUContext) pContext;
		Context lContext = lENOPSUContext.getSecondaryContext();

		String latestVersionRel = "relationship_LatestVersion";
		// The symbolic relationship name must be resolved to the schema name before it is used
		// inside the select expression.
		latestVersionRel = PropertyUtil.getSchemaName(lContext, latestVersionRel);
		String sBPSSpecification = ENOPSUDeclarations.OOTB_TYPE_BPSSPECIFICATIONDOCUMENT;
		String sBPSRefDoc = ENOPSUDeclarations.OOTB_TYPE_BPSREFERENCEDOCUMENT;

		Select lExpandFilterAttrRel =
				new Select("relId",
						"physicalid",
						ExpressionType.REL, 
						null,    
						true) ; 
		
		// Reads the physical id of the object reached from the last revision through the
		// LatestVersion relationship. It keys pFileMap by that id.
		Select select_lastPsyId = new Select("fileMasterId", "last.to[" + latestVersionRel + "].from.physicalid", null, null, false);
					List<List<String>>  lLinks = new ArrayList<>();
					Datacollection lFileLookUp = new Datacollection();
					// Collect the specification and reference documents linked to each component
			
					for(IENOXComponentId lComponentId : pComponentIds){
						String lObjectId = lComponentId.getPublicId();	
			
						List<Select> lSelect = new ArrayList<Select>();
						lSelect.add(Document.SELECT_ID);
						lSelect.add(lExpandFilterAttrRel);
						Datacollection dc = Document.getRelatedDocuments(lContext, lObjectId, sBPSSpecification, "from", lSelect);
						List<Dataobject> dol = dc.getDataobjects();
						for( Dataobject o : dol)
						{
							DataelementMap doMap = o.getDataelements();
							RelelementMap romap = o.getRelelements();
							String sId = (String) doMap.get(Document.SELECT_ID.getName());
							ArrayList<String> sAL1= (ArrayList<String>) romap.get(lExpandFilterAttrRel.getName());
							// The relationship select returns a list, and only its first value is
							// used as the link id.
							String sRid = sAL1.get(0);
							mlogger.debug("For ObjectId : " + lObjectId + " found one linked (SpecificationDocument) Document. Id : " + sId + ", Link id : " + sRid);
							List<String> temp = new ArrayList<>();
							temp.add(lObjectId);
							temp.add(sRid);
							temp.add(sId);
							lLinks.add(temp);
							
							Dataobject sLinkDo = new Dataobject();
							// Queued once per document for the single file lookup made after the
							// loop.
							sLinkDo.setId(sId);
							if(!lFileLookUp.getDataobjects().contains(sLinkDo)) {
								lFileLookUp.getDataobjects().add(sLinkDo);
							}
							
							Map<String,Object> stype = new HashMap<String,Object>();
							stype.put("InternalIdentifier", sRid);
							stype.put("Exposed Type", sBPSSpecification);
							// The contains check keeps one entry per identifier and type across
							// all components.
							if(!pExposedTypes.contains(stype)) 
								pExposedTypes.add(stype);
							
							Map<String,Object> stype1 = new HashMap<String,Object>();
							stype1.put("InternalIdentifier", sId);
							stype1.put("Exposed Type", ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT);
							if(!pExposedTypes.contains(stype1))
								pExposedTypes.add(stype1);
						}
						
						List<Select> filesSelect = new ArrayList<Select>();
						filesSelect.add(Document.SELECT_ID);
						filesSelect.add(lExpandFilterAttrRel);
						Datacollection rasterfilesc = Document.getRelatedDocuments(lContext,lObjectId,sBPSRefDoc,"from",filesSelect);
					
						List<Dataobject> filedo = rasterfilesc.getDataobjects();
						
						for (Dataobject l : filedo) {
							DataelementMap doMap = l.getDataelements();
							RelelementMap romap = l.getRelelements();
							String sId = (String) doMap.get(Document.SELECT_ID.getName());
							ArrayList<String> sAL1 = (ArrayList<String>) romap.get(lExpandFilterAttrRel.getName());
							String sRid = sAL1.get(0);
							mlogger.debug("For ObjectId : " + lObjectId + " found one linked (Reference Document) Document. Id : " + sId + ", Link id : " + sRid);
							List<String> temp = new ArrayList<>();
							temp.add(lObjectId);
							temp.add(sRid);
							temp.add(sId);
							lLinks.add(temp);
							
							Dataobject sLinkDo = new Dataobject();
							sLinkDo.setId(sId);
							if(!lFileLookUp.getDataobjects().contains(sLinkDo)) {
								lFileLookUp.getDataobjects().add(sLinkDo);
							}
							
							Map<String,Object> stype = new HashMap<String,Object>();
							stype.put("InternalIdentifier", sRid);
							stype.put("Exposed Type", sBPSRefDoc);
							if(!pExposedTypes.contains(stype)) 
								pExposedTypes.add(stype);
							
							Map<String,Object> stype1 = new HashMap<String,Object>();
							stype1.put("InternalIdentifier", sId);
							stype1.put("Exposed Type", ENOPSUDeclarations.OOTB_TYPE_BPSDOCUMENT);
							if(!pExposedTypes.contains(stype1))
								pExposedTypes.add(stype1);
						}
						
					}
					Datacollections lResponseData = null;
					List<Select> lSelect1 = new ArrayList<Select>();
					lSelect1.add(Document.SELECT_ID);
					lSelect1.add(select_lastPsyId);
					Class<?> lDocument = Class.forName("com.lanvebex.enovia.document.Document");
					Object lObjectClass = lDocument.newInstance();	
					String lMethodNameFile = "getDocumentFilesInfo";
					Object[] lParams1 = new Object[] {lContext,lFileLookUp,null,lSelect1};
					List<Method> lMethodList = Arrays.asList(lDocument.getDeclaredMethods());
					for (Method lMethod : lMethodList) {
						if (lMethod.getName().equals(lMethodNameFile)) {
							lMethod.setAccessible(true);
							mlogger.debug("Invoke : " + lMethod.getName() + ", from class : " + lDocument.getName());
							lResponseData = (Datacollections)lMethod.invoke(lObjectClass, lParams1);
							break;
						}
					}
		
					if(null != lResponseData){
						List<Datacollection> lDataCollectionList   = (List<Datacollection>)lResponseData.getDatacollections();
						for(Datacollection lCollection : lDataCollectionList){
							String lpsyIdNew = null;
							List<String> lfileids = new ArrayList<String>();
							List<Dataobject> lDoList = lCollection.getDataobjects();
							for(Dataobject lDobject : lDoList){
								// Each data object is one file. Its id is collected under the
								// master id read from the same object.
								String pSId = (String)DataelementMapAdapter.getDataelementValue(lDobject, Document.SELECT_ID.getName());
								String lpsyId = (String)DataelementMapAdapter.getDataelementValue(lDobject, select_lastPsyId.getName());
								mlogger.debug("For Master Document : " + lpsyId + " found one lFile Document : " + pSId);
								lpsyIdNew=lpsyId;
								lfileids.add(pSId);
		
							}
							// The key comes from the last object read in the collection, so every
							// file in one collection is assumed to share the same master. An empty
							// collection puts a null key with an empty list.
							pFileMap.put(lpsyIdNew,lfileids);
						}
					}
					// pFlatList is filled only after the file lookup succeeds. A failure above
					// leaves it untouched, but pExposedTypes may already have been extended.
					if(null != lLinks && !lLinks.isEmpty()){
						pFlatList.addAll(lLinks);
						
					}

	}
	
    @Override
    public Map<IENOXComponentId,Boolean> isLastVersion(IENOXContext pContext, List<IENOXComponentId> dedupedGivenIDs) throws Exception
    {
        ProfilerRegistry lProfilerRegistry = ProfilerRegistry.getThreadContextInstance();
        Profiler lProfilerService          = null;
        
        if (lProfilerRegistry != null){
            lProfilerService = lProfilerRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXNAVIGATIONSERVICES_ISLASTVERSION);
        }
        if (lProfilerService != null){
            lProfilerService.startNested(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_ISLASTVERSION);
        }
        // Profiling starts only when the thread has a registry holding a profiler under this name.
        // The answer itself always comes from the parent implementation.
        return super.isLastVersion(pContext, dedupedGivenIDs);
    }

	private static class HierarchicalStructure{
  		private final String title;
  		private final String physicalId;
  		private String path;
  		private HierarchicalStructure parent;

  		private HierarchicalStructure(String title, String physicalId) {
  			this.title = title;
  			this.physicalId = physicalId;
  		}

	    /**
	     * The path is built once and cached, so changing the parent afterwards does not change an
	     * already computed path. For example, root "A" with child "B" gives "A/B". Parents must
	     * not form a cycle, because the computation recurses up the chain.
	     */
	    public String getPath() {
  			if (null == path){
  				if (null == parent){
  					path = getTitle(); //root
				} else {
  					path = parent.getPath() + "/" + getTitle();
				}
			}
			return path;
  		}

  		public HierarchicalStructure getParent() {
  			return parent;
  		}

  		public void setParent(HierarchicalStructure parent) {
  			this.parent = parent;
  		}

  		public String getTitle() {
  			return title;
  		}

  		public String getPhysicalId() {
  			return physicalId;
  		}

  		/**
  		 * Equality and hash use only physicalId, so two nodes with different titles but the same
  		 * id are equal.
  		 */
  		@Override
  		public int hashCode() {
  			return Objects.hash(physicalId);
  		}

  		@Override
  		public boolean equals(Object obj) {
  			if (this == obj)
  				return true;
  			if (obj == null)
  				return false;
  			if (getClass() != obj.getClass())
  				return false;
  			HierarchicalStructure other = (HierarchicalStructure) obj;
  			return Objects.equals(physicalId, other.physicalId);
  		}

		@Override
		public String toString() {
			return "HierarchicalStructure" + "[" + "title=" + title + ", physicalId=" + physicalId + "]";
		}
	}
}
