/*
 * Filters a character reader through a ParseState machine that handles '&'-started entity
 * sequences. Input is read one character at a time. Characters of a pending entity are held in
 * entityBuffer, and whatever the state machine emits is queued in outputBuffer. The queue is
 * drained one character per read() call before more input is consumed.
 */
package com.brivitro.classic;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

public final class EntityDecodingReader extends FilterReader {
    private ParseState state = ParseState.NORMAL;
    private CharQueue entityBuffer = new CharQueue(32);
    private CharQueue outputBuffer = new CharQueue(32);

    public EntityDecodingReader(Reader in) {
        super(in);
    }

    @Override
    public final int read() throws IOException {
        int i;
        // Keeps looping while output is queued or an entity is still pending. Each call therefore
        // returns one finished character, or -1 once input and buffers are empty.
        do {
            if (this.state == ParseState.FLUSHING_WITHIN_AMP) {
                // A single remaining '&' is not emitted. It switches the state to IN_AMP so that
                // it begins the next entity.
                if (this.outputBuffer.size == 1) {
                    if (this.outputBuffer.peek() == 38) { // '&'
                        this.state = ParseState.IN_AMP;
                    } else {
                        return this.outputBuffer.poll();
                    }
                } else if (this.outputBuffer.size > 0) {
                    return this.outputBuffer.poll();
                } else {
                    this.state = ParseState.NORMAL;
                }
            } else if (this.state == ParseState.FLUSHING) {
                if (this.outputBuffer.size > 0) {
                    return this.outputBuffer.poll();
                }
                this.state = ParseState.NORMAL;
            }

            i = this.in.read();
            ParseState newState;
            if (i != -1) {
                newState = this.state.next((char) i, this.entityBuffer, this.outputBuffer);
            } else {
                // At end of input, flushEntity moves a half-read entity into outputBuffer so its
                // characters are still returned. The loop then drains them before -1 is passed on.
                if (this.state.isInEntity()) {
                    ParseState.flushEntity(this.outputBuffer);
                }
                if (this.outputBuffer.size > 0) {
                    newState = ParseState.FLUSHING;
                } else {
                    newState = ParseState.NORMAL;
                }
            }
            this.state = newState;
        } while (this.state == ParseState.FLUSHING
                || this.state == ParseState.FLUSHING_WITHIN_AMP
                || this.state.isInEntity());

        return i;
    }

    @Override
    public final int read(char[] cbuf, int off, int len) throws IOException {
        // Fills cbuf through read() one character at a time. It returns -1 whenever nothing was
        // stored, which includes a call with len 0.
        int position = off;
        for (int limit = off + len; position < limit; position++) {
            int character = read();
            if (character != -1) {
                cbuf[position] = (char) character;
            } else {
                break;
            }
        }
        int readLength = position - off;
        if (readLength <= 0) {
            return -1;
        } else {
            return readLength;
        }
    }
}
