/**
 * Runs one enemy creature: stats come from its species row in AiTable, updateAi drives a per-tick
 * state machine that wanders near the spawn point, notices the player, closes in and then strikes
 * in melee or casts a randomly chosen skill, and takeDamage, dropLoot and expReward settle hits,
 * loot and experience through the shared world and player. While hp is 0 it counts respawnTimer
 * down and later revives at its start point. Reach checks measure from the centre of the current
 * frame's body box, or from x, y when the frame has none. The constructor calls initStats, which
 * must run before updateAi reads property or ai.
 */
public class Creature extends Sprite {
    public boolean alive = true;
    public int level;
    public AiInfo ai;
    public CreatureProperty property;
    /**
     * Behaviour state for updateAi: 0 wanders, 1 engages the player, 3 waits out cooldown after
     * knockBack; death resets it to 0.
     */
    public int state = 0;
    /**
     * Attack choice while engaging: -1 approaches to pick an attack, 0 melee, 1 casting the skill
     * held in projectile; reset to -1 when an attack ends or the player leaves reach.
     */
    public int attackMode = -1;
    /**
     * Ticks of idle pause in state 1 before the next action, and the wait in state 3; a finished
     * cast and a respawn both set it to 25.
     */
    public int cooldown = 4;
    public int speciesIndex;
    /**
     * Element of the last hit taken, -1 after death; each hit also zeroes moveCount.
     */
    public int hitType = -1;
    public int moveCount = 0;
    int direction = 0;
    boolean critical = false;
    /**
     * Any nonzero value here or in tempA makes updateAi skip all wander, engage and recovery logic
     * for the tick.
     */
    int skipTurn = 0;
    boolean flying = true;
    /**
     * Ticks left after death before respawn attempts start; refilled to 750 on revival.
     */
    int respawnTimer = 750;
    int lastTarget = -1;
    MagicInfo skill = null;
    /**
     * Spell prepared when a skill is picked and fired when the cast action starts; also checked
     * for type 16 movement skills during the cast.
     */
    private Spell projectile = null;
    private boolean dead = false;
    private boolean inBattle = true;
    /**
     * Set once approach reaches the player in attackMode -1; only then does updateAi choose
     * between melee and a skill.
     */
    private boolean wantSkill = false;
    /**
     * Row of property.magics last picked; row 0 casts with action 3, other rows with action 4.
     */
    private int skillIndex = -1;
    /**
     * Lowers the odds of another skill while the player is in reach; grows with each skill pick
     * and resets when melee is chosen.
     */
    private int rageBonus = 0;
    /**
     * Copied from property.walkSpeed on every active tick before any movement.
     */
    private int walkSpeed;
    int tempA = 0;
    int tempB = 0;

    /**
     * The super call reads AiTable.properties before initStats can load it, so that table must
     * already be loaded when a Creature is built.
     */
    public Creature(GameWorld world, int speciesIndex, int index, int x, int y, int level) {
        super(world, AiTable.properties[speciesIndex].animId, index, x, y, 0, -1);
        this.speciesIndex = speciesIndex;
        this.level = level;
        initStats();
    }

