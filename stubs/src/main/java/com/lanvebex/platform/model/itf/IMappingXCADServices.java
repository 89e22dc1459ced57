// Stand-in for the platform's IMappingXCADServices: the navigation services only hold it; no member is called.
package com.lanvebex.platform.model.itf;

public interface IMappingXCADServices {
}
