/*
 * Runs an example job from start to end: it loads example-db.json, opens a non-authoring XCAD ENOX
 * context for the CATIA V5 CAD tool, prints the template checks and infos, then prints the nodes
 * and paths of a light expand from one root component. The context is closed in a finally block,
 * so it is closed even when a job throws.
 */
package example;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import com.lanvebex.enopsu.common.services.implementation.ENOPSUXCADTemplateServices;
import com.lanvebex.enopsu.navigation.services.impl.v1.ENOPSUNavigationServices;
import com.lanvebex.enox.common.services.itf.def.IENOXComponentId;
import com.lanvebex.enox.common.services.itf.def.IENOXContext;
import com.lanvebex.enox.common.services.itf.def.IENOXExpandResult;
import com.lanvebex.enox.common.services.itf.def.IENOXNode;
import com.lanvebex.enox.common.services.itf.def.IENOXPath;
import com.lanvebex.enox.common.services.itf.utility.ENOXDeclarations;
import com.lanvebex.enox.common.services.itf.utility.ENOXServicesProvider;

import matrix.db.Context;
import standin.Database;

/**
 * Does the host's part, the way the platform's web services do, on the stand-in platform: loads the
 * example data, makes a matrix.db.Context, gets and opens the ENOX context, runs jobs and prints
 * their results, then closes the context.
 */
public class Host {

	public static void main(String[] args) throws Exception {
		Database database = Database.loadResource("example-db.json");
		Context context = new Context(database);

		IENOXContext enoxContext = ENOXServicesProvider.getENOXContext(ENOXDeclarations.sENOPSUModelName);
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The XCAD flag and the CAD tool must be in the parameters before init; the CAD
		// integration and origin printed below depend on this context.
		parameters.put(ENOXDeclarations.sIsXCADContext, Boolean.TRUE);
		parameters.put(ENOXDeclarations.sCADTool, ENOXDeclarations.sCATIAV5CADTool);
		enoxContext.init(context, parameters);
		// open comes after init, and every service call below needs the opened context.
		enoxContext.open(Boolean.FALSE);
		try {
			ENOPSUXCADTemplateServices templateServices = new ENOPSUXCADTemplateServices();
			String templateId = "7A1F00000000000000000000000000T1";
			System.out.println("CAD integration: " + enoxContext.getCADIntegration() + ", CAD origin: " + enoxContext.getCADOrigin());
			System.out.println("Template " + templateId + " valid: " + templateServices.validateTemplate(enoxContext, templateId));
			// getTemplateInfos gives a Map, printed here with its toString.
			System.out.println("Template infos: " + templateServices.getTemplateInfos(enoxContext, templateId));

			ENOPSUNavigationServices navigationServices = new ENOPSUNavigationServices();
			Set<IENOXComponentId> roots = new HashSet<IENOXComponentId>();
			roots.add(ENOXServicesProvider.createComponentId(ENOXDeclarations.sENOPSUModelName, "7A1F000000000000000000000000BIKE"));
			// The light expand starts from the one root component with an empty parameter map; the
			// depth argument is passed as -1.
			IENOXExpandResult expand = navigationServices.lightExpand(enoxContext, -1, roots, new HashMap<String, Object>());
			System.out.println("Light expand of the bike, nodes:");
			// For each node this prints its local identifier, the public id of its object, and the
			// value of its sRealType property, so every node is expected to carry that property.
			for (IENOXNode node : expand.getNodes())
				System.out.println("  " + node.getLocalIdentifier() + " " + node.getObjectId().getPublicId() + " "
						+ node.getProperties().get(ENOXDeclarations.sRealType).getPropertyValue());
			System.out.println("paths:");
			// Each path is printed as the local identifiers of its nodes joined with " / ".
			for (IENOXPath path : expand.getPaths())
				System.out.println("  " + String.join(" / ", path.getPathLocalIdentifiers()));
		} finally {
			// Closing in finally releases the ENOX context even when a call above throws.
			enoxContext.close();
		}
	}
}