    /**
     * Rolls every loot source independently, so one kill can yield several items: each
     * property.drops row is [type, level, percent], each world.extraDrops row is [species, type,
     * level, percent] and counts only for this species, and a fixed 30 percent roll adds money
     * worth level plus randomInt(10). The unlockedLevelUp flag doubles each percent and the money
     * amount.
     */
    public void dropLoot() {
        GroundItem loot;
        for (int i = 0; i < property.drops.length; i++) {
            int chance = property.drops[i][2];
            if (Achievements.unlockedLevelUp) {
                chance *= 2;
            }
            // An item drops when its percent exceeds ImageUtil.randomInt(100); doubling turns a 30
            // into 60 and lifts any percent from 50 up to 100 or more.
            if (chance > ImageUtil.randomInt(100)) {
                // x / 16 * 16 snaps the drop onto the 16-pixel grid, e.g. x = 37 gives 32.
                loot = new GroundItem(0, x / 16 * 16, y / 16 * 16);
                loot.typeIndex = property.drops[i][0];
                loot.levelIndex = property.drops[i][1];
                world.addDrop(loot);
            }
        }
        int count = world.extraDrops.size();
        for (int i2 = 0; i2 < count; i2++) {
            int[] entry = (int[]) world.extraDrops.elementAt(i2);
            if (entry[0] == speciesIndex) {
                int chance2 = entry[3];
                if (Achievements.unlockedLevelUp) {
                    chance2 *= 2;
                }
                if (chance2 > ImageUtil.randomInt(100)) {
                    loot = new GroundItem(0, x / 16 * 16, y / 16 * 16);
                    loot.typeIndex = entry[1];
                    loot.levelIndex = entry[2];
                    world.addDrop(loot);
                }
            }
        }
        if (30 > ImageUtil.randomInt(100)) {
            GroundItem money = new GroundItem(1, x / 16 * 16, y / 16 * 16);
            money.typeIndex = level + ImageUtil.randomInt(10);
            if (Achievements.unlockedLevelUp) {
                money.typeIndex *= 2;
            }
            world.addDrop(money);
        }
    }

    /**
     * Returns the hp actually removed, and 0 when the creature is already dead or the rolled
     * damage is not positive, in which case no combo, target or hp change happens. Physical
     * element 1 adds a twentieth and element 2 a fifth before defense; magic subtracts
     * magicDefense from the damage unchanged.
     */
    public int takeDamage(int damage, boolean physical, int element) {
        if (hp == 0) {
            return 0;
        }
        int reduced = 0;
        if (physical) {
            if (element == 1) {
                damage += damage / 20;
            } else if (element == 2) {
                damage += damage / 5;
            }
            reduced = damage - defense;
            hitType = element;
            moveCount = 0;
        } else {
            reduced = damage - magicDefense;
            hitType = element;
            moveCount = 0;
        }
        // Critical chance is player.critRate / 6 percent and adds a third, e.g. 60 becomes 80.
        if (ImageUtil.randomInt(100) < world.player.critRate / 6) {
            reduced += reduced / 3;
            critical = true;
        } else {
            critical = false;
        }
        // Spreads the result around the reduced value using the player's level: reduced 40 at
        // player level 4 becomes 40 - 10 = 30 plus randomInt(20).
        int dealt = (reduced - ((world.player.level * 5) / 2)) + ImageUtil.randomInt(world.player.level * 5);
        if (dealt <= 0) {
            return 0;
        }
        // Zeroing transformTimer during the waiting phase makes updateAi start the wake-up
        // animation on its next tick.
        if (transformPhase == 1) {
            transformTimer = 0;
        }
        // Each landed hit extends the world combo and restarts its tick count; spawnTimer gets 5
        // plus randomInt(5), doubled on a critical.
        world.combo++;
        world.comboTicks = 0;
        world.spawnTimer = 5 + ImageUtil.randomInt(5);
        if (critical) {
            world.spawnTimer *= 2;
        }
        hp -= dealt;
        world.player.currentTarget = this;
        // For group-1 actions of AI kinds above 10 the hit restarts action 0 in the current
        // facing.
        if (isInGroup(1) && ai.kind > 10) {
            setDirection(getFacing(), 0, -1);
        }
        // Death clamps hp to 0 so later hits and updateAi take the dead path, clears the player's
        // target and grants expReward at once.
        if (hp <= 0) {
            hp = 0;
            hitType = -1;
            state = 0;
            world.player.currentTarget = null;
            world.player.gainExp(expReward());
        }
        return dealt;
    }

    /**
     * Pays nothing when the player is more than 5 levels above; otherwise 45 plus 4 per level
     * above 1, doubled by unlockedLevelUp, e.g. level 10 gives 81 or 162.
     */
    public int expReward() {
        if (world.player.level - level > 5) {
            return 0;
        }
        int exp = ((level - 1) * 4) + 45;
        if (Achievements.unlockedLevelUp) {
            exp *= 2;
        }
        return exp;
    }

