/*
 * Runs the game's network requests on a low-priority background thread and turns their outcomes,
 * plus events pushed by the session, into status records. Requests reach the inbox through
 * postEvent and postVersion. run drains the inbox and uses each record's score field as a command
 * code. It calls SessionClient, Room and NetRecord with two- or five-minute timeouts, then reuses
 * the same record with a result code for the outbox. Listener callbacks from SessionClient write
 * to the outbox directly. Both queues are bounded Vectors guarded by their own monitors.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public class ServerWorker implements Runnable, HighScoreListener
{
    /**
     * A record whose code is at or below this ends the current inbox drain and is discarded.
     */
    private static final byte      NOP                = 0;
    /**
     * Each queue holds at most 10 records; pushing an 11th drops the oldest.
     */
    private static final int       MAX_INBOUND        = 10;
    private static final int       MAX_OUTBOUND       = 10;

    private String         accountName;
    private String         groupId;
    /**
     * Process-wide client that carries every login, logout and report.
     */
    private SessionClient  session            = SessionClient.getInstance();
    /**
     * Room opened after a successful login; it is set back to null only when a close succeeds.
     */
    private Room           connection;
    /**
     * The loop in run keeps going only while running is true and the thread stored here is the
     * current one; both are volatile, so writes from setRunning are seen by the old thread.
     */
    private volatile Thread worker;
    private volatile boolean running;
    /**
     * Follows the result of the last login or logout attempt.
     */
    private boolean        loggedIn;
    /**
     * The loop sleeps on this for up to 200 ms between drains.
     */
    private Object         wakeLock           = new Object();
    /**
     * Set by onStop so that the next onStart reports code 14 once.
     */
    private boolean        pendingLogout;
    /**
     * Current user's name, plus the id and first value of their record; filled by a successful
     * login and null before one.
     */
    private ListItem       currentInfo;
    /**
     * Results and session events, oldest first.
     */
    private Vector         outbox             = new Vector();
    private Vector         inbox              = new Vector();

    /**
     * A true argument pauses the worker. The thread's loop checks running and that it is still the
     * worker, and exits. A false argument starts a new thread each time.
     */
    public void setRunning(boolean pause)
    {
        if(pause){
            running = false;
            worker  = null;
            session.pause();
        }else{
            worker  = new Thread(this);
            worker.setPriority(Thread.MIN_PRIORITY);
            running = true;
            worker.start();
            session.start();
        }
    }

    public boolean isLoggedIn()
    {
        return (loggedIn);
    }

    /**
     * Queues a request whose code is rating; the owner goes into the date field, which the path
     * for codes 25 and up passes to Room.setValue. A rating that matches a command code (1, 4, 6,
     * 8, 10, 11, 12 or 15) runs that command. Other ratings below 25 are ignored, and a rating of
     * 0 or below ends the current drain and is dropped.
     */
    public void postEvent(String scoreOwner, int rating, String summary)
    {
        ScoreRecord score = new ScoreRecord();
        score.score       = rating;
        score.date        = scoreOwner;
        score.comment     = summary;
        pushInbox(score);
    }

    public String getCurrentUser()
    {
        return (session.getCurrentUser());
    }

    public ListItem getInfo()
    {
        return (currentInfo);
    }

    /**
     * Queues code 11 to publish currentInfo.x, so currentInfo must already be set by a successful
     * login.
     */
    public void postVersion()
    {
        ScoreRecord score = new ScoreRecord();
        score.score       = 11;
        score.comment     = currentInfo.x + "";
        pushInbox(score);
    }

    /**
     * Unlike the other record callbacks, this one is not filtered by room.
     */
    public void onRecordAdded(String scoreOwner, String reason, Date date)
    {
        ScoreRecord score = new ScoreRecord();
        score.score       = 1;
        score.name        = scoreOwner;
        score.comment     = reason;
        score.savedAt     = date;
        pushOutbox(score);
    }

    public void onRecordChanged(Room obj, String scoreOwner, Date date)
    {
        // Forwarded only for the room whose name equals accountName; the same check guards the
        // callbacks that follow.
        if(obj.getName().equals(accountName)){
            ScoreRecord score = new ScoreRecord();
            score.score       = 2;
            score.name        = scoreOwner;
            score.savedAt     = date;
            pushOutbox(score);
        }
    }

    public void onRecordRemoved(Room obj, String scoreOwner, Date date)
    {
        if(obj.getName().equals(accountName)){
            ScoreRecord score = new ScoreRecord();
            score.score       = 3;
            score.name        = scoreOwner;
            score.savedAt     = date;
            pushOutbox(score);
        }
    }

    public void onRecordTagged(Room obj, String scoreOwner, String reason, Date date)
    {
        if(obj.getName().equals(accountName)){
            ScoreRecord score = new ScoreRecord();
            // Reported with the same code 1 that onRecordAdded uses.
            score.score       = 1;
            score.name        = scoreOwner;
            score.comment     = reason;
            score.savedAt     = date;
            pushOutbox(score);
        }
    }

    // The value carries a three-character code followed by the comment text.
    public void onRecordScored(Room obj, String scoreOwner, String ownerName,
                               String value, Date date)
    {
        if(obj.getName().equals(accountName)){
            ScoreRecord score = new ScoreRecord();
            try{
                score.name    = scoreOwner;
                score.date    = ownerName;
                score.savedAt = date;
                // Example: value " 42hi" gives code 42 and comment "hi", which reverses the
                // padding applied to codes 25 and up in run.
                score.score   = Integer.parseInt(value.substring(0, 3).trim());
                score.comment = value.substring(3);
            }catch(Exception ex){
                ex.printStackTrace();
                score.score   = -7;
                score.comment = value;
            }
            String scoreDate   = score.date;
            String currentUser = session.getCurrentUser();

            // Only scores whose owner name matches the logged-in user reach the outbox.
            if(scoreDate != null && currentUser != null && scoreDate.equals(currentUser))
                pushOutbox(score);
        }
    }

    public void onRecordImported(String scoreOwner, String reason, String extra,
                                 String version, java.util.Date date)
    {
    }

    public void onStart()
    {
        // Called after each successful poll, but it emits code 14 only on the first success after
        // an onStop.
        if(pendingLogout){
            pendingLogout = false;
            ScoreRecord score = new ScoreRecord();
            score.score   = 14;
            score.savedAt = new Date();
            pushOutbox(score);
        }
    }

    /**
     * Emits -8 on every failed poll; the flag makes only one 14 follow once polling recovers.
     */
    public void onStop()
    {
        pendingLogout = true;
        ScoreRecord score = new ScoreRecord();
        score.score       = -8;
        score.savedAt     = new Date();
        pushOutbox(score);
    }

    /**
     * Reports a rejected session with -3, the same code a failed login uses.
     */
    public void onReset()
    {
        ScoreRecord score = new ScoreRecord();
        score.score       = -3;
        score.savedAt     = new Date();
        pushOutbox(score);
    }

    /**
     * Handles inbox records in turn until the inbox is empty or a record with code 0 or below
     * comes up. Each handled record gets a result code and goes to pushOutbox. After a drain the
     * thread waits up to 200 ms before checking running and worker again, so a pause or a shutdown
     * takes effect only after the current drain.
     */
    public void run()
    {
        while(running && worker == Thread.currentThread()){
            ScoreRecord score = pollInbox();
            while(score != null && score.score > NOP){
                switch(score.score){
                    case 1:
                        if(connection != null){
                            String origName = score.comment;
                            // Calls remove on the open room with the comment as the name; without
                            // a room the request does nothing, and a false result is posted as -2.
                            if(!connection.remove(120000, null, origName)){
                                score.score   = -2;
                                pushOutbox(score);
                            }
                        }
                        break;
                    case 4:
                        {
                            boolean result    = false;
                            try{
                                // A request without its extras fails here, as a failed login.
                                String scoreOwner = score.extras[0].toString();
                                String value      = score.extras[1].toString();
                                result   = session.login(120000, scoreOwner, value);
                                loggedIn = result;
                            }catch(Exception ex){
                                ex.printStackTrace();
                                score.comment = ex.getMessage();
                            }
                            // A failed login, or a failed room creation after it, is posted as -3;
                            // success is posted as 5 with currentInfo set.
                            if(!result){
                                score.score   = -3;
                                pushOutbox(score);
                                break;
                            }
                            // The room is created only once and kept across later logins until a
                            // logout closes it.
                            if(connection == null)
                                connection    = Room.create(120000, null, accountName, true);
                            if(connection == null){
                                score.score   = -3;
                                pushOutbox(score);
                                break;
                            }
                            // Asks for at most one record for the current user; currentInfo gets
                            // its id and first value only when exactly one record comes back.
                            Vector topScores  =
                                 NetRecord.fetchRecords(120000, null, groupId, false,
                                                        session.getCurrentUser(), 0, 1);
                            currentInfo             = new ListItem();
                            currentInfo.text        = session.getCurrentUser();
                            if(topScores != null && topScores.size() == 1){
                                NetRecord topScore  = (NetRecord)topScores.elementAt(0);
                                currentInfo.y       = topScore.getId();
                                currentInfo.x       = topScore.getValue(0);
                            }   
                            score.score   = 5;
                            pushOutbox(score);
                            break;
                        }
                    case 6:
                        {
                            boolean result    = false;
                            try{
                                // The room is dropped only when close succeeds, and the session
                                // logout runs either way with a five-minute timeout. loggedIn
                                // becomes false only when the logout reports success; the outcome
                                // is posted as 7, or as -4 on failure.
                                if(connection != null && connection.close(120000, null))
                                    connection   = null;
                                result   = session.logout(300000);
                                loggedIn = !result;
                            }catch(Exception ex){
                                ex.printStackTrace();
                                score.comment = ex.getMessage();
                            }
                            if(!result){
                                score.score   = -4;
                                pushOutbox(score);
                                break;
                            }
                            score.score   = 7;
                            pushOutbox(score);
                            break;
                        }
                    case 8:
                        {
                            boolean result    = false;
                            try{
                                // Needs four extras; a shorter array throws here, and the request
                                // is posted as -5 with the exception message.
                                String userReporting = score.extras[0].toString();
                                String reason      = score.extras[1].toString();
                                String extra    = score.extras[2].toString();
                                String version = score.extras[3].toString();
                                result   = session.submitReport(120000, userReporting,
                                                                reason, extra, version);
                            }catch(Exception ex){
                                ex.printStackTrace();
                                score.comment = ex.getMessage();
                            }
                            if(!result){
                                score.score   = -5;
                                pushOutbox(score);
                                break;
                            }
                            score.score   = 9;
                            pushOutbox(score);
                            break;
                        }
                    case 10:
                        // Stops the outer loop and logs out if a user is logged in; records still
                        // in the inbox are handled before the thread ends.
                        shutdown();
                        break;
                    case 11:
                        {
                            int    serverVersion = 0;
                            try{
                                // A comment that is not a number sends version 0.
                                serverVersion   = Integer.parseInt(score.comment);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            // Nothing is posted back for this request, whatever the send returns.
                            NetRecord.sendRecord(120000, null, groupId, false, -1,
                                                 "no message", new int[]{ serverVersion });
                            break;
                        }
                    case 12:
                        {
                            int    sinceVersion  = 0;
                            try{
                                // Falls back to 0 when the comment is not a number.
                                sinceVersion     = Integer.parseInt(score.comment);
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            Vector records  = NetRecord.fetchRecords(120000, null, groupId,
                                                                     false, null, 0, 
                                                                     sinceVersion);
                            // A failed fetch still posts code 13, with a null list in extras[0].
                            Vector topScores  = null;
                            if(records != null){
                                topScores   = new Vector();
                                for(int i = 0, size = records.size(); i < size; i++){
                                    NetRecord record   = (NetRecord)records.elementAt(i);
                                    ListItem listItem  = new ListItem();
                                    listItem.text      = record.getName();
                                    listItem.x         = record.getValue(0);
                                    listItem.y         = record.getId();
                                    topScores.addElement(listItem);
                                }
                            }
                            score.score      = 13;
                            score.extras  = new Object[]{ topScores };
                            pushOutbox(score);
                            break;
                        }
                    case 15:
                        {
                            try{
                                // Runs the Runnable from extras[0] on this worker thread; errors
                                // are only printed, and nothing is posted.
                                Runnable task    = (Runnable)score.extras[0];
                                task.run();
                            }catch(Exception ex){
                                ex.printStackTrace();
                            }
                            break;
                        }
                    default:
                        // Codes from 25 up are stored as a padded code plus comment.
                        if(connection != null && score.score >= 25){
                            StringBuffer joinedRecord  = new StringBuffer();
                            joinedRecord.append(score.score);
                            // Pads the code to three characters; code 30 with comment "x" becomes
                            // " 30x". Codes below 25 that are not commands reach this branch and
                            // are ignored.
                            while(joinedRecord.length() < 3)
                                joinedRecord.insert(0, ' ');
                            joinedRecord.append(score.comment);
                            // Stored under the name held in date; a false result is posted as -2.
                            if(!connection.setValue(120000, null, joinedRecord.toString(),
                                                    score.date)){
                                score.score   = -2;
                                pushOutbox(score);
                            }
                        }
                        break;
                }
                score = pollInbox();
            }
            synchronized(wakeLock){
                try{
                    wakeLock.wait(200);
                }catch(InterruptedException ex){
                }
            }
        }
    }

    private void pushOutbox(ScoreRecord score)
    {
        // Runs on this worker and on the session's threads through the listener callbacks, hence
        // the lock.
        synchronized(outbox){
            if(outbox.size() >= MAX_OUTBOUND)
                outbox.removeElementAt(0);
            outbox.addElement(score);
        }
    }

    private void pushInbox(ScoreRecord score)
    {
        synchronized(inbox){
            if(inbox.size() >= MAX_INBOUND)
                inbox.removeElementAt(0);
            inbox.addElement(score);
        }
    }

    /**
     * Returns the oldest queued record, or null when the inbox is empty.
     */
    private ScoreRecord pollInbox()
    {
        ScoreRecord score  = null;
        synchronized(inbox){
            if(inbox.size() > 0){
                score  = (ScoreRecord)inbox.elementAt(0);
                inbox.removeElementAt(0);
            }
        }
        return (score);
    }

    /**
     * The session threads are stopped only when a user was logged in, and an exception from logout
     * skips the stop.
     */
    private void shutdown()
    {
        running = false;
        try{
            if(isLoggedIn()){
                loggedIn = !session.logout(120000);
                session.stop();
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }
}
