/*
 * Fixes TableResult's element type to Tracks in a named, non-generic subclass.
 */
package by.soldalio.quadmaps.model;

import by.soldalio.quadmaps.models.net.Tracks;

public class TableResultTrack extends TableResult<Tracks> {

}
