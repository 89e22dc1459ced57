/*
 * Finds XCADNonPSBaseRepReference objects whose CAD file origin is CATIAV5 and whose CAD object
 * type is one of six values. It returns physicalid and StreamDescriptors for each object, so that
 * the processor from createObjectProcessor can rewrite the descriptor text. A single query is run,
 * and only constant strings are shared between methods.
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

public class ENOCV5StreamDescriptorDataMigration implements IDataMigration<BusinessObjectWithSelect> {

    private final XLogger mLogger = XLoggerFactory.getXLogger(getClass());
    private final String TYPE_XCADREP = "XCADNonPSBaseRepReference";
    private final String ATT_ID = "physicalid";
    /**
     * The CAD object type attribute is compared against the six CADTYPE values below.
     */
    private final String ATT_CADTYPE = "attribute[XCADNonPSBaseRepReference.V_CADObjectType]";
    private final String ATT_CADFILEORIGIN = "attribute[XCADRepExtension.V_CADFileOrigin]";
    private final String ATT_STREAMDESCRIPTORS = "attribute[StreamDescriptors]";
    private final String CADORIGIN_CV5 = "CATIAV5";
    private final String CADTYPE_MAT = "material";
    private final String CADTYPE_ANA = "analysis";
    private final String CADTYPE_PROC = "process";
    private final String CADTYPE_ANACOMP = "analysisComputations";
    private final String CADTYPE_ANARES = "analysisResults";
    private final String CADTYPE_CAT = "catalog";

    @Override
    public void init(Context ctx, MTParameters parameters, String[] args) throws Exception {
        mLogger.debug("Init ENOCV5StreamDescriptorDataMigration ...");
    }

    @Override
    public void close(Context ctx, MTReporting reporting) throws Exception {
        mLogger.debug("Close ENOCV5StreamDescriptorDataMigration.");
    }

    @Override
    public boolean supportMultiThreading() {
        return true;
    }

    @Override
    public Iterator<BusinessObjectWithSelect> createObjectIterator(Context ctx)
            throws Exception {

        mLogger.debug("Start object iteration for ENOCV5StreamDescriptorDataMigration ... ");

        // Stays null only if the query throws, and that exception is always rethrown before the
        // return.
        QueryIterator itr = null;

        StringList selects = new StringList();
        selects.add(ATT_ID);
        // StreamDescriptors is selected because the processor reads and rewrites it.
        selects.add(ATT_STREAMDESCRIPTORS);

        try {
            // The origin test is ANDed with one parenthesized OR group of six type tests; the
            // outer parentheses keep "and" from binding only to the first type. For example,
            // origin CATIAV5 with type catalog matches, while origin CATIAV5 with a type outside
            // the six does not.
            String whereClause = " ( " + ATT_CADFILEORIGIN + " == '" + CADORIGIN_CV5 + "' ) and (" + "( " + ATT_CADTYPE + " == '" + CADTYPE_ANA + "' ) or " + "( " + ATT_CADTYPE + " == '" + CADTYPE_PROC + "' ) or " + "( " + ATT_CADTYPE + " == '" + CADTYPE_ANACOMP + "' ) or " + "( " + ATT_CADTYPE + " == '" + CADTYPE_ANARES + "' ) or " + "( " + ATT_CADTYPE + " == '" + CADTYPE_CAT + "' ) or " + "( " + ATT_CADTYPE + " == '" + CADTYPE_MAT + "' ))";
            mLogger.debug("\twhereClause: " + whereClause);

            Query qry = new Query();
            qry.setBusinessObjectType(TYPE_XCADREP);
            qry.setWhereExpression(whereClause);
            itr = qry.getIterator(ctx, selects, (short) 1024);
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            throw ex;
        }
        mLogger.debug("End object iteration for ENOCV5StreamDescriptorDataMigration.");
        // The adapter exposes the query results as an Iterator of BusinessObjectWithSelect.
        return new IteratorAdapterForBO(itr);
    }

    @Override
    public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
        return new ENOCV5StreamDescriptorDataMigrationProcessor();
    }
}
