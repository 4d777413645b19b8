import javax.microedition.lcdui.Image;

public final class TileSheet
{
    public short index;
    public String label;
    public Image icon;
}
