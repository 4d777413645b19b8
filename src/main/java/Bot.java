public class Bot extends Sprite {
   int level4 = 1;
   int waitTicks = 0;
   boolean active2 = false;
   int attackRange = 0;
   int fleeDistance = 0;
   int state = 0;
   Creature targetEnemy = null;
   private Spell mover = null;
   private MagicInfo homeTile = null;
   public boolean paused2 = false;
   public boolean waitingForPath = false;

   public Bot(GameWorld world, int index) {
      super(world, PetConfig.pets[index].animId, index, -1, -1, 4, 1);
      this.reset();
   }

   public void reset() {
      this.homeTile = MagicTable.getMagic(PetConfig.pets[this.stage].magics[0][0]);
      this.mover = new Spell(this.world, this.homeTile.animId, this.homeTile.id, 1);
      this.world.effects.scaleByLevel(this.mover);
      this.state = 0;
      this.level4 = 0;
      this.nextLevel();
      this.exp = 0;
      this.expToNext = PetConfig.levelSpan(this.level4);
   }

   public void advanceTimer() {
      ++this.exp;
      if(this.exp >= this.expToNext) {
         this.nextLevel();
      }

   }

   public void nextLevel() {
      ++this.level4;
      this.attack = 64 + (this.level4 + 14) * 1 / 2 * (0 * (this.level4 - 1));
      this.defense = 33 + (this.level4 + 14) * 1 / 2 * (0 * (this.level4 - 1));
      this.magicAttack = 44 + (this.level4 + 14) * (0 * (this.level4 - 1));
      this.magicDefense = 34 + (this.level4 + 14) * 1 / 4 * (0 * (this.level4 - 1));
      this.attackRange = 20 + this.level4;
      this.fleeDistance = 5 + (this.level4 + 14) * 64 / 100;
      this.exp = 0;
      this.expToNext = PetConfig.levelSpan(this.level4);
   }

   public void update2() {
      if(this.active2 && !this.paused2) {
         if(this.waitingForPath) {
            if(this.isLastStepAfter(0)) {
               this.waitingForPath = false;
               this.active2 = false;
            } else {
               this.update();
            }

            return;
         }

         if(this.waitTicks > 0) {
            --this.waitTicks;
         } else {
            this.setDirection(0, 0, 1);
            this.frameIndex = 0;
            this.waitingForPath = true;
         }
      } else if(this.active2 && this.paused2) {
         if(this.isLastStepAfter(0)) {
            this.paused2 = false;
            this.setDirection(ImageUtil.turnDirection(this.world.player.getFacing()), 0, -1);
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
         if(GameWorld.tick % 80 == 0) {
            this.targetEnemy = this.findNearestTarget(100);
         }

         if(this.targetEnemy != null) {
            if(ImageUtil.randomInt(100) > 70) {
               this.state = 1;
            } else {
               this.state = 2;
            }
         }
         break;
      case 1:
         if(this.targetEnemy != null && this.targetEnemy.initialized) {
            if(this.isInGroup(2)) {
               if(this.isLastStepAfter(0)) {
                  this.state = 0;
               }

               this.update();
               return;
            }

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
               if(this.isLastStepAfter(1)) {
                  this.world.effects.spawnPattern(this.mover, this);
               }

               this.update();
               return;
            }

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
      Rect body = Animation.getBodyBox(this.world.animations.getSprite(this.mapIndex, 0), this.facing, this.frameIndex);
      Rect targetBody = Animation.getBodyBox(this.world.animations.getSprite(target.mapIndex, 0), target.facing, target.frameIndex);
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
         int distance = this.manhattanDistance(this.x, this.y - 8, candidate.x, candidate.y);
         if(nearestDistance > distance && candidate.hp > 0) {
            nearestDistance = distance;
            nearest = candidate;
         }
      }

      if(maxDistance < nearestDistance) {
         nearest = null;
      }

      return nearest;
   }

   public int manhattanDistance(int x1, int y1, int x2, int y2) {
      return Math.abs(x1 - x2) + Math.abs(y1 - y2);
   }

   public boolean moveTowards(int[] destination) {
      if(Math.abs(destination[0] - this.x) <= 4 && Math.abs(destination[1] - this.y) <= 4) {
         this.setDirection(this.getFacing(), 0, -1);
         return true;
      } else {
         if(this.isLastStep()) {
            this.setDirection(this.chooseDirection(destination[0], destination[1], true), 1, -1);
            if(this.world.tryMove(this, this.getFacing()) != 0) {
               this.setDirection(this.chooseDirection(destination[0], destination[1], false), 1, -1);
            }
         }

         if((Math.abs(destination[0] - this.x) <= 4 || Math.abs(destination[1] - this.y) <= 4) && this.getFacing() == this.chooseDirection(destination[0], destination[1], false) && this.world.tryMove(this, this.chooseDirection(destination[0], destination[1], true)) == 0) {
            this.setDirection(this.chooseDirection(destination[0], destination[1], true), 1, -1);
         }

         this.tryMove(this.speed, true);
         return false;
      }
   }

   // Returns 0/1 for up/down or 2/3 for left/right; majorAxis picks the axis with the larger distance.
   public int chooseDirection(int targetX, int targetY, boolean majorAxis) {
      Rect body = Animation.getBodyBox(this.world.animations.getSprite(this.mapIndex, this.variant), this.facing, this.frameIndex);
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
