/*
 * For each object, reads physicalid for logging and reads the StreamDescriptors text. When that
 * text contains CATNonCATIADocument, every occurrence is replaced with CATV5ArchiveDocument and
 * the new text is written back. Objects without the token are not modified.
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

public class ENOCV5StreamDescriptorDataMigrationProcessor implements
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

            if (sStreamDescriptors.contains("CATNonCATIADocument")) {
                mLogger.debug("\t\tPattern found...");
                // replace CATNonCATIADocument by CATV5ArchiveDocument
                sStreamDescriptors = sStreamDescriptors.replace("CATNonCATIADocument", "CATV5ArchiveDocument");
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
