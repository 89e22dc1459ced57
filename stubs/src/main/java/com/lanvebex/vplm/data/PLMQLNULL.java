// Stand-in for the platform's PLMQLNULL: the value of an attribute that has none.
package com.lanvebex.vplm.data;

public class PLMQLNULL {
	@Override
	public String toString() {
		return "";
	}
}
