package ch.velrerio.expomrf4app.view.activities;

/**
 * Hilt injects MainActivity's dependencies through this method.
 */
public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
