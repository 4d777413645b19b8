/**
 * Summoned companion that levels up, follows the player and fights nearby monsters. reset builds
 * its spell from the first magic listed for its pet entry and starts it at level 1. Each updateAi
 * call first plays the appear or vanish animation and counts down summonTicksLeft, then runs a
 * three-state machine. That machine uses findNearestTarget to pick a monster, isNearTarget to
 * decide when to strike, and moveTowards with chooseDirection to walk. Each path through it ends
 * by calling update to advance the animation.
 */
public class Bot extends Sprite {
   int level = 1;
   /**
    * Counts down once per updateAi call while summoned; reaching zero starts the vanish animation.
    */
   int summonTicksLeft = 0;
   boolean summoned = false;
   int critRate = 0;
   int dodgeRate = 0;
   int state = 0;
   /**
    * Monster chosen by findNearestTarget; it stays set after an attack, so state 0 picks a new
    * attack mode on its next call unless a later search has cleared it.
    */
   Creature targetEnemy = null;
   private Spell spell = null;
   private MagicInfo magic = null;
   public boolean appearing = false;
   public boolean vanishing = false;

   public Bot(GameWorld world, int index) {
      super(world, PetConfig.pets[index].animId, index, -1, -1, 4, 1);
      this.reset();
   }

   /**
    * Level is set to 0 so that nextLevel raises it to 1 and fills in the level-1 stats and
    * experience threshold.
    */
   public void reset() {
      this.magic = MagicTable.getMagic(PetConfig.pets[this.id].magics[0][0]);
      this.spell = new Spell(this.world, this.magic.animId, this.magic.id, 1);
      this.world.effects.scaleByLevel(this.spell);
      this.state = 0;
      this.level = 0;
      this.nextLevel();
      this.exp = 0;
      this.expToNext = PetConfig.expForLevel(this.level);
   }

   /**
    * Each call adds one point; on reaching expToNext, nextLevel raises the level and restarts exp
    * at 0 with the next threshold.
    */
   public void gainExp() {
      ++this.exp;
      if(this.exp >= this.expToNext) {
         this.nextLevel();
      }

   }

   public void nextLevel() {
      ++this.level;
      this.attack = 64 + (this.level + 14) * 1 / 2 * (0 * (this.level - 1));
      this.defense = 33 + (this.level + 14) * 1 / 2 * (0 * (this.level - 1));
      this.magicAttack = 44 + (this.level + 14) * (0 * (this.level - 1));
      this.magicDefense = 34 + (this.level + 14) * 1 / 4 * (0 * (this.level - 1));
      // Crit grows by one per level, e.g. level 3 gives 23.
      this.critRate = 20 + this.level;
      // Dodge uses integer division: level 1 gives 5 + 15 * 64 / 100 = 5 + 9 = 14.
      this.dodgeRate = 5 + (this.level + 14) * 64 / 100;
      this.exp = 0;
      this.expToNext = PetConfig.expForLevel(this.level);
   }

   public void updateAi() {
      // When not summoned the method returns at once. While vanishing, only the animation advances
      // until its last step ends the summon.
      if(this.summoned && !this.appearing) {
         if(this.vanishing) {
            if(this.isLastStepAfter(0)) {
               this.vanishing = false;
               this.summoned = false;
            } else {
               this.update();
            }

            return;
         }

         if(this.summonTicksLeft > 0) {
            --this.summonTicksLeft;
         } else {
            // Time is up: restart the animation at frame 0 and start vanishing, so the next call
            // plays the vanish animation.
            this.setDirection(0, 0, 1);
            this.frameIndex = 0;
            this.vanishing = true;
         }
      } else if(this.summoned && this.appearing) {
         if(this.isLastStepAfter(0)) {
            this.appearing = false;
            // Once appearing ends, the bot turns opposite to the player's facing.
            this.setDirection(ImageUtil.oppositeDirection(this.world.player.getFacing()), 0, -1);
         } else {
            this.update();
         }

         return;
      } else {
         return;
      }

      // state 0: follow the player, 1: melee the target, 2: cast at the target
      switch(this.state) {
      case 0:
         this.moveTowards(this.world.player.getOffsetPosition(1));
         // Targets are searched only on ticks divisible by 80, within distance 100; between
         // searches the previous choice stays.
         if(GameWorld.tick % 80 == 0) {
            this.targetEnemy = this.findNearestTarget(100);
         }

         if(this.targetEnemy != null) {
            // Values above 70 start a melee attack (state 1); anything else starts a cast (state
            // 2).
            if(ImageUtil.randomInt(100) > 70) {
               this.state = 1;
            } else {
               this.state = 2;
            }
         }
         break;
      case 1:
         // A target that is gone or no longer initialized drops the bot back to following.
         if(this.targetEnemy != null && this.targetEnemy.initialized) {
            // Action 2 is the melee swing started below; while it plays, the bot only animates,
            // returning to state 0 after the last step.
            if(this.isInGroup(2)) {
               if(this.isLastStepAfter(0)) {
                  this.state = 0;
               }

               this.update();
               return;
            }

            // Melee starts when the bodies come within 6 of each other; otherwise the bot walks to
            // the target's position.
            if(this.isNearTarget(this.targetEnemy, 6)) {
               this.setDirection(this.chooseDirection(this.targetEnemy.x, this.targetEnemy.y, true), 2, 1);
            } else {
               this.moveTowards(new int[]{this.targetEnemy.x, this.targetEnemy.y});
            }
         } else {
            this.state = 0;
            this.targetEnemy = null;
            return;
         }
         break;
      case 2:
         if(this.targetEnemy != null && this.targetEnemy.initialized) {
            if(this.isInGroup(3)) {
               // While cast action 3 plays, the spell pattern is spawned on the step where
               // isLastStepAfter(1) holds.
               if(this.isLastStepAfter(1)) {
                  this.world.effects.spawnPattern(this.spell, this);
               }

               this.update();
               return;
            }

            // Casting reaches further than melee, with a margin of 20 instead of 6.
            if(this.isNearTarget(this.targetEnemy, 20)) {
               this.setDirection(this.chooseDirection(this.targetEnemy.x, this.targetEnemy.y, true), 3, 1);
            } else {
               this.moveTowards(new int[]{this.targetEnemy.x, this.targetEnemy.y});
            }
         } else {
            this.state = 0;
            this.targetEnemy = null;
            return;
         }
      }

      this.update();
   }

