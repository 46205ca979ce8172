/*
 * Exercises NoahConfigModel, and in one test ServerConfigModel too, through ConfigServer. Updates
 * are merged, saved and read back by a fresh model, and lookups fall back from network to slot to
 * global config. Observers hear changed global keys, and slots expire or are cleared. Some of this
 * work goes to a background thread, so flushWorker waits for it before checks.
 */
package com.elravo.sdk.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.ThreadUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NoahConfigModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AdEngine engine = new AdEngine(app, "media");

    static JSONObject json(String s) throws Exception {
        return new JSONObject(s);
    }

    /** Waits until the config's background thread has run what was handed to it. */
    public static void flushWorker() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        ThreadUtil.execute(done::countDown);
        // The marker task must run within 5 s or the test fails.
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void updatesMergeSaveReloadAndFallBackFromNetworkToSlotToGlobal() throws Exception {
        NoahConfigModel model = new NoahConfigModel(app, engine);
        model.updateSlotConfigs("s1", json("{global_config:{k:'g',n:'1'},slot_configs:[{slot_key:'s1',ad_type:'3',"
                + "sdk_configs:{k:'s',n:'2'},adn_config:[{adn_id:7,config:{k:'a'}}]}]}"));
        model.updateSlotConfigs("s2", json("{global_config:{k:'g2'},dmp_label:'d',slot_configs:[{slot_key:'s2',ad_type:'5'}]}"));

        // A second model over the same app reads back what the first saved, across both updates.
        ConfigServer reloaded = new NoahConfigModel(app, engine);
        assertEquals("a", reloaded.getAdnStringValue("s1", 7, "k", ""));
        // The network config has no n, so the slot's '2' is used, read as an int.
        assertEquals(2, reloaded.getAdnIntConfig("s1", 7, "n", 0));
        // Network 8 has no config, so k comes from the slot.
        assertEquals("s", reloaded.getAdnStringValue("s1", 8, "k", ""));
        assertEquals("g2", reloaded.getSlotStringConfig("s2", "k", ""));
        // The latest global config holds only k, so n finds nothing and the default 9 comes back:
        // the second global config replaced the first rather than merging with it.
        assertEquals(9, reloaded.getSlotOrGlobalInt("s2", "n", 9));
        assertEquals(3, reloaded.getAdType("s1"));
        assertEquals(5, reloaded.getAdType("s2"));
        assertEquals("d", reloaded.getDmpLabel());
    }

    @Test
    public void bothModelsTellObserversOfChangedGlobalKeys() throws Exception {
        flushWorker();
        // The same scenario runs against both models, each with a fresh heard list.
        for (ConfigServer model : new ConfigServer[]{new NoahConfigModel(app, engine), new ServerConfigModel(app, engine)}) {
            final List<String> heard = new ArrayList<>();
            ConfigServer.ConfigObserver observer = new ConfigServer.ConfigObserver() {
                @Override
                public String[] getObservedKeys() {
                    return new String[]{"k"};
                }

                @Override
                public void onConfigChanged(String key, Object value) {
                    heard.add(key + "=" + value);
                }
            };
            model.registerObserver(observer);
            // k is new in the second global config.
            model.updateSlotConfigs("s", json("{global_config:{o:0}}"));
            model.updateSlotConfigs("s", json("{global_config:{k:1,o:1}}"));
            // k stays at 1 and o is not observed, so nothing is heard here.
            model.updateSlotConfigs("s", json("{global_config:{k:1,o:2}}"));
            // An answer without global_config is expected to leave the global keys as they were.
            model.updateSlotConfigs("s", json("{slot_configs:[]}"));
            model.updateSlotConfigs("s", json("{global_config:{k:2}}"));
            // The flush comes before unregistering, so notifications still queued on the worker
            // reach the observer while it is registered.
            flushWorker();
            model.unregisterObserver(observer);
            model.updateSlotConfigs("s", json("{global_config:{k:3}}"));
            flushWorker();
            // The model's class name is the message, so a failure shows which model broke.
            assertEquals(model.getClass().getSimpleName(), "[k=1, k=2]", heard.toString());
        }
    }

    @Test
    public void expiryAndClearAllConfigs() throws Exception {
        NoahConfigModel model = new NoahConfigModel(app, engine);
        assertTrue(model.isConfigExpired());
        assertTrue(model.isSlotExpired("s1"));
        // An expire of '1' is short enough that s1 counts as expired 20 ms later; s2 has no expire
        // of its own and stays fresh.
        model.updateSlotConfigs("s1", json("{slot_configs:[{slot_key:'s1',sdk_configs:{expire:'1'}}]}"));
        model.updateSlotConfigs("s2", json("{slot_configs:[{slot_key:'s2'}]}"));
        Thread.sleep(20);
        assertTrue(model.isSlotExpired("s1"));
        assertFalse(model.isSlotExpired("s2"));
        assertTrue(model.isSlotExpired("s3"));
        // A global expire of 0 turns expiry off.
        model.updateSlotConfigs("s2", json("{global_config:{expire:'0'}}"));
        assertFalse(model.isSlotExpired("s1"));
        assertFalse(model.isSlotExpired("s3"));

        model.clearAllConfigs();
        assertNull(model.getConfigJson());
        // After clearing, no config is left in memory and the API version reads "invalid".
        assertEquals("invalid", model.getApiVersion());
        assertTrue(model.isSlotExpired("s3"));
        // Cleared slots are fetched again.
        assertTrue(model.isSlotExpired("s2"));
        // A fresh model finds nothing either, so the saved copy was cleared too.
        assertNull(new NoahConfigModel(app, engine).getConfigJson());
    }
}
