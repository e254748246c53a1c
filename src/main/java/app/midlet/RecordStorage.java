/*
 * Stores one blob per named record store through Data streams. openForRead opens an existing store
 * and exposes record 1 through getInput. openForWrite buffers everything written to getOutput in
 * memory, and close writes that buffer as record 1, creating the store if needed. close must be
 * called to persist a write, and it also releases a reader's store.
 */
package app.midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import unnamed.BundleManager;

import app.ads.FastTrigger;

public final class RecordStorage {
    private RecordStore recordStore;
    private OutputStream outputStream;
    private DataInputStream input;
    private DataOutputStream output;
    private String storeName;

    {
        this.recordStore = null;
    }

    public final DataOutputStream getOutput() {
        return output;
    }

    public final DataInputStream getInput() {
        return input;
    }

    /**
     * A non-null stream selects write mode, which opens no store until close; null selects read
     * mode.
     */
    private RecordStorage(OutputStream outputStream, String storeName) {
        this.storeName = storeName;
        if (outputStream != null) {
            this.outputStream = outputStream;
            this.output = new DataOutputStream(this.outputStream);
            return;
        }
        // Any failure here, such as a missing store or record, leaves input null, so getInput
        // returns null and callers must check.
        try {
            this.recordStore = BundleManager.rewriteOpenRecordStore1(
                this.storeName, false
            );
            this.recordStore.enumerateRecords(null, null, true);
            this.input = new DataInputStream(
                new ByteArrayInputStream(this.recordStore.getRecord(1))
            );
        } catch (Exception e) {
        }
    }

    public final void close() {
        try {
            if (this.input != null) {
                this.input.close();
                this.input = null;
            }
            // A reader's store is closed also when its record could not be read.
            try {
                if (this.recordStore != null) {
                    this.recordStore.closeRecordStore();
                    this.recordStore = null;
                }
            } catch (Exception e) {
            }
            if (this.output != null) {
                try {
                    // The cast holds because only openForWrite passes a stream, and it is always a
                    // ByteArrayOutputStream.
                    final byte[] byteArray = ((ByteArrayOutputStream) this.outputStream).toByteArray();
                    FastTrigger.triggerCheck(this.storeName);
                    final RecordStore recordStore = BundleManager.rewriteOpenRecordStore1(
                        this.storeName, true
                    );

                    // An empty store gets the data through addRecord; otherwise record 1 is
                    // overwritten in place.
                    if (recordStore.getNumRecords() != 0) {
                        recordStore.setRecord(
                            1,
                            byteArray,
                            0,
                            byteArray.length
                        );
                    } else {
                        recordStore.addRecord(
                            byteArray,
                            0,
                            byteArray.length
                        );
                    }
                    recordStore.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
                // If a store error occurred above, it dropped the write silently, but the output
                // stream is still closed and cleared here.
                this.output.close();
                this.output = null;
            }
        } catch (IOException e) {
        }
    }

    public static RecordStorage openForRead(final String storeName) {
        return new RecordStorage(null, storeName);
    }

    public static RecordStorage openForWrite(final String storeName) {
        final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        return new RecordStorage(outputStream, storeName);
    }
}
