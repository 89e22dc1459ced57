// Stand-in for the platform's proxy of a new object of a type, made from an existing object, on which
// business logic runs: the attributes that the logic sets are its modified attributes.
package com.lanvebex.lifecycle.services;

import java.util.LinkedHashMap;
import java.util.Map;

import com.lanvebex.i3dx.lwc.LWCKweKernelObjectWrapper;
import com.lanvebex.iPLMDictionaryPublicItf.IPLMDictionaryPublicItf;
import com.lanvebex.knowledge_itfs.IKweInstance;
import com.lanvebex.knowledge_itfs.IKweValue;

import matrix.db.Context;

public class BusinessLogicLWTargetObjectWrapper implements IKweInstance {
	private final String type;
	private final Map<String, IKweValue> modifiedAttributes = new LinkedHashMap<String, IKweValue>();

	public BusinessLogicLWTargetObjectWrapper(Context iContext, IPLMDictionaryPublicItf iDictionary, String iType, LWCKweKernelObjectWrapper iSource) {
		type = iType;
	}

	public String getTypeName() {
		return type;
	}

	public Map<String, IKweValue> getModifiedAttributes() {
		return modifiedAttributes;
	}
}
