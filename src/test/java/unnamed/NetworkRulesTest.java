/*
 * Exercises the network classes directly, without the MIDlet: the SessionClient singleton's two
 * worker threads, its login and session polling against a small HTTP server on the loopback,
 * NetRecord's reply parsing, and ServerWorker's outbox. Private fields are read and set through
 * Host's reflection helpers. Since every test uses the same SessionClient, tearDown stops it and
 * waits for both workers, so no thread of one test runs on into the next.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/**
 * The rules the network code rests on, though no screen starts it: the session's two workers, its
 * failures on the wire, the request worker and the record replies. Run on the classes as they are,
 * outside MicroEmulator's MIDlet class loader.
 */
public class NetworkRulesTest {
    private final SessionClient client = SessionClient.getInstance();

    @After
    public void tearDown() throws Exception {
        // The threads are taken before stop so that the joins wait on the very workers that ran,
        // for up to 6 s each.
        Thread inbound = Host.get(client, "inboundThread");
        Thread outbound = Host.get(client, "outboundThread");
        client.stop();
        for (Thread thread : new Thread[] {inbound, outbound}) {
            if (thread != null) {
                thread.join(6000);
            }
        }
    }

    @Test
    public void aStopThenAStartLeavesOnlyTheNewWorkers() throws Exception {
        // The first workers are kept to prove that a stop followed at once by a start ends them
        // within 3 s instead of leaving them beside the new ones.
        client.start();
        Thread inbound = Host.get(client, "inboundThread");
        Thread outbound = Host.get(client, "outboundThread");
        client.stop();
        client.start();
        inbound.join(3000);
        outbound.join(3000);
        assertFalse(inbound.isAlive());
        assertFalse(outbound.isAlive());
        assertTrue(Host.<Thread>get(client, "outboundThread").isAlive());
    }

    /** Answers each POST by its command byte: a login first with a short body, then with a session. */
    private static final class Server extends Thread {
        /**
         * Port 0 takes any free loopback port, which the test reads back into the client's url.
         */
        final ServerSocket socket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        int logins;

        Server() throws IOException {
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                while (true) {
                    // One request per connection: try-with-resources closes the socket after the
                    // reply, which ends the body the client reads.
                    try (Socket connection = socket.accept()) {
                        byte[] request = body(connection.getInputStream());
                        ByteArrayOutputStream reply = new ByteArrayOutputStream();
                        DataOutputStream out = new DataOutputStream(reply);
                        int declared = -1;
                        // request[2] is the command byte, and 1 is a login; logins++ == 0 holds
                        // only for the first, whose body is the single byte 1 under a declared
                        // length of 10, leaving the client 9 bytes short when the socket closes.
                        if (request[2] == 1 && logins++ == 0) {
                            out.writeByte(1);
                            declared = 10;
                        } else if (request[2] == 1) {
                            out.writeByte(1);
                            // writeUTF puts a two-byte length before the text, so this body is 1 +
                            // 2 + 7 = 10 bytes.
                            out.writeUTF("SESSION");
                        } else {
                            // The server turns down the upload poll.
                            out.writeByte(0);
                        }
                        byte[] data = reply.toByteArray();
                        OutputStream stream = connection.getOutputStream();
                        stream.write(("HTTP/1.0 200 OK\r\nContent-Length: " + (declared > 0 ? declared : data.length)
                                + "\r\n\r\n").getBytes());
                        stream.write(data);
                    }
                }
            } catch (IOException e) {
                // The socket closes with the test.
            }
        }

