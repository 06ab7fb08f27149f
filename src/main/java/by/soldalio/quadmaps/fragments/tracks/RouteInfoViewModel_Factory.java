/*
 * Builds RouteInfoViewModel instances for Dagger. get() asks the held provider for a
 * GetRouteInfoUseCase on every call and passes it to newInstance, so each call yields a new view
 * model.
 */
package by.soldalio.quadmaps.fragments.tracks;

import com.bratelor.allaboutmaps.domain.interactors.GetRouteInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RouteInfoViewModel_Factory implements Factory<RouteInfoViewModel> {
  private final Provider<GetRouteInfoUseCase> getRouteInfoUseCaseProvider;

  public RouteInfoViewModel_Factory(
      Provider<GetRouteInfoUseCase> getRouteInfoUseCaseProvider) {
    this.getRouteInfoUseCaseProvider = getRouteInfoUseCaseProvider;
  }

  @Override
  public RouteInfoViewModel get() {
    return newInstance(getRouteInfoUseCaseProvider.get());
  }

  public static RouteInfoViewModel_Factory create(
      Provider<GetRouteInfoUseCase> getRouteInfoUseCaseProvider) {
    return new RouteInfoViewModel_Factory(getRouteInfoUseCaseProvider);
  }

  /**
   * Builds the view model straight from a use case that is already at hand, with no provider
   * involved.
   */
  public static RouteInfoViewModel newInstance(GetRouteInfoUseCase getRouteInfoUseCase) {
    return new RouteInfoViewModel(getRouteInfoUseCase);
  }
}
