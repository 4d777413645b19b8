public class CreatureProperty {
    public String name;
    public byte kind;
    public int frameWidth;
    public int frameHeight;
    public int offsetX;
    public int duration;
    public boolean visible;
    public int typeId;
    public int speed;
    public int level;
    public int hp;
    public int attack;
    public int defense;
    public int price;
    public int count;
    public int[][] frames;
    public int[][] hitBoxes;
    public String description;
    public int rarity;

    public CreatureProperty() {
        visible = true;
    }
}
