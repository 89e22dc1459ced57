// Stand-in for the platform's duplicate result item: a source object or connection and its copy.
package com.lanvebex.lifecycle.implementations.duplicate.interfaces;

public interface IResultItem {
	ResultItemType getType();

	String getSourceID();

	String getTargetID();
}
