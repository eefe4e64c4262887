/*
 * Represents a named place that can cross Android process or component boundaries as a Parcelable.
 * writeToParcel flattens the place to a single JSON string, and the private Parcel constructor
 * parses that string back. PlaceCreator reaches that constructor through the package-private
 * overload.
 */
package com.cyridor.datatypes;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyridor.devicetracker.datatypes.GeoPoint;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable {
    public static String idKey = "id";
    public static String nameKey = "name";
    public static String locationKey = "location";
    public static String tagsKey = "tags";
    public static String areaKey = "area";
    public static String creatorIdKey = "creatorid";
    public static String parentIdKey = "parentid";

    public Long id;
    public String name = "";
    public GeoPoint location = new GeoPoint(0.0, 0.0);
    public String tags = "";
    public float area = 0;
    public Long creatorId;
    public Long parentId;

    public Place() {

    }

    /**
     * If parsing fails, the error is printed and the fields keep their defaults, leaving id,
     * creatorId and parentId null.
     */
    private Place(Parcel in) {
        try {
            JSONObject json = new JSONObject(in.readString());
            id = json.optLong(idKey, 0);
            name = json.optString(nameKey, "");
            location.fromJson(json.optJSONObject(locationKey));
            tags = json.optString(tagsKey);
            // A missing id reads as 0, not null.
            creatorId = json.optLong(creatorIdKey, 0);
            parentId = json.optLong(parentIdKey, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The byte parameter only makes the signature different, so PlaceCreator can reach the private
     * constructor.
     */
    Place(Parcel in, byte unused) {
        this(in);
    }

    /**
     * area is not written, so an unparcelled copy has area 0. Putting a null creatorId or parentId
     * drops that key from the JSON.
     */
    private JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(idKey, id);
            json.put(nameKey, name);
            json.put(locationKey, location.toJson());
            json.put(tagsKey, tags);
            json.put(creatorIdKey, creatorId);
            json.put(parentIdKey, parentId);
        } catch (JSONException e) {
            System.out.println("JSONException: " + e.toString());
        }
        return json;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toJson().toString());
    }

    /**
     * Android looks up this CREATOR field to rebuild Place objects from a Parcel.
     */
    public static final Parcelable.Creator<Place> CREATOR = new PlaceCreator();
}
