// Stand-in for the platform's stream information: one file of an object (its late type is the extension
// of its name).
package com.lanvebex.platform.model.itf;

public interface IStreamInformation {
	String getLateType();
}
