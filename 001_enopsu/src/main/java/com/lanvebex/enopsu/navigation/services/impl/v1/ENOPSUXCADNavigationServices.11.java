package com.lanvebex.enopsu.navigation.services.impl.v1;
import com.lanvebex.dojobservices.ENODerivedOutputService;
import com.lanvebex.enopsu.common.services.implementation.ENOPSUContext;
import com.lanvebex.enopsu.common.services.utility.ENOPSUDeclarations;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXObjectId;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.def.IENOXProperty;
import com.lanvebex.enox.common.services.itf.utility.ENOXBaseType;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXError;
import com.lanvebex.enox.common.services.itf.utility.ENOXExpandResult;
import com.lanvebex.enox.common.services.itf.utility.ENOXNode;
import com.lanvebex.enox.common.services.itf.utility.ENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXRelationType;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;
import com.lanvebex.enox.common.services.itf.utility.ENOXType;
import com.lanvebex.enox.generic_modeler.services.itf.utility.ENOXMDError;
import com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices;
import com.lanvebex.enox.navigation.services.itf.utility.ENOXNavigationDeclarations;
import com.lanvebex.platform.model.BaseKind;
import com.lanvebex.platform.model.Oxid;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;
import org.slf4j.profiler.ProfilerRegistry;

/**
 * <p>
 * <b>ENOPSUXCADNavigationServices</b> class is the implementation of the XCAD-specific ENOX Navigation services.
 * </p>
 */
public class ENOPSUXCADNavigationServices extends ENOPSUNavigationServices implements IENOXXCADNavigationServices
{
    private static final XLogger mlogger = XLoggerFactory.getXLogger(ENOPSUXCADNavigationServices.class);

    /**
     * Quotes a value so that it is read as a single string constant in a where expression.
     */
    private static String quoteWhereValue(String value)
    {
        // String.valueOf turns a null value into the text "null", so a missing CAD origin is
        // matched as that literal instead of failing. Double quotes are used unless the value
        // holds one, so ab"c becomes 'ab"c'. A value holding both quote kinds cannot be written as
        // one constant and is rejected.
        String text = String.valueOf(value);
        if (text.indexOf('"') < 0)
            return "\"" + text + "\"";
        if (text.indexOf('\'') < 0)
            return "'" + text + "'";
        throw new IllegalArgumentException("Value cannot be used in a where expression: " + text);
    }

