/*
 * Talks to a game server through HTTP POST for the whole process, with a single instance and two
 * worker threads. The outbound thread runs queued login, logout and report commands. While a
 * session is open, it also posts batches of uploads that double as polls, and each reply carries
 * sequenced packets that acceptPacket puts back in order. Packets that answer a request wake the
 * thread blocked in request, and the rest go to the inbound thread, which dispatches them to Room
 * or the listener. start, pause and stop drive both threads through a state guarded by stateLock.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public class SessionClient implements Runnable
{
    /**
     * Several groups share values: the same byte means different things as a state, a thread role
     * and a command kind.
     */
    private static final byte NOTHING      =   0;
    private static final byte INBOUND      =   0;
    private static final byte OUTBOUND     =   1;
    private static final byte RUNNING      =   1;
    private static final byte PAUSED       =   2;
    private static final byte LOGIN        =   1;
    private static final byte LOGOUT       =   2;
    private static final byte REPORT       =   4;
    /**
     * First byte of an inbound packet, read in processInbound.
     */
    private static final byte CHAT         =  64;
    private static final byte PRESENCE     =  65;
    private static final byte SCORE        =  66;
    private static final byte CYCLE        =  67;
    private static final byte ALERT        =  68;
    private static final byte NOTICE       =  69;

    private static SessionClient instance;

    /**
     * NOTHING, RUNNING or PAUSED; after construction it is read and written only under stateLock.
     */
    private byte    state;
    private Object  stateLock;
    /**
     * Role handed from startThread to the new thread's run under commandLock.
     */
    private byte    command;
    private Object  commandLock;
    private Thread  inboundThread;
    private Thread  outboundThread;
    private String  url;
    private String  clientKey;
    private String  clientName;
    private String  currentUser;
    /**
     * Next request id; ids start at 0 and grow by one per request.
     */
    private int     requestCounter;
    private Object  counterLock;
    /**
     * Maps a request id to the object its caller waits on, or to the reply bytes once they arrive.
     */
    private Hashtable pendingReplies;
    /**
     * Sequence number of the next server packet to accept; it is sent back with every poll and
     * with logout.
     */
    private int     expectedSeq;
    /**
     * Packets that arrived early, as {seq, respId, bytes} arrays sorted by seq.
     */
    private Vector  orderedPackets;
    private Vector  inboundQueue;
    private HighScoreListener listener;
    /**
     * Command arrays whose last slot receives the result byte.
     */
    private Vector outboundQueue;
    private String  sessionId;
    /**
     * Sequence number of the first entry in pendingUploads; it grows by the count that each
     * accepted poll removes.
     */
    private int     ackOffset;
    /**
     * {request id, bytes} pairs waiting to be posted; they are removed only after the server
     * accepts a batch.
     */
    private Vector  pendingUploads;

    /**
     * Scratch streams for the request being built and the response being read. Every user of them
     * runs on the outbound thread.
     */
    public ByteArrayOutputStream requestBuffer;
    public DataOutputStream      requestOut;
    public ByteArrayInputStream  responseBuffer;
    public DataInputStream       responseIn;

    /**
     * Created on first use; every caller then shares this client.
     */
    public static SessionClient getInstance()
    {
        if(instance == null)
            instance = new SessionClient();
        return (instance);
    }

    private SessionClient()
    {
        state           = NOTHING;
        stateLock       = new Object();
        commandLock     = new Object();
        url             = null;
        clientKey       = null;
        clientName      = null;
        currentUser     = null;
        requestCounter  = 0;
        counterLock     = new Object();
        pendingReplies  = new Hashtable();
        expectedSeq     = 0;
        orderedPackets  = new Vector();
        inboundQueue    = new Vector();
        listener        = null;
        outboundQueue   = new Vector();
        sessionId       = null;
        ackOffset       = 0;
        pendingUploads  = new Vector();
        
        requestBuffer   = null;
        requestOut      = null;
        responseBuffer  = null;
        responseIn      = null;
    }

    public HighScoreListener getListener()
    {
        return (listener);
    }

    public String getCurrentUser()
    {
        return (currentUser);
    }

    /**
     * Resumes paused threads, or creates both workers when none exist; a start while already
     * running does nothing.
     */
    public void start()
    {
        synchronized(stateLock){
            switch(state){
                case PAUSED:
                    state = RUNNING;
                    stateLock.notifyAll();
                    break;
                case NOTHING:
                    inboundThread  = startThread(INBOUND);
                    outboundThread = startThread(OUTBOUND);
                    state = RUNNING;
                    stateLock.notifyAll();
                    break;
                default:
                    break;
            }
        }
    }

    public void pause()
    {
        synchronized(stateLock){
            // Only running threads can be paused; before a start or after a stop there are none.
            if(state == RUNNING)
                state = PAUSED;
            stateLock.notifyAll();
        }
    }

    /**
     * Threads are not joined. Each sees NOTHING at its next shouldProcess check and leaves, and
     * the outbound one clears the session on its way out.
     */
    public void stop()
    {
        synchronized(stateLock){
            state          = NOTHING;
            stateLock.notifyAll();
            inboundThread  = null;
            outboundThread = null;
        }
    }

    private Thread startThread(byte cmd)
    {
        Thread thread;
        // commandLock is held from setting command until wait releases it, so the new thread can
        // read only this role and its notify cannot be missed. startThread returns once the thread
        // has taken its role.
        synchronized(commandLock){
            this.command   = cmd;
            thread         = new Thread(this);
            thread.start();
            waitOn(commandLock, 0);
        }
        return (thread);
    }

    /**
     * Blocks for as long as the client is paused. Returns false once the state is NOTHING, or the
     * calling thread is no longer one of the two workers, which tells the worker loops to exit.
     */
    private boolean shouldProcess()
    {
        boolean result = false;
        synchronized(stateLock){
            while(state == PAUSED)
                waitOn(stateLock, 0);
            // A thread that a stop has replaced leaves even when a new start runs.
            result = state == RUNNING && (Thread.currentThread() == inboundThread
                                          || Thread.currentThread() == outboundThread);
        }
        return (result);
    }

    public void run()
    {
        byte cmd;
        // Entry point for both workers: takes the role left by startThread, then wakes it.
        synchronized(commandLock){
            cmd = command;
            commandLock.notify();
        }
        switch(cmd){
            case INBOUND:
                processInbound();
                break;
            case OUTBOUND:
                processCommands();
                break;
            default:
                break;
        }
    }

    private void processInbound()
    {
        while(shouldProcess()){
            byte[] packet = null;
            synchronized(inboundQueue){
                // The one-second wait bounds how long a pause or a stop goes unnoticed while the
                // queue is empty.
                if(inboundQueue.isEmpty())
                    waitOn(inboundQueue, 1000);
                if(!inboundQueue.isEmpty()){
                    packet = (byte[])inboundQueue.elementAt(0);
                    inboundQueue.removeElementAt(0);
                }
            }
            // The first byte selects the handler. Chat, presence, score and cycle packets go to
            // Room. Unknown codes are dropped, and so are packets that are too short.
            if(packet != null){
                try{
                    ByteArrayInputStream pis =
                        new ByteArrayInputStream(packet);
                    DataInputStream      pdis = new DataInputStream(pis);
                    byte                 cmd = pdis.readByte();
                    switch(cmd){
                        case CHAT:
                        case PRESENCE:
                        case SCORE:
                        case CYCLE:
                            Room.dispatch(cmd, pdis);
                            break;
                        case ALERT:
                            handleAlert(pdis);
                            break;
                        case NOTICE:
                            handleNotice(pdis);
                            break;
                        default:
                            break;
                    }
                    pdis.close();
                    pis.close();
                }catch(IOException ioe){
                    
                }
            }
        }
    }

    private void handleNotice(DataInputStream pdis)throws IOException
    {
        // Wire format: owner and reason as UTF strings, then the time in milliseconds. With no
        // listener the packet is left unread.
        if(listener != null){
            String scoreOwner = pdis.readUTF();
            String reason     = pdis.readUTF();
            Date   date       = new Date(pdis.readLong());
            listener.onRecordAdded(scoreOwner, reason, date);
        }
    }

    private void handleAlert(DataInputStream pdis)throws IOException
    {
        // Wire format: three UTF strings, a flag, the version string only when the flag is true,
        // then the time in milliseconds.
        if(listener != null){
            String  scoreOwner  = pdis.readUTF();
            String  score       = pdis.readUTF();
            String  reason      = pdis.readUTF();
            String  version     = null;
            if(pdis.readBoolean())
                version         = pdis.readUTF();
            Date    date        = new Date(pdis.readLong());
            listener.onRecordImported(scoreOwner, score, reason,
                                      version, date);
        }
    }

    // Packets that arrive ahead of the expected sequence number are held
    // in order until the gap before them is filled.
    private void acceptPacket(int seq, int respId, byte[] packet)
    {
        synchronized(orderedPackets){
            // Packets below expectedSeq were already taken and are dropped.
            if(seq >= expectedSeq){
                // Example: with expectedSeq at 3, packets 5 and then 4 are held in order. When 3
                // arrives it is handled, 4 and 5 follow, and expectedSeq ends at 6.
                if(seq == expectedSeq){
                    if(respId != -1)
                        deliverReply(respId, packet);
                    else
                        enqueueInbound(packet);
                    expectedSeq++;
                    while(!orderedPackets.isEmpty()){
                        Object[] info =
                            (Object[])orderedPackets.elementAt(0);
                        if(((Integer)info[0]).intValue() == expectedSeq){
                            orderedPackets.removeElementAt(0);
                            // Replies among the held packets were delivered on arrival, so for
                            // them only the sequence advances.
                            if(((Integer)info[1]).intValue() == -1)
                                enqueueInbound((byte[])info[2]);
                            expectedSeq++;
                        }else
                            break;
                    }
                }else{
                    // A reply goes to its waiter at once, even ahead of the gap, and is also held
                    // so that its sequence number is counted later.
                    if(respId != -1)
                        deliverReply(respId, packet);
                    int  i;
                    for(i = 0; i < orderedPackets.size(); i++){
                        Object[] info =
                            (Object[])orderedPackets.elementAt(i);
                        int      infoSeq =
                            ((Integer)info[0]).intValue();
                        if(infoSeq > seq){
                            orderedPackets.insertElementAt(new Object[]{
                                new Integer(seq), new Integer(respId),
                                packet}, i);
                            break;
                        }else if(infoSeq == seq)
                            break;
                    }
                    // Reached only when no held packet has an equal or higher seq, so the new
                    // packet goes last.
                    if(i == orderedPackets.size()){
                        orderedPackets.addElement(new Object[]{
                                new Integer(seq), new Integer(respId),
                                packet});
                    }
                }
            }
        }
    }

    private void enqueueInbound(byte[] packet)
    {
        // Wakes the inbound thread from its one-second wait.
        synchronized(inboundQueue){
            inboundQueue.addElement(packet);
            inboundQueue.notify();
        }
    }

    /**
     * Only a request that is still waiting gets its reply. Once request has removed the id after a
     * timeout, a late reply is discarded. The reply bytes replace the waiter in the table before
     * the waiter is woken.
     */
    private void deliverReply(int rawReqId, byte[] response)
    {
        Integer respId  = new Integer(rawReqId);
        Object  waiter  = null;
        synchronized(pendingReplies){
            waiter = pendingReplies.get(respId);
            if(waiter != null){
                pendingReplies.put(respId, response);
                synchronized(waiter){
                    waiter.notify();
                }
            }
        }
    }

    /**
     * Interrupts are swallowed, and callers recheck their own conditions. A timeout of 0 waits
     * until notified.
     */
    private static void waitOn(Object lock, int timeout)
    {
        try{
            lock.wait(timeout);
        }catch(InterruptedException ine){
        }
    }

    private int nextRequestId()
    {
        int result = 0;
        synchronized(counterLock){
            result = requestCounter;
            requestCounter++;
        }
        return (result);
    }

    /**
     * Sends the request bytes as an upload and blocks for up to timeout ms for the packet that
     * answers it; it returns null on timeout. When fin is not zero, a second upload of {fin, 1} or
     * {fin, -1} tells the server whether the answer arrived. Uploads go out only while a session
     * is open.
     */
    public byte[] request(int timeout, Object waiter,
                          byte[] request, byte fin)
    {
        byte[]   response  = null;
        if(waiter == null)
            waiter    = new Object();
        Integer  respId   = new Integer(nextRequestId());
        synchronized(pendingReplies){
            pendingReplies.put(respId, waiter);
        }
        // queueUpload runs while waiter is held, and deliverReply must lock waiter to notify, so
        // the reply cannot be signalled before this thread is waiting.
        synchronized(waiter){
            queueUpload(respId, request);
            waitOn(waiter, timeout);
        }
        Object   reply    = null;
        synchronized(pendingReplies){
            reply      = pendingReplies.remove(respId);
        }
        if(fin != NOTHING){
            int result = NOTHING;
            if(reply instanceof byte[])
                result = 1;
            else
                result = -1;
            queueUpload(respId, new byte[]{ fin, (byte)result });
        }
        if(reply instanceof byte[])
            response = (byte[])reply;
        return (response);
    }

    /**
     * Wakes a poll that is waiting for something to send.
     */
    private void queueUpload(Integer respId, byte[] request)
    {
        synchronized(pendingUploads){
            pendingUploads.addElement(new Object[]{respId, request});
            pendingUploads.notify();
        }
    }

    /**
     * True only when the server answers 1. It throws IOException on a timeout, on a failed
     * exchange, or when a session is already open, because no result is stored in those cases.
     */
    public boolean login(int timeout, String username, String password)
        throws IOException
    {
        boolean rc = true;
        Object[] command;
        command = new Object[]{new Byte(LOGIN), username, password, null};
        rc = (sendCommand(timeout, command) == 1);
        return (rc);
    }

    public boolean logout(int timeout)
        throws IOException
    {
        boolean rc = true;
        Object[] command = new Object[]{new Byte(LOGOUT), null};
        rc = (sendCommand(timeout, command) == 1);
        return (rc);
    }

    public boolean submitReport(int timeout, String scoreOwner,
                                String reason, String version,
                                String score)
         throws IOException
    {
        boolean rc = true;
        Object[] command;
        // Sent as owner, reason, score, version, in that order; the result slot comes last.
        command = new Object[]{new Byte(REPORT), scoreOwner, reason,
                               score, version, null};
        rc = (sendCommand(timeout, command) == 1);
        return (rc);
    }

    /**
     * command's monitor is held until wait releases it, and the outbound thread locks command
     * before running it, so the notify from doLogin, doLogout or doSubmit reaches this wait. A
     * result slot still null after the wait, from a timeout or a failed or skipped exchange,
     * becomes an IOException.
     */
    private byte sendCommand(int timeout, Object[] command)throws IOException
    {
        Byte result = null;
        synchronized(command){
            synchronized(outboundQueue){
                outboundQueue.addElement(command);
                outboundQueue.notify();
            }
            waitOn(command, timeout);
            result = (Byte)command[command.length - 1];
        }
        if(result == null)
            throw new IOException();
        else
            return (result.byteValue());
    }

    private void processCommands()
    {
        // Queued commands come first; with none queued, each pass runs one upload poll instead.
        // When the loop ends, the session state is cleared.
        while(shouldProcess()){
            Object[] command       = null;
            synchronized(outboundQueue){
                if(!outboundQueue.isEmpty()){
                    command        = (Object[])outboundQueue.elementAt(0);
                    outboundQueue.removeElementAt(0);
                }
            }
            if(command == null){
                uploadPending();
                continue;
            }
            synchronized(command){
                switch(((Byte)command[0]).byteValue()){
                    case LOGIN:
                        doLogin(command);
                        break;
                    case LOGOUT:
                        doLogout(command);
                        break;
                    case REPORT:
                        doSubmit(command);
                        break;
                    default:
                        break;
                }
            }
        }
        clearSession();
    }

    private void doLogin(Object[] command)
    {
        try{
            if(sessionId != null)
                return;
            // Request type 1 carries user, password, client name and client key; reply code 1 is
            // followed by the session id.
            beginRequest((byte)1);
            requestOut.writeUTF((String)command[1]);
            requestOut.writeUTF((String)command[2]);
            requestOut.writeUTF(clientName);
            requestOut.writeUTF(clientKey);
            beginResponse(post(url, endRequest()));
            byte rc            = responseIn.readByte();
            if(rc == 1){
                sessionId      = responseIn.readUTF();
                currentUser    = (String)command[1];
            }
            command[command.length - 1] = new Byte(rc);
            endResponse();
        }catch(IOException ioe){
        }finally{
            // Runs on every path, including the early return and IO failures, so sendCommand wakes
            // at once instead of waiting out its timeout.
            command.notify();
        }
    }

    private void doLogout(Object[] command)
    {
        try{
            if(sessionId == null)
                return;
            // Request type 2 sends the session id and the next expected sequence; the local
            // session is cleared whatever code comes back.
            beginRequest((byte)2);
            requestOut.writeUTF(sessionId);
            requestOut.writeInt(expectedSeq);
            beginResponse(post(url, endRequest()));
            command[command.length - 1]  = new Byte(responseIn.readByte());
            clearSession();
            endResponse();
        }catch(IOException ioe){
        }finally{
            command.notify();
        }
    }

    private void clearSession()
    {
        sessionId  = null;
        currentUser = null;
        // Resets packet ordering, so a new session accepts packets from sequence 0.
        expectedSeq = 0;
        Room.clearAll();
    }

    private void uploadPending()
    {
        try{
            // Without a session it sleeps for up to 1 s on outboundQueue, which sendCommand
            // notifies, so a queued login is picked up quickly.
            if(sessionId == null){
                synchronized(outboundQueue){
                    waitOn(outboundQueue, 1000);
                }
                return;
            }
            // With a session, the poll waits up to 5 s for something to upload, then posts type 3
            // with the session id, the next expected sequence and every pending upload.
            beginRequest((byte)3);
            requestOut.writeUTF(sessionId);
            requestOut.writeInt(expectedSeq);
            int  count     = 0;
            synchronized(pendingUploads){
                if(pendingUploads.isEmpty())
                    waitOn(pendingUploads, 5000);
                count      = pendingUploads.size();
                requestOut.writeInt(count);
                for(int i = 0; i < count; i++){
                    Object[] upload =
                        (Object[])pendingUploads.elementAt(i);
                    // Example: with ackOffset 5 and two uploads, sequences 5 and 6 are sent.
                    // Success moves ackOffset to 7, while a failure leaves both uploads for the
                    // next poll with the same numbers.
                    requestOut.writeInt(ackOffset + i);
                    requestOut.writeInt(((Integer)upload[0]).intValue());
                    requestOut.writeShort(((byte[])upload[1]).length);
                    requestOut.write((byte[])upload[1]);
                }
            }
            beginResponse(post(url, endRequest()));
            byte rc    = responseIn.readByte();
            if(rc == 1){
                if(listener != null)
                    listener.onStart();
                synchronized(pendingUploads){
                    // Exactly the count that was sent is removed; uploads queued during the post
                    // stay for the next poll.
                    for(int i = 0; i < count; i++)
                        pendingUploads.removeElementAt(0);
                }
                ackOffset += count;
                readAcks(responseIn);
            }else{
                // Any code other than 1 ends the session.
                if(listener != null)
                    listener.onReset();
                clearSession();
            }
            endResponse();
        }catch(IOException ioe){
            // A failed exchange keeps the session and the uploads, and is reported through onStop.
            if(listener != null)
                listener.onStop();
        }
    }

    private void readAcks(DataInputStream ackInserter)
        throws IOException
    {
        // Each entry holds a sequence number, a request id (-1 when it answers no request), a
        // 16-bit length and that many bytes.
        int count = ackInserter.readInt();
        for(int i = 0; i < count; i++){
            int seq           = ackInserter.readInt();
            int respId        = ackInserter.readInt();
            byte[] cmdPayload = new byte[ackInserter.readShort()];
            if(readFully(ackInserter, cmdPayload) != cmdPayload.length)
                throw new IOException();
            acceptPacket(seq, respId, cmdPayload);
        }
    }

    // Only sent while no session is open.
    private void doSubmit(Object[] command)
    {
        try{
            if(sessionId != null)
                return;
            beginRequest((byte)4);
            requestOut.writeUTF((String)command[1]);
            requestOut.writeUTF((String)command[2]);
            requestOut.writeUTF((String)command[3]);
            requestOut.writeUTF((String)command[4]);
            beginResponse(post(url, endRequest()));
            command[command.length - 1]  = new Byte(responseIn.readByte());
            endResponse();
        }catch(IOException ioe){
        }finally{
            command.notify();
        }
    }

    /**
     * Rejects a status outside 2xx, a missing or zero Content-Length, or a body shorter than its
     * declared length by throwing IOException.
     */
    private byte[] post(String url, byte[] request)
        throws IOException
    {
        byte[]             response   = null;
        HttpConnection     connection = null;
        OutputStream       outStream  = null;
        InputStream        inStream   = null;
        try{
            connection = (HttpConnection)Connector.open(url);
            connection.setRequestMethod(HttpConnection.POST);

            outStream  = connection.openOutputStream();
            outStream.write(request);
            outStream.flush();
            // Closed and nulled before the status is read, so the finally block does not close it
            // a second time.
            outStream.close(); outStream = null;

            int respCode = connection.getResponseCode();
            int length   = (int)connection.getLength();
            if(respCode < 200 || 299 < respCode || length <= 0)
                throw new IOException();
            response   = new byte[length];
            inStream   = connection.openInputStream();
            if(readFully(inStream, response) != length)
                throw new IOException();
        }finally{
            try{
                if(outStream != null)
                    outStream.close();
            }catch(IOException ioe){
            }
            try{
                if(inStream != null)
                    inStream.close();
            }catch(IOException ioe){
            }
            try{
                if(connection != null)
                    connection.close();
            }catch(IOException ioe){
            }
        }
        return (response);
    }

    private void beginRequest(byte command)throws IOException
    {
        requestBuffer  = new ByteArrayOutputStream();
        requestOut     = new DataOutputStream(requestBuffer);
        // Each request starts with the bytes '>' and 0, followed by the request type.
        requestOut.writeByte('>');
        requestOut.writeByte(0);
        requestOut.writeByte(command);
    }

    private byte[] endRequest()throws IOException
    {
        // Closing the DataOutputStream flushes it before the bytes are taken.
        requestOut.close();
        requestBuffer.close();
        return (requestBuffer.toByteArray());
    }

    private void beginResponse(byte[] response)
    {
        responseBuffer  = new ByteArrayInputStream(response);
        responseIn      = new DataInputStream(responseBuffer);
    }

    private void endResponse()throws IOException
    {
        responseIn.close();
        responseBuffer.close();
    }

    private int readFully(InputStream input, byte[] buf)throws IOException
    {
        // Returns fewer bytes than buf holds only at end of stream, and callers treat that as an
        // error.
        int r = 0;
        while(r < buf.length){
            int l = input.read(buf, r, buf.length - r);
            if(l == -1)
                break;
            r += l;
        }
        return (r);
    }
}
