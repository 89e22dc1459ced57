// Stand-in for the platform's ProductBrowseProvider: hands out the XCAD product services, which read
// the stand-in Database. A reference's XCAD representation is the representation (core type 3) under
// one of its rep instances (core type 4) that holds an authoring file, with attribute XCADRepExtension.V_CADFileOrigin
// equal to the CAD origin when one is given (a representation that is so is its own); the md5 of its
// authoring file (see StreamCommonCheckoutProvider) is the file's "md5" property. The other product
// services are PrdXCADOpenServices and those of ProductServices.
package com.lanvebex.platform.model.product.services;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.lanvebex.platform.model.CommonWebException;
import com.lanvebex.platform.model.itf.nav.INavBusObject;
import com.lanvebex.platform.model.itf.nav.IOxIdentifiable;
import com.lanvebex.platform.model.product.itf.IPGPServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;
import com.lanvebex.platform.model.product.itf.IProductStreamAccess;
import com.lanvebex.platform.model.product.itf.IXCADMCESServices;
import com.lanvebex.platform.model.services.StreamCommonCheckoutProvider;

import matrix.db.Context;
import standin.Database;
import standin.DbConnection;
import standin.DbFile;
import standin.DbObject;
import standin.Selects;

public class ProductBrowseProvider {
	private static final String CAD_FILE_ORIGIN = "XCADRepExtension.V_CADFileOrigin";

	public static IPrdXCADNavigationServices getPrdXCADNavigationServices() {
		return ProductBrowseProvider::representations;
	}

	public static IPrdXCADOpenServices getPrdXCADOpenServices() {
		return new PrdXCADOpenServices();
	}

	public static IProductAttributesAccess getProductAttributesAccessServices() {
		return new ProductServices.ProductAttributesAccess();
	}

	public static IProductStreamAccess getProductStreamAccessServices() {
		return new ProductServices.ProductStreamAccess();
	}

	public static IPGPServices getPGPServices() {
		return new ProductServices.PGPServices();
	}

	public static IProductExpandProfileFactory getExpandProfileFactory() {
		return new ProductServices.ExpandProfileFactory();
	}

	public static IXCADMCESServices getXCADMCESServices() {
		return new ProductServices.XCADMCESServices();
	}

	static Map<INavBusObject, INavBusObject> representations(Context iContext, List<INavBusObject> iReferences, String iCadOrigin) throws CommonWebException {
		Database db = iContext.getDatabase();
		Map<INavBusObject, INavBusObject> lResult = new LinkedHashMap<INavBusObject, INavBusObject>();
		for (INavBusObject lReference : iReferences) {
			DbObject o = db.object(((IOxIdentifiable) lReference).getOxid().getPhysicalid());
			if (o == null)
				throw new CommonWebException("No object " + ((IOxIdentifiable) lReference).getOxid().getPhysicalid());
			if (isXCADRepresentation(db, o, iCadOrigin)) {
				lResult.put(lReference, lReference);
				continue;
			}
			for (DbConnection c : db.connections(o, null, true)) {
				DbObject r = db.object(c.to);
				if (db.coreType(c.type) == 4 && isXCADRepresentation(db, r, iCadOrigin)) {
					lResult.put(lReference, PrdXCADOpenServices.handle(db, r));
					break;
				}
			}
		}
		return lResult;
	}

	private static boolean isXCADRepresentation(Database db, DbObject r, String iCadOrigin) {
		return r != null && db.coreType(r.type) == 3 && StreamCommonCheckoutProvider.streamFile(r, "Authoring") != null
				&& (iCadOrigin == null || iCadOrigin.isEmpty() || iCadOrigin.equals(Selects.first(db, r, "attribute[" + CAD_FILE_ORIGIN + "]")));
	}

	/** Keyed by the keys of iRepresentations, whatever their kind. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	static HashMap<INavBusObject, HashMap<String, String>> md5AndFilename(Context iContext, Map<?, ?> iRepresentations) throws CommonWebException {
		HashMap lResult = new LinkedHashMap<Object, HashMap<String, String>>();
		for (Map.Entry<?, ?> e : iRepresentations.entrySet()) {
			DbObject r = iContext.getDatabase().object(((IOxIdentifiable) e.getValue()).getOxid().getPhysicalid());
			DbFile f = r == null ? null : StreamCommonCheckoutProvider.streamFile(r, "Authoring");
			if (f == null)
				throw new CommonWebException("No authoring file for " + e.getKey());
			HashMap<String, String> lFile = new LinkedHashMap<String, String>();
			lFile.put("MD5", f.props.get("md5"));
			lFile.put("Filename", f.name);
			lResult.put(e.getKey(), lFile);
		}
		return lResult;
	}
}
