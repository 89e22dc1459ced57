/*
 * For each object, reads physicalid for logging and reads the StreamDescriptors text. When that
 * text contains the exact sequence 'txt','dummy', every occurrence is changed to 'prt','dummy' and
 * the new text is written back. Objects without that sequence are not modified.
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

public class ENOXCADStreamDescriptorDataMigrationProcessor implements
        IDataMigrationProcessor<BusinessObjectWithSelect> {

    private final XLogger mLogger = XLoggerFactory.getXLogger(getClass());
    private final String ATT_ID = "physicalid";
    private final String ATT_STREAMDESCRIPTORS = "attribute[StreamDescriptors]";

    @Override
    public void process(Context ctx, List<BusinessObjectWithSelect> arg1)
            throws Exception {
        mLogger.debug("Impl process start ...");

        mLogger.debug("\tSize: " + arg1.size());

        for (BusinessObjectWithSelect objBO : arg1) {
            String sPhysicalId = objBO.getSelectData(ATT_ID);
            mLogger.debug("\t\tFor " + sPhysicalId);

            // The value is dereferenced directly below, so StreamDescriptors must be selected by
            // the object iterator.
            String sStreamDescriptors = objBO.getSelectData(ATT_STREAMDESCRIPTORS);
            mLogger.debug("\t\t\tSD: " + sStreamDescriptors.toString());

            // The match includes the quotes and the comma, so a lone 'txt', or a space after the
            // comma, does not match. For example, "...'txt','dummy'..." becomes
            // "...'prt','dummy'...", and every occurrence is replaced.
            if (sStreamDescriptors.contains("'txt','dummy'")) {
                mLogger.debug("\t\tPattern found...");
                // replace txt by prt
                sStreamDescriptors = sStreamDescriptors.replace("'txt','dummy'", "'prt','dummy'");
                mLogger.debug("\t\t\tSD replaced: " + sStreamDescriptors.toString());

                // set the new value onto StreamDescriptor attribute and update
                AttributeList attrList = new AttributeList();
                // The attribute type takes the plain name StreamDescriptors, not the
                // attribute[...] select form.
                attrList.add(new Attribute(new AttributeType(
                        "StreamDescriptors"), sStreamDescriptors));
                objBO.setAttributeValues(ctx, attrList);
                objBO.update(ctx);
            }
        }

        mLogger.debug("Impl process end.");

    }

    @Override
    public void init(Context arg0) throws Exception {
        mLogger.debug("Init ENOXCADStreamDescriptorDataMigrationProcessor ...");
    }

    @Override
    public void close(Context arg0) throws Exception {
        mLogger.debug("Close ENOXCADStreamDescriptorDataMigrationProcessor.");
    }
}
