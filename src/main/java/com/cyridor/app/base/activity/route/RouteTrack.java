package com.cyridor.app.base.activity.route;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.util.ArrayList;

/**
 * A list of track points with a start, an end, a point limit and a zoom level.
 */
public final class RouteTrack {
    private ArrayList<GeoPoint> points;
    private GeoPoint start;
    private GeoPoint end;
    private int maxPoints;
    private float zoom;

    public RouteTrack(int maxPoints) {
        this.maxPoints = maxPoints;
        // Starting zoom level; zoomIn raises it to 5.
        this.zoom = 4;
        this.points = new ArrayList<GeoPoint>();
        this.points.clear();
    }

    /**
     * Returns the live list, so changes made by callers appear in this track.
     */
    public final ArrayList<GeoPoint> getPoints() {
        return this.points;
    }

    public final void setStart(GeoPoint geoPoint) {
        this.start = geoPoint;
    }

    public final float getZoom() {
        return this.zoom;
    }

    public final void setEnd(GeoPoint geoPoint) {
        this.end = geoPoint;
    }

    /**
     * Sets a fixed level rather than adding a step, so calling it again still gives 5.
     */
    public final void zoomIn() {
        this.zoom = 5;
    }

    public final int getMaxPoints() {
        return this.maxPoints;
    }
}
