package by.soldalio.quadmaps.fragments.tracks;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import javax.inject.Inject;

/**
 * Map screen base that gets its route view model through the injected factory.
 */
public abstract class BaseRouteInfoMapFragment extends Fragment {

    /**
     * Set by injection, so it is null until the fragment has been injected.
     */
    @Inject
    ViewModelProvider.Factory viewModelFactory;
}
