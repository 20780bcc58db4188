/*
 * Encodes requests with DataOutputStream, sends them through SessionClient, and decodes the
 * replies. sendRecord writes a record under tag 15 and reports whether the reply began with status
 * 1. fetchRecords asks under tag 14 for a list and turns the reply into NetRecord objects, each
 * holding a name, an id and an int array. Any IOException ends in false or null rather than an
 * exception.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class NetRecord {
    private String name;
    private int id;
    private int[] values;

    public static boolean sendRecord(int networkType, Object message, String value, boolean writeValues, int length, String left, int[] orientation) {
        boolean success = false;
        try {
            DataOutputStream data;
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            data = new DataOutputStream(bytes);
            // Field order: tag, value, the flag, length, a presence flag with the optional left
            // string, then the orientation count and its ints.
            data.writeByte(15);
            data.writeUTF(value);
            data.writeBoolean(writeValues);
            data.writeInt(length);
            data.writeBoolean(left != null);
            if (left != null) {
                data.writeUTF(left);
            }
            data.writeInt(orientation.length);
            for (int i = 0; i < orientation.length; i++) {
                data.writeInt(orientation[i]);
            }
            data.close();
            bytes.close();
            
            byte[] response = SessionClient.getInstance().request(networkType, message, bytes.toByteArray(), (byte)0);
            success = response != null && response.length > 0 && response[0] == 1;
        } catch (IOException e) {
        }
        return success;
    }

    public static Vector fetchRecords(int networkType, Object message, String value, boolean writeValues, String left, int length, int result) throws NullPointerException {
        Vector records = null;
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream data = new DataOutputStream(bytes);
            data.writeByte(14);
            data.writeUTF(value);
            data.writeBoolean(writeValues);
            // left and length are exclusive: the string is written when present, otherwise the
            // int.
            data.writeBoolean(left != null);
            if (left != null) {
                data.writeUTF(left);
            } else {
                data.writeInt(length);
            }
            data.writeInt(result);
            data.close();
            bytes.close();
            byte[] response = SessionClient.getInstance().request(networkType, message, bytes.toByteArray(), (byte)0);
            if (response != null) {
                ByteArrayInputStream input = new ByteArrayInputStream(response);
                DataInputStream in = new DataInputStream(input);
                // Reply layout: a status byte, the record count and a base id, then for each
                // record a UTF name, an int count and that many ints. A status other than 1 leaves
                // records null, and a count of 0 gives an empty Vector.
                if (in.readByte() == 1) {
                    records = new Vector();
                    int count = in.readInt();
                    int base = in.readInt();
                    for (int i = 0; i < count; i++) {
                        // Ids run consecutively from the base, e.g. base 40 gives 40, 41, 42.
                        NetRecord nr = new NetRecord(in.readUTF(), base + i);
                        int size = in.readInt();
                        // Each int takes four bytes, so the declared size must fit in the unread
                        // bytes: 8 bytes left allows at most 2. A larger or negative size fails
                        // the whole fetch with null.
                        if (size < 0 || size > input.available() / 4) {
                            throw new IOException();
                        }
                        nr.values = new int[size];
                        for (int j = 0; j < nr.values.length; j++) {
                            nr.values[j] = in.readInt();
                        }
                        records.addElement(nr);
                    }
                }
                in.close();
                input.close();
            }
        } catch (IOException e) {
            records = null;
        }
        return records;
    }

    private NetRecord(String name, int id) {
        this.name = name;
        this.id = id;
        this.values = null;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getValue(int value) {
        // Out-of-range indexes and unset values read as 0.
        return (this.values != null && 0 <= value && value < this.values.length) ? this.values[value] : 0;
    }

}
