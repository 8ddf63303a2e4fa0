package com.common.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImagePoolTest {

    /** Without the config asset every menu, flag and text is empty, and nothing throws. */
    @Test
    public void missingConfigGivesAnEmptyConfig() {
        Context noAssets = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return new AssetManager();
            }
        };
        assertTrue(ImagePool.getConfig(noAssets).isEmpty());
        assertFalse(ImagePool.isRateEnabled(noAssets));
        assertEquals("", ImagePool.getShareText(noAssets));
        assertTrue(ImagePool.getRandomImages(noAssets).isEmpty());
    }
}
