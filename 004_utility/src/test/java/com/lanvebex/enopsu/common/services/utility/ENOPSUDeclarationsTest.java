/*
 * Checks that the ENOPSUDeclarations.sENOPSURESOURCES keys for symbolic type Part name the
 * navigation and authoring modeler classes, which are then created by reflection from those fully
 * qualified names.
 */
package com.lanvebex.enopsu.common.services.utility;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class ENOPSUDeclarationsTest
{
	@Test
	void resourcesMapGenericTypeToModelerClasses()
	{
		assertEquals("com.lanvebex.enopsu.generic_modeler.services.impl.ENOPSUMDNavigationServices",
				ENOPSUDeclarations.sENOPSURESOURCES.get("ENOXSymbolicType.Mapping.ModelerNavigationClass.Part"));
		assertEquals("com.lanvebex.enopsu.generic_modeler.services.impl.ENOPSUMDAuthoringServices",
				ENOPSUDeclarations.sENOPSURESOURCES.get("ENOXSymbolicType.Mapping.ModelerAuthoringClass.Part"));
	}
}
