/**
 * Plain data holder with public fields and no behaviour; extraHurt starts as three zeros, isMain
 * false, drawOnTop true, the rest at Java defaults.
 */
public class MagicInfo {
    public boolean isMain = false;
    public int[] extraHurt = new int[3];
    public int cost;
    public int hurt;
    public String name;
    public int iconId;
    public int rankId;
    public int levelLimit;
    public int area;
    public int costType;
    public int id;
    public int rank;
    public int delay;
    public int effect;
    public int type;
    public byte animId;
    public String intro;
    public int[] needIds;
    public boolean drawOnTop = true;
}
