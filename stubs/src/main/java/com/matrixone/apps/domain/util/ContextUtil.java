// Stand-in for the platform's ContextUtil: push makes the context act as the super user, pop gives it
// back the user it had before.
package com.matrixone.apps.domain.util;

import java.util.ArrayDeque;
import java.util.Deque;

import matrix.db.Context;

public class ContextUtil {
	private static final String SUPER_USER = "User Agent";

	@SuppressWarnings("unchecked")
	public static void pushContext(Context iContext) {
		Deque<String> lUsers = (Deque<String>) iContext.getAttachments().computeIfAbsent("pushedUsers", k -> new ArrayDeque<String>());
		lUsers.push(iContext.getUser());
		iContext.setUser(SUPER_USER);
	}

	@SuppressWarnings("unchecked")
	public static void popContext(Context iContext) {
		Deque<String> lUsers = (Deque<String>) iContext.getAttachments().get("pushedUsers");
		iContext.setUser(lUsers.pop());
	}
}
