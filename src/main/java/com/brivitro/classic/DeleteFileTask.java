package com.brivitro.classic;

import android.os.AsyncTask;

import java.io.File;

/**
 * Deletes one file off the main thread and hands the outcome to its listener on the main thread.
 */
final class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
    private final DeleteCompleteListener listener;

    DeleteFileTask(DeleteCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        return new File(paths[0]).delete();
    }

    @Override
    protected void onPostExecute(Boolean deleted) {
        listener.onDeleteComplete(deleted);
    }
}
