// Stand-in for the platform's IXCADMCESServices: the navigation services only hold it; no member is called.
package com.lanvebex.platform.model.product.itf;

public interface IXCADMCESServices {
}
