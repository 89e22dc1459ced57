// Stand-in for the platform's options of a clone call as a whole (the stand-in has none to set).
package com.lanvebex.i3dx.core.model;

public class I3DXDuplicationOptionsInput {
}
