// Stand-in for the platform's position matrix of an instance: a 3x3 rotation (by column) and a translation.
package com.lanvebex.platform.model.itf;

public class CommonPositionMatrix {
	private final double[] rotationByColumn;
	private final double[] translation;

	public CommonPositionMatrix(double[] iRotationByColumn, double[] iTranslation) {
		rotationByColumn = iRotationByColumn;
		translation = iTranslation;
	}

	public double[] getRotationMatrixByCollumn() {
		return rotationByColumn;
	}

	public double[] getTranslationVector() {
		return translation;
	}
}
