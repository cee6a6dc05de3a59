package com.brivitro.classic;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Installs an asset or remote file track as the default ringtone, notification or alarm sound:
 * copies the asset folder/uri, or the file read from its uri, to the matching public directory of
 * external storage, registers the copy in MediaStore and sets it with RingtoneManager. Broadcasts
 * RINGTONE_SET, or ERROR when any step fails.
 */
public class SetRingtoneService extends IntentService {

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra("com.brivitro.classic.SetRingtoneService.AUDIO_ITEM");
        String folder = intent.getStringExtra("com.brivitro.classic.SetRingtoneService.AUDIO_FOLDER");
        int type = intent.getIntExtra("com.brivitro.classic.SetRingtoneService.RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        String result = "ERROR";

        try {
            String name = item.getUri();
            String assetPath = (folder == null || folder.length() == 0) ? name : folder + "/" + name;
            String directory = type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS : Environment.DIRECTORY_RINGTONES;
            File dir = Environment.getExternalStoragePublicDirectory(directory);
            dir.mkdirs();
            File file = new File(dir, new File(name).getName());

            try (InputStream in = item.isAsset() ? getAssets().open(assetPath) : new URL(name).openStream();
                    OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                }
            }

            String path = file.getAbsolutePath();
            Uri table = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            // A row left from an earlier install of the same file would make the insert fail.
            getContentResolver().delete(table, MediaStore.MediaColumns.DATA + "=?", new String[] { path });
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, path);
            values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, false);
            Uri uri = getContentResolver().insert(table, values);

            if (uri != null) {
                RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
                result = "RINGTONE_SET";
            }
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
        }

        Intent bcastIntent = new Intent("com.brivitro.classic.SetRingtoneService." + result);
        bcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        sendBroadcast(bcastIntent);
    }
}
