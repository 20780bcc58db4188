/*
 * Declares callbacks for start, stop and reset events and for records being added, removed,
 * changed, imported, scored or tagged; each record callback receives a Date along with a Room or
 * describing strings.
 */
package unnamed;

import java.util.Date;

public interface HighScoreListener {

    public void onStart();

    public void onStop();

    public void onReset();

    public void onRecordAdded(String tag, String rank, Date date);

    public void onRecordRemoved(Room record, String text, Date date);

    public void onRecordChanged(Room record, String text, Date date);

    public void onRecordImported(String text, String detail, String extra, String note, Date date);

    public void onRecordScored(Room record, String text, String detail, String extra, Date date);

    public void onRecordTagged(Room record, String text, String detail, Date date);
}
