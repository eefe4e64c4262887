package com.cyridor.map2;

public interface MapCamera {

	public double getZoom();
	public double getBearing();
	public void reset();
}
