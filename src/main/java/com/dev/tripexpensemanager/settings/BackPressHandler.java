package com.dev.tripexpensemanager.settings;

/**
 * Back key of the passcode lock screen. The lock must not be left backwards without the passcode,
 * so Back is consumed here and does nothing; Home still leaves the app with the lock in place.
 */
public final class BackPressHandler {

    private BackPressHandler() {
    }

    public static void handle() {
        // Intentionally empty: swallowing Back keeps the lock screen up.
    }
}
