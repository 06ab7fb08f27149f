/*
 * Fixes TableResult's element type to Place in a named, non-generic subclass.
 */
package by.soldalio.quadmaps.model;

import by.soldalio.quadmaps.models.net.Place;

public class TableResultPlace extends TableResult<Place> {

}
