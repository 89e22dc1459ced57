// Stand-in for the platform's kind of duplicate result item: a business object or a connection.
package com.lanvebex.lifecycle.implementations.duplicate.interfaces;

public enum ResultItemType {
	BO, REL
}