        /**
         * Reads the header one byte at a time up to the blank line, so no buffer takes body bytes,
         * then reads exactly Content-Length bytes. 15 is the length of content-length:, so for
         * Content-Length: 12 the text between the colon and the line end trims to 12.
         */
        private static byte[] body(InputStream input) throws IOException {
            DataInputStream in = new DataInputStream(input);
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                head.append((char) in.readByte());
            }
            int at = head.toString().toLowerCase().indexOf("content-length:");
            int length = Integer.parseInt(head.substring(at + 15, head.indexOf("\r\n", at)).trim());
            byte[] body = new byte[length];
            in.readFully(body);
            return body;
        }
    }

    @Test
    public void aShortReplyFailsOneLoginAndARejectedPollEndsTheSession() throws Exception {
        Server server = new Server();
        try {
            Host.set(client, "url", "http://localhost:" + server.socket.getLocalPort() + "/");
            Host.set(client, "clientName", "FILLER");
            Host.set(client, "clientKey", "KEY");
            client.start();
            try {
                client.login(5000, "PLAYER", "SECRET");
                throw new AssertionError("a short reply logged in");
            } catch (IOException e) {
                // The body was shorter than its length: no result.
            }
            // The second login gets the session reply; the workers then poll with another command,
            // the server answers 0, and the test waits up to 10 s for that to clear sessionId.
            assertTrue(client.login(5000, "PLAYER", "SECRET"));
            assertEquals("PLAYER", client.getCurrentUser());
            long end = System.currentTimeMillis() + 10000;
            while (Host.get(client, "sessionId") != null && System.currentTimeMillis() < end) {
                Host.sleep(50);
            }
            assertNull(Host.get(client, "sessionId"));
        } finally {
            // Closing the socket makes accept throw, which ends the server thread.
            server.socket.close();
        }
    }

    @Test
    public void aTruncatedRecordReplyGivesNoRecords() throws Exception {
        // The array lets the lambda store the result; it starts as a non-null Vector, so only a
        // fetch that finished and gave null passes, while one still blocked after 5 s fails.
        Vector<?>[] records = new Vector<?>[] {new Vector<Object>()};
        Thread fetch = new Thread(() -> records[0] = NetRecord.fetchRecords(5000, null, "GROUP", false, null, 0, 1));
        fetch.start();
        // The fetch has registered its request once pendingReplies is non-empty, and its only key
        // is the id deliverReply needs.
        Hashtable<?, ?> pending = Host.get(client, "pendingReplies");
        while (pending.isEmpty()) {
            Host.sleep(10);
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(reply);
        // A status byte, then ints and strings that stop short of a full reply; fetchRecords must
        // then give null.
        out.writeByte(1);
        out.writeInt(2);
        out.writeInt(40);
        out.writeUTF("FIRST");
        out.writeInt(1);
        out.writeInt(7);
        out.writeUTF("SECOND");
        Host.call(client, "deliverReply", ((Integer) pending.keys().nextElement()).intValue(), reply.toByteArray());
        fetch.join(5000);
        assertNull(records[0]);
    }

    @Test
    public void theWorkerTurnsDownARequestWithoutItsPartsAndAPauseEndsItsThread() throws Exception {
        ServerWorker worker = new ServerWorker();
        worker.setRunning(false);
        Thread first = Host.get(worker, "worker");
        // The request lacks the parts the worker needs, so within 5 s the outbox should hold a
        // ScoreRecord with score -3, while the paused thread stays alive.
        worker.postEvent("PLAYER", 4, "SECRET");
        Vector<?> outbox = Host.get(worker, "outbox");
        long end = System.currentTimeMillis() + 5000;
        while (outbox.isEmpty() && System.currentTimeMillis() < end) {
            Host.sleep(10);
        }
        assertEquals(-3, ((ScoreRecord) outbox.elementAt(0)).score);
        assertTrue(first.isAlive());

        // Resuming and then pausing again must end the first thread within 1 s and leave a new
        // live worker; the last call leaves the worker running.
        worker.setRunning(true);
        worker.setRunning(false);
        first.join(1000);
        assertFalse(first.isAlive());
        assertTrue(Host.<Thread>get(worker, "worker").isAlive());
        worker.setRunning(true);
    }
}
