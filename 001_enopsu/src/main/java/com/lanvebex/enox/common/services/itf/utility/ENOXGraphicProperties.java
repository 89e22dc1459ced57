package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphic properties: show and color, null when not set. Color, line type, opacity and width
 * record whether they are inherited; no job reads the pick, line type, opacity or width values back.
 */
public class ENOXGraphicProperties implements IENOXGraphicProperties {

	private Boolean mShow;
	private int[] mColorRGB;
	private final Map<String, Boolean> mInheritance = new HashMap<String, Boolean>();

	/**
	 * No job reads the pick value back: it is not kept.
	 */
	public void setPick(Boolean iPick) {
	}

	public void setShow(Boolean iShow) {
		mShow = iShow;
	}

	public void setColorRGB(int[] iColorRGB, Boolean iIsInherited) {
		mColorRGB = iColorRGB;
		mInheritance.put("Color", iIsInherited);
	}

	public void setLineType(int iLineType, Boolean iIsInherited) {
		mInheritance.put("LineType", iIsInherited);
	}

	public void setOpacity(int iOpacity, Boolean iIsInherited) {
		mInheritance.put("Opacity", iIsInherited);
	}

	public void setWidth(int iWidth, Boolean iIsInherited) {
		mInheritance.put("Width", iIsInherited);
	}

	@Override
	public Boolean getShow() {
		return mShow;
	}

	@Override
	public int[] getColorRGB() {
		return mColorRGB;
	}

	@Override
	public Boolean isInherited(String iPropertyName) {
		return mInheritance.get(iPropertyName);
	}
}
