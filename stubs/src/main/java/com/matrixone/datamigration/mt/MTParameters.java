// Stand-in for the platform's data-migration tool: the run's parameters, handed to the migration's init.
package com.matrixone.datamigration.mt;

public class MTParameters {
}
