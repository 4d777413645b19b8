/*
 * Plain data holder for one item type's icon, kind, name and template variants.
 */
import javax.microedition.lcdui.Image;

public class ItemType {
	public ItemType() {}
	public String imagePath;
	public Image icon;
	public int tCount;
	public int imageId;
	public int kind;
	public String name;
	public ItemTemplate[] templates;
}
