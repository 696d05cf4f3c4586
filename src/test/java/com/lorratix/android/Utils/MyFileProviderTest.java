/*
 * Checks under Robolectric that the provider declared for the app's authority hands out content
 * URIs for files in the app's files directory, and that the declared class is MyFileProvider.
 */
package com.lorratix.android.Utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import androidx.core.content.FileProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Job 56: the manifest declares MyFileProvider with its paths file, so the provider resolves. */
@RunWith(RobolectricTestRunner.class)
public class MyFileProviderTest {
    @Test
    public void sharesAFileOfTheAppUnderItsAuthority() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "song.mp3");
        // The return value is ignored, so a file left from an earlier run only makes this give
        // false without failing the test.
        file.createNewFile();
        Uri uri = FileProvider.getUriForFile(context, "com.lorratix.android.provider", file);
        // The "files" segment is the name the paths file gives the files-dir root, so song.mp3
        // directly under getFilesDir() maps to /files/song.mp3; a file under no listed root makes
        // getUriForFile throw IllegalArgumentException instead.
        assertEquals("content://com.lorratix.android.provider/files/song.mp3", uri.toString());
        // The provider is looked up by authority alone (flags 0), and its class name is compared
        // to tell MyFileProvider apart from the plain FileProvider it extends.
        assertEquals(MyFileProvider.class.getName(), context.getPackageManager()
                .resolveContentProvider("com.lorratix.android.provider", 0).name);
    }
}
