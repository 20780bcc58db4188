/*
 * Keeps client-side copies of server objects, each identified by an int handle, in one shared
 * static registry. create sends a request tagged with byte 2 through the SessionClient singleton,
 * and parse turns the reply into a Room and registers it. dispatch later routes each incoming
 * event to the registered Room whose handle matches. close, remove and setValue send further
 * requests only while the handle is not -1. close and clearAll set the handle to -1 and drop the
 * Room from the registry, and after that those three calls return false without sending anything.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Vector;

public class Room {
	/**
	 * Shared across threads that create, close, clear or dispatch; every access below holds its
	 * monitor.
	 */
	private static Vector registry = new Vector();
	
	private String name;
	private boolean enabled;
	private Vector subscribers;
	private int count;
	private byte kind;
	/**
	 * -1 marks a Room that has been closed or cleared; any other value is the server handle used
	 * to match events and to address requests.
	 */
	private int handle;
	private String tag;

	/**
	 * Returns null when the reply is null, when its first byte is not 1, or when an IOException is
	 * thrown.
	 */
	public static Room create(int channelId, Object message, String dataPath, boolean enabled) {
		Room highScore = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(2);
			dos.writeUTF(dataPath);
			dos.writeBoolean(enabled);
			dos.close();
			baos.close();
			byte[] response = SessionClient.getInstance().request(channelId,
					message, baos.toByteArray(), (byte) 3);
			highScore = parse(response);
		} catch (IOException e) {
		}
		return highScore;
	}

	/**
	 * Expects a status byte, then name, enabled flag, handle, member count and that many UTF
	 * strings, then an optional owner behind a boolean, then a kind byte. For example, status 1
	 * with count 2 and two names yields a Room with two subscribers. Only a status of 1 builds and
	 * registers a Room.
	 */
	private static Room parse(byte[] array) throws IOException {
		Room highScore = null;
		if (array != null) {
			ByteArrayInputStream bais = new ByteArrayInputStream(array);
			DataInputStream dis = new DataInputStream(bais);
			if (dis.readByte() == 1) {
				String name = dis.readUTF();
				boolean enabled = dis.readBoolean();
				int handle = dis.readInt();
				int count = dis.readInt();
				Vector subscribers = new Vector();
				for (int i = 0; i < count; i++)
					subscribers.addElement(dis.readUTF());
				String owner = null;
				if (dis.readBoolean())
					owner = dis.readUTF();
				byte kind = dis.readByte();
				// The owner read above is stored in the tag field.
				highScore = new Room(name, enabled, subscribers, count,
						kind, handle, owner);
				synchronized (registry) {
					registry.addElement(highScore);
				}
			}
			dis.close();
			bais.close();
		}
		return highScore;
	}

	public static void clearAll() {
		synchronized (registry) {
			while (!registry.isEmpty()) {
				((Room) registry.elementAt(0)).handle = -1;
				registry.removeElementAt(0);
			}
		}
	}

	/**
	 * When no registered Room matches, only the handle is read. For an event type outside 64 to
	 * 67, only the handle and member are read. In both cases the rest of that event stays unread
	 * in the stream.
	 */
	public static void dispatch(byte eventType, DataInputStream input) throws IOException {
		int handle = input.readInt();
		Room target = null;
		synchronized (registry) {
			for (int i = 0; i < registry.size(); i++) {
				Room candidate = (Room) registry.elementAt(i);
				if (candidate.handle == handle) {
					target = candidate;
					break;
				}
			}
		}
		// The handle is checked again because clearAll or close may have set it to -1 after the
		// registry lock was released.
		if (target != null && target.handle == handle) {
			String member = input.readUTF();
			HighScoreListener listener = SessionClient.getInstance().getListener();
			switch (eventType) {
			case 64:
				Date recordTime = new Date(input.readLong());
				target.subscribers.addElement(member);
				target.count = target.subscribers.size();
				if (listener != null)
					listener.onRecordChanged(target, member, recordTime);
				break;
			case 65:
				Date removalTime = new Date(input.readLong());
				target.subscribers.removeElement(member);
				// count is resynced from the vector after each change; removeElement drops only
				// the first equal entry and changes nothing when the member is absent.
				target.count = target.subscribers.size();
				if (listener != null)
					listener.onRecordRemoved(target, member, removalTime);
				break;
			case 66:
				String tag = input.readUTF();
				String owner = null;
				// The owner follows only when this flag is true; otherwise null reaches the
				// listener.
				if (input.readBoolean())
					owner = input.readUTF();
				Date taggedTime = new Date(input.readLong());
				if (listener != null)
					listener.onRecordScored(target, member, owner, tag, taggedTime);
				break;
			case 67:
				String filePath = input.readUTF();
				Date importTime = new Date(input.readLong());
				if (listener != null)
					listener.onRecordTagged(target, member, filePath, importTime);
				break;
			}
		}
	}

	private Room(String name, boolean enabled, Vector subscribers, int count,
			byte kind, int handle, String tag) {
		this.name = name;
		this.enabled = enabled;
		this.subscribers = subscribers;
		// parse always passes a vector, so count equals its size; the count argument matters only
		// when subscribers is null.
		this.count = ((subscribers != null) ? subscribers.size() : count);
		this.kind = kind;
		this.handle = handle;
		this.tag = tag;
	}

	public String getName() {
		return name;
	}

	public boolean close(int channelId, Object message) {
		boolean success = false;
		if (handle != -1) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeByte(4);
				dos.writeInt(handle);
				dos.close();
				baos.close();
				byte[] response = SessionClient.getInstance().request(channelId,
						message, baos.toByteArray(), (byte) 0);
				// Once request returns, the handle is reset and the Room unregistered even for a
				// null or failing reply, so a second close sends nothing.
				handle = -1;
				synchronized (registry) {
					registry.removeElement(this);
				}
				// Success needs a non-empty reply whose first byte is 1.
				success = (response != null && response.length > 0 && response[0] == 1);
			} catch (IOException e) {
			}
		}
		return success;
	}

	public boolean remove(int channelId, Object message, String id) {
		boolean success = false;
		if (handle != -1) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeByte(6);
				dos.writeInt(handle);
				dos.writeUTF(id);
				dos.close();
				baos.close();
				// Unlike close, this leaves the handle and registry entry untouched, whatever the
				// reply.
				byte[] response = SessionClient.getInstance().request(channelId,
						message, baos.toByteArray(), (byte) 0);
				success = (response != null && response.length > 0 && response[0] == 1);
			} catch (IOException e) {
			}
		}
		return success;
	}

	public boolean setValue(int channelId, Object message, String key,
			String value) {
		boolean success = false;
		if (handle != -1) {
			try {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream(baos);
				dos.writeByte(5);
				dos.writeInt(handle);
				dos.writeUTF(key);
				// A null value is written as a false flag with no string after it; otherwise a
				// true flag is followed by the UTF string.
				dos.writeBoolean(value != null);
				if (value != null)
					dos.writeUTF(value);
				dos.close();
				baos.close();
				byte[] response = SessionClient.getInstance().request(channelId,
						message, baos.toByteArray(), (byte) 0);
				success = (response != null && response.length > 0 && response[0] == 1);
			} catch (IOException e) {
			}
		}
		return success;
	}
}
