// Stand-in for the platform's IMappingXCADCustomDataServices: the navigation services only hold it; no member is called.
package com.lanvebex.platform.model.itf;

public interface IMappingXCADCustomDataServices {
}
