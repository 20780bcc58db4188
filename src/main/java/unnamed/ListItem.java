/*
 * Plain holder for a text string and its x, y position.
 */
package unnamed;

//------------------------------------------------------------------
// Simple item struct.
//------------------------------------------------------------------
public class ListItem {
    //Text
    public String text;
    //Coordinates
    public int x;
    public int y;

}
