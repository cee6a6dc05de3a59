package com.brivitro.classic;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Test
    public void missingFromUriIsReportedAsInvalidParameters() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, FileDownloader.class).putExtra("com.brivitro.classic.extra.TO_PATH", "/tmp/x");
        Robolectric.buildIntentService(FileDownloader.class, intent).create().handleIntent();

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.brivitro.classic.FileDownloader.broadcast.ERROR", sent.get(0).getAction());
        assertEquals(app.getString(R.string.error_invalid_parameters), sent.get(0).getStringExtra("com.brivitro.classic.extra.ERROR_MESSAGE"));
    }
}