    /* (non-Javadoc)
     * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices#completeBasedOnXCADGenericType
     *  		(com.lanvebex.enox.common.services.itf.def.IENOXContext, java.util.Map, int,
     *       	java.util.Set, java.util.Set)
     */
    @Override
    public IENOXExpandResult completeBasedOnXCADGenericType(IENOXContext iContext,
            Map<ENOXBaseType, Set<IENOXComponentId>> iStartingComponentIdentifierPerENOXBaseType, int iCompletionDepth,
            Set<ENOXRelationType> iLinkENOXTypesToNavigate, Set<ENOXType> iENOXTypesToNavigate) throws Exception
    {
        ProfilerRegistry registry = ProfilerRegistry.getThreadContextInstance();
        if (registry != null)
        {
            registry.get(ENOXNavigationDeclarations.PROFILING_IENOXXCADNAVIGATIONSERVICES_COMPLETEBASEDONXCADGENERICTYPE);
        }

        if (mlogger.isDebugEnabled())
        {
            mlogger.debug("\t\t\t#### Entering ENOPSUXCADNavigationServices::completeBasedOnXCADGenericType ... ");
            mlogger.debug("\t\t\t\tInput StartingComponentIdentifierPerENOXBaseType size is  : " + iStartingComponentIdentifierPerENOXBaseType.size());
            mlogger.debug("\t\t\t\tInput CompletionDepth size is  : " + iCompletionDepth);
            mlogger.debug("\t\t\t\tInput LinkENOXTypesToNavigate size is  : " + iLinkENOXTypesToNavigate.size());
            if (iENOXTypesToNavigate != null)
            {
                mlogger.debug("\t\t\t\tInput ENOXTypesToNavigate size is  : " + iENOXTypesToNavigate.size());
            }
        }

        IENOXExpandResult result = null;

        try
        {
            // The list of behind paths returned by the modeler.
            List<List<String>> listOfBehindPath = new ArrayList<List<String>>();

            // Loop over all STARTING COMPONENTS IDENTIFIER in order to find the underlying modeler to call ...
            for (ENOXBaseType indexENOXBaseType : iStartingComponentIdentifierPerENOXBaseType.keySet())
            {
                String symbolicType = indexENOXBaseType.getSymbolicType();

                // Starting components of this base type
                Set<IENOXComponentId> startingIds = iStartingComponentIdentifierPerENOXBaseType.get(indexENOXBaseType);

                // Base types that are internally supported are refused here, and the exception
                // aborts the whole call.
                if (ENOPSUDeclarations.sINTERNALY_SUPPORTED_SYMBOLICTYPE.contains(symbolicType))
                    throw new Exception("Symbolic type is a supported type. Must not be called with generic links ...");

                // invoke the modeler extension ...
                String invocationKey = "ENOXSymbolicType.Mapping.ModelerNavigationClass." + symbolicType;

                mlogger.debug("\t\t\t\tDo invocation with key ... " + invocationKey);

                // A base type with no modeler class in the resources also aborts the whole call,
                // not just this base type.
                if (ENOPSUDeclarations.sENOPSURESOURCES.containsKey(invocationKey))
                {
                    Set<String> startingPublicIds = new HashSet<String>();
                    Set<String> linkPersistencyTypesToNavigate = new HashSet<String>();
                    Set<String> persistencyTypesToNavigate = null;

                    for (IENOXComponentId indexIENOXComponentId : startingIds)
                    {
                        // Duplicate public ids collapse in the set, so the modeler sees each
                        // starting component once.
                        final String publicId = indexIENOXComponentId.getPublicId();
                        startingPublicIds.add(publicId);
                    }

                    // iLinkENOXTypesToNavigate must not be null. iENOXTypesToNavigate may be null,
                    // and in that case null is passed to the modeler as the type set.
                    for (ENOXRelationType indexENOXRelationType : iLinkENOXTypesToNavigate)
                    {
                        linkPersistencyTypesToNavigate.add(indexENOXRelationType.getPersistencyType());
                    }
                    if (null != iENOXTypesToNavigate)
                    {
                        persistencyTypesToNavigate = new HashSet<String>();
                        for (ENOXType indexType : iENOXTypesToNavigate)
                        {
                            persistencyTypesToNavigate.add(indexType.getPersistencyType());
                        }
                    }
                    // invoke the modeler
                    String interfaceName = (String) ENOPSUDeclarations.sENOPSURESOURCES.get(invocationKey);

                    // The class named in the resources must have a public no-argument constructor.
                    // It must also declare completeBasedOnXCADGenericType(Context, String, Set,
                    // Integer, Set, Set, List) exactly. The depth is looked up as Integer, so a
                    // method taking int is not found.
                    Class<?> clazz = Class.forName(interfaceName);
                    Object instance = clazz.newInstance();

                    // Implementer class's method name
                    String methodName = "completeBasedOnXCADGenericType";
                    // Create Method object
                    Method method = clazz.getMethod(methodName, Class.forName("matrix.db.Context"), Class.forName("java.lang.String"),
                            Class.forName("java.util.Set"), Class.forName("java.lang.Integer"), Class.forName("java.util.Set"),
                            Class.forName("java.util.Set"), Class.forName("java.util.List"));

                    // call the modeler extension.
                    Object[] args =
                    { ((ENOPSUContext) iContext).getSecondaryContext(), indexENOXBaseType.getPersistencyType(), startingPublicIds, iCompletionDepth,
                            linkPersistencyTypesToNavigate, persistencyTypesToNavigate, new ArrayList<ENOXMDError>() };

                    mlogger.debug("\t\t\t\tInvoke completeBasedOnXCADGenericType() from class " + interfaceName);

                    try
                    {
                        // Invoke a method on an object instance with args
                        @SuppressWarnings("unchecked")
                        List<List<String>> someListOfBehindPath = (List<List<String>>) method.invoke(instance, args);

                        // When the modeler returns null, the default is a single path made of all
                        // starting public ids, in the set's iteration order.
                        if (null == someListOfBehindPath)
                        {
                            someListOfBehindPath = new ArrayList<List<String>>();
                            someListOfBehindPath.add(new ArrayList<String>(startingPublicIds));

                            mlogger.debug("\t\t\tNo\tspecific completion logic found for generic adapter : returning default : "
                                    + someListOfBehindPath);
                        }
                        listOfBehindPath = someListOfBehindPath;

                        // Introspects errors ...
                        List<ENOXMDError> errors = (List) args[6];
                        if (!errors.isEmpty())
                        {
                            for (ENOXMDError indexErrors : errors)
                            {
                                ENOXError mderror = new ENOXError();
                                mderror.setFunctionalAction(ENOXDeclarations.sErrorCompleteBasedOnXCADGenericType);
                                mderror.setObjectRelatedIdentifierPath(indexErrors.getObjectIdsOrPathIds());
                                mderror.setMessage(indexErrors.getErrorMessage());
                                mderror.setInternalParameters(indexErrors.getInternalParameters());

                                ((ENOPSUContext) iContext).addError(mderror);

                                if (mlogger.isTraceEnabled())
                                {
                                    mlogger.trace("\t\t\t\t#### New error found completing based on xcad generic type .... ");
                                    mlogger.trace("\t\t\t\tMessage : " + indexErrors.getErrorMessage());
                                }

                            }
                        }
                    }
                    catch (Exception anException)
                    {
                        // An exception thrown inside the modeler arrives wrapped in
                        // InvocationTargetException, whose own message is null, so the cause's
                        // message is used instead. Such failures are recorded on the context and
                        // not rethrown, so the method still builds a result.
                        String message = anException.getMessage();
                        if (message == null)
                        {
                            Throwable cause = anException.getCause();
                            if (cause != null)
                            {
                                message = cause.getMessage();
                            }
                        }
                        ENOXError mderror = new ENOXError();
                        mderror.setFunctionalAction(ENOXDeclarations.sErrorCompleteBasedOnXCADGenericType);
                        mderror.setMessage(message);

                        ((ENOPSUContext) iContext).addError(mderror);

                        if (mlogger.isTraceEnabled())
                        {
                            mlogger.trace("\t\t\t\t#### New error found completing based on xcad generic type .... ");
                            mlogger.trace("\t\t\t\tMessage : " + message);
                        }
                    }
                }
                else
                {
                    // Generate a business exception ...
                    throw new Exception("No modeler entry found for symbolic type: " + symbolicType);
                }
            }
            // Create the expand result from the list of behind path found on the
            // Physical model.
            // --------NOTE:
            // Need to create EnoXPATH by mapping identifier/PID to LOCAL identifiers matching the rule : format : Number from 0, used as
            // String representation ...
            // The map below has the modeler native IDENTIFIER as key and the ENOX local identifier as VALUE.
            Map<String, String> mapENOXLocalIdentifierToPhysicalIdentifier = new HashMap<String, String>();

            List<IENOXPath> paths = new ArrayList<IENOXPath>();

            // For each BEHIND path, create an ENOXPath and set it.

            for (Iterator<List<String>> iterator = listOfBehindPath.iterator(); iterator.hasNext();)
            {
                List<String> indexBehindPath = (List<String>) iterator.next();
                String[] somePathLocalIdentifiers = new String[indexBehindPath.size()];

                int idx = 0;
                StringBuilder builder = new StringBuilder("");

                for (Iterator<String> iterator2 = indexBehindPath.iterator(); iterator2.hasNext();)
                {
                    String index2BehindPathItem = (String) iterator2.next();

                    if (mlogger.isTraceEnabled())
                    {
                        // Visibility on list of identifiers ...
                        builder.append(index2BehindPathItem + " | ");
                    }
                    // Get the LOCAL identifier associated to this PID ...
                    if (!mapENOXLocalIdentifierToPhysicalIdentifier.containsKey(index2BehindPathItem))
                    {
                        // Local identifiers are the map size at first sight of a PID, so they
                        // count up from "0" in order of first appearance. For behind paths [A,B]
                        // and [A,C], A gets "0", B "1" and C "2", and A keeps "0" in both paths.
                        mapENOXLocalIdentifierToPhysicalIdentifier.put(index2BehindPathItem, Integer.toString(mapENOXLocalIdentifierToPhysicalIdentifier.size()));
                    }
                    String itemLocalIdentifier = mapENOXLocalIdentifierToPhysicalIdentifier.get(index2BehindPathItem);

                    somePathLocalIdentifiers[idx++] = itemLocalIdentifier;

                }// each items of path

                if (mlogger.isTraceEnabled())
                    mlogger.trace("\t\t\tPath: " + builder.toString());

                ENOXPath pathToAdd = new ENOXPath(somePathLocalIdentifiers);
                if (paths.isEmpty())
                {
                    paths.add(pathToAdd);
                }
                else
                {
                    // Keep only the longest paths: drop the new path if it starts an existing one,
                    // and drop an existing path that starts the new one.
                    IENOXPath pathToRemove = null;
                    // This loop keeps the longest paths. With [0,1] kept, a new [0,1,2] replaces
                    // it. A new [0] or a repeated [0,1] is dropped. Equal lengths fall into the
                    // second branch, so exact duplicates are discarded.
                    for (IENOXPath index : paths)
                    {
                        List<String> somePathLocalIds = Arrays.asList(index.getPathLocalIdentifiers());
                        List<String> othersPathLocalIds = Arrays.asList(pathToAdd.getPathLocalIdentifiers());

                        if (somePathLocalIds.size() < othersPathLocalIds.size())
                        {
                            if (somePathLocalIds.equals(othersPathLocalIds.subList(0, somePathLocalIds.size())))
                            {
                                // Only the last kept path found to be a prefix of the new one is
                                // recorded for removal.
                                pathToRemove = index;
                            }
                        }
                        else if (somePathLocalIds.size() >= othersPathLocalIds.size())
                        {
                            if (somePathLocalIds.subList(0, othersPathLocalIds.size()).equals(othersPathLocalIds))
                            {
                                pathToAdd = null;
                                break;
                            }
                        }
                    }
                    if (null != pathToAdd)
                        paths.add(pathToAdd);
                    if (null != pathToRemove)
                        paths.remove(pathToRemove);
                }
            } // each paths returned by model ...

            // Despite the variable names, the keys of this map are the physical identifiers and
            // its values are the local ones. So this list holds PIDs.
            Set<String> localIds = mapENOXLocalIdentifierToPhysicalIdentifier.keySet();
            List<String> pathPids = new ArrayList<String>(localIds);

            List<Oxid> oxids = mOxidServices.getOxidsFromPids(((ENOPSUContext) iContext).getSecondaryContext(), pathPids);

            // Create the resulting map of nodes...
            Map<String, ENOXNode> nodes = new HashMap<String, ENOXNode>();
            for (Oxid indexOxid : oxids)
            {
                // native type of current pid ...
                String type = indexOxid.getType();

                Map<String, IENOXProperty> indexProperties = new HashMap<String, IENOXProperty>();

                // set the "real Type" property for ENOX ...
                IENOXProperty propertyRealType = ENOXServicesProvider.createProperty(ENOXDeclarations.sENOPSUModelName, iContext,
                        IENOXProperty.TYPE.STRING, ENOXDeclarations.sRealType, type, IENOXProperty.FORMAT.STRING);
                indexProperties.put(ENOXDeclarations.sRealType, propertyRealType);

                // create the modeler object matching the kind of the Oxid ...
                BaseKind kind = indexOxid.getKind();
                Object modelerObject;
                // Only business objects and connections can become nodes. Any other kind makes the
                // whole completion fail.
                switch (kind)
                {
                    case businessobject:
                        modelerObject = mNavBusProvider.createNavBusObject(((ENOPSUContext) iContext).getSecondaryContext(), indexOxid);
                        break;
                    case connection:
                        modelerObject = mNavBusProvider.createNavBusConnection(((ENOPSUContext) iContext).getSecondaryContext(), indexOxid);
                        break;
                    default:
                        throw new Exception(" The base kind is not supported : " + indexOxid.toString());
                }

                // And create the IENOXObjectId object, for the current Oxid ...
                IENOXObjectId objectId = ENOXServicesProvider.createObjectId(ENOXDeclarations.sENOPSUModelName, iContext, modelerObject);

                // extract the physical id ...
                String physicalId = indexOxid.getPhysicalid();

                // retrieve the local identifier
                String localId = mapENOXLocalIdentifierToPhysicalIdentifier.get(physicalId);

                // adds the node to the map ...
                nodes.put(localId, new ENOXNode(objectId, localId, indexProperties));

                mlogger.trace("\t\t\t\t\t\t\tAdd new node with physical id: " + physicalId + ", local id: " + localId + " and type: " + type);
                mlogger.trace("\t\t\t\t\t\t\tSize of node map is: " + nodes.size());
            }

            // Now populate the output expand result ...
            result = (IENOXExpandResult) (Object) new ENOXExpandResult(new ArrayList<>(nodes.values()), paths);

            if (mlogger.isDebugEnabled())
            {
                mlogger.debug("\t\t\t\t\t\tGlobal number of nodes found : " + nodes.size());
                mlogger.debug("\t\t\t\t\t\tGlobal number of paths found : " + paths.size());
            }
        }
        catch (Exception exception)
        {
            // Rethrown unchanged, so callers see the original exception type.
            throw exception;
        }

        mlogger.debug("\t\t\t#### Ending ENOPSUXCADNavigationServices::completeFromXCADGenericComponentsPerType ... ");

        return (IENOXExpandResult) result;
    }

