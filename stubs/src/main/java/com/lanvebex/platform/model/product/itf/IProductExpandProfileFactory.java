// Stand-in for the platform's factory of product expand profiles.
package com.lanvebex.platform.model.product.itf;

import java.util.List;

import com.lanvebex.platform.model.itf.IExpandProfile;

public interface IProductExpandProfileFactory {
	IExpandProfile getProductExpandProfile(short iLevel, String iWhere, String iRelWhere, String iName, List<String> iInstanceTypes, List<String> iReferenceTypes);
}
