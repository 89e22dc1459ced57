/*
 * Finds 3DShape objects whose CAD file origin is CREO and that have a VPMRepInstance relationship
 * whose from-side object's interface matches XCADItemExtension. It returns physicalid and
 * StreamDescriptors for each object, so the processor from createObjectProcessor can rewrite the
 * file extension in the descriptors. A single query is run, and only constant strings are shared
 * between methods.
 */
package com.lanvebex.enopsu.xcad.migration;

import com.matrixone.datamigration.mt.IDataMigration;
import com.matrixone.datamigration.mt.IDataMigrationProcessor;
import com.matrixone.datamigration.mt.IteratorAdapterForBO;
import com.matrixone.datamigration.mt.MTParameters;
import com.matrixone.datamigration.mt.MTReporting;

import java.util.Iterator;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.Context;
import matrix.db.Query;
import matrix.db.QueryIterator;
import matrix.util.StringList;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ENOXCADStreamDescriptorDataMigration implements IDataMigration<BusinessObjectWithSelect> {

    private final XLogger mLogger = XLoggerFactory.getXLogger(getClass());
    private final String TYPE_3DSHAPE = "3DShape";
    private final String REL_REPINSTANCE = "VPMRepInstance";
    /**
     * Interface name tested on the object at the from end of the VPMRepInstance relationship.
     */
    private final String EXT_XCADITEM = "XCADItemExtension";
    private final String ATT_ID = "physicalid";
    private final String ATT_CADFILEORIGIN = "attribute[XCADRepExtension.V_CADFileOrigin]";
    private final String ATT_STREAMDESCRIPTORS = "attribute[StreamDescriptors]";
    private final String CADORIGIN_CREO = "CREO";

    @Override
    public void init(Context ctx, MTParameters parameters, String[] args) throws Exception {
        mLogger.debug("Init ENOXCADStreamDescriptorDataMigration ...");
    }

    @Override
    public void close(Context ctx, MTReporting reporting) throws Exception {
        mLogger.debug("Close ENOXCADStreamDescriptorDataMigration.");
    }

    @Override
    public boolean supportMultiThreading() {
        return true;
    }

    @Override
    public Iterator<BusinessObjectWithSelect> createObjectIterator(Context ctx)
            throws Exception {

        mLogger.debug("Start object iteration for ENOXCADStreamDescriptorDataMigration ... ");

        // Stays null only when the query throws, and that exception is always rethrown before the
        // return.
        QueryIterator itr = null;

        StringList selects = new StringList();
        selects.add(ATT_ID);
        // StreamDescriptors is selected because the processor reads and rewrites it.
        selects.add(ATT_STREAMDESCRIPTORS);

        try {
            // The origin uses == equality, while the interface test uses ~=, the pattern-match
            // operator, applied to the object at the from end of each VPMRepInstance relationship.
            String whereClause = " ( " + ATT_CADFILEORIGIN + " == '" + CADORIGIN_CREO + "' )" + " and ( relationship[" + REL_REPINSTANCE + "].from.interface ~= '" + EXT_XCADITEM + "' )";
            mLogger.debug("\twhereClause: " + whereClause);

            Query qry = new Query();
            qry.setBusinessObjectType(TYPE_3DSHAPE);
            qry.setWhereExpression(whereClause);
            itr = qry.getIterator(ctx, selects, (short) 1024);
        } catch (Exception ex) {
            // The message is logged and the exception rethrown, so the framework sees the failure.
            mLogger.error(ex.getMessage());
            throw ex;
        }

        mLogger.debug("End object iteration for ENOXCADStreamDescriptorDataMigration.");
        // The adapter exposes the query results as an Iterator of BusinessObjectWithSelect.
        return new IteratorAdapterForBO(itr);
    }

    @Override
    public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
        return new ENOXCADStreamDescriptorDataMigrationProcessor();
    }
}
