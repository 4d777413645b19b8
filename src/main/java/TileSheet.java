/*
 * Holds one tile image together with its numeric id and resource path.
 */
import javax.microedition.lcdui.Image;

public final class TileSheet
{
    public short id;
    public String imagePath;
    public Image image;
}
