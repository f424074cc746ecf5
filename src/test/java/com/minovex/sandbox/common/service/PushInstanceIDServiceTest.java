package com.minovex.sandbox.common.service;

import static org.junit.Assert.assertEquals;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.minovex.sandbox.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import gameserver.GameServerStub;

/** A refreshed messaging token is registered with the game server. */
@RunWith(RobolectricTestRunner.class)
public class PushInstanceIDServiceTest {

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
    public void aNewTokenIsSentToTheGameServer() throws Exception {
        FirebaseMessagingService.refreshToken(RuntimeEnvironment.getApplication(), PushInstanceIDService.class, "tok-1");
        Driver.waitFor("the server receives the token", () -> server.registeredTokens().contains("tok-1"));
        assertEquals(Collections.singletonList("tok-1"), server.registeredTokens());
    }
}
