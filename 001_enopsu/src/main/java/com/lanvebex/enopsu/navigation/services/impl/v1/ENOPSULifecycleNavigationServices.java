/*
 * Answers lifecycle questions about items identified by public ids: first and next revision
 * labels, branch identifiers, last-version flags, computed history attributes and localized state
 * names. The methods cast the incoming context to ENOPSUContext and hand its secondary Matrix
 * context to the dictionary, versioning, database, MQL and REST helpers. Two static caches are
 * shared by every instance and thread: first revision labels keyed by type and policy, and a
 * per-type non-linear versioning flag. Batch methods build one request per public id, submit them
 * all in a single call and then map the results back to component ids.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUComponentId;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enovia.versioning.factory.VersioningFactory;
import com.lanvebex.enovia.versioning.interfaces.IRequestAddVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestLastVersion;
import com.lanvebex.enovia.versioning.interfaces.IRequestVersionInformation;
import com.lanvebex.enovia.versioning.interfaces.IVersioningServices;
import com.lanvebex.enovia.versioning.util.ENOVersioningOptions;
import com.lanvebex.enovia.versioning.util.ENOVersioningSemanticRelationType;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXLifecycleNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicFactory;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.rest.service.lifecycle.ActivityApiService;
import com.lanvebex.rest.service.lifecycle.MaturityResource;
import com.lanvebex.xcad.ENOXCADLifeCycleServices;

import jakarta.json.Json;
import jakarta.json.JsonObject;
import jakarta.json.JsonReader;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Policy;
import matrix.util.DateFormatUtil;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * Wraps Lifecycle services for DS item <br>
 * 
 * 
 */
public class ENOPSULifecycleNavigationServices extends ENOPSUBaseNavigationServices implements IENOXLifecycleNavigationServices
{
    private final static XLogger mlogger = XLoggerFactory.getXLogger(ENOPSULifecycleNavigationServices.class);

    /**
     * Joins type name and policy name into one cache key, for example "Part" and "PolicyX" give
     * "Part#PolicyX".
     */
    private static final String cacheSepStr = "#";

    /**
     * Plain HashMap, so every access is made inside synchronized (cacheGetFirst); entries are
     * never removed, so a label stays cached for the life of the class.
     */
    private static final Map<String, String> cacheGetFirst = new HashMap<>();

    private static final Map<String, String> cacheGetNext = new HashMap<>();

    /**
     * Concurrent map holding the strings "true" or "false" per type name, read and written by
     * getBranchIdentifier without an explicit lock.
     */
    private static final Map<String, String> cacheTypesNLV = new ConcurrentHashMap<>();

    private static final String sEventCreate = "create";

    private static final String sEventPromote = "promote";

    /**
     * @throws Exception
     */
    public ENOPSULifecycleNavigationServices() throws Exception
    {
        super();
    }

    private static int sDefaultLimitIndex = 1000;

    /**
     * Null revision to use when Revision policy does not have a dedicated
     * 1st revision.
     */
    private static String sDefaultRevision = "A.1";

    private static List<String> sDefaultRevisionSequence = Arrays.asList(new String[] { "A.1", "B.1", "C.1", "D.1", "E.1", "F.1", "G.1", "H.1",
            "I.1", "J.1", "K.1", "L.1", "M.1", "N.1", "O.1", "P.1", "Q.1", "R.1", "S.1", "T.1", "U.1", "V.1", "X.1", "Y.1", "Z.1" });

    /**
     * Computes the first revision label of the policy used for the given type,
     * falling back to the default revision.
     */
    public String getFirstRevisionLabel(IENOXContext iENOXContext, String iTypeName) throws Exception
    {

        // profiling
        ProfilerRegistry lProfileRegistry = ProfilerRegistry.getThreadContextInstance();
        // The profiler is only touched when the current thread has a registry; otherwise profiling
        // is skipped.
        if (lProfileRegistry != null)
            lProfileRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_GETFIRSTREVISIONLABEL);

