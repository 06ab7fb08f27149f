/*
 * The accepted tab: the pending tab's loading and filtering, with status ACCEPTED.
 */
package by.soldalio.quadmaps.fragments.trackrequests;

public class AcceptedRequestsFragment extends PendingRequestsFragment {

    @Override
    protected String getStatus() {
        return "ACCEPTED";
    }
}
