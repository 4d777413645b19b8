import javax.microedition.lcdui.Image;

public class ItemType {
	public ItemType() {}
	public String text;
	public Image icon;
	public int width;
	public int count;
	public int order;
	public String label;
	public ItemTemplate[] subItems;
}
