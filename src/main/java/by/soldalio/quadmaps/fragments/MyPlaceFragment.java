package by.soldalio.quadmaps.fragments;

import android.os.Bundle;
import android.view.View;

import by.soldalio.quadmaps.dao.model.PlaceAddFormDB;
import by.soldalio.quadmaps.events.UpdateRemovePlaceEvent;

/**
 * Place detail for the user's own places, with edit entry and handling of edit and remove results.
 */
public class MyPlaceFragment extends PlaceFragment {

    @Override
    protected void startEditPlace() {
        Bundle bundle = new Bundle();
        bundle.putString(EditPlaceFragment.PLACE_DISCRIPTION, mModel.getDescription());
        bundle.putString(EditPlaceFragment.PLACE_ID, mModel.getId());
        bundle.putString(EditPlaceFragment.PLACE_AVATAR_ID, mModel.getPictureId());
        bundle.putBoolean(EditPlaceFragment.PLACE_PERSONAL, mModel.getPersonal());
        // The status goes by enum name; EditPlaceFragment turns it back with PlaceStatus.forName.
        bundle.putString(EditPlaceFragment.PLACE_STATUS, mModel.getPlaceStatus().name());

        mNavigationHandler.openFragment(
                EditPlaceFragment.class,
                true,
                bundle);
    }

    @Override
    protected void initActions() {
        super.initActions();
        // Editing is offered unless the place is DIRTY; a null status counts as editable.
        if( mStatus == null || !mStatus.equals(PlaceAddFormDB.PlaceStatus.DIRTY)) {
            mImgToolBarEdit.setVisibility(View.VISIBLE);
        }else{
            mImgToolBarEdit.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getTitleName() {
        return 0;
    }

    @Override
    public void onEvent(UpdateRemovePlaceEvent event) {
        if(event == null) {
            return;
        }
        // An event with a place comes from sending a draft: it replaces a shown draft and rebuilds
        // the toolbar actions; an event without one is an update or remove result.
        if(event.getPlace() != null){
            if (mStatus.equals(PlaceAddFormDB.PlaceStatus.SENT)) {
                return;
            }
            mModel = event.getPlace();
            mIdPlace = event.getPlace().getId();
            mStatus = event.getPlace().getPlaceStatus();
            initActions();
        }else{
            onUpdateOrRemove(event);
        }
    }

    private void onUpdateOrRemove(UpdateRemovePlaceEvent event) {
        // After an update the place is reloaded from its source.
        if (!event.isUpdateRemove()) {
            mToolbar.setVisibility(View.GONE);
            loadPlaceInformation();
        }else {
            // After a removal only SENT and ERROR places close this screen; other statuses leave
            // it open.
            switch (mModel.getPlaceStatus()) {
                case SENT:
                case ERROR:
                    mNavigationHandler.closeFragment(this);
                    break;
                default:
                    break;
            }
        }
    }
}
