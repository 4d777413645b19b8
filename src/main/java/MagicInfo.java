public class MagicInfo {
    public boolean flipped = false;
    public int[] extra = new int[3];
    public int frameIndex;
    public int duration;
    public String name;
    public int height;
    public int width;
    public int top;
    public int left;
    public int count;
    public int originX;
    public int originY;
    public int mode;
    public int bottom;
    public int right;
    public byte flags;
    public String label;
    public int[] offsets;
    public boolean visible = true;
}
