package com.cyridor.app.base.activity.route;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import java.util.ArrayList;

/**
 * A list of track points with a start, an end, a line colour and a line width.
 */
public final class RouteTrack {
    private ArrayList<GeoPoint> points;
    private GeoPoint start;
    private GeoPoint end;
    private int color;
    private float width;

    public RouteTrack(int color) {
        this.color = color;
        // Starting line width; widen raises it to 5.
        this.width = 4;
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

    public final float getWidth() {
        return this.width;
    }

    public final void setEnd(GeoPoint geoPoint) {
        this.end = geoPoint;
    }

    /**
     * Sets a fixed width rather than adding a step, so calling it again still gives 5.
     */
    public final void widen() {
        this.width = 5;
    }

    public final int getColor() {
        return this.color;
    }
}