    /**
     * Lazily loads the AI and property tables, copies base stats, then for any GameCanvas.version
     * other than 1 adds a fifth of each stat times version: maxHp 100 with version 2 becomes 100 +
     * 20 * 2 = 140. Hp and mp are refilled and flying follows the AI entry.
     */
    public void initStats() {
        if (AiTable.aiInfos == null) {
            AiTable.loadAi();
        }
        if (AiTable.properties == null) {
            AiTable.loadProperties();
        }
        property = AiTable.properties[speciesIndex];
        maxHp = property.maxHp;
        maxMp = property.maxMp;
        attack = property.attack;
        defense = property.defense;
        magicAttack = property.magicAttack;
        magicDefense = property.magicDefense;
        if (GameCanvas.version != 1) {
            maxHp += (maxHp / 5) * GameCanvas.version;
            maxMp += (maxMp / 5) * GameCanvas.version;
            attack += (attack / 5) * GameCanvas.version;
            defense += (defense / 5) * GameCanvas.version;
            magicAttack += (magicAttack / 5) * GameCanvas.version;
            magicDefense += (magicDefense / 5) * GameCanvas.version;
        }
        hp = maxHp;
        mp = maxMp;
        ai = AiTable.aiInfos[property.aiIndex];
        flying = ai.flying;
    }

