package com.brivitro.classic;

/**
 * Finishes AudioCacheService.deleteItem once DeleteFileTask has run: a deleted file leaves the
 * item not cached and READY, as a missing file does, and DELETED is broadcast. A file that could
 * not be deleted stays cached, and an ERROR names it.
 */
final class DeleteCompleteListener {
    private final AudioCacheService service;
    private final String fromUri;
    private final String path;

    DeleteCompleteListener(AudioCacheService service, String fromUri, String path) {
        this.service = service;
        this.fromUri = fromUri;
        this.path = path;
    }

    void onDeleteComplete(boolean deleted) {
        if (deleted) {
            service.setItemFlag(fromUri, false);
            service.setItemState(fromUri, CacheState.READY);
            service.broadcastDeleted(fromUri, path);
        } else {
            service.broadcastFileError(path);
        }
    }
}
