/*
 * Stand-in for the Google Play services Maps API of 2013 (com.google.android.gms.maps), written
 * from this app's calls. A plain map view: a background, the camera's centre and zoom, and each marker as a dot with
 * its title, placed by the Web Mercator projection around the camera. Like a map, it takes the touches on it.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

class MapView extends View {
    private static final int TILE_SIZE_DP = 256;

    private final GoogleMap mMap;
    private final Paint mMarkerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    MapView(Context context, GoogleMap map) {
        super(context);
        mMap = map;
        setClickable(true);
        mMarkerPaint.setColor(Color.RED);
        mTextPaint.setColor(Color.BLACK);
        mTextPaint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
        float density = getResources().getDisplayMetrics().density;
        double worldSize = TILE_SIZE_DP * density * Math.pow(2, mMap.mZoom);
        float centreX = getWidth() / 2f;
        float centreY = getHeight() / 2f;
        canvas.drawText(mMap.mTarget.latitude + ", " + mMap.mTarget.longitude + " (zoom " + mMap.mZoom + ")",
                4 * density, getHeight() - 4 * density, mTextPaint);
        for (MarkerOptions marker : mMap.mMarkers) {
            // Nothing wraps around the world: a marker at longitude 179 seen from a camera at -179
            // lands about 0.994 world widths away, where the library draws it beside the camera.
            float x = centreX + (float) ((x(marker.getPosition()) - x(mMap.mTarget)) * worldSize);
            float y = centreY + (float) ((y(marker.getPosition()) - y(mMap.mTarget)) * worldSize);
            canvas.drawCircle(x, y, 8 * density, mMarkerPaint);
            if (marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), x + 10 * density, y, mTextPaint);
            }
        }
    }

    /** Position from west to east as a fraction of the world's width. */
    private static double x(LatLng latLng) {
        return (latLng.longitude + 180) / 360;
    }

    /** Position from north to south as a fraction of the world's height. */
    private static double y(LatLng latLng) {
        double sin = Math.sin(Math.toRadians(latLng.latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
