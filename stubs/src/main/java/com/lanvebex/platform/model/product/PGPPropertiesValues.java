// Stand-in for the platform's graphic property values of an object, instance or occurrence: pick, show,
// color, line type, opacity and width, each set or not, and whether a set value is inherited.
package com.lanvebex.platform.model.product;

import java.util.EnumMap;
import java.util.Map;

public class PGPPropertiesValues {

	public enum PGPPropertyType {
		Pick, Show, Color, LineType, Opacity, Width
	}

	/** A color by its red, green and blue components. */
	public static class Color {
		public int Red;
		public int Green;
		public int Blue;

		public Color(int iRed, int iGreen, int iBlue) {
			Red = iRed;
			Green = iGreen;
			Blue = iBlue;
		}
	}

	private final Map<PGPPropertyType, Object> values = new EnumMap<PGPPropertyType, Object>(PGPPropertyType.class);
	private final Map<PGPPropertyType, Boolean> inheritance = new EnumMap<PGPPropertyType, Boolean>(PGPPropertyType.class);

	public void set(PGPPropertyType iType, Object iValue, boolean iInherited) {
		values.put(iType, iValue);
		inheritance.put(iType, iInherited);
	}

	public boolean isPropertySet(PGPPropertyType iType) {
		return values.containsKey(iType);
	}

	public Boolean getInheritance(PGPPropertyType iType) {
		return inheritance.get(iType);
	}

	public Boolean getPick() {
		return (Boolean) values.get(PGPPropertyType.Pick);
	}

	public Boolean getShow() {
		return (Boolean) values.get(PGPPropertyType.Show);
	}

	public Color getColor() {
		return (Color) values.get(PGPPropertyType.Color);
	}

	public Integer getLineType() {
		return (Integer) values.get(PGPPropertyType.LineType);
	}

	public Integer getOpacity() {
		return (Integer) values.get(PGPPropertyType.Opacity);
	}

	public Integer getWidth() {
		return (Integer) values.get(PGPPropertyType.Width);
	}
}
