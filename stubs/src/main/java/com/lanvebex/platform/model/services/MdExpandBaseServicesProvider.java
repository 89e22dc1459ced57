// Stand-in for the platform's MdExpandBaseServicesProvider: hands out the expand base services, which the
// navigation services only hold.
package com.lanvebex.platform.model.services;

import com.lanvebex.platform.model.itf.IMdExpandBaseServices;

public class MdExpandBaseServicesProvider {

	public static IMdExpandBaseServices getMdExpandBaseServices() {
		return new IMdExpandBaseServices() {
		};
	}
}
