/*
 * Stand-in for the Beans class of AlienDroid's ActiveRecord, which no registry serves. Written
 * from this project's calls: MainApplication hands it the RoboGuice injector, and Model reads the
 * injector back to reach the application's Context.
 */
package org.alienlabs.aliendroid.util;

import com.google.inject.Injector;

public final class Beans {

	private static volatile Injector injector;

	private Beans() {
	}

	/**
	 * A new injector (for example, one per Application under Robolectric) makes Model open the
	 * database of that injector's Application.
	 */
	public static void setInjector(Injector injector) {
		Beans.injector = injector;
	}

	public static Injector getInjector() {
		return injector;
	}

}
