/**
 * Holds one tile cell's ids, source position, size, mirror and rotation as public fields, with no
 * behaviour.
 */
public final class TileCell {
    public short id;
    public short sheetId;
    public short srcX;
    public short srcY;
    public byte width;
    public byte height;
    public byte mirror;
    public byte rotation;
}
