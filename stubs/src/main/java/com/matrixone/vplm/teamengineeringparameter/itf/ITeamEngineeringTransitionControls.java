// Stand-in for the platform's transition-control interface: the rule engine creates the configured
// class and calls runTransitionControl with the object id and the target state when an object is
// promoted; 0 allows the promotion, any other value refuses it.
package com.matrixone.vplm.teamengineeringparameter.itf;

import matrix.db.Context;

public interface ITeamEngineeringTransitionControls {
	int runTransitionControl(Context iContext, String[] iArgs) throws Exception;
}
