/*
 * Reads classpath resources, pak archives of named images and the one settings record. loadBytes
 * copies a whole resource into memory. readPak keeps the last pak's bytes, so splitNames and
 * loadPakImage calls on the same pak share one read. entryOffsets walks the length-prefixed
 * entries so that nameAt and the image slice can index straight into those bytes, and
 * releaseBuffers drops the kept copy. readSaveData and writeSaveData each open the "save" store,
 * touch only record 1 and close it again.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Resource and save access.
 *
 * A pak is one resource file holding named images. Every int is little-endian, as
 * ByteReader.readIntLe reads it: the image count, then for each image its name length, the name's
 * bytes, its data length and the image file's bytes. One 67-byte "a.png" makes a pak of
 * 4 + 4 + 5 + 4 + 67 bytes.
 */
public final class ByteConverter {
    /**
     * Both save methods open this store with create set, so a missing store is made empty instead
     * of failing.
     */
    private static final String SAVE_STORE = "save";
    /** The last pak read, kept until releaseBuffers so its images load from one read. */
    private static String pakPath;
    /**
     * Always the bytes of pakPath, and the two are cleared together. A pak that is not found
     * caches null for its path, so later calls with that path return null without looking again.
     */
    private static byte[] pakData;

    /**
     * The whole resource at path, or null when there is none.
     */
    public static byte[] loadBytes(String path) {
        InputStream in = ByteConverter.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("Resource not found: " + path);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            // Copies 1024-byte chunks until read reports the end of the stream with -1.
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return out.toByteArray();
    }

    private static byte[] readPak(String pak) {
        // The comparison is made on the argument, so pak must not be null. Once releaseBuffers has
        // cleared pakPath, any pak is read again.
        if (!pak.equals(pakPath)) {
            pakData = loadBytes(pak);
            pakPath = pak;
        }
        return pakData;
    }

    /** Offsets of each entry's name length, in stored order. */
    private static int[] entryOffsets(byte[] data) {
        int[] offsets = new int[ByteReader.readIntLe(data, 0)];
        int offset = 4;
        for (int i = 0; i < offsets.length; i++) {
            offsets[i] = offset;
            // Each step skips one length field plus the bytes it counts. For one 67-byte "a.png",
            // entry 0 starts at 4, the name step moves to 13 and the data step moves to 84, the
            // end of the pak.
            offset += 4 + ByteReader.readIntLe(data, offset);
            offset += 4 + ByteReader.readIntLe(data, offset);
        }
        return offsets;
    }

    private static String nameAt(byte[] data, int offset) {
        // Decodes the name with the platform's default charset.
        return new String(data, offset + 4, ByteReader.readIntLe(data, offset));
    }

    public static String[] splitNames(String pak) {
        byte[] data = readPak(pak);
        int[] offsets = entryOffsets(data);
        String[] names = new String[offsets.length];
        for (int i = 0; i < offsets.length; i++) {
            names[i] = nameAt(data, offsets[i]);
        }
        return names;
    }

    /**
     * The named image of the pak, or null when the pak holds no such name.
     */
    public static Image loadPakImage(String pak, String name) {
        byte[] data = readPak(pak);
        int[] offsets = entryOffsets(data);
        for (int i = 0; i < offsets.length; i++) {
            // The first stored entry with the name wins when names repeat.
            if (nameAt(data, offsets[i]).equals(name)) {
                // Skips the name length field and the name itself to reach the data length. For an
                // entry at 4 named "a.png", this is 13, and the image bytes start at 17.
                int offset = offsets[i] + 4 + ByteReader.readIntLe(data, offsets[i]);
                return Image.createImage(data, offset + 4, ByteReader.readIntLe(data, offset));
            }
        }
        return null;
    }

    public static void releaseBuffers() {
        // The next readPak loads the resource again.
        pakPath = null;
        pakData = null;
    }

    /**
     * The settings record, or null when none has been written yet.
     */
    public static byte[] readSaveData() {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            // Only record 1 is read, which relies on writeSaveData being the only writer, so the
            // store holds that single record.
            byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
            store.closeRecordStore();
            return data;
        } catch (RecordStoreException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Keeps data as the store's one record, record 1.
     */
    public static void writeSaveData(byte[] data) {
        try {
            RecordStore store = RecordStore.openRecordStore(SAVE_STORE, true);
            if (store.getNumRecords() > 0) {
                // Replaces the whole record, so data may differ in length from the old record.
                store.setRecord(1, data, 0, data.length);
            } else {
                // The first record added to an empty store gets ID 1, the ID both methods use.
                store.addRecord(data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }
}