    /* (non-Javadoc)
     * @see com.lanvebex.enox.navigation.services.itf.def.v1.IENOXXCADNavigationServices#getXCADTemplate(com.lanvebex.enox.common.services.
     * itf.def.IENOXContext, java.util.Set)
     */
    @Override
    public Map<String, List<Map<String, String>>> getXCADTemplate(IENOXContext iContext, Set<String> iTypes) throws Exception
    {
        String currentCADOrigin = ((ENOPSUContext) iContext).getCADOrigin();

        final Map<String, List<Map<String, String>>> result = new HashMap<String, List<Map<String, String>>>();
        // Every requested type gets an entry up front, so a type with no template still appears
        // with an empty list.
        if (!iTypes.isEmpty() && iTypes != null)
        {
            for (String type : iTypes)
            {
                List<Map<String, String>> mapType = new ArrayList<Map<String, String>>();
                result.put(type, mapType);
            }
        }

        // Run the query against the secondary context ...
        Context context = ((ENOPSUContext) iContext).getSecondaryContext();

        QueryIterator queryIterator = null;

        Query query = new Query();
        StringList selectables = new StringList();
        selectables.add("type");
        selectables.add("name");
        selectables.add("revision");
        selectables.add("physicalid");
        String selectAttribute = "attribute[" + ENOPSUDeclarations.CAD_OBJECT_TYPE_WITHEXT + "]";
        selectables.add(selectAttribute);

        Map<String, BusinessObjectWithSelect> mapTemplatePhysicalIdToObjectWithSelect = new HashMap<String, BusinessObjectWithSelect>();
        List<IENOXComponentId> templatesENOXID = new ArrayList<IENOXComponentId>();

        try
        {
            query.setBusinessObjectType(ENOPSUDeclarations.OOTB_TYPE_TEMPLATE);
            query.setExpandType(false);
            // Filter on the CAD origin set on the template ...
            String whereExpression = String.format("attribute[" + ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITH_XCAD_REP + "].value==%s",
                    quoteWhereValue(currentCADOrigin));

            query.setWhereExpression(whereExpression);
            // The iterator fetches results in pages of 1000 objects. It is closed in the finally
            // block even when iteration fails.
            queryIterator = query.getIterator(context, selectables, (short) 1000);
            while (queryIterator.hasNext())
            {
                BusinessObjectWithSelect busWithSelect = ((BusinessObjectWithSelect) queryIterator.next());
                String type = (String) busWithSelect.getSelectData(selectAttribute);

                // An empty type set means no filtering, so templates of every CAD type are
                // returned.
                if (iTypes.isEmpty() || iTypes.contains(type))
                {
                    String physicalId = (String) busWithSelect.getSelectData("physicalid");

                    mapTemplatePhysicalIdToObjectWithSelect.put(physicalId, busWithSelect);
                    IENOXComponentId templateENOXId = ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, physicalId);
                    templatesENOXID.add(templateENOXId);
                }
            }
        }
        catch (MatrixException e)
        {
            throw e;
        }
        finally
        {
            if (null != queryIterator)
                queryIterator.close();
        }

