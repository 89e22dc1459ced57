/*
 * Mutable set of graphic properties, filled through its setters and read through the interface
 * getters. Pick and show are plain values. The color, line type, opacity and width setters also
 * store an inheritance flag in a shared map, which isInherited looks up. A property that was never
 * set reads as null, and so does its flag.
 */
package com.lanvebex.enox.common.services.itf.utility;

import com.lanvebex.enox.common.services.itf.def.IENOXGraphicProperties;

import java.util.HashMap;
import java.util.Map;

/**
 * Graphic properties: pick, show, color, line type, opacity and width. Values not set stay null;
 * color, line type, opacity and width record whether they are inherited.
 */
public class ENOXGraphicProperties implements IENOXGraphicProperties {

	private Boolean mPick;
	private Boolean mShow;
	private int[] mColorRGB;
	private Integer mLineType;
	private Integer mOpacity;
	private Integer mWidth;
	/**
	 * Its keys are "Color", "LineType", "Opacity" and "Width", written by the matching setters.
	 * Pick and show never get an entry, so isInherited("Pick") returns null, as does any other
	 * name.
	 */
	private final Map<String, Boolean> mInheritance = new HashMap<String, Boolean>();

	public void setPick(Boolean iPick) {
		mPick = iPick;
	}

	public void setShow(Boolean iShow) {
		mShow = iShow;
	}

	public void setColorRGB(int[] iColorRGB, Boolean iIsInherited) {
		mColorRGB = iColorRGB;
		mInheritance.put("Color", iIsInherited);
	}

	public void setLineType(int iLineType, Boolean iIsInherited) {
		mLineType = iLineType;
		mInheritance.put("LineType", iIsInherited);
	}

	public void setOpacity(int iOpacity, Boolean iIsInherited) {
		mOpacity = iOpacity;
		mInheritance.put("Opacity", iIsInherited);
	}

	public void setWidth(int iWidth, Boolean iIsInherited) {
		mWidth = iWidth;
		mInheritance.put("Width", iIsInherited);
	}

	@Override
	public Boolean getPick() {
		return mPick;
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
	public Integer getLineType() {
		return mLineType;
	}

	@Override
	public Integer getOpacity() {
		return mOpacity;
	}

	@Override
	public Integer getWidth() {
		return mWidth;
	}

	@Override
	public Boolean isInherited(String iPropertyName) {
		return mInheritance.get(iPropertyName);
	}
}
