/*
 * Holds the names under which authoring operations are timed, each built as the interface name,
 * two colons and the method name.
 */
package com.lanvebex.enox.authoring.services.itf.utility;

/**
 * Constants of the authoring services: the profiler names of their operations.
 */
public class ENOXAuthoringDeclarations {

	/**
	 * Five lifecycle operations and one job operation are named here, and the two revise variants
	 * are timed under separate names.
	 */
	public static final String PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_REVISECOMPONENTSBULK = "IENOXLifecycleAuthoringServices::reviseComponentsBulk";
	public static final String PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_REVISECOMPONENTSBULKPERTYPE = "IENOXLifecycleAuthoringServices::reviseComponentsBulkPerType";
	public static final String PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_CREATENEWBRANCHFORCOMPONENTS = "IENOXLifecycleAuthoringServices::createNewBranchForComponents";
	public static final String PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_CHANGECOMPONENTSMATURITY = "IENOXLifecycleAuthoringServices::changeComponentsMaturity";
	public static final String PROFILING_IENOXLIFECYCLEAUTHORINGSERVICES_DELETECOMPONENTS = "IENOXLifecycleAuthoringServices::deleteComponents";
	public static final String PROFILING_IENOXXCADAUTHORINGSERVICES_CREATEDERIVEDOUTPUTJOBS = "IENOXXCADAuthoringServices::createDerivedOutputJobs";
}
