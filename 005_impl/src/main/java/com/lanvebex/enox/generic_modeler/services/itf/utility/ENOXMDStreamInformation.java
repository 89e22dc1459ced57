package com.lanvebex.enox.generic_modeler.services.itf.utility;

/**
 * The stream that a generic authoring modeler builds its checkin information from
 * (buildStreamCheckinInfo).
 */
public class ENOXMDStreamInformation {
}
