/*
 * Collects a fixed set of navigation, browse, authoring, stream, identification and expand service
 * interfaces into protected fields, which subclasses and classes in this package can read. The
 * constructor fills every field from static provider lookups. Any lookup that throws makes the
 * constructor throw, so no instance is returned with some fields left unset. Nothing else in the
 * class writes the fields after construction. The thumbnail, CGR and SVG getters return fixed text
 * and use none of the fields.
 */
package com.lanvebex.enopsu.navigation.services.impl.v1;

import com.lanvebex.platform.model.itf.DerivedOutputManagementProvider;
import com.lanvebex.platform.model.itf.IAttributesAccess;
import com.lanvebex.platform.model.itf.IDerivedOutputManagement;
import com.lanvebex.platform.model.itf.IMappingXCADCustomDataServices;
import com.lanvebex.platform.model.itf.IMappingXCADServices;
import com.lanvebex.platform.model.itf.IMdExpandBaseServices;
import com.lanvebex.platform.model.itf.IOxidService;
import com.lanvebex.platform.model.itf.IStreamInformationServices;
import com.lanvebex.platform.model.itf.IXCADStreamServices;
import com.lanvebex.platform.model.itf.nav.INavBusProvider;
import com.lanvebex.platform.model.product.itf.IPGPServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADNavigationServices;
import com.lanvebex.platform.model.product.itf.IPrdXCADOpenServices;
import com.lanvebex.platform.model.product.itf.IProductAttributesAccess;
import com.lanvebex.platform.model.product.itf.IProductExpandProfileFactory;
import com.lanvebex.platform.model.product.itf.IXCADMCESServices;
import com.lanvebex.platform.model.product.services.ProductBrowseProvider;
import com.lanvebex.platform.model.services.AuthoringServicesProvider;
import com.lanvebex.platform.model.services.BrowseServicesProvider;
import com.lanvebex.platform.model.services.IdentificationServicesProvider;
import com.lanvebex.platform.model.services.MdExpandBaseServicesProvider;
import com.lanvebex.platform.model.services.NavigationServicesProvider;
import com.lanvebex.platform.model.services.StreamManagementProvider;

public class ENOPSUBaseNavigationServices {
	
	/**
	 * Each field starts as null and is assigned exactly once, in the constructor. After
	 * construction, a field holds whatever its provider returned.
	 */
	protected INavBusProvider mNavBusProvider = null;	
	 protected IMappingXCADServices mMappingXCADServices = null;
	 protected IPrdXCADNavigationServices mPrdXCADNavigationServices = null;
	 protected IXCADStreamServices mXCADStreamServices = null;
	 protected IAttributesAccess mAttributesAccess = null;
	 protected IPrdXCADOpenServices mPrdXCADOpenServices = null;
	 protected IMappingXCADCustomDataServices mMappingXCADCustomDataServices = null;
	 protected IProductAttributesAccess mProductAttributesAccess = null;
	 protected IXCADMCESServices mXCADMCESServices = null;
		
	 /**
	  * These lookups cover identification, expand, PGP, derived-output and stream-information
	  * services. They sit apart from the group above but are filled by the same constructor.
	  */
	 protected IOxidService mOxidServices = null;
	 protected IMdExpandBaseServices mExpandBaseService = null;
	 protected IProductExpandProfileFactory mProductExpandProfileFactory = null; 
	 protected IPGPServices mPGPServices = null;
	 protected IDerivedOutputManagement mDerivedOutputManagement = null;
	 protected IStreamInformationServices mStreamInformationServices = null;


	/**
	 * Declared to throw Exception so that a failing provider getter stops construction. The
	 * getters run in field order, so an early failure skips all later lookups.
	 */
	public  ENOPSUBaseNavigationServices() throws Exception {
		mNavBusProvider = NavigationServicesProvider.getNavBusProvider();
		mMappingXCADServices = AuthoringServicesProvider.getMappingXCADServices();
		mPrdXCADNavigationServices = ProductBrowseProvider.getPrdXCADNavigationServices();
		mXCADStreamServices = StreamManagementProvider.getXCADStreamServices();
		mAttributesAccess = BrowseServicesProvider.getAttributesAccessServices();
		mPrdXCADOpenServices = ProductBrowseProvider.getPrdXCADOpenServices();
		mMappingXCADCustomDataServices = AuthoringServicesProvider.getMappingXCADCustomDataServices();
		mProductAttributesAccess = ProductBrowseProvider.getProductAttributesAccessServices();
		mXCADMCESServices = ProductBrowseProvider.getXCADMCESServices();
		mOxidServices = IdentificationServicesProvider.getOxidService();
		mExpandBaseService = MdExpandBaseServicesProvider.getMdExpandBaseServices();

		mProductExpandProfileFactory = ProductBrowseProvider.getExpandProfileFactory();
		mPGPServices = ProductBrowseProvider.getPGPServices();
		mDerivedOutputManagement = DerivedOutputManagementProvider.getDerivedOutputManagement();
		mStreamInformationServices = StreamManagementProvider.getStreamInformationServices();

	}
	/**
	 * Gives the same literal message on every call; no service is consulted.
	 */
	public String getThumbnail2D() {
		return "Not yet avalaible";
	}

	public String getThumbnail3D() {
		return "Not yet avalaible";
	}

	public String getCGR() {
		return "Not yet avalaible";
	}

	/**
	 * Its message has a different word order from the other getters ("Not avalaible yet" versus
	 * "Not yet avalaible"). A caller matching one exact string will therefore not match all four
	 * getters.
	 */
	public String getSVG() {
		return "Not avalaible yet";
	}

	private String getStreamURL() {
		return "Not yet avalaible";
	}

}
