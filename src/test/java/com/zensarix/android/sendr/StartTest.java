package com.zensarix.android.sendr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends SendrTestBase {

    @Test
    public void firstStartReachesTheLandingScreen() throws Exception {
        SendrSplashScreenActivity splash = launch();
        System.out.println(visibleTexts(splash));
        SendrLandingActivity landing = next(SendrLandingActivity.class);
        System.out.println(visibleTexts(landing));
        assertEquals(app().getString(R.string.sign_in), text(landing, R.id.sign_in));
    }
}
