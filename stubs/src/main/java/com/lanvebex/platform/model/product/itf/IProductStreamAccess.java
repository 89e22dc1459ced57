// Stand-in for the platform's product stream access: URLs of the CGR files of objects.
package com.lanvebex.platform.model.product.itf;

import java.net.URL;
import java.util.Hashtable;
import java.util.List;

import com.lanvebex.platform.model.Oxid;

import matrix.db.Context;

public interface IProductStreamAccess {
	/** Each object → the URLs of its files whose late type is cgr. */
	Hashtable<Oxid, List<URL>> getURLsCGR(Context iContext, List<Oxid> iObjects, boolean iWithMCS) throws Exception;
}
