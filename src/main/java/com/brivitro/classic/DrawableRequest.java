/*
 * One queued icon load: the icon index, the target to notify, and the owning loader. The byte
 * argument is ignored.
 */
package com.brivitro.classic;

final class DrawableRequest {
    public DrawableTarget target;
    public int iconId;
    final DrawableLoader owner;

    DrawableRequest(DrawableLoader owner, byte marker) {
        this(owner);
    }

    private DrawableRequest(DrawableLoader owner) {
        this.owner = owner;
    }
}
