package com.minovex.sandbox.model.setting;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import gameserver.GameServerStub;

/** A bug report reaches the game server with its text. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackManagerTest {

    private final GameServerStub server = new GameServerStub();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theTypedTextIsSentToTheServer() throws Exception {
        FeedBackManager.sendForBugReport("The bucket fills the wrong color");
        for (int i = 0; i < 500 && server.feedbackTexts().isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Collections.singletonList("The bucket fills the wrong color"), server.feedbackTexts());
    }
}
