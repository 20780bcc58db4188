package unnamed;

import java.util.Date;

//--------------------------------------------------------------
// Struct:        Score record.
//--------------------------------------------------------------
public class ScoreRecord {
    //Score counter
    public int score;
    //Player name
    public String name;
    //Record date
    public String date;
    //Text comment
    public String comment;
    //Extra fields
    public Object[] extras;
    /**
     * savedAt is separate from the text date field. Nothing here keeps the two in step.
     */
    public Date savedAt;
}
