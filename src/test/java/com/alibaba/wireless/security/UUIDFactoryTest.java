package com.alibaba.wireless.security;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import com.ralredor.plugin.LivePlugin;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;

/** The device uuid: the host's uuid param, else the stored one. */
@RunWith(RobolectricTestRunner.class)
public class UUIDFactoryTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // both are kept for the life of the process
        reset(UUIDFactory.class, "uuid", "");
        reset(LivePlugin.class, "extraParams", null);
        // commit writes synchronously, so the stored uuid is in place before any test reads it.
        app.getSharedPreferences("risk_user_info", Context.MODE_PRIVATE).edit().putString("risk_uuid", "stored-uuid").commit();
    }

    @Test
    public void theUuidParamComesFirst() {
        LivePlugin.addParams("uuid", "param-uuid");
        assertEquals("param-uuid", UUIDFactory.getUuid(app));
    }

    @Test
    public void withoutAParamTheStoredUuidIsUsed() {
        // Params that hold only an appid give no uuid param, so the stored value is used.
        LivePlugin.initParams(Collections.singletonMap("appid", "example"));
        assertEquals("stored-uuid", UUIDFactory.getUuid(app));
    }

    /**
     * Sets a static field through reflection; a null target only works for static fields.
     */
    private static void reset(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
