// Stand-in for the platform's duplicate error: the message of an object that could not be copied.
package com.lanvebex.lifecycle.implementations.duplicate.interfaces;

public class ResultErrorItem {
	public String errorMessage;

	public ResultErrorItem(String iErrorMessage) {
		errorMessage = iErrorMessage;
	}
}
