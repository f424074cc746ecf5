/*
 * Checks that Firebase messaging tokens reach the game server: each test starts a GameServerStub
 * and compares its registeredTokens with the tokens FirebaseInstanceId reports. The second test
 * starts no screen and waits for one registration from the app's start, then forces a refresh and
 * expects both tokens in order.
 */
package com.minovex.sandbox.common.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.minovex.sandbox.Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import gameserver.GameServerStub;

/** The messaging token that Firebase issues at the first start, and again at a refresh, is registered with the game server. */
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
    public void theFirstStartRegistersTheIssuedToken() throws Exception {
        Driver.startSplash();
        // Registration happens asynchronously, so the test polls until a token is recorded and
        // then requires exactly the current one.
        Driver.waitFor("a token is registered", () -> !server.registeredTokens().isEmpty());
        assertEquals(Collections.singletonList(FirebaseInstanceId.getInstance().getToken()), server.registeredTokens());
    }

    @Test
    public void aRefreshedTokenIsSentAgain() throws Exception {
        Driver.waitFor("the start's token is registered", () -> server.registeredTokens().size() == 1);
        String first = FirebaseInstanceId.getInstance().getToken();
        // The refresh issues a new token that is registered again, so the list grows from 1 to 2
        // with the old token first.
        FirebaseMessagingService.refreshToken(RuntimeEnvironment.getApplication());
        Driver.waitFor("the new token is registered", () -> server.registeredTokens().size() == 2);
        assertNotEquals(first, FirebaseInstanceId.getInstance().getToken());
        assertEquals(Arrays.asList(first, FirebaseInstanceId.getInstance().getToken()), server.registeredTokens());
    }
}
