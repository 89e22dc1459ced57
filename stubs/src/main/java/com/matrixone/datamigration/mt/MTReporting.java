// Stand-in for the platform's data-migration tool: the run's report, handed to the migration's close.
package com.matrixone.datamigration.mt;

public class MTReporting {
}
