package com.lanvebex.enox.common.services.itf.def;

/**
 * Graphic properties of a component, instance or occurrence: show and color, null when not set,
 * and whether each set value is inherited.
 */
public interface IENOXGraphicProperties {

	public Boolean getShow();

	public int[] getColorRGB();

	public Boolean isInherited(String iPropertyName);
}
