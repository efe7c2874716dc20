package ch.velrerio.expomrf4app.viewmodel;

import ch.velrerio.expomrf4app.domainmodel.expomrf4library.ExpoMRf4DeviceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MainViewModel_Factory implements Factory<MainViewModel> {
  private final Provider<ExpoMRf4DeviceManager> deviceManagerProvider;

  public MainViewModel_Factory(Provider<ExpoMRf4DeviceManager> deviceManagerProvider) {
    this.deviceManagerProvider = deviceManagerProvider;
  }

  @Override
  public MainViewModel get() {
    return newInstance(deviceManagerProvider.get());
  }

  public static MainViewModel_Factory create(
      Provider<ExpoMRf4DeviceManager> deviceManagerProvider) {
    return new MainViewModel_Factory(deviceManagerProvider);
  }

  public static MainViewModel newInstance(ExpoMRf4DeviceManager deviceManager) {
    return new MainViewModel(deviceManager);
  }
}
