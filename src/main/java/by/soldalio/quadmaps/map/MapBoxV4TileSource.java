/*
 * Mapbox v4 tile source whose tile URLs carry the access token as a query parameter.
 * retrieveSettings loads the map id and the token from manifest metadata. It needs to run before
 * tiles are requested, because getTileURLString reads the token every time it builds a URL.
 */
package by.soldalio.quadmaps.map;

import android.content.Context;

import org.osmdroid.tileprovider.tilesource.MapBoxTileSource;
import org.osmdroid.tileprovider.util.ManifestUtil;

public class MapBoxV4TileSource extends MapBoxTileSource {
    public static final String MAP_BOX_BASE_URL = "https://a.tiles.mapbox.com/v4/";
    public static final String MAPBOX_ACCESS_TOKEN = "MAPBOX_ACCESS_TOKEN";
    /**
     * Static, so a token set by retrieveMapBoxAccessToken is shared by every instance.
     */
    protected static String mapBoxAccessToken = "";

    public MapBoxV4TileSource(String name, int aZoomMinLevel, int aZoomMaxLevel, int aTileSizePixels, String filenameEnding) {
        super(name, aZoomMinLevel, aZoomMaxLevel, aTileSizePixels, filenameEnding, "", MAP_BOX_BASE_URL);

    }

    public final void retrieveSettings(Context context){
        retrieveMapBoxMapId(context);
        retrieveMapBoxAccessToken(context);
    }

    public static void retrieveMapBoxAccessToken(final Context context) {
        mapBoxAccessToken = ManifestUtil.retrieveKey(context, MAPBOX_ACCESS_TOKEN);
    }

    @Override
    public String getTileURLString(final long pMapTileIndex) {
        // Adds the token after a question mark to the URL the parent builds for this tile index.
        return new StringBuilder(super.getTileURLString(pMapTileIndex))
                .append("?")
                .append("access_token=")
                .append(mapBoxAccessToken)
                .toString();
    }
}
