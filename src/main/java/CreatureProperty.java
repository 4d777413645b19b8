public class CreatureProperty {
    public String name;
    public byte animId;
    public int element;
    public int shadow;
    public int aiIndex;
    public int walkSpeed;
    public boolean revives;
    public int maxHp;
    public int maxMp;
    public int level;
    public int hp;
    public int attack;
    public int defense;
    public int price;
    public int count;
    public int[][] magics;
    public int[][] drops;
    public String description;
    public int rarity;

    public CreatureProperty() {
        revives = true;
    }
}