        String lFirstRevisionLabel = null;

        // When the dictionary is unavailable the whole lookup is skipped and the default label is
        // returned without using the context.
        IPLMDictionaryPublicItf lPLMDictionary = new IPLMDictionaryPublicFactory().getDictionary();

        // Set before the try so that every path that finds no usable policy still returns the
        // default.
        lFirstRevisionLabel = sDefaultRevision; // Default :::: A.1

        Context lMatrixContext = null;
        String lPolicyName = null;
        try
        {

            if (lPLMDictionary != null)
            {
                // Get Matrix Context
                lMatrixContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();

                // Use Dictionary to get the policy name
                List<String> lPilotTypes = new ArrayList<String>();
                // The policy comes from the dictionary class of the type, with an empty pilot type
                // list.
                lPolicyName = lPLMDictionary.computeNewPolicyToUse2(lMatrixContext, lPLMDictionary.getClass(lMatrixContext, iTypeName),
                        lPilotTypes);

                // The lock covers the cache check and the policy reads, so concurrent callers
                // serialize here even for different types.
                synchronized (cacheGetFirst)
                {
                    // Create composite key
                    String cachekey = iTypeName + cacheSepStr + lPolicyName;
                    String lCachedLabel = cacheGetFirst.get(cachekey);
                    // An empty cached label counts as a miss, so the policy is read again.
                    if (null != lCachedLabel && !lCachedLabel.isEmpty())
                    {
                        lFirstRevisionLabel = lCachedLabel;
                        mlogger.debug("Use of the getFirst Cache for type : " + iTypeName + " and for policy : " + lPolicyName);
                    } else
                    {
                        // get first revision label from the policy
                        Policy lPolicy = new Policy(lPolicyName);

                        // get the first revision label
                        if (null != lPolicy.getName() && !lPolicy.getName().isEmpty())
                        {
                            // Example: first major "A", delimiter "." and first minor "1" give
                            // "A.1"; a policy with only a major sequence gives "A"; one without a
                            // major sequence uses its first minor value alone.
                            if (lPolicy.hasMajorSequence(lMatrixContext))
                            {
                                String sMajorFirstSequence = lPolicy.getFirstInMajorSequence(lMatrixContext);
                                if (lPolicy.hasMinorSequence(lMatrixContext))
                                {
                                    String sMinorFirstSequence = lPolicy.getFirstInMinorSequence(lMatrixContext);
                                    lFirstRevisionLabel = sMajorFirstSequence + lPolicy.delimiter(lMatrixContext) + sMinorFirstSequence;
                                } else
                                {
                                    lFirstRevisionLabel = sMajorFirstSequence;
                                }
                            } else
                            {
                                lFirstRevisionLabel = lPolicy.getFirstInMinorSequence(lMatrixContext);
                            }
                            cacheGetFirst.put(cachekey, lFirstRevisionLabel);
                        }
                    }
                }
            }

            return lFirstRevisionLabel;

        } catch (Exception ex)
        {
            // Rethrows the exception unchanged, so callers see the dictionary or policy failure
            // itself.
            throw (ex);
        }
    }

    @Override
    public Map<IENOXComponentId, String> getNextAvailableRevisionLabels(IENOXContext context, List<IENOXComponentId> iENOXComponentiids)
            throws Exception
    {

        // The parameter is already typed IENOXContext, so this check only rejects a null context.
        if (!(context instanceof IENOXContext))
        {
            throw new Exception("Context object doesn't implement IENOXContext");
        }
        // This cast runs outside the try, so a wrong context type propagates without the stack
        // trace being printed.
        Context lMatrixContext = ((ENOPSUContext) context).getSecondaryContext();
        // The Versioning Services compute the next available revision label
        Map<IENOXComponentId, String> lNextAvailableRevisionLabel = new HashMap<IENOXComponentId, String>();

        try
        {

            // profiling
            ProfilerRegistry lProfileRegistry = ProfilerRegistry.getThreadContextInstance();
            if (lProfileRegistry != null)
                lProfileRegistry.get(ENOXNavigationDeclarations.PROFILING_IENOXLIFECYCLENAVIGATIONSERVICES_GETNEXTAVAILABLEREVISIONLABELS);

            // An empty input is an error here rather than producing an empty map.
            if (iENOXComponentiids.isEmpty())
                throw (new Exception("List of IENOXComponentId empty."));

            // Using the versioning services to get the new Version.
            IVersioningServices lVersioningService = VersioningFactory.getVersioningServices();

            // The same empty technical label is passed with every request.
            String lTechLabel = "";
            Map<String, IRequestAddVersion> lRequestsMap = new HashMap<String, IRequestAddVersion>();

            for (IENOXComponentId iENOXComponentiid : iENOXComponentiids)
            {

                String lObjectPId = iENOXComponentiid.getPublicId();
                Map<String, ENOVersioningSemanticRelationType> lSemanticRelations = new HashMap<String, ENOVersioningSemanticRelationType>();
                // Each request relates the object to itself with the LAST relation, asking for the
                // version following the latest one.
                lSemanticRelations.put(lObjectPId, ENOVersioningSemanticRelationType.LAST);
                IRequestAddVersion lRequestAddVersion = lVersioningService.newRequestAddVersion(lObjectPId, lTechLabel, lSemanticRelations);
                // Keyed by public id, so duplicate ids in the input collapse into a single
                // request.
                lRequestsMap.put(lObjectPId, lRequestAddVersion);

            }

            // One batch call fills in the version code and status of every request in the map.
            lVersioningService.computeVersionNumbers(lMatrixContext, lRequestsMap);

            for (Map.Entry<String, IRequestAddVersion> lEntry : lRequestsMap.entrySet())
            {
                String lObjectPId = lEntry.getKey();
                IRequestAddVersion lReqAddVersion = lEntry.getValue();
                String lNewVersionCode = lReqAddVersion.getNewVersionCode();

                // Failed requests are only logged at debug level and are left out of the result,
                // so callers must expect missing keys.
                if (lReqAddVersion.isOKStatus())
                {
                    // Result keys are new ENOPSUComponentId objects built from the public id, not
                    // the caller's instances.
                    ENOPSUComponentId oENOPSUComponentId = new ENOPSUComponentId(lObjectPId);
                    lNextAvailableRevisionLabel.put(oENOPSUComponentId, lNewVersionCode);
                } else
                {
                    mlogger.debug(
                            "Fail to compute next available revision for object : " + lObjectPId + " , reason : " + lReqAddVersion.getErrorMessage());
                }
            }

            return ( lNextAvailableRevisionLabel );
        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw (ex);
        }

    }

    @Override
    public Map<IENOXComponentId, String> getBranchIdentifier(IENOXContext context, List<IENOXComponentId> iENOXComponentiids) throws Exception
    {
        Context lMatrixContext = ((ENOPSUContext) context).getSecondaryContext();
        Map<IENOXComponentId, String> lBranchId = new HashMap<IENOXComponentId, String>();

        List<String> lObjectsPIDs = new ArrayList<String>();

        for (IENOXComponentId iENOXComponentiid : iENOXComponentiids)
        {
            lObjectsPIDs.add(iENOXComponentiid.getPublicId());
        }

        // The select call takes an array, so the id list is copied into one of the same size.
        String[] lObjectsPIDs_S = new String[lObjectsPIDs.size()];
        lObjectsPIDs.toArray(lObjectsPIDs_S);

        // The order matters: the select lists below are read back by index 0, 1 and 2.
        List<String> sBusinessObjectSelects = new ArrayList<String>();
        sBusinessObjectSelects.add("physicalid");
        sBusinessObjectSelects.add("type");
        sBusinessObjectSelects.add("versionid");

        try
        {
            for (Object lBObjObject : BusinessObject.getSelectBusinessObjectData(lMatrixContext, lObjectsPIDs_S,
                    StringList.create(sBusinessObjectSelects)))
            {
                BusinessObjectWithSelect lBObj = (BusinessObjectWithSelect) lBObjObject;
                StringList lPIDList = lBObj.getSelectDataList(sBusinessObjectSelects.get(0));
                StringList lObjectTypeList = lBObj.getSelectDataList(sBusinessObjectSelects.get(1));
                StringList lVersionIdList = lBObj.getSelectDataList(sBusinessObjectSelects.get(2));

                // An object lacking any of the three selects is skipped and does not appear in the
                // result.
                if (null != lPIDList && null != lObjectTypeList && null != lVersionIdList)
                {

                    // The three lists are parallel, so index i in each describes the same object.
                    for (int i = 0; i < lPIDList.size(); i++)
                    {
                        String lObjectPID = (String) lPIDList.get(i);
                        String lObjectType = (String) lObjectTypeList.get(i);
                        String lVersionId = (String) lVersionIdList.get(i);

                        // Cache per type whether non linear versioning is available
                        if (!cacheTypesNLV.containsKey(lObjectType))
                        {
                            MQLCommand mql = new MQLCommand();
                            String lAnswer = "";
                            // Reads the type's IPML.NonLinearVersioningAvailability property, with
                            // $1 and $2 bound to the type name and select expression.
                            if (mql.executeCommand(lMatrixContext, "print type $1 select $2 dump;",
                                    new String[] { lObjectType, "property[IPML.NonLinearVersioningAvailability]" }) && mql.getResult() != null)
                            {
                                lAnswer = mql.getResult().trim();
                            }

                            // Anything other than a case-insensitive "true", including a failed
                            // command or null result, is cached as "false".
                            if (lAnswer.equalsIgnoreCase("true"))
                            {
                                cacheTypesNLV.put(lObjectType, "true");
                            } else
                            {
                                cacheTypesNLV.put(lObjectType, "false");
                            }
                        }

                        String lBL = "";

                        // Types with non-linear versioning get an empty branch identifier; all
                        // other types get their versionid.
                        if (cacheTypesNLV.get(lObjectType).equals("true"))
                        {
                            lBL = "";
                        } else
                        {
                            lBL = lVersionId;
                        }

                        // Maps back to the caller's component id through the position of the
                        // physicalid in the input list; indexOf returns the first match, so with
                        // duplicate ids the first one receives the value, and each returned
                        // physicalid must equal one of the input public ids.
                        lBranchId.put(iENOXComponentiids.get(lObjectsPIDs.indexOf(lObjectPID)), lBL);
                    }

                }
            }

        } catch (Exception ex)
        {
            ex.printStackTrace();
            throw (ex);

        }
        return lBranchId;
    }

    @Override
    public Map<String, Map<String, String>> getComputedAttributes(IENOXContext iENOXContext, List<String> iENOXPids) throws Exception
    {
        mlogger.debug("getComputedAttributes for Pids : " + iENOXPids);
        Context lMatrixContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();

        // Outer map keyed by public id, inner map keyed by the ENOXDeclarations attribute names.
        Map<String, Map<String, String>> roComputedAttributes = new HashMap<>();
        Map<String, String> lComputedAttributes = null;
        String sHistEventCreate = "create";
        String sHistEventPromote = "promote";

        // Built from the Matrix context so it can parse the time strings found in history entries.
        final SimpleDateFormat lDateFormat = DateFormatUtil.initDateFormat(lMatrixContext);

        for (String pid : iENOXPids)
        {

            // Collects the creation and release history entries of the object for the released
            // maturity state.
            @SuppressWarnings("rawtypes")
            ArrayList lHistPartsList = ActivityApiService.findCreateAndReleaseHistory(lMatrixContext, pid,
                    ENOXDeclarations.sMaturityReleased);
            mlogger.debug("For Pid : " + pid + ", lHistPartsList : " + lHistPartsList);

            lComputedAttributes = new HashMap<>();

            // Entries are applied in list order, so when several promotions to the released state
            // exist the last one in the list wins.
            for (Object lHistPartsListObject : lHistPartsList)
            {
                final ActivityApiService.singleHistoryParts lHistParts = (ActivityApiService.singleHistoryParts) lHistPartsListObject;
                if (lHistParts.event.equals(sHistEventCreate))
                {
                    lComputedAttributes.put(ENOXDeclarations.sCreatedBy, lHistParts.user);
                } else if (lHistParts.event.equals(sHistEventPromote) && lHistParts.state.equals(ENOXDeclarations.sMaturityReleased))
                {
                    lComputedAttributes.put(ENOXDeclarations.sReleasedBy, lHistParts.user);

                    // A time that does not match the format throws a ParseException and aborts the
                    // whole batch.
                    java.util.Date releasedAt = lDateFormat.parse(lHistParts.time);
                    // Stores the release time as epoch milliseconds in decimal text.
                    lComputedAttributes.put(ENOXDeclarations.sReleasedAt, String.valueOf(releasedAt.getTime())); // Passed as long
                }

            }
            // The extended attributes JSON is added for every pid, even one that has no history
            // entries.
            lComputedAttributes.put(ENOXDeclarations.sEAAttributes,
                    ENOXCADLifeCycleServices.getExtendedAttributesJson(lMatrixContext, pid));

            // A pid listed twice is computed twice and its second result replaces the first.
            roComputedAttributes.put(pid, lComputedAttributes);

        }
        return roComputedAttributes;
    }

    @Override
    public JsonObject getNlsStateName(IENOXContext iENOXContext, String iArgId) throws Exception
    {
        Context lMatrixContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
        // The MaturityResource result is turned into text and parsed again to produce a
        // jakarta.json JsonObject.
        MaturityResource res = new MaturityResource();
        JsonObject roObjectJSON = null;
        String sObjectJson = res.getStatesAttr_internal(lMatrixContext, iArgId).toString();
        JsonReader reader = Json.createReader(new StringReader(sObjectJson));
        roObjectJSON = reader.readObject();
        // The reader is closed once the object has been read; the returned JsonObject stays
        // usable.
        reader.close();
        return roObjectJSON;
    }

    @Override
    public Map<IENOXComponentId, Boolean> isLastVersion(IENOXContext iENOXContext, List<IENOXComponentId> iComponentIID) throws Exception
    {
        Map<IENOXComponentId, Boolean> roLastVersion = new HashMap<IENOXComponentId, Boolean>();
        Context lMatrixContext = ((ENOPSUContext) iENOXContext).getSecondaryContext();
        IVersioningServices lService = VersioningFactory.getVersioningServices();

        Map<String, IRequestVersionInformation> lRequests = new HashMap<String, IRequestVersionInformation>();
        for (IENOXComponentId lComponentIID : iComponentIID)
        {
            // Requests are keyed by public id, so duplicate input ids produce a single entry.
            IRequestVersionInformation oPLMServiceRequest = lService.newRequestVersionInformation(lComponentIID.getPublicId());
            lRequests.put(lComponentIID.getPublicId(), oPLMServiceRequest);
        }

        // One batch call fills in version information for every request in the map.
        lService.getVersionsInformation(lMatrixContext, new ENOVersioningOptions(4), lRequests);

        for (Map.Entry<String, IRequestVersionInformation> lEntry : lRequests.entrySet())
        {
            // The cast requires each returned information request to also implement
            // IRequestLastVersion; otherwise a ClassCastException ends the call.
            IRequestLastVersion lRequest = (IRequestLastVersion) lEntry.getValue();
            boolean lIsLastVersion = lRequest.isLastVersion();
            // Keys are fresh component ids for the ENOPSU model, so callers find results through
            // component id equality rather than by their own instances.
            IENOXComponentId lComponentIID = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, lEntry.getKey());
            roLastVersion.put(lComponentIID, lIsLastVersion);

        }
        return roLastVersion;
    }
}
