package ch.velrerio.expomrf4app.viewmodel;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Module;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.IntoSet;
import dagger.multibindings.StringKey;

public final class MainViewModel_HiltModules {
  private MainViewModel_HiltModules() {
  }

  @Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    /**
     * Puts MainViewModel into the ViewModel map under its fully qualified class name. That key
     * must match the string in KeyModule.
     */
    @Binds
    @IntoMap
    @StringKey("ch.velrerio.expomrf4app.viewmodel.MainViewModel")
    public abstract ViewModel binds(MainViewModel vm);
  }

  @Module
  public static final class KeyModule {
    private KeyModule() {
    }

    /**
     * Adds the same class name to the key set.
     */
    @Provides
    @IntoSet
    public static String provide() {
      return "ch.velrerio.expomrf4app.viewmodel.MainViewModel";
    }
  }
}
