/*
 * Pairs small-unit and large-unit factors from metres with their labels.
 */
package com.cyridor.geocode;

public enum UnitSystem {
	METRIC(new float[] { 1.0f, 1.0f/1000.0f }, new String[] { "m", "km" }), IMPERIAL(new float[] {1.0936133f, 0.00062150403f }, new String[] { "y", "mi" });
	
	public final float[] factors;
	public final String[] labels;
	
	private UnitSystem(float[] factors, String[] labels)
	{
		this.factors = factors;
		this.labels = labels;
	}
	
	/**
	 * kind 0 gives the small unit and 1 the large; IMPERIAL turns 1000 m into about 0.62 mi.
	 */
	public final float convert(float value, int kind) {
		return factors[kind] * value;
	}
}
