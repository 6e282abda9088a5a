/*
 * Checks PelteraData's premium watch-face records. Each store() call opens a fresh PelteraData on
 * the same name and key, so every read goes back to what earlier instances wrote to disk. The test
 * covers three things: a second put for a package that is already stored keeps the first record,
 * the file on external storage does not hold package names as plain text, and removals and puts
 * made through different instances combine correctly.
 */
package com.peltera.watchface.mysticspinner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.peltera.watchface.mysticspinner.data.PremiumWatchFace;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The premium purchase records PelteraData keeps ("_"-joined, ","-split, in the encrypted file). */
@RunWith(RobolectricTestRunner.class)
public class PremiumRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private PelteraData store() {
        return new PelteraData(app, "data", "DiaMoND!ThrIlLeR");
    }

    @Test
    public void recordsAreKeptOncePerPackageEncryptedAndSurviveRemovals() throws Exception {
        // The data file lives under external storage, so writing it needs this permission.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        store().putPremiumFace(new PremiumWatchFace("pkg.a", "GPA.1", 100L));
        store().putPremiumFace(new PremiumWatchFace("pkg.b", "GPA.2", 200L));
        // This is a duplicate of pkg.a. The size of 2 and the "GPA.1,100" record below show that
        // the earlier record is kept.
        store().putPremiumFace(new PremiumWatchFace("pkg.a", "GPA.3", 300L));
        PelteraData data = store();
        assertTrue(data.containsPremiumWatchFace("pkg.a"));
        assertFalse(data.containsPremiumWatchFace("pkg.c"));
        assertEquals(2, data.getPremiumFaces().size());
        assertEquals("pkg.a,GPA.1,100", data.getPremiumFaces().get("pkg.a").toString());
        String file = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "PelteRa/.Data/.data.den").toPath()));
        // The package name is missing from the raw file bytes, which shows the records are not
        // stored as plain text.
        assertFalse(file.contains("pkg.a"));

        data.removePremiumWatchFace("pkg.a");
        // The put comes from a separate instance after the removal, so the reload must show pkg.b
        // and pkg.c only, without pkg.a coming back.
        store().putPremiumFace(new PremiumWatchFace("pkg.c", "GPA.4", 400L));
        data = store();
        assertFalse(data.containsPremiumWatchFace("pkg.a"));
        assertEquals("pkg.b,GPA.2,200", data.getPremiumFaces().get("pkg.b").toString());
        assertEquals(2, data.getPremiumFaces().size());
        data.removePremiumWatchFace("pkg.b");
        data.removePremiumWatchFace("pkg.c");
        // Once every record is removed, a fresh instance reads an empty map.
        assertTrue(store().getPremiumFaces().isEmpty());
    }
}
