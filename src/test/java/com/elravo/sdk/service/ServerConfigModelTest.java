/*
 * Checks that ServerConfigModel stores one file per slot under noah_ads/noah_config_n, loads slot
 * files lazily and clears them. Also checks that AdEngine moves a legacy single-file config into
 * that storage and then switches models. flushWorker waits out the background work that engine
 * creation and updates hand over.
 */
package com.elravo.sdk.service;

import static com.elravo.sdk.service.NoahConfigModelTest.flushWorker;
import static com.elravo.sdk.service.NoahConfigModelTest.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.elravo.sdk.business.config.server.ConfigServer;
import com.elravo.sdk.business.engine.AdEngine;
import com.elravo.sdk.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ServerConfigModelTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final File dir = new File(app.getFilesDir(), "noah_ads/noah_config_n");

    @Test
    public void oneFilePerSlotLoadedOnFirstLookup() throws Exception {
        AdEngine engine = new AdEngine(app, "media");
        // Lets background work queued by the engine's creation finish before the model writes into
        // the same directory.
        flushWorker();
        ServerConfigModel model = new ServerConfigModel(app, engine);
        model.updateSlotConfigs("s1", json("{global_config:{k:'g',n:'1'},context_data:{category:4},slot_configs:[{slot_key:'s1',"
                + "ad_type:'3',sdk_configs:{k:'s',n:'2'},adn_config:[{adn_id:7,config:{k:'a'}}]},{slot_key:'s2',ad_type:'9'}]}"));
        // s2 also came with ad_type 9 in the first update; this later update sets 5, which the
        // reloaded model reports.
        model.updateSlotConfigs("s2", json("{slot_configs:[{slot_key:'s2',ad_type:'5'}]}"));
        assertTrue(new File(dir, "s1").isFile());
        assertTrue(new File(dir, "s2").isFile());
        // Besides the per-slot files, a THREE_IN_ONE file is written next to them.
        assertTrue(new File(dir, ServerConfigModel.THREE_IN_ONE).isFile());

        ConfigServer reloaded = new ServerConfigModel(app, engine);
        assertEquals("a", reloaded.getAdnString("s1", 7, "k", ""));
        assertEquals(2, reloaded.getAdnIntConfig("s1", 7, "n", 0));
        assertEquals("s", reloaded.getAdnString("s1", 8, "k", ""));
        // s2's config has no k, so the global 'g' from the first update is used.
        assertEquals("g", reloaded.getSlotStringConfig("s2", "k", ""));
        assertEquals(5, reloaded.getAdType("s2"));
        assertEquals(4, reloaded.getCategory());
        // Lazy: a slot file written after start is read on its first lookup.
        FileUtil.writeFile(new File(dir, "s3"), "{slot_key:'s3',ad_type:'6'}", false);
        assertEquals(6, reloaded.getAdType("s3"));
        assertTrue(reloaded.hasSlotKey("s3"));
        assertFalse(reloaded.hasSlotKey("s4"));

        reloaded.clearAllConfigs();
        // Clearing removes the whole directory; afterwards s1 has no ad type (-1) and counts as
        // expired.
        assertFalse(dir.exists());
        assertEquals(-1, reloaded.getAdType("s1"));
        assertTrue(reloaded.isSlotExpired("s1"));
    }

    @Test
    public void engineMigratesTheLegacyConfigAndThenUsesTheNewModel() throws Exception {
        FileUtil.writeFile(new File(app.getFilesDir(), "noah_ads/noah_config"), "{api_ver:'2.0',global_config:{k:'g'},"
                + "slot_configs:[{slot_key:'s1',ad_type:'3',mediations:[{adn_id:1}]},{slot_key:'s2',sdk_configs:{k:'s'}}]}", false);
        // With only the legacy file on disk, the engine starts on NoahConfigModel and serves its
        // values at once.
        AdEngine legacy = new AdEngine(app, "media");
        assertTrue(legacy.getConfig() instanceof NoahConfigModel);
        assertEquals(3, legacy.getConfig().getAdType("s1"));
        // The migration runs on the background worker; once it is flushed, the flag file and the
        // per-slot files exist.
        flushWorker();

        assertTrue(new File(app.getFilesDir(), "noah_ads/._n_f_lag").isFile());
        assertTrue(new File(dir, "s1").isFile());
        AdEngine migrated = new AdEngine(app, "media");
        ConfigServer config = migrated.getConfig();
        // The next engine is expected to start on ServerConfigModel, keeping the slot, mediation
        // and global values and the 2.0 API version.
        assertTrue(config instanceof ServerConfigModel);
        assertEquals(3, config.getAdType("s1"));
        assertEquals(1, config.getMediations("s1").length());
        assertEquals("s", config.getSlotOrGlobalString("s2", "k", ""));
        assertEquals("g", config.getStringConfig("k", ""));
        assertTrue(config.isApiVer2());
    }
}
