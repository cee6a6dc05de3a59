/*
 * Reads tag metadata from an asset file on an AsyncTask background thread and passes the resulting
 * TrackInfo to a callback when done. doInBackground extracts with a MediaMetadataRetriever, and a
 * null descriptor or a thrown error gives TrackInfo.empty(). onPostExecute delivers the result
 * unless the task was cancelled; cancelling also drops the callback.
 */
package com.brivitro.classic;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class MetadataTask extends AsyncTask implements TrackInfoTask {
    private InfoCallback callback;

    public MetadataTask(InfoCallback callback) {
        this.callback = callback;
    }

    private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        if(descriptors[0] != null) {
            try {
                AssetFileDescriptor descriptor = descriptors[0];
                // The offset and length restrict reading to this asset's region, because the file
                // descriptor can cover a larger file that contains it.
                retriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                // Artist uses key 2 and falls back to key 13 when key 2 yields null. The other
                // fields are passed on as returned, null included.
                return (new TrackInfoBuilder()).setTitle(retriever.extractMetadata(7)).setArtist(retriever.extractMetadata(2) != null?retriever.extractMetadata(2):retriever.extractMetadata(13)).setAlbum(retriever.extractMetadata(1)).setYear(retriever.extractMetadata(8)).setDuration(retriever.extractMetadata(9)).setGenre(retriever.extractMetadata(6)).build();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // The finally block also runs on the success path, after the TrackInfo has already
                // been built, so the retriever is released before the value is returned.
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // Only the first execute argument is read, and it must be an AssetFileDescriptor or the
        // cast throws ClassCastException on the background thread.
        return extractMetadata((AssetFileDescriptor) params[0]);
    }

    @Override
    protected final void onCancelled() {
        this.callback = null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        TrackInfo info = (TrackInfo)result;
        // The cancelled check and the callback nulled in onCancelled together keep a late result
        // from reaching a caller that cancelled.
        if(!this.isCancelled()) {
            if(this.callback != null) {
                InfoCallback callback = this.callback;
                callback.onTrackInfo(info);
            }

        }
    }
}
