/*
 * Builds the static pet table from the text resource /option/pet.txt and supplies pet level
 * formulas and the pet icon. loadPets reads the count after "@count=", then cuts one block per pet
 * from each "@property" to the next "END"; parsePet reads that block's fields in a fixed order as
 * "=value|" pairs into a CreatureProperty. Code that indexes pets must run after loadPets.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class PetConfig {
    static CreatureProperty[] pets = null;
    static Image petIcon = null;

    /**
     * Equals level squared plus 1, e.g. level 3 needs 10.
     */
    public static int expForLevel(int level) {
        return (level - 1) * (level + 1) + 2;
    }

    /**
     * Grows by 48 ticks per level; level 1 gives (10 + 18) * 16 = 448.
     */
    public static int summonTicks(int level) {
        return (10 + 3 * (level + 5)) * 16;
    }

    public static void loadPets() {
        String text = GameWorld.canvas.readResourceText("/option/pet.txt");
        int start = 0;
        int pos = 0;
        pos = text.indexOf("=", text.indexOf("@count=", start));
        // The count runs up to "\r\n", so the file needs CRLF line breaks; a non-numeric count
        // throws NumberFormatException.
        int count = Integer.parseInt(text.substring(pos + 1, text.indexOf("\r\n", pos)));
        pets = new CreatureProperty[count];
        for (int i = 0; i < count; i++) {
            // Each search starts at the previous END, so blocks are taken in file order and block
            // i becomes pets[i].
            start = text.indexOf("@property", pos);
            int end = text.indexOf("END", start);
            parsePet(text.substring(start, end), i);
            pos = end;
        }
    }

    public static void drawPetIcon(int petId, Graphics g, int x, int y) {
        // -1 draws frame 3; frames are 16 by 16 cells of one image, loaded on first use and
        // cached.
        if (petId == -1) {
            petId = 3;
        }
        if (petIcon == null) {
            petIcon = ImageUtil.loadImage(petIcon, "/petIcon.png");
        }
        ImageUtil.drawFrame(g, petIcon, x, y, 16, 16, petId, false);
    }

    /**
     * Each value is the text between a key's "=" and the next "|", and each key is searched from
     * the previous one's position, so keys must appear in this order; the name is simply the first
     * "=" value in the block.
     */
    public static void parsePet(String config, int index) {
        int start = 0;
        int pos = 0;
        pos = config.indexOf("=");
        String name = config.substring(pos + 1, config.indexOf("|", pos));
        pos = config.indexOf("=", config.indexOf("@type", pos));
        int type = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@shadow", pos));
        int shadow = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@Element", pos));
        int element = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@speed", pos));
        int speed = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@ani", pos));
        int ani = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@hp", pos));
        int hp = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@mp", pos));
        int mp = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@powA", pos));
        int powA = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@tecA", pos));
        int tecA = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@powD", pos));
        int powD = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@tecD", pos));
        int tecD = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@luck", pos));
        int luck = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@shine", pos));
        int shine = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        pos = config.indexOf("=", config.indexOf("@liftTime", pos));
        int lifeTime = Integer.parseInt(config.substring(pos + 1, config.indexOf("|", pos)));
        int[][] magic = null;
        // @magic is optional: without it magics stays null and the @intro search restarts from the
        // block start, since indexOf treats -1 as 0.
        pos = config.indexOf("@magic", pos);
        if (pos != -1) {
            pos = config.indexOf("=", pos);
            // parseGrid splits the value into rows of 2 numbers.
            magic = ImageUtil.parseGrid(config.substring(pos + 1, config.indexOf("|", pos)), 2);
        }
        pos = config.indexOf("=", config.indexOf("@intro", pos));
        String intro = config.substring(pos + 1, config.indexOf("|", pos));
        pets[index] = new CreatureProperty();
        pets[index].shadow = shadow;
        pets[index].element = element;
        pets[index].name = name;
        pets[index].walkSpeed = speed;
        // animId is stored as a byte, so values must fit in -128..127.
        pets[index].animId = (byte) ani;
        // The @type value becomes the AI index.
        pets[index].aiIndex = type;
        pets[index].maxHp = hp;
        pets[index].maxMp = mp;
        pets[index].attack = powA;
        pets[index].defense = powD;
        pets[index].magicAttack = tecA;
        pets[index].magicDefense = tecD;
        pets[index].luck = luck;
        pets[index].shine = shine;
        pets[index].magics = magic;
        pets[index].description = intro;
        pets[index].lifeTime = lifeTime;
    }
}
