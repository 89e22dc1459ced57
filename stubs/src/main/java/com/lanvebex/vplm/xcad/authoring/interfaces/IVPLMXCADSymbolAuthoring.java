// Stand-in for the platform's IVPLMXCADSymbolAuthoring: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.xcad.authoring.interfaces;

public interface IVPLMXCADSymbolAuthoring {
}
