// Stand-in for the platform's knowledge value: a typed value read in the form its type allows.
package com.lanvebex.knowledge_itfs;

import java.util.Date;

public interface IKweValue {
	IKweType getType();

	Object instanceValue() throws KweValueException;

	boolean booleanValue() throws KweValueException;

	int intValue() throws KweValueException;

	double realValue() throws KweValueException;

	String stringValue() throws KweValueException;

	Date dateValue() throws KweValueException;
}
