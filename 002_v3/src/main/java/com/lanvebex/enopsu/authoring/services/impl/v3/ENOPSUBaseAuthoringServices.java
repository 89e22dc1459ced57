package com.lanvebex.enopsu.authoring.services.impl.v3;

/**
 * Base of the authoring services. It holds nothing: the subclasses only call its constructor.
 */
public class ENOPSUBaseAuthoringServices {
}
