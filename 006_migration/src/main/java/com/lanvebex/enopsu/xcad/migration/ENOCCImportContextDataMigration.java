/*
 * Builds the list of objects to migrate using two queries in sequence. The first query finds
 * VPMReference objects whose CAD origin is INVENTOR and whose RepoPrivilege is 1. Their physicalid
 * values go into the where clause of the second query, which returns CATMpgReference objects in
 * the TOOLBOX context whose target identifier matches one of those ids. createObjectProcessor
 * supplies the processor that rewrites each returned object's context attribute, and
 * supportMultiThreading reports that this migration can run on several threads.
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

public class ENOCCImportContextDataMigration implements IDataMigration<BusinessObjectWithSelect> {

    private final XLogger mLogger = XLoggerFactory.getXLogger(getClass());
    private final String TYPE_REF = "VPMReference";
    private final String TYPE_MPGREF = "CATMpgReference";
    private final String ATT_ID = "physicalid";
    /**
     * Attribute selects use the attribute[...] form because they serve both as where-clause terms
     * and as select expressions.
     */
    private final String ATT_REPPRIV = "attribute[RepoPrivilege]";
    private final String ATT_CADORIGIN = "attribute[XCADExtension.V_CADOrigin]";
    private final String ATT_CONTEXT = "attribute[CATMpgReference.V_ContextName]";
    private final String ATT_TARGETID = "attribute[CATMpgReference.V_TargetIdentifier]";
    private final String CADORIGIN_INV = "INVENTOR";
    private final String CONTEXT_TB = "TOOLBOX";
    /**
     * RepoPrivilege is compared as the quoted string '1', not as a number.
     */
    private final String REPO_VAL = "1";

    @Override
    public void init(Context ctx, MTParameters parameters, String[] args) throws Exception {
        mLogger.debug("Init ENOCCImportContextDataMigration ...");
    }

    @Override
    public void close(Context ctx, MTReporting reporting) throws Exception {
        mLogger.debug("Close ENOCCImportContextDataMigration.");
    }

    @Override
    public boolean supportMultiThreading() {
        return true;
    }

    @Override
    public Iterator<BusinessObjectWithSelect> createObjectIterator(Context ctx)
            throws Exception {

        mLogger.debug("Start object iteration for ENOCCImportContextDataMigration ... ");

        // Declared outside the try so it can be returned after it; it stays null only when an
        // exception is thrown, and that exception is always rethrown.
        QueryIterator itrCatData = null;

        try {

            QueryIterator itrCadDat = null;
            StringList selects = new StringList();
            // The first query selects only physicalid, because the second query needs nothing else
            // from these references.
            selects.add(ATT_ID);

            // get ref with CADORIGIN == INVENTOR and RepoPrivilege == 1
            String whereClause = " ( " + ATT_CADORIGIN + " == '" + CADORIGIN_INV + "' ) and ( " + ATT_REPPRIV + " == '" + REPO_VAL + "' )";
            mLogger.debug("\twhereClause: " + whereClause);

            Query qryCadDat = new Query();
            qryCadDat.setBusinessObjectType(TYPE_REF);
            qryCadDat.setWhereExpression(whereClause);
            itrCadDat = qryCadDat.getIterator(ctx, selects, (short) 1024);

            // create from list of references from prev query a new query for catalog ref
            // get catalog ref with context == toolbox and a target identifier from that list
            whereClause = " ( " + ATT_CONTEXT + " == '" + CONTEXT_TB + "' ) and (";
            // The second query also selects the context attribute, because the processor reads it
            // from every returned object.
            selects = new StringList();
            selects.add(ATT_ID);
            selects.add(ATT_CONTEXT);

            // go through list of refs an add those to whereClause
            if (itrCadDat.hasNext()) {
                while (itrCadDat.hasNext()) {
                    // create part of whereClause for each ref
                    whereClause += " ( " + ATT_TARGETID + "=='" + ((BusinessObjectWithSelect) itrCadDat.next()).getSelectData(ATT_ID) + "' )";
                    if (itrCadDat.hasNext()) {
                        whereClause += " or";
                    } else {
                        whereClause += " )";
                    }
                }
            } else {
                // With no matching references, a single fixed-id term keeps the parentheses
                // balanced, so the second query still runs with a well-formed clause instead of a
                // bare "and (".
                whereClause += " ( " + ATT_TARGETID + "=='FAKEID' ))";
            }
            mLogger.debug("\twhereClause: " + whereClause);

            // The first iterator is fully consumed while the clause is built, so it is closed
            // before the second query opens.
            itrCadDat.close();

            Query qryCatData = new Query();
            qryCatData.setBusinessObjectType(TYPE_MPGREF);
            qryCatData.setWhereExpression(whereClause);
            // This iterator is not closed here; it is handed to the adapter and read by the
            // framework.
            itrCatData = qryCatData.getIterator(ctx, selects, (short) 1024);
            mLogger.debug("\tQuery: " + qryCatData.toString());
        } catch (Exception ex) {
            mLogger.error(ex.getMessage());
            throw ex;
        }
        mLogger.debug("End object iteration for ENOCCImportContextDataMigration.");
        // The adapter exposes the query results as an Iterator of BusinessObjectWithSelect for the
        // framework.
        return new IteratorAdapterForBO(itrCatData);
    }

    @Override
    public IDataMigrationProcessor<BusinessObjectWithSelect> createObjectProcessor() {
        return new ENOCCImportContextDataMigrationProcessor();
    }
}
