/*
 * Checks that a bug report sent through FeedBackManager reaches a local game server stub with its
 * text unchanged. The stub is started before each test and stopped after it, so each test sees
 * only the requests it caused. The test waits until the stub has recorded something, then compares
 * the whole list.
 */
package com.minovex.sandbox.model.setting;

import static org.junit.Assert.assertEquals;

import com.minovex.sandbox.Driver;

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
        // Polls until the stub holds any text, so the exact comparison below cannot run before the
        // request has arrived.
        Driver.waitFor("the server receives the feedback", () -> !server.feedbackTexts().isEmpty());
        // A one-element list also proves the report was sent once and not duplicated.
        assertEquals(Collections.singletonList("The bucket fills the wrong color"), server.feedbackTexts());
    }
}
