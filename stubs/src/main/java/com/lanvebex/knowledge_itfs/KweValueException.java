// Stand-in for the platform's error of a knowledge value read in a form its type does not allow.
package com.lanvebex.knowledge_itfs;

public class KweValueException extends Exception {
	private static final long serialVersionUID = 1L;

	public KweValueException(String iMessage) {
		super(iMessage);
	}
}
