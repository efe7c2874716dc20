package ch.velrerio.expomrf4app;

import android.app.Application;

import dagger.hilt.android.HiltAndroidApp;

/**
 * Roots Hilt's dependency graph for the whole app.
 */
@HiltAndroidApp(Application.class)
public class MainApplication extends Hilt_MainApplication {
}
