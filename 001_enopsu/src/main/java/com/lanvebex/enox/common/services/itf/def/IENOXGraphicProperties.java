package com.lanvebex.enox.common.services.itf.def;

/**
 * Graphic properties of a component, instance or occurrence. A property that is not set is null;
 * each set value carries whether it is inherited.
 */
public interface IENOXGraphicProperties {

	public Boolean getPick();

	public Boolean getShow();

	public int[] getColorRGB();

	public Integer getLineType();

	public Integer getOpacity();

	public Integer getWidth();

	public Boolean isInherited(String iPropertyName);
}