        // The keys of the returned map drive the output, so a template missing from it is not
        // reported.
        Map<IENOXComponentId, Boolean> mapOfTemplatesToIsLast = super.isLastVersion(iContext, templatesENOXID);

        // Group the found templates per CAD type, with their last version flag ...
        for (IENOXComponentId indexTemplateENOXComponentID : mapOfTemplatesToIsLast.keySet())
        {
            String physicalId = indexTemplateENOXComponentID.getPublicId();
            BusinessObjectWithSelect busWithSelect = mapTemplatePhysicalIdToObjectWithSelect.get(physicalId);

            Map<String, String> map = new HashMap<String, String>();
            map.put(ENOXDeclarations.sGetType, (String) busWithSelect.getSelectData("type"));
            map.put(ENOXDeclarations.sGetName, (String) busWithSelect.getSelectData("name"));
            map.put(ENOXDeclarations.sGetRevision, (String) busWithSelect.getSelectData("revision"));
            map.put(ENOXDeclarations.sGetPhysicalId, physicalId);
            Boolean isLast = mapOfTemplatesToIsLast.get(indexTemplateENOXComponentID);
            // The last-version flag is reported as the strings "TRUE" or "FALSE".
            map.put(ENOXDeclarations.sGetIsLast, isLast == true ? "TRUE" : "FALSE");

            String cadType = (String) busWithSelect.getSelectData(selectAttribute);
            // A CAD type outside the requested set can only appear here when the requested set was
            // empty.
            if (result.containsKey(cadType))
            {
                List<Map<String, String>> listTemplateDescription = result.get(cadType);
                listTemplateDescription.add(map);
            }
            else
            {
                List<Map<String, String>> listTemplateDescription = new ArrayList<Map<String, String>>();
                listTemplateDescription.add(map);
                result.put(cadType, listTemplateDescription);
            }

        }

