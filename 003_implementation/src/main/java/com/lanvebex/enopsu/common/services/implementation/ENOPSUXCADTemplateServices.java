/*
 * Validates XCAD templates, reads a template's CAD origin and its set of mapped types, and checks
 * a symbolic object type against template classifications. The two database methods cast the ENOX
 * context to ENOPSUContext and work on its secondary context. getTemplateInfos runs two MQL
 * queries in sequence: the first gives the CAD origin, which selects the integration configuration
 * object read by the second. The class keeps no state besides its logger and the three
 * classification constants.
 */
package com.lanvebex.enopsu.common.services.implementation;

import com.lanvebex.enox.common.services.itf.def.ENOXConfiguratorFactory;
import com.lanvebex.enox.common.services.itf.def.IENOXConfigurator;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXTemplateServices;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.MQLCommand;
import matrix.util.MatrixException;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

/**
 * ENX / XCAD Template services
 *
 * @see IENOXTemplateServices
 */
public class ENOPSUXCADTemplateServices implements IENOXTemplateServices {

    /** Logger of this service */
    private static final XLogger mLogger = XLoggerFactory.getXLogger(ENOPSUXCADTemplateServices.class);

    /** Template classification for representation types handled as assembly */
    public static final String TYPE_ASSEMBLY_LIKE = "TYPE_ASSEMBLY_LIKE";

    /** Template classification for representation types handled as component */
    public static final String TYPE_COMPONENT_LIKE = "TYPE_COMPONENT_LIKE";

    /** Template classification for representation types handled as drawings */
    public static final String TYPE_DRAWING_LIKE = "TYPE_DRAWING_LIKE";

    /**
     * @see IENOXTemplateServices#validateTemplate(IENOXContext, String)
     */
    @Override
    public boolean validateTemplate(IENOXContext pEnoxContext, String pTemplateId) {
        mLogger.entry("Validate template called...");
        boolean valid = true;
        try {
            // Only MatrixException is caught, so a context of another implementation fails this
            // cast with a ClassCastException that reaches the caller.
            Context context = ((ENOPSUContext) pEnoxContext).getSecondaryContext();
            BusinessObject businessObject = new BusinessObject(pTemplateId);

            // Check if bus exist
            if (!businessObject.exists(context) ) {
                mLogger.error("Template with id {} is not found!!!", pTemplateId);
                return false;
            } else {
                // Check the template type
                StringList select = new StringList();
                // Only the type is selected, so the template is valid only when its type equals
                // the XCAD template type exactly; a missing object or another type returns false.
                select.add(ENOXDeclarations.sType);
                BusinessObjectWithSelect templateObjectWithSelect = businessObject.select(context, select);
                String dbType = templateObjectWithSelect.getSelectData(ENOXDeclarations.sType);
                mLogger.debug("DB Type of template ID is : {}", dbType);
                if (!dbType.equals(ENOXDeclarations.sXCADTemplateType)) {
                    mLogger.error("Template with id {} has a invalid type {}", pTemplateId, dbType);
                    return false;
                }
            }
        } catch (MatrixException e) {
            mLogger.catching(e);
            mLogger.error("[Exception] a matrix exception is raised with error message {}", e.getMessage());
            e.printStackTrace();
            valid = false;
        }
        mLogger.exit(valid);
        return valid;
    }

