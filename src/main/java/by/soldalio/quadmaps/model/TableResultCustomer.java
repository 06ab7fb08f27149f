/*
 * Fixes TableResult's element type to CustomerLink in a named, non-generic subclass.
 */
package by.soldalio.quadmaps.model;

import by.soldalio.quadmaps.models.net.CustomerLink;

public class TableResultCustomer extends TableResult<CustomerLink> {

}
