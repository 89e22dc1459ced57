package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUDictionary;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXDependencyLinkId;
import com.lanvebex.enox.common.services.itf.def.IENOXInstanceId;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXNavigationServices;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicEntityItf;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Context;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOPSUNavigationServices extends ENOPSULifecycleNavigationServices implements IENOXNavigationServices
{
	private final static XLogger mlogger = XLoggerFactory
			.getXLogger(ENOPSUNavigationServices.class);

	@Override
	public Map<IENOXComponentId, List<Map<String, String>>> getFolderInfo(IENOXContext context,
			final List<IENOXComponentId> componentIds) throws Exception {

		Map<IENOXComponentId, List<Map<String, String>>> folderInfosBatch = new HashMap<IENOXComponentId, List<Map<String, String>>>();
		
		try {
			// An empty list is rejected rather than answered with an empty map.
			if (componentIds.isEmpty())
				throw new Exception("List of IENOXComponentId empty.");
			String[] objectIdList = new String[componentIds.size()];
			Map<String, IENOXComponentId> idComponentMap = new HashMap<String, IENOXComponentId>();
			for(int i=0; i< componentIds.size(); i++){
				IENOXComponentId pluginId = componentIds.get(i);
				String sObjectId = pluginId.getPublicId() ;
				objectIdList[i] = sObjectId;
				idComponentMap.put(sObjectId, pluginId);
			}

			StringList queryFolder = new StringList(); // Selectables for the object id and its containing folders

			String objectIdParameter = "physicalid";
			String folderIdParameter = "to[Vaulted Objects].from.physicalid";
			String folderTitleParameter = "to[Vaulted Objects].from.attribute[Title]";
			String folderNameParameter = "to[Vaulted Objects].from.name";

			queryFolder.add( objectIdParameter ); 
			queryFolder.add( folderIdParameter );
			queryFolder.add( folderTitleParameter);
			queryFolder.add( folderNameParameter );
			
			// Only an ENOPSUContext is accepted here; any other IENOXContext fails the cast. The
			// query runs under its secondary context.
			BusinessObjectWithSelectList bols =
					BusinessObject.getSelectBusinessObjectData(((ENOPSUContext)context).getSecondaryContext(), objectIdList, queryFolder);
			for(BusinessObjectWithSelect bol : bols){
				StringList objectIds = bol.getSelectDataList(queryFolder.get(0));
				StringList folderIds = bol.getSelectDataList(queryFolder.get(1));
				StringList folderTitles = bol.getSelectDataList(queryFolder.get(2));
				StringList folderNames = bol.getSelectDataList(queryFolder.get(3));

				// An object missing any of the four selections gets no entry in the result, so
				// callers must expect absent keys.
				if(null != objectIds && null != folderIds && null != folderTitles && null != folderNames){
					String sObjectId = objectIds.get(0); // Each result belongs to a single object, so it has one physicalid
					List<Map<String, String>> folderInfos = new ArrayList<Map<String, String>>();
					// The folder id, title and name lists are read at the same index, which relies
					// on each folder yielding exactly one value in each list, in the same order.
					for(int i=0; folderIds.size() > i; i++){
						String folderId = folderIds.get(i);
						String title = folderTitles.get(i);
						// An empty Title falls back to the folder name.
						if(title.isEmpty()){
							title = folderNames.get(i);
						}
						
						mlogger.debug("#### For Object : {} one Folder found : {}, {}", sObjectId, folderId, title);
						
						Map<String, String> folderInfo = new HashMap<String, String>();
						folderInfo.put(ENOXDeclarations.sFolderId, folderId);
						folderInfo.put(ENOXDeclarations.sFolderLabel, title);
						folderInfos.add(folderInfo);
					}
					// Duplicate public ids collapse to one key in idComponentMap, so the result
					// holds one entry per distinct object, keyed by the last component id passed
					// for it.
					folderInfosBatch.put(idComponentMap.get(sObjectId), folderInfos);
				}
			}			

			return folderInfosBatch;

		} catch (Exception exception) {
			// The trace is printed and the same exception is rethrown, so callers still see the
			// failure.
			exception.printStackTrace();
			throw exception;
		}
	}

	/**
	 * Returns the stamp of each given object that has a non-empty stamp.
	 * 
	 * @param iContext
	 * @param iObjectIds 
	 * @return Map<IENOXObjectId, String> 
	 * @throws Exception
	 */
	public Map<IENOXObjectId, String> getObjectsStamps(final IENOXContext iContext,final List<IENOXObjectId> iObjectIds)
		throws Exception
  {

    List<String> objectIds = new ArrayList<String>();
    List<String> componentDbIds = new ArrayList<String>();
    List<String> relDbIds = new ArrayList<String>();

    Map<IENOXObjectId,String> mefStamps = new HashMap<IENOXObjectId,String>();

    for(IENOXObjectId iObjectId : iObjectIds)
      {
        String objectId = iObjectId.getPublicId();
        objectIds.add(objectId);

        if(iObjectId instanceof IENOXComponentId)
          {
            componentDbIds.add(objectId);
          }
        // An id that is neither a component nor an instance or dependency link is never queried
        // and never appears in the result.
        if ((iObjectId instanceof IENOXInstanceId) || (iObjectId instanceof IENOXDependencyLinkId)) {
          relDbIds.add(objectId);
        }
      }

    Map<String,Map<String,String>> compObjLockedStampMap = getStampsAndLockStatusFromCompDbIdentifiers(((ENOPSUContext)iContext).getSecondaryContext(), componentDbIds);

    Map<String,Map<String,String>> relObjLockedStampMap = getStampsAndLockStatusFromRelDbIdentifiers(((ENOPSUContext)iContext).getSecondaryContext(),relDbIds);

    Map<String,Map<String,String>> objLockedStampMap = new HashMap<String,Map<String,String>>(compObjLockedStampMap);
    // Relationship results are added last, so they replace a component result that has the same
    // id.
    objLockedStampMap.putAll(relObjLockedStampMap);

    for(Map.Entry<String, Map<String,String>> entry: objLockedStampMap.entrySet()) {
      String objectId = entry.getKey();
      Map<String, String> data_s = entry.getValue();	   
      String ENOPSUStamp = data_s.get(ENOPSUDeclarations.CESTAMP_ATTR_NAME);

      if(null != ENOPSUStamp && ! ENOPSUStamp.isEmpty()) {
        // indexOf returns the first match, so if the same public id was passed twice, only its
        // first IENOXObjectId receives the stamp. Objects whose stamp is null or empty get no
        // entry at all.
        mefStamps.put(iObjectIds.get(objectIds.indexOf(objectId)),ENOPSUStamp);
      }
    }

    return mefStamps;
  }

	@Override
	public String getCADOriginFromCADTool(String sCADTool) throws Exception {
		String sOrigin = ENOPSUDictionary.getCADOrigin(sCADTool);
		// An unknown CAD tool fails here instead of returning null to the caller.
		if(sOrigin ==null) {
			throw new Exception("Cannot determine CAD Origin");
		}
		return sOrigin;
	}

  /**
   * Asks the dictionary whether iSubType is a kind of iSuperType. A null argument, a missing
   * dictionary or an unknown subtype throws rather than returning false.
   */
  private boolean isKindOf(Context iContext, String iSuperType, String iSubType) throws Exception
      {
        boolean lReturnValue = false;
        if(null != iContext && null != iSuperType && null != iSubType) {
          IPLMDictionaryPublicFactory dictionaryFactory = new IPLMDictionaryPublicFactory();
          IPLMDictionaryPublicItf dictionary = dictionaryFactory.getDictionary();
          if(null != dictionary) {
            IPLMDictionaryPublicEntityItf subTypeClass = dictionary.getClass(iContext,iSubType);
            if(null != subTypeClass) {
              lReturnValue = subTypeClass.isKindOf(iContext, iSuperType);
            } else {
              throw new Exception("Internal Error : type "+iSubType+" is not found in the dictionary");
            }
          } else {
            throw new Exception("Internal Error : cannot get dictionary factory");
          }
        } else {
          throw new Exception( "Invalid (i.e. null) Input Parameter iContext : "+iContext+", iSuperType:"+iSuperType+",iSubType"+iSubType);
        }
        return lReturnValue;
      }

}