    /**
     * One AI tick, chosen by phase: a dead creature only runs the respawn countdown;
     * transformPhase 0 and 2 only animate and advance when the current animation finishes,
     * switching to anim 20 and later back to the species anim; phase 1 counts transformTimer down,
     * then switches to anim 19, and meanwhile runs the normal behaviour, which cannot start
     * engaging until transformPhase is -1.
     */
    public void updateAi() {
        if (hp == 0) {
            if (respawnTimer > 0) {
                respawnTimer--;
            } else if (respawnTimer == 0 && GameWorld.canvas.tick % 4 == 0) {
                x = startX;
                y = startY;
                if (world.tryMove(this, 8) == 0) {
                    state = 0;
                    attackMode = -1;
                    cooldown = 25;
                    casting = false;
                    hp = maxHp;
                    respawnTimer = 750;
                    lastTarget = 0;
                    statusEffect = -1;
                    initialized = true;
                }
            }
        } else if (transformPhase == 0) {
            if (isLastStepAfter(0)) {
                animId = 20;
                setDirection(getFacing(), 0, -1);
                transformPhase++;
            }
            update();
        } else if (transformPhase == 2) {
            if (isLastStepAfter(0)) {
                animId = AiTable.properties[speciesIndex].animId;
                transformPhase = -1;
                setDirection(getFacing(), 0, -1);
            }
            update();
        } else {
            // the wake-up countdown falls through to the regular behaviour below
            if (transformPhase == 1) {
                transformTimer--;
                if (transformTimer <= 0) {
                    animId = 19;
                    setDirection(getFacing(), 0, -1);
                    transformPhase++;
                }
            }
            // AI kind 99 only animates and never wanders or attacks.
            if (ai.kind == 99) {
                update();
                return;
            }
            walkSpeed = property.walkSpeed;
            // Beyond screenHeight from the player the creature freezes without calling update.
            if (!isPlayerWithin(GameWorld.canvas.screenHeight)) {
                return;
            }
            if (skipTurn == 0 && tempA == 0) {
                if (state == 0) {
                    if (ai.stationary || ai.flying) {
                        normalizeDirection();
                    } else {
                        // Every fifth world tick a walker may pick a random direction, when
                        // randomInt(100) minus iq is at most 30, so iq 50 turns on rolls up to 80.
                        if (GameWorld.tick % 5 == 0 && ImageUtil.randomInt(100) - ai.iq <= 30) {
                            direction = ImageUtil.randomInt(4);
                            setDirection(direction, 1, -1);
                        }
                        // Leash: past half of alertRange from the start point while still heading
                        // further out (0 up, 1 down, 2 left, 3 right, as in knockBack) the
                        // direction is normalized; the same happens below when the walk is
                        // blocked.
                        if ((y > startY + (ai.alertRange / 2) && direction == 1) || ((y < startY - (ai.alertRange / 2) && direction == 0) || ((x > startX + (ai.alertRange / 2) && direction == 3) || (x < startX - (ai.alertRange / 2) && direction == 2)))) {
                            normalizeDirection();
                        }
                        if (!tryMove(walkSpeed, true)) {
                            normalizeDirection();
                        }
                    }
                    // Engages only when the player is alive within alertRange, the AI attacks on
                    // its own, and neither side is mid-transformation.
                    if (isPlayerWithin(ai.alertRange) && ai.selfAttack && world.player.hp > 0 && transformPhase == -1 && world.player.transformPhase == -1) {
                        state = 1;
                    }
                    update();
                } else if (state == 1) {
                    // Creatures without magic always use melee.
                    if (!ai.magicAttack) {
                        attackMode = 0;
                    } else {
                        boolean rageing = false;
                        // A melee target that left attackRange sends the creature back to
                        // approaching.
                        if (!isPlayerWithin(ai.attackRange) && attackMode == 0) {
                            attackMode = -1;
                        }
                        if (attackMode == -1 && wantSkill) {
                            if (isPlayerWithin(ai.attackRange)) {
                                dead = false;
                                attackMode = 0;
                                // In reach, a skill is chosen with chance iq minus rageBonus
                                // percent (always at iq 100); each such pick adds 20 here and 10
                                // below, so iq 70 falls from 70 to 40 to 10 percent, and choosing
                                // melee resets the bonus.
                                if (ai.iq == 100 || ImageUtil.randomInt(100) < ai.iq - rageBonus) {
                                    attackMode = 1;
                                    rageing = false;
                                    rageBonus += 20;
                                }
                                if (attackMode == 0) {
                                    rageBonus = 0;
                                }
                            } else {
                                // Out of reach a skill is always tried, but the coin flip below
                                // either commits to it or gives up and clears wantSkill.
                                attackMode = 1;
                                rageing = true;
                            }
                            if (attackMode == 1) {
                                if (!rageing || ImageUtil.randomInt(2) != 0) {
                                    rageBonus += 10;
                                    int count = property.magics.length;
                                    // Picks a row [magic id, level] of property.magics, which must
                                    // be non-empty for magic users.
                                    skillIndex = ImageUtil.randomInt(50) % count;
                                    int[] skillA = property.magics[skillIndex];
                                    skill = MagicTable.getMagic(skillA[0]);
                                    // The spell is built and scaled to the row's level now, and
                                    // only fired when the cast action starts.
                                    projectile = new Spell(world, skill.animId, skill.id, -1);
                                    projectile.level = skillA[1];
                                    world.effects.scaleByLevel(projectile);
                                } else {
                                    attackMode = -1;
                                    wantSkill = false;
                                }
                            }
                        }
                    }
                    // Once cooldown has run out, a roll of randomInt(100) minus iq above 60 at the
                    // end of an action inserts a 4-tick pause, except for iq 100 while casting; iq
                    // 20 pauses on rolls above 80.
                    if ((!casting || ai.iq != 100) && cooldown <= 0 && ImageUtil.randomInt(100) - ai.iq > 60 && isLastStep()) {
                        cooldown = 4;
                    }
                    // During the pause the creature only normalizes its direction.
                    if (cooldown > 0) {
                        cooldown--;
                        normalizeDirection();
                    } else {
                        switch (attackMode) {
                            case -1:
                                // Flyers aim 40 pixels above the player with reach 20, walkers at
                                // the player with reach 30; arriving sets wantSkill for the attack
                                // choice on a later tick.
                                if (ai.flying) {
                                    if (approach(20, 0, -40)) {
                                        wantSkill = true;
                                        break;
                                    }
                                } else if (approach(30, 0, 0)) {
                                    wantSkill = true;
                                    break;
                                }
                                break;
                            case 0:
                                // Melee strikes (action 2, once) only when within twice
                                // attackRange at the end of an action; otherwise a finished
                                // group-2 action returns to approaching.
                                if (!approach(ai.attackRange * 2, 0, 0) || !isLastStep()) {
                                    if (!isLastStepAfter(1) || !isInGroup(2)) {
                                        break;
                                    } else {
                                        attackMode = -1;
                                        break;
                                    }
                                } else {
                                    // A dead player sends mobile creatures back to wandering.
                                    if (world.player.hp <= 0 && !ai.stationary) {
                                        state = 0;
                                    } else {
                                        setDirection(chooseDirection(world.player.x, world.player.y, true), 2, 1);
                                    }
                                    break;
                                }
                            case 1:
                                if (isLastStep() && !isInGroup(3) && !isInGroup(4) && !casting) {
                                    // Type 16 skills start the action without spawning a pattern
                                    // and instead move the creature while casting; skill row 0
                                    // uses action 3 and others action 4.
                                    if (MagicTable.getMagic(projectile.id).type == 16) {
                                        setDirection(chooseDirection(world.player.x, world.player.y, true), 3, 1);
                                    } else if (skillIndex == 0) {
                                        setDirection(chooseDirection(world.player.x, world.player.y, true), 3, 1);
                                        world.effects.spawnPattern(projectile, this);
                                    } else {
                                        setDirection(chooseDirection(world.player.x, world.player.y, true), 4, 1);
                                        world.effects.spawnPattern(projectile, this);
                                    }
                                    casting = true;
                                    break;
                                } else if (isLastStepAfter(1) && (isInGroup(3) || isInGroup(4))) {
                                    normalizeDirection();
                                    attackMode = -1;
                                    cooldown = 25;
                                    casting = false;
                                    break;
                                } else if (casting && MagicTable.getMagic(projectile.id).type == 16) {
                                    // Type 16 casts push 4 pixels per tick for species anims 3 and
                                    // 4, and on even frames for anim 6.
                                    if (AiTable.properties[speciesIndex].animId == 3 || AiTable.properties[speciesIndex].animId == 4) {
                                        stepTowards(4);
                                        break;
                                    } else if (AiTable.properties[speciesIndex].animId == 6 && frameIndex % 2 == 0) {
                                        stepTowards(4);
                                        break;
                                    }
                                }
                                break;
                        }
                    }
                    update();
                } else if (state == 3) {
                    if (cooldown == 0) {
                        state = 1;
                        cooldown = 4;
                    }
                    cooldown--;
                }
            }
        }
    }

