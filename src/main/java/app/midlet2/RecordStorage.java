package app.midlet2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import ads.trigger.TriggerManager;
import unnamed.BundleManager;

/**
 * RecordStorage represents a record store used for saving and loading data.
 */
public final class RecordStorage {

    /**
     * Gets the input stream.
     */
    public final DataInputStream getDataInput() {
        return input;
    }

    /**
     * Gets the output stream.
     */
    public final DataOutputStream getDataOutput() {
        return dataOutput;
    }
    
    
    private String recordName;
    
    private RecordStore recordStore = null;
    
    /**
     * Creates a new instance of RecordStorage.
     *
     * @param out Output stream
     * @param recName Record name
     */
    private RecordStorage(OutputStream out, String recName) {
        recordName = recName;

        if (out != null) {           
            output = out;
            dataOutput = new DataOutputStream(out);

        } else {
            try {
            	 // A read opens the store with its create flag false, so a missing store throws
            	 // here and leaves input null.
            	 recordStore = BundleManager.rewriteOpenRecordStore2(recordName, false); 
            	 
                // Only record 1 is ever read; the whole configuration lives in that single record.
                recordStore.enumerateRecords(null, null, true);
                ByteArrayInputStream in = new ByteArrayInputStream(recordStore.getRecord(1));
                // On any failure input stays null, which readers detect through getDataInput.
                input = new DataInputStream(in);

            } catch (Exception ex) {
            }
        }
    }

    private OutputStream output;
    private DataInputStream input;
    private DataOutputStream dataOutput;

    /**
     * Closes all the streams and cleans up resources.
     */
    public final void close() {
        try {
            // A read storage closes its record store whenever it was opened, even when no
            // record could be read from it.
            if (input != null) {
                input.close();
                input = null;
            }

            try {
                if (recordStore != null) {
                    recordStore.closeRecordStore();
                    recordStore = null;
                }
            } catch (Exception ex) {
            }

            if (dataOutput != null) {

                try {
                    // This cast holds because openForWrite is the only way output gets set, and it
                    // always passes a ByteArrayOutputStream.
                    ByteArrayOutputStream out = (ByteArrayOutputStream) output;
                    byte[] data = out.toByteArray();
                    
                    TriggerManager.triggerCheck(recordName);
                    // The write side reopens the store with create true and writes record 1 if it
                    // exists, otherwise adds it, keeping a single record.
                    RecordStore store = BundleManager.rewriteOpenRecordStore2(recordName, true);

                   if(store.getNumRecords()!=0){
                    store.setRecord(1, data, 0, data.length);
                 
                    }else {  	
                     store.addRecord(data, 0, data.length);
          
                      } 
            	// A RecordStoreException here drops the data but still closes dataOutput below.
            	store.closeRecordStore();
                   
                } catch (RecordStoreException ex) {
                }
                
                dataOutput.close();
                dataOutput = null;
				
            }

        } catch (IOException ioe) {
        }       
    }

    /**
     * Opens a new record for read access.
     *
     * @param recName Record name
     */
    public static RecordStorage openForRead(String recName) {
    	
        return new RecordStorage(null, recName);
    }
    /**
     * Opens a new record for write access.
     *
     * @param recName Record name
     */
    public static RecordStorage openForWrite(String recName) {
    	
        // Writes collect in memory and reach the record store only when close is called.
        OutputStream out = new ByteArrayOutputStream();

        return new RecordStorage(out, recName);
    }
}
