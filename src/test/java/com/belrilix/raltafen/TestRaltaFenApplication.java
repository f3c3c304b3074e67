package com.belrilix.raltafen;

/**
 * Robolectric uses this in place of RaltaFenApplication (its "Test" prefix rule): it starts the
 * stand-in server and sets raltafen.server before the app builds its HTTP client.
 */
public class TestRaltaFenApplication extends RaltaFenApplication {
    @Override
    public void onCreate() {
        AppTestSupport.SERVER.url();
        super.onCreate();
    }
}
