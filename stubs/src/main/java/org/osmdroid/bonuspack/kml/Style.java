// Stand-in for osmbonuspack's KML Style: a small working replacement written for this project; only the members the app calls
// (the type of buildOverlay's default style, which the app passes as null).
package org.osmdroid.bonuspack.kml;

/**
 * This is empty here, whereas osmbonuspack's Style holds icon, line and polygon styles.
 */
public class Style {
}
