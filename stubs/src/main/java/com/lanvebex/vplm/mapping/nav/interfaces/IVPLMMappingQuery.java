// Stand-in for the platform's IVPLMMappingQuery: a modeler interface; its provider hands out an object that works on the stand-in Database through the Context given to each call.
package com.lanvebex.vplm.mapping.nav.interfaces;

public interface IVPLMMappingQuery {
}
