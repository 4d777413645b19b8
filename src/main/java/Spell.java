import java.util.Vector;

public class Spell extends AnimatedSprite {
   public int posY = 0;
   public int posX = 0;
   public Vector effects = null;
   public int rank;
   public int cooldown;
   public int cost;
   public int power;
   public Sprite caster;
   public int corr = 0;
   public int targetId = -1;
   public int handleID = -1;
   public boolean alive = true;
   public int level = 1;
   public int delayMax;

   public void setPosition2(int x, int y) {
      this.posY = y;
      this.posX = x;
   }

   public Spell(GameWorld world, byte animId, int id, int tag) {
      super(world, animId, id, 0, 0, 0, 0, (byte)4, 2, tag);
      this.active = false;
   }
}
