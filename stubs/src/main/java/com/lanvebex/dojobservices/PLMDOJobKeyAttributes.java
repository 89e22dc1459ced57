// Stand-in for the platform's derived-output job description: the input object, category (CAD origin),
// source and target formats, post-process action, rule and conversion inputs.
package com.lanvebex.dojobservices;

import java.util.LinkedHashMap;
import java.util.Map;

public class PLMDOJobKeyAttributes {
	final ENODOJobSelectedBO selectedBO;
	final Map<String, String> conversionInputs = new LinkedHashMap<String, String>();
	String category = "";
	String source = "";
	String target = "";
	String postProcessAction = "";
	String ruleId = "";

	public PLMDOJobKeyAttributes(ENODOJobSelectedBO iSelectedBO) {
		selectedBO = iSelectedBO;
	}

	public void addMapConversionInputs(String iKey, String iValue) {
		conversionInputs.put(iKey, iValue);
	}

	public void setCategory(String iCategory) {
		category = iCategory;
	}

	public void setSource(String iSource) {
		source = iSource;
	}

	public void setTarget(String iTarget) {
		target = iTarget;
	}

	public void setPostProcessAction(String iAction) {
		postProcessAction = iAction;
	}
}
