/*
 * Plain holder for a label, command id and screen rectangle.
 */
package unnamed;

public class InfoBox {
	public String label;
	public int commandId;
	public int x,y,width,height;
}
