/*
 * Orders customer messages by creation date, oldest first, returning -1, 0 or 1 from comparing the
 * two boxed Long dates.
 */
package by.soldalio.quadmaps.util.builder;

import by.soldalio.quadmaps.dao.model.CustomerMessage;

import java.util.Comparator;

public class ListComparator implements Comparator<CustomerMessage> {

    @Override
    public int compare(CustomerMessage lhs, CustomerMessage rhs) {
        Long index1 = lhs.getCreateDate();
        Long index2 = rhs.getCreateDate();

        // Long.compareTo unboxes both values, so a null create date on either side throws a
        // NullPointerException.
        if (index1.compareTo(index2) < 0) {
            return -1;
        } else if (index1.compareTo(index2) > 0) {
            return 1;
        } else {
            return 0;
        }
    }
}
