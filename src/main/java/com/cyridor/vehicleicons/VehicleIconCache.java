/*
 * Loads every vehicle image for each body type and colour once, at construction, and derives
 * scaled and pin-composited bitmaps from each. The results are stored as IconSets keyed by body
 * type, and getIcon looks them up, falling back to the first body type and then to a default icon.
 */
package com.cyridor.vehicleicons;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.DisplayMetrics;

import com.cyridor.bluegrass.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public final class VehicleIconCache {
	/**
	 * Entries are asset folder and file names, and index 0 of each array is the fallback used by
	 * getIcon.
	 */
	public static final String[] BODY_TYPES = { "sedan", "station_wagon", "minibus", "compact" };
	public static final String[] COLORS = { "yellow", "black", "blue", "green", "orange", "red", "white" };
	
	HashMap<String, IconSet> iconSets;
	
	Context context;
	DisplayMetrics metrics;
	VehicleIcon defaultIcon;
	
	public VehicleIconCache(Context ctx) {
		super();
		this.iconSets = new HashMap<String, IconSet>();
		this.context = ctx;
		this.metrics = this.context.getResources().getDisplayMetrics();
		// All 28 combinations are decoded here on the calling thread before the constructor
		// returns.
		loadIcons();
	}

	private void loadIcons() {
		int i;
		int j;
		for (i = 0; i < BODY_TYPES.length; i++) {
			String bodyType = BODY_TYPES[i];
			IconSet iconSet = new IconSet(this);
			for (j = 0; j < COLORS.length; j++) {
				String color = COLORS[j];
				try {
					HashMap<String,VehicleIcon> map = iconSet.iconsByColor;

					VehicleIcon icon = new VehicleIcon(this,bodyType,color);
					// Reads assets/vehicles/<bodyType>/<color>.png.
					InputStream istr = context.getResources().getAssets().open("vehicles/"+bodyType+"/"+color+".png");
					Bitmap img = BitmapFactory.decodeStream(istr);
					Bitmap marker = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_cab_marker);
					
					istr.close();
	
					// Resize icons
					float scale = 75f/img.getWidth();
					Matrix auto = new Matrix();
					// Scaling to 75 / width times density makes the full icon 75 dp wide: a 150 px
					// image at density 2 gives factor 0.5 * 2 = 1.0, so it stays 150 px.
					auto.postScale(scale * this.metrics.density, scale * this.metrics.density);
	
					Matrix medium = new Matrix();
					medium.postScale(0.70f, 0.70f);
	
					Matrix small = new Matrix();
					small.postScale(0.50f, 0.50f);
					
					Matrix marker_scale = new Matrix();
					marker_scale.postScale(0.40f, 0.40f);
					
					
					icon.fullIcon = Bitmap.createBitmap(img,0,0,img.getWidth(),img.getHeight(),auto,true);
					// The medium and small icons are 70% and 50% of the full icon, not of the
					// source image.
					icon.mediumIcon = Bitmap.createBitmap(icon.fullIcon,0,0,icon.fullIcon.getWidth(),icon.fullIcon.getHeight(),medium,true);
					icon.smallIcon = Bitmap.createBitmap(icon.fullIcon,0,0,icon.fullIcon.getWidth(),icon.fullIcon.getHeight(),small,true);
					
					
					// A 40% copy of the full icon, drawn onto the pin image below.
					Bitmap mediumIcon = Bitmap.createBitmap(icon.fullIcon,0,0,icon.fullIcon.getWidth(),icon.fullIcon.getHeight(),marker_scale,true);
					
					Bitmap b = Bitmap.createBitmap(marker.getWidth(), marker.getHeight(), marker.getConfig());
					Canvas canvas = new Canvas(b);
					
					canvas.drawBitmap(marker, new Matrix(), null);
					float left = (marker.getWidth()-mediumIcon.getWidth())/2f;
					// Centres the icon horizontally and sets its top so that its lower part sits
					// below the pin's middle: for a 100 px pin and a 40 px icon, top = 50 - 32 =
					// 18.
					float top = (marker.getHeight()/2f)-(mediumIcon.getHeight()/1.25f);
					canvas.drawBitmap(mediumIcon, left, top, null);
					
					icon.markerWithPin = b;
					
					//scale medium marker
					icon.mediumMarker = Bitmap.createBitmap(icon.fullIcon, 0, 0, icon.fullIcon.getWidth(), icon.fullIcon.getHeight(), medium, true);
					
					//scale small marker
					icon.smallMarker = Bitmap.createBitmap(icon.fullIcon, 0, 0, icon.fullIcon.getWidth(), icon.fullIcon.getHeight(), small, true);
					
					// Only reached on success; a failed load leaves that colour out of the set, so
					// getIcon falls back for it.
					map.put(color,icon);
				} catch(IOException e) {
					e.printStackTrace();
				}
			}
			// last thing: register icon set
			this.iconSets.put(bodyType,iconSet);
		}
		// Looked up after all sets are registered; while it runs defaultIcon is still null, so it
		// stays null if the first body type's first colour failed to load.
		this.defaultIcon = this.getIcon(BODY_TYPES[0],COLORS[0]);
	}
		
	public final VehicleIcon getIcon(String bodyType, String color) {
		// Lookup order: an unknown body type uses the first body type's set, and a missing colour
		// uses defaultIcon, so ("truck", "red") gives the sedan red icon and ("sedan", "purple")
		// gives the default.
		IconSet set = this.iconSets.get(bodyType);
		if (set == null) {
			// try default
			set = this.iconSets.get(BODY_TYPES[0]);
		}
		VehicleIcon icon = null;
		if (set != null) {
			icon = set.iconsByColor.get(color);
		}
		if (icon == null) {
			// last resort
			icon = this.defaultIcon;
		}
		return icon;
	}	
}
