/*
 * Supplies a BaseRouteInfoMapFragment with its view-model factory for Dagger member injection.
 * Each injectMembers call pulls a fresh factory from the held provider and passes it to the static
 * injectViewModelFactory, which writes the fragment's field.
 */
package by.soldalio.quadmaps.fragments.tracks;

import androidx.lifecycle.ViewModelProvider;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseRouteInfoMapFragment_MembersInjector implements MembersInjector<BaseRouteInfoMapFragment> {
  private final Provider<ViewModelProvider.Factory> viewModelFactoryProvider;

  public BaseRouteInfoMapFragment_MembersInjector(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    this.viewModelFactoryProvider = viewModelFactoryProvider;
  }

  public static MembersInjector<BaseRouteInfoMapFragment> create(
      Provider<ViewModelProvider.Factory> viewModelFactoryProvider) {
    return new BaseRouteInfoMapFragment_MembersInjector(viewModelFactoryProvider);
  }

  @Override
  public void injectMembers(BaseRouteInfoMapFragment instance) {
    injectViewModelFactory(instance, viewModelFactoryProvider.get());
  }

  public static void injectViewModelFactory(BaseRouteInfoMapFragment instance,
      ViewModelProvider.Factory viewModelFactory) {
    // Assigns the field directly, so it cannot be private; a null argument is stored as is.
    instance.viewModelFactory = viewModelFactory;
  }
}
