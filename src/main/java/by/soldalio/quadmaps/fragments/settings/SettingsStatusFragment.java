/*
 * Settings tab where the user picks one of three statuses and toggles invisibility. mapTabViews
 * puts a header view at list position 0 and the statuses below it. Tapping the header flips
 * invisibility, and tapping a status row makes it the adapter's active status. save sends both
 * values through ChangeStatusFormTask and writes them into mUser only when the request succeeds.
 */
package by.soldalio.quadmaps.fragments.settings;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import by.soldalio.quadmaps.R;
import by.soldalio.quadmaps.adapter.StatusAdapter;
import by.soldalio.quadmaps.events.RefreshLanguageEvent;
import by.soldalio.quadmaps.model.Status;
import by.soldalio.quadmaps.models.net.ChangeStatusForm;
import by.soldalio.quadmaps.tasks.BaseTask;
import by.soldalio.quadmaps.tasks.ChangeStatusFormTask;
import by.soldalio.quadmaps.util.DialogUtil;
import by.soldalio.quadmaps.views.SettingsStatusHeaderView;

import java.util.ArrayList;
import java.util.List;

public class SettingsStatusFragment extends SettingsBaseTabFragment {

    private SettingsStatusHeaderView header;
    private StatusAdapter mAdapter;
    private ChangeStatusFormTask mChangeStatusFormTask;

    private List<Status> mStatusList;
    private ListView statusList;

    @Override
    protected void cancelTasks() {
        if (mChangeStatusFormTask == null) return;
        mChangeStatusFormTask.cancel(true);
    }

    @Override
    protected void save() {
        // Both values are captured before the request, so edits made while it runs do not change
        // what is stored on success.
        final String status = mAdapter.getActiveStatus().toString();
        final boolean invisible = header.getInvisible();

        DialogUtil.showProgressDialog(getActivity(),
                R.string.settings_change_status_title, R.string.please_with_dialog_progress_message, null);
        mChangeStatusFormTask = new ChangeStatusFormTask(getActivity(), new BaseTask.OnCallbackHandler<Void>() {
            @Override
            public void onSuccess(Void data) {
                updateUser();
                // mUser changes only after the server accepts the change, so a failed request
                // leaves the stored status and invisibility as they were.
                mUser.setStatus(status);
                mUser.setInvisible(invisible);
                saveUser();
                onUpdateSuccess(R.string.settings_change_status_success);
            }

            @Override
            public void onError(Exception t) {
                onUpdateError(t);
            }
        });
        ChangeStatusForm changeStatusForm = new ChangeStatusForm();
        changeStatusForm.setInvisible(invisible);
        changeStatusForm.setStatus(status);
        mChangeStatusFormTask.executeAsyncTask(changeStatusForm);
    }

    @Override
    protected boolean inputValidation() {
        return true;
    }

    @Override
    public void onEvent(RefreshLanguageEvent event) {
        super.onEvent(event);
        // Reloading the header and invalidating the adapter redraws every row's text in the new
        // locale.
        initLocale();
        header.reloadContent();
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    protected void mapTabViews(View view) {
        statusList = view.findViewById(R.id.statusList);
        mStatusList = getModels();

        header = (SettingsStatusHeaderView) getActivity().getLayoutInflater().inflate(
                R.layout.fragment_settings_status_header, statusList, false);
        statusList.addHeaderView(header);
        // A null status, as a newly registered user has, reads as OK; valueOf throws if the
        // stored status names no Status constant.
        mAdapter = new StatusAdapter(getActivity(), mStatusList, mUser.getStatus() == null ? Status.OK
                : Status.valueOf(mUser.getStatus().toUpperCase()));
        statusList.setAdapter(mAdapter);

        statusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header shifts the rows down by one, so position 0 is the header itself, and
                // for example position 2 selects adapter item 1, SEARCH_HITCHER.
                if (position == 0) {
                    header.setInvisible(!header.getInvisible());
                } else {
                    mAdapter.setActiveStatus(mAdapter.getItem(position - 1));
                    mAdapter.notifyDataSetInvalidated();
                }
            }
        });

        // The header shows the user's current invisibility when the tab opens.
        header.setInvisible(mUser.isInvisible());
    }

    /**
     * The list order here is the order in which the rows appear under the header.
     */
    private List<Status> getModels() {
        List<Status> models = new ArrayList<>();
        models.add(Status.OK);
        models.add(Status.SEARCH_HITCHER);
        models.add(Status.NEED_HELP);
        return models;
    }

    @Override
    protected int getTabLayoutResourceId() {
        return R.layout.fragment_settings_status;
    }

    @Override
    protected int getTitleName() {
        return R.string.settings_title;
    }

}