   public boolean isNearTarget(Creature target, int margin) {
      boolean near = false;
      // Both boxes are centred horizontally on x and vertically half a body height above y, so y
      // is the foot line. The target box grows by margin on every side, e.g. a 20 by 30 body with
      // margin 6 becomes 32 by 42.
      Rect body = Animation.getBodyBox(this.world.animations.getAnimation(this.animId, 0), this.facing, this.frameIndex);
      Rect targetBody = Animation.getBodyBox(this.world.animations.getAnimation(target.animId, 0), target.facing, target.frameIndex);
      int centerX = this.x;
      int centerY = this.y - body.height / 2;
      int targetX = target.x;
      int targetY = target.y - targetBody.height / 2;
      if(ImageUtil.intersects(centerX - body.width / 2, centerY - body.height / 2, body.width, body.height, targetX - targetBody.width / 2 - margin, targetY - targetBody.height / 2 - margin, targetBody.width + margin * 2, targetBody.height + margin * 2)) {
         near = true;
      }

      return near;
   }

   public Creature findNearestTarget(int maxDistance) {
      Creature nearest = null;
      int count = this.world.monsters.size();
      int nearestDistance = 999;

      for(int index = 0; index < count; ++index) {
         Creature candidate = (Creature)this.world.monsters.elementAt(index);
         // Distance runs from 8 above the bot's y to the monster's position; monsters with hp 0 or
         // below are skipped, and ties keep the earlier one.
         int distance = this.manhattanDistance(this.x, this.y - 8, candidate.x, candidate.y);
         if(nearestDistance > distance && candidate.hp > 0) {
            nearestDistance = distance;
            nearest = candidate;
         }
      }

      // Because the search starts from 999, a monster at 999 or more is never chosen. A nearer one
      // still beyond maxDistance gives null, e.g. 120 against a limit of 100.
      if(maxDistance < nearestDistance) {
         nearest = null;
      }

      return nearest;
   }

   public int manhattanDistance(int x1, int y1, int x2, int y2) {
      return Math.abs(x1 - x2) + Math.abs(y1 - y2);
   }

   public boolean moveTowards(int[] destination) {
      // Within 4 on both axes counts as arrived: the bot stops with action 0 and returns true.
      if(Math.abs(destination[0] - this.x) <= 4 && Math.abs(destination[1] - this.y) <= 4) {
         this.setDirection(this.getFacing(), 0, -1);
         return true;
      } else {
         // Direction is only re-chosen at the last animation step: the major axis first, then the
         // minor axis if world.tryMove reports nonzero for the major one.
         if(this.isLastStep()) {
            this.setDirection(this.chooseDirection(destination[0], destination[1], true), 1, -1);
            if(this.world.tryMove(this, this.getFacing()) != 0) {
               this.setDirection(this.chooseDirection(destination[0], destination[1], false), 1, -1);
            }
         }

         // Once aligned within 4 on one axis while walking the minor axis, switch back to the
         // major axis as soon as world.tryMove returns 0 for it.
         if((Math.abs(destination[0] - this.x) <= 4 || Math.abs(destination[1] - this.y) <= 4) && this.getFacing() == this.chooseDirection(destination[0], destination[1], false) && this.world.tryMove(this, this.chooseDirection(destination[0], destination[1], true)) == 0) {
            this.setDirection(this.chooseDirection(destination[0], destination[1], true), 1, -1);
         }

         this.tryMove(this.speed, true);
         return false;
      }
   }

   // Returns 0/1 for up/down or 2/3 for left/right; majorAxis picks the axis with the larger distance.
   public int chooseDirection(int targetX, int targetY, boolean majorAxis) {
      // Distances are taken from the centre of the current body box when there is one, else from x
      // and y. Centre (100, 100) and target (130, 90) give dx 30 and dy -10, so the major axis
      // returns 3 and the minor returns 0; equal distances make vertical the major axis.
      Rect body = Animation.getBodyBox(this.world.animations.getAnimation(this.animId, this.animKind), this.facing, this.frameIndex);
      int centerX = this.x;
      int centerY = this.y;
      if(body != null) {
         centerX += body.x + body.width / 2;
         centerY += body.y + body.height / 2;
      }

      int vertical = targetY - centerY > 0?1:0;
      int horizontal = targetX - centerX > 0?3:2;
      return Math.abs(targetX - centerX) > Math.abs(targetY - centerY)?(majorAxis?horizontal:vertical):(majorAxis?vertical:horizontal);
   }
}