    /**
     * Restarts the current facing on the last action of the sequence set, (sequence count - 1) /
     * 4, e.g. 20 sequences give action 4, and forces the engage state with no attack chosen.
     */
    public void moveTo(int repeats) {
        Animation sequence = world.animations.getAnimation(animId, animKind);
        setDirection(getFacing(), (Animation.getSequenceCount(sequence) - 1) / 4, repeats);
        attackMode = -1;
        state = 1;
        casting = false;
    }

    /**
     * A dist above 10 recomputes the direction from the player's position, swaps it within its
     * pair (0 and 1, 2 and 3) and keeps dist - 10 steps; each step moves 4 pixels while
     * world.tryMove allows it, so dist 13 pushes up to 12 pixels. AI kinds below 0 are never
     * moved; otherwise state 3 follows.
     */
    public void knockBack(int direction, int dist) {
        if (dist > 10) {
            direction = chooseDirection(world.player.x, world.player.y, true);
            if (direction % 2 == 0) {
                direction++;
            } else {
                direction--;
            }
            dist -= 10;
        }
        if (ai.kind < 0) {
            return;
        }
        for (int i = 0; i < dist && world.tryMove(this, direction) == 0; i++) {
            switch (direction) {
                case 0:
                    y -= 4;
                    break;
                case 1:
                    y += 4;
                    break;
                case 2:
                    x -= 4;
                    break;
                case 3:
                    x += 4;
                    break;
            }
        }
        normalizeDirection();
        state = 3;
    }

