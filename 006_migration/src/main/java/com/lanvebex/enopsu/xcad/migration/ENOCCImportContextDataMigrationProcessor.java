/*
 * Reads each object's physicalid, for logging, and its context-name attribute. When the context
 * value contains TOOLBOX, it sets the whole attribute to CONTENTCENTER and writes the object back.
 * It relies on the object iterator having selected both physicalid and the context attribute.
 */
package com.lanvebex.enopsu.xcad.migration;

import com.matrixone.datamigration.mt.IDataMigrationProcessor;

import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOCCImportContextDataMigrationProcessor implements
        IDataMigrationProcessor<BusinessObjectWithSelect> {

    private final XLogger mLogger = XLoggerFactory.getXLogger(getClass());
    private final String ATT_ID = "physicalid";
    private final String ATT_CONTEXT = "attribute[CATMpgReference.V_ContextName]";

    @Override
    public void process(Context ctx, List<BusinessObjectWithSelect> arg1)
            throws Exception {
        mLogger.debug("Impl process start ...");

        mLogger.debug("\tSize: " + arg1.size());

        for (BusinessObjectWithSelect objBO : arg1) {
            String sPhysicalId = objBO.getSelectData(ATT_ID);
            mLogger.debug("\t\tFor " + sPhysicalId);

            // The value is dereferenced directly below, so it must be among the selects created in
            // createObjectIterator.
            String sContext = objBO.getSelectData(ATT_CONTEXT);
            mLogger.debug("\t\t\tContext: " + sContext.toString());

            // A substring test, but the whole value is replaced: a value such as "MYTOOLBOX" also
            // becomes exactly "CONTENTCENTER". Objects without TOOLBOX are left untouched.
            if (sContext.contains("TOOLBOX")) {
                mLogger.debug("\t\tPattern found...");
                // replace TOOLBOX by CONTENTCENTER in context attribute
                sContext = "CONTENTCENTER";

                // set the new value onto context attribute and update
                AttributeList attrList = new AttributeList();
                // The attribute type takes the plain attribute name, without the attribute[...]
                // wrapper used in selects.
                attrList.add(new Attribute(new AttributeType(
                        "CATMpgReference.V_ContextName"), sContext));
                objBO.setAttributeValues(ctx, attrList);
                objBO.update(ctx);

            }
        }

        mLogger.debug("Impl process end.");

    }

    @Override
    public void init(Context arg0) throws Exception {
        mLogger.debug("Init ENOCCImportContextDataMigrationProcessor ...");
    }

    @Override
    public void close(Context arg0) throws Exception {
        mLogger.debug("Close ENOCCImportContextDataMigrationProcessor.");
    }
}
