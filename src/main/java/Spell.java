/*
 * An animated sprite, created inactive, that carries its origin point, caster, cost, cooldown,
 * power, level and hit counters; setOrigin stores both origin coordinates together.
 */
import java.util.Vector;

public class Spell extends AnimatedSprite {
   public int originY = 0;
   public int originX = 0;
   public Vector hitCounts = null;
   public int rank;
   public int cooldown;
   public int cost;
   public int power;
   public Sprite caster;
   public int playerHits = 0;
   public int targetId = -1;
   public int area = -1;
   public boolean alive = true;
   public int level = 1;
   public int startDelay;

   public void setOrigin(int x, int y) {
      this.originY = y;
      this.originX = x;
   }

   public Spell(GameWorld world, byte animId, int id, int tag) {
      super(world, animId, id, 0, 0, 0, 0, (byte)4, 2, tag);
      this.active = false;
   }
}
