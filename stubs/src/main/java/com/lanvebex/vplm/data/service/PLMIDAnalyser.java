// Stand-in for the platform's PLMIDAnalyser: reads the physical id out of a PLM identifier (in the
// stand-in a PLM identifier is the physical id itself).
package com.lanvebex.vplm.data.service;

public class PLMIDAnalyser {

	public static String getPhysicalID(Object iPLMId) {
		return iPLMId == null ? null : iPLMId.toString();
	}
}