    /**
     * Returns true as soon as the player is in reach, or within 50 for stationary creatures;
     * otherwise a mobile creature re-aims at the offset target and takes one walk step, returning
     * false, and a stationary one just returns false.
     */
    public boolean approach(int presetValue, int targetOffset, int parentOffset) {
        if (isPlayerInReach(presetValue, targetOffset, parentOffset) || (ImageUtil.withinRange(x, y, world.player.x, world.player.y - 8, 50) && ai.stationary)) {
            return true;
        }
        if (!ai.stationary) {
            // Re-aims only at an action's end or past frame 4; a walker blocked on the chosen
            // direction switches to the direction given by the false flag.
            if (isLastStep() || frameIndex > 4) {
                setDirection(chooseDirection(world.player.x + targetOffset, world.player.y + parentOffset, true), 1, -1);
                if (world.tryMove(this, getFacing()) != 0 && !ai.flying) {
                    setDirection(chooseDirection(world.player.x + targetOffset, world.player.y + parentOffset, false), 1, -1);
                }
            }
            // When nearly aligned on one axis (within 4 pixels) and facing the false-flag
            // direction, it turns back to the true-flag direction if that way is free.
            if ((Math.abs(x - world.player.x - targetOffset) <= 4 || Math.abs(y - world.player.y - parentOffset) <= 4)
                    && getFacing() == chooseDirection(world.player.x + targetOffset, world.player.y + parentOffset, false)
                    && world.tryMove(this, chooseDirection(world.player.x + targetOffset, world.player.y + parentOffset, true)) == 0) {
                setDirection(chooseDirection(world.player.x + targetOffset, world.player.y + parentOffset, true), 1, -1);
            }
            tryMove(walkSpeed, !ai.flying);
            return false;
        }
        return false;
    }

    /**
     * Moves step / 4 steps of 4 pixels along facing % 4 and returns false at the first blocked
     * step, after earlier steps have already moved; a step under 4 moves nothing and returns true.
     */
    boolean stepTowards(int step) {
        for (int i = 0; i < step / 4; i++) {
            if (world.tryMove(this, getFacing()) != 0) {
                return false;
            }
            switch (facing % 4) {
                case 0:
                    y -= 4;
                    break;
                case 1:
                    y += 4;
                    break;
                case 2:
                    x -= 4;
                    break;
                case 3:
                    x += 4;
                    break;
            }
        }
        return true;
    }

    /**
     * True when the body-box centre lies in the horizontal band around the player (2 * dist + 16
     * wide, 16 high, ending at player.y) or the matching vertical band, or within 30 of the point
     * 8 above the player; dist 30 gives a band starting at player.x - 38, 76 wide.
     */
    public boolean isPlayerInReach(int dist, int directionOffset, int positionOffset) {
        boolean result = false;
        Rect rect = Animation.getBodyBox(world.animations.getAnimation(animId, animKind), facing, frameIndex);
        int cx = x;
        int cy = y;
        if (rect != null) {
            cx += rect.x + (rect.width / 2);
            cy += rect.y + (rect.height / 2);
        }
        if (ImageUtil.pointInRect(world.player.x - dist - 8, world.player.y - 16, (dist * 2) + 16, 16, cx, cy) || ImageUtil.pointInRect(world.player.x - 8, world.player.y - dist - 16, 16, (dist * 2) + 16, cx, cy) || ImageUtil.withinRange(cx, cy, world.player.x, world.player.y - 8, 30)) {
            result = true;
        }
        return result;
    }

    /**
     * Same centre as isPlayerInReach, tested with ImageUtil.withinRange against the point 8 above
     * the player.
     */
    public boolean isPlayerWithin(int dist) {
        Rect rect = Animation.getBodyBox(world.animations.getAnimation(animId, animKind), facing, frameIndex);
        int cx = x;
        int cy = y;
        if (rect != null) {
            cx += rect.x + (rect.width / 2);
            cy += rect.y + (rect.height / 2);
        }
        boolean result = false;
        if (ImageUtil.withinRange(cx, cy, world.player.x, world.player.y - 8, dist)) {
            result = true;
        }
        return result;
    }
}