    /**
     * @see IENOXTemplateServices#getTemplateInfos(IENOXContext, String)
     */
    @Override
    public Map<String, Object> getTemplateInfos(IENOXContext pContext, String pTemplateId) throws Exception {
        mLogger.entry("getTemplateInfos with template id : "+pTemplateId);

        // Stays empty when the first query prints nothing, so the later lookup by CAD type then
        // finds no entry.
        String rCADType = "";
        Map<String, Object> rTemplateInfos = new HashMap<String, Object>();

        MQLCommand mqlCommand = new MQLCommand();
        try {
            Context context = ((ENOPSUContext) pContext).getSecondaryContext();
            // compute CAD ORIGIN
            
            String cmd = "print bus $1 select $2 $3 dump $4";
            // The "|" dump separator makes the result "origin|objectType". split takes a regex, so
            // the pipe must be escaped. Because split drops trailing empty strings, an empty
            // object type such as "A|" yields one element and fails the length check.
            String[] inputs = {pTemplateId, "attribute[XCADRepExtension.V_CADFileOrigin]",
                    "attribute[XCADNonPSBaseRepReference.V_CADObjectType]", "|"};
            mqlCommand.executeCommand(context, cmd, inputs);
            
            String result = mqlCommand.getResult();
            // On an error the method throws. When the result is empty it continues with no
            // CADOrigin entry, so null is passed as the CAD origin below.
            if (!mqlCommand.getError().isEmpty()) {
                // invalid bus or does not exist
                mLogger.debug("Template : "+pTemplateId+"doesn't exist ?");
                throw new Exception("An error occurred while retrieving template information");
            } else if (null != result && !result.isEmpty()) {
                String[] splitresult = result.split("\\|");
                if (splitresult.length != 2) {
                    mLogger.debug("MQL result not usefull : "+result);
                    throw new Exception("An error occurred while retrieving template information");
                }
                rTemplateInfos.put("CADOrigin", splitresult[0].trim());
                rCADType = splitresult[1].trim();
            }
            IENOXConfigurator configurator = ENOXConfiguratorFactory.getConfigurator(context);
            // The integration name derived from the CAD origin selects a configuration object,
            // whose type, name and revision come from the "gcotype", "gconame" and "gcorevision"
            // keys.
            Map<String, String> gcotnr = configurator.getGCOTNRForIntegration(configurator.getIntegrationNameFromCadOrigin((String) rTemplateInfos.get("CADOrigin")));
            

            // Prints the type-template and type-class mapping attributes of that configuration
            // object, separated by ";". Each attribute holds one entry per line, each of the form
            // "left|right".
            cmd = "print bus $1 $2 $3 select $4 $5 dump $6";
            inputs = new String[] { gcotnr.get("gcotype"), gcotnr.get("gconame"),
                    gcotnr.get("gcorevision"), "attribute[IEF-TypeTemplateMapping]",
                    "attribute[MCADInteg-TypeClassMapping]", ";" };
            mqlCommand.executeCommand(context, cmd,
                    inputs);
            if (!mqlCommand.getError().isEmpty()) {
                throw new Exception("An error occurred while retrieving template information");
            } else {
                String result1 = mqlCommand.getResult();
                if (null != result1 && !result1.isEmpty()) {
                    String[] splitresult1 = result1.split(";");
                    if (splitresult1.length != 2) {
                        mLogger.debug("MQL result not usefull : "+result1);
                        throw new Exception("An error occurred while retrieving template information");
                    }
                    result = splitresult1[0].trim();
                    result1 = splitresult1[1].trim();
                    // Builds a map from the text after the first "|" to the text before it. For
                    // example, the line "T1|tmplA" gives tmplA -> T1. Each line must contain "|",
                    // otherwise the substring call throws, and that exception becomes the generic
                    // exception below.
                    String[] result1Table = result.split("\n");
                    Map<String, String> valueschalineTemplate = new HashMap<String, String>();
                    for (int i = 0; i < result1Table.length; i++) {
                        String chal = result1Table[i];
                        int separatorIndex = chal.indexOf("|");
                        valueschalineTemplate.put(chal.substring(separatorIndex + 1), chal.substring(0, separatorIndex));
                    }
                    result1Table = result1.split("\n");
                    // Inverts the class mapping: the line "typeX|c1,c2" adds typeX to the sets of
                    // both c1 and c2. Classes are split on "," without trimming, and a type
                    // repeated under one class is kept once by the set.
                    Map<String, Set<String>> valueschalineClass = new HashMap<String, Set<String>>();
                    for (int i = 0; i < result1Table.length; i++) {
                        String chal = result1Table[i];
                        int separatorIndex = chal.indexOf("|");
                        String[] classConf = chal.substring(separatorIndex + 1).split(",");
                        for (int j = 0; j < classConf.length; j++) {
                            if (!valueschalineClass.containsKey(classConf[j])) {
                                valueschalineClass.put(classConf[j], new HashSet<String>());
                            }
                            valueschalineClass.get(classConf[j]).add(chal.substring(0, separatorIndex));
                        }
                    }
                    // Chains the two maps: CAD type -> template-mapping value -> set of types. A
                    // miss at either step stores null under "TypeClassMapping", which the HashMap
                    // accepts.
                    Set<String> typesToUse = valueschalineClass.get(valueschalineTemplate.get(rCADType));
                    rTemplateInfos.put("TypeClassMapping", typesToUse);
                }
            }
        } catch (Exception e) {
            // Every failure, including those thrown above, is replaced by one generic exception
            // that carries no cause.
            mLogger.error("[Exception] raised with error message : {}", e.getMessage());
            mLogger.debug("Exception : "+e.getMessage());
            e.printStackTrace();
            throw new Exception("An error occurred while retrieving template information");
        }

        mLogger.debug("computeCADOrigin. Use of the template name  : "+pTemplateId+", CADOrigin : "+ rTemplateInfos.get("CADOrigin"));
        mLogger.exit(rTemplateInfos);
        return rTemplateInfos;
    }

    /**
     * @see IENOXTemplateServices#checkObjectTypeConsistencyWithTemplateClassifications(String, Set)
     */
    public boolean checkObjectTypeConsistencyWithTemplateClassifications(String pInputSymbolicType,
            Set<String> pClassification) {

        mLogger.entry("check Object Type Consistency With Template Classifications");

        // The guard is needed because a switch on a null String would throw a
        // NullPointerException.
        if (null == pInputSymbolicType || null == pClassification) {
            throw new IllegalArgumentException();
        }

        boolean result = true;
        mLogger.debug("Input Symbolic type {}", pInputSymbolicType);

        // Matching is case-sensitive and covers only three names. For example, "Drawing" with
        // {TYPE_DRAWING_LIKE} gives true, but "drawing" or any other name gives false.
        switch (pInputSymbolicType) {
        case "Component":
            if (!pClassification.contains(TYPE_COMPONENT_LIKE)) {
                result = false;
            }
            break;
        case "Drawing":
            if (!pClassification.contains(TYPE_DRAWING_LIKE)) {
                result = false;
            }
            break;
        case "Assembly":
            if (!pClassification.contains(TYPE_ASSEMBLY_LIKE)) {
                result = false;
            }
            break;
        default:
            result = false;
            break;
        }
        // Only the inconsistent case is logged as an error; a true result is only traced on exit.
        if (!result) {
            mLogger.error("Object type {} is not consistant with template classifications {}", pInputSymbolicType,
                    pClassification);
        }

        mLogger.exit(result);
        return result;
    }
}
