import javax.microedition.lcdui.Image;

public class MenuItem {
	public MenuItem() {}
	public String text;
	public Image icon;
	public int width;
	public int count;
	public int order;
	public String label;
	public ItemData[] subItems;
}
