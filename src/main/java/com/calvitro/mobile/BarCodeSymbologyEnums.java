/*
 * Lists barcode symbologies, each holding a string equal to the constant's own name.
 */
package com.calvitro.mobile;

public enum BarCodeSymbologyEnums {
	EAN_8("EAN_8"), 
	EAN_13("EAN_13"),
	ITF("ITF");

	private String codeSymbology;

	private BarCodeSymbologyEnums(final String codeSymbology) {
		this.codeSymbology = codeSymbology;
	}

	public String getCodeSymbology() {
		return this.codeSymbology;
	}

}
