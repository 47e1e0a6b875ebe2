/*
 * Loads a bundled map image by name. The name's position in map_names picks the resource at the
 * same position in either the region or the municipality map array, and that resource is decoded
 * into a Bitmap. So each map array must follow the same order as map_names. Names are matched
 * without regard to case, and null is returned when the name is not found or that slot holds no
 * resource.
 */
package nl.dordator.ro.mijnregio;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

import nl.dordator.pmkit.PMKit;
import nl.dordator.ro.R;

public class MRMapHelper {
  public static final String TAG = "MRMapHelper";
  private Resources mResources;
  
  public MRMapHelper(Context context) {
    mResources = context.getResources();
  }

  public Bitmap getMapForRegions(String province) {
    return getBitmap(province, R.array.region_maps);
  }

  public Bitmap getMapForMunicipalities(String province) {
    return getBitmap(province, R.array.municipality_maps);
  }
  
  public Bitmap getBitmap(String mapName, int mapsResId) {
    int mapIndex = getMapIndex(mapName);
    TypedArray maps = mResources.obtainTypedArray(mapsResId);
    if (mapIndex >= 0) {
      // A default of 0 marks a slot with no resource, which leads to a null result.
      int mapId = maps.getResourceId(mapIndex, 0);
      if (mapId != 0) {
        InputStream inputStream = mResources.openRawResource(mapId);
        return BitmapFactory.decodeStream(inputStream);
      }
    }
    return null;
  }
  
  protected String[] getMapNames() {
    return mResources.getStringArray(R.array.map_names);
  }
  
  protected int getMapIndex(String map) {
    PMKit.log(TAG, "getMapIndex(" + map + ")");
    String[] mapNames = getMapNames();
    // -1 means no match, which getBitmap turns into null.
    int mapIndex = -1;
    for (int i = 0; i < mapNames.length; i++) {
      // Both sides are lowercased, so "Utrecht" matches "utrecht". The first match wins.
      if (mapNames[i].toLowerCase().equals(map.toLowerCase())) {
        mapIndex = i;
        break;
      }
    }
    return mapIndex;
  }
}