        return result;
    }

    @Override
    public String getDerivedFormatRulesAsJson(Object busobjectObject, String secondonldIdentifier, String iDescendantProjections)
            throws matrix.util.MatrixException
    {
        ENODerivedOutputService derivedOutputService = null;
        String derivedOutputSecondaryFormatJSonFile = "";
        // The first parameter must be a matrix Context in spite of its name. Any other object
        // fails with a ClassCastException.
        Context iMatrixContext = (Context) busobjectObject;
        String iSecondoneldId = secondonldIdentifier;
        String iDescProjJsonFileName = iDescendantProjections;
        try
        {
            derivedOutputService = new ENODerivedOutputService();
            derivedOutputSecondaryFormatJSonFile = derivedOutputService.getderivedformatrulesAsJson(iMatrixContext, iSecondoneldId, iDescProjJsonFileName);

        }
        catch (MatrixException aMatrixException)
        {
            // The stack trace is printed and the same exception is then rethrown to the caller.
            aMatrixException.printStackTrace();
            throw aMatrixException;
        }
        return derivedOutputSecondaryFormatJSonFile;
    }

    @Override
    public Map<String, Map<String, List<Map<String, String>>>> getXCADTemplatePerCADOriginAndType(IENOXContext iContext, Map<String, List<String>> iCADOriginAndTypes, String cadOriginFilter)
            throws Exception
    {
        Map<String, Map<String, List<Map<String, String>>>> result = new HashMap<String, Map<String, List<Map<String, String>>>>();

        // A null or empty request is rejected instead of returning an empty map.
        if (null == iCADOriginAndTypes || iCADOriginAndTypes.isEmpty())
        {
            throw new Exception("List of requested Templates is null or empty.");
        }
        else
        {
            // Loop over the requested CAD origins ...
            for (Map.Entry<String, List<String>> transientIdToCADType : iCADOriginAndTypes.entrySet())
            {
                String currentCADOrigin = transientIdToCADType.getKey();
                List<String> types = transientIdToCADType.getValue();

                mlogger.debug("For CADOrigin : " + currentCADOrigin + ", list of requested Template Types : " + types);

                Map<String, List<Map<String, String>>> mapOfTemplateTypeToTemplates = new HashMap<String, List<Map<String, String>>>();
                // The origin is put into the result before querying, so an origin with no
                // templates maps to an empty map.
                result.put(currentCADOrigin, mapOfTemplateTypeToTemplates);

                // Execute the MQL against the secondary context ...
                Context context = ((ENOPSUContext) iContext).getSecondaryContext();
                MQLCommand command = new MQLCommand();
                // Create MQL for select all Template objects
                // type | name | revision | physicalid | current | attribute[V_Name] | attribute[CAD object type] | attribute[template persistency type]
                String selectables = "temp query bus $1 $2 $3 where $4 select $5 $6 $7 $8 $9 dump $10;";
                // Filter on the CAD origin set on the template ...
                String whereExpression = String.format("attribute[" + ENOPSUDeclarations.CADORIGIN_ATTR_NAME_WITH_XCAD_REP + "].value==%s",
                        quoteWhereValue(currentCADOrigin));
                String lifecycle = "current";

                command.executeCommand(context, selectables,
                        new String[]
                        { ENOPSUDeclarations.OOTB_TYPE_TEMPLATE, "*", "*", whereExpression, "physicalid", lifecycle,
                                "attribute[" + ENOPSUDeclarations.V_NAME_ATTR_NAME + "]", "attribute[" + ENOPSUDeclarations.CAD_OBJECT_TYPE_WITHEXT + "]",
                                "attribute[" + ENOPSUDeclarations.TEMPLATE_PERSISTENCYTYPE_WITHCLASS + "]", "|" });

                // MQL errors are only logged. Processing continues with whatever result text the
                // command produced.
                if (command.getError() != null && !command.getError().isEmpty())
                {
                    mlogger.debug("Error while getting Templates for CADOrigin :  " + currentCADOrigin);
                    mlogger.debug("Error message : " + command.getError());
                }

                String responseString = command.getResult();

                // Empty result : no template found !
                if (responseString.isEmpty())
                {
                    mlogger.debug("No Template returned for CADOrigin : " + currentCADOrigin);
                    continue;
                }

                mlogger.debug("Result MQL : " + responseString);
                // Splitting on either \n or \r makes a CRLF line end yield an empty line. An empty
                // line splits into one column, gets no template type and is skipped below.
                String[] allResponse = responseString.split("\\n|\\r");

                ArrayList<String> arrayListAllResponse = new ArrayList<String>(Arrays.asList(allResponse));

                for (String indexStringElement : arrayListAllResponse)
                {
                    // create a StringList of the MQL result ...
                    List<String> myAttributes = new ArrayList<String>(Arrays.asList(indexStringElement.split("\\|")));
                    int myAttributesSize = myAttributes.size();
                    String currentTemplateType = null;
                    boolean validCADOriginFilter = true;

                    // Columns follow the dump order of the MQL: 0 type, 1 name, 2 revision, 3
                    // physicalid, 4 current, 5 V_Name, 6 CAD object type, 7 template persistency
                    // type. A row with fewer than seven columns has no type and is never kept.
                    if (6 < myAttributesSize)
                    {
                        currentTemplateType = myAttributes.get(6).trim();
                    }
                    String filterCADOrigin = null;
                    if (null != cadOriginFilter && !cadOriginFilter.isEmpty())
                    {
                        // The filter is compared with column 7, the template persistency type. A
                        // row without that column, or with an empty value there, passes the
                        // filter.
                        if (7 < myAttributesSize)
                        {
                            filterCADOrigin = myAttributes.get(7).trim();

                            // filter the Template based on its persistency type value.
                            if (!filterCADOrigin.isEmpty() && !cadOriginFilter.equals(filterCADOrigin))
                            {
                                validCADOriginFilter = false;
                            }
                        }
                    }

                    // Keep the requested template types (if the requested list is empty, do not filter ...)
                    boolean isValidType = (null != currentTemplateType) && (types.isEmpty() || types.contains(currentTemplateType));
                    if (isValidType && validCADOriginFilter)
                    {

                        // describe the template from the MQL columns
                        Map<String, String> attrValueMap = new HashMap<String, String>();
                        // Reading columns 0 to 5 cannot go out of range here, because a valid type
                        // already means more than six columns.
                        attrValueMap.put(ENOXDeclarations.sGetType, myAttributes.get(0).trim());
                        attrValueMap.put(ENOXDeclarations.sGetName, myAttributes.get(1).trim());
                        attrValueMap.put(ENOXDeclarations.sGetRevision, myAttributes.get(2).trim());
                        attrValueMap.put(ENOXDeclarations.sGetPhysicalId, myAttributes.get(3).trim());
                        attrValueMap.put(ENOXDeclarations.sGetMaturity, myAttributes.get(4).trim());
                        attrValueMap.put(ENOXDeclarations.sGetTitle, myAttributes.get(5).trim());

                        if (mapOfTemplateTypeToTemplates.containsKey(currentTemplateType))
                        {
                            List<Map<String, String>> listForType = mapOfTemplateTypeToTemplates.get(currentTemplateType);
                            listForType.add(attrValueMap);
                        }
                        else
                        {
                            List<Map<String, String>> listForType = new ArrayList<Map<String, String>>();
                            listForType.add(attrValueMap);
                            mapOfTemplateTypeToTemplates.put(currentTemplateType, listForType);
                        }
                    }
                }
            }
        }

        return result;
    }
}
