/**
 * Holds one creature type's name, animation id, combat stats, magic and drop tables, description
 * and lifetime as public fields; the constructor sets revives to true and leaves every other field
 * zero or null.
 */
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
    public int attack;
    public int defense;
    public int magicAttack;
    public int magicDefense;
    public int luck;
    public int shine;
    public int[][] magics;
    public int[][] drops;
    public String description;
    public int lifeTime;

    public CreatureProperty() {
        revives = true;
    }
}
