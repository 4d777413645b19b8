import javax.microedition.lcdui.Image;

public final class MapIcon
{
    public short index;
    public String label;
    public Image icon;
}
