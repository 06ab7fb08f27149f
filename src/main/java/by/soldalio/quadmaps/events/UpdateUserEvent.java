/*
 * Pairs a CustomerLink with a boxed isForAdd flag, both set in the constructor and replaceable
 * through setters. The flag is a Boolean and may be null, so unboxing it into a boolean throws a
 * NullPointerException.
 */
package by.soldalio.quadmaps.events;

import by.soldalio.quadmaps.models.net.CustomerLink;

public class UpdateUserEvent {

    private CustomerLink customerLink;
    private Boolean isForAdd;

    public UpdateUserEvent(CustomerLink customerLink, Boolean isForAdd){
        this.customerLink = customerLink;
        this.isForAdd = isForAdd;
    }

    public CustomerLink getCustomerLink() {
        return customerLink;
    }

    public void setCustomerLink(CustomerLink customerLink) {
        this.customerLink = customerLink;
    }

    public Boolean getForAdd() {
        return isForAdd;
    }

    public void setForAdd(Boolean forAdd) {
        isForAdd = forAdd;
    }
}
