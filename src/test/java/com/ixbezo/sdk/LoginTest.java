package com.ixbezo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.ixbezo.sdk.data.model.User;
import com.ixbezo.sdk.session.SdkCore;

import org.junit.Test;

public class LoginTest extends SdkTestBase {

    @Test
    public void initWithEmptyIdAndKeyFails() {
        IxbeZoSdk.getInstance().init(game, "", "", rec);
        assertEquals("initFail:context is null or appid / appkey is empty", rec.last());
    }

    @Test
    public void initHoldsTheServersApp() {
        IxbeZoSdk.getInstance().init(game, "1002", "key-1002", rec);
        await(() -> rec.last() != null);
        assertEquals("initSuccess", rec.last());
        assertEquals("support@example.com", SdkCore.getInstance().getApp().getSupportMail());
        assertEquals(3, SdkCore.getInstance().getApp().getFuQianList().length);
    }

    @Test
    public void guestLogin() {
        User user = loginGuest("1001");
        assertNotNull(user.getToken());
        assertTrue(SdkCore.getInstance().isLoggedIn());
    }
}
