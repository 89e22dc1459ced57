// Stand-in for the platform's IMdExpandBaseServices: the navigation services only hold it; no member is called.
package com.lanvebex.platform.model.itf;

public interface IMdExpandBaseServices {
}
