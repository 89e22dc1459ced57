// Stand-in for the platform's streams of an object: its visualization stream (the file of format "cgr")
// its linkable stream (the file of format "FMTLINKABLE") and its master stream (its first other file),
// each null when there is none.
package com.lanvebex.platform.model.itf;

public interface IStreamInformationList {
	IStreamInformation getVisuStream();

	IStreamInformation getMasterStream();

	IStreamInformation getLinkableStream();
}
