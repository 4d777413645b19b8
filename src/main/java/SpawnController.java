/*
 * Turns a cast spell into one or more Spell objects placed by a pattern, then advances them each
 * tick and applies their hits. spawnPattern reads the spell's MagicInfo. It either applies an
 * instant effect and returns, or asks buildTargets for spawn points, creates one level-scaled
 * Spell per point and appends it to the game's magicAbove or magicBelow list. updateObjects walks
 * both lists as one sequence, counts down start delays and moves each spell by its type. On hit
 * ticks it passes a world-space hit box to handleCollision, which uses per-spell hit counters to
 * cap repeated hits. The static bonus fields are shared state written by buff spells and read when
 * spells hit monsters.
 */
import java.util.Vector;

/**
 * Spawns and runs the spells: their projectiles, areas, buffs and hits.
 */
public class SpawnController {
    /**
     * World whose player, monsters, camera and two spell lists every method here reads or changes.
     */
    GameWorld game;
    byte stepSize = 4;
    int maxCount = 9;
    /**
     * Buff bonuses are static, so every controller instance shares them; resetBonus and setBonus
     * address them by index 0 to 7 in declaration order, hp through dodge.
     */
    public static int hpBonus;
    public static int mpBonus;
    public static int attackBonus;
    public static int defenseBonus;
    public static int magicAttackBonus;
    public static int magicDefenseBonus;
    public static int critBonus;
    public static int dodgeBonus;
    /**
     * Counts type 17 spells that have landed since the player was last shown; updateObjects shows
     * the player again when it reaches 7, matching the seven points buildTargets makes for that
     * type.
     */
    int landedCount = 0;

    /**
     * Binds this controller to the given game world.
     * 
     * @param world the target game world
     */
    public SpawnController(GameWorld world) {
        this.game = world;
    }

    /**
     * Resets the selected buff bonus(es) to zero.
     */
    public void resetBonus(int index) {
        // Index 8 clears the four attack and defense bonuses at once, which updateObjects uses
        // when a type 3 or 4 buff runs out; indexes outside 0 to 8 change nothing.
        switch (index) {
            case 0:
                hpBonus = 0;
                break;
            case 1:
                mpBonus = 0;
                break;
            case 2:
                attackBonus = 0;
                break;
            case 3:
                defenseBonus = 0;
                break;
            case 4:
                magicAttackBonus = 0;
                break;
            case 5:
                magicDefenseBonus = 0;
                break;
            case 6:
                critBonus = 0;
                break;
            case 7:
                dodgeBonus = 0;
                break;
            case 8:
                attackBonus = 0;
                defenseBonus = 0;
                magicAttackBonus = 0;
                magicDefenseBonus = 0;
            default:
                break;
        }

    }

    /**
     * Sets a specific buff bonus value.
     */
    public void setBonus(int index, int value) {
        // Indexes match resetBonus; there is no combined index here, and values outside 0 to 7 are
        // ignored.
        switch (index) {
            case 0:
                hpBonus = value;
                break;
            case 1:
                mpBonus = value;
                break;
            case 2:
                attackBonus = value;
                break;
            case 3:
                defenseBonus = value;
                break;
            case 4:
                magicAttackBonus = value;
                break;
            case 5:
                magicDefenseBonus = value;
                break;
            case 6:
                critBonus = value;
                break;
            case 7:
                dodgeBonus = value;
            default:
                break;
        }

    }

    /**
     * Recomputes a spawned entity's stats from its magic entry,
     * scaled by the entity's level value.
     * 
     * @param monster the entity to recompute stats for
     */
    public void scaleByLevel(Spell spell) {
        // Each stat grows linearly with level from its base, with the integer division done first:
        // hurt 30 at level 3 gives 30 / 2 * 2 + 30 = 60, and area 50 at level 3 gives 50 / 5 * 2 +
        // 50 = 70. Level 1 keeps the base values, and a base below the divisor, such as area 4,
        // never grows.
        MagicInfo magic = MagicTable.getMagic(spell.id);
        spell.power = magic.hurt / 2 * (spell.level - 1) + magic.hurt;
        spell.area = magic.area / 5 * (spell.level - 1) + magic.area;
        spell.cost = magic.cost / 2 * (spell.level - 1) + magic.cost;
    }

    /**
     * Spawns a set of projectiles based on a spell's pattern.
     * 
     * @param source base entity used to spawn new projectiles
     * @param caster originating sprite for hit checks
     */
    public void spawnPattern(Spell source, Sprite caster) {
        // The caster is stored first so the spawned copies and later hit checks can reach its
        // stats and its casting flag.
        source.caster = caster;
        MagicInfo magic = MagicTable.getMagic(source.id);
        // Types 0 and 1 spawn nothing; they only end the cast in the final else branch.
        if (magic.type != 0 && magic.type != 1) {
            // Buff types 3 and 4 replace each other: any type 3 or 4 spell already in magicAbove
            // is marked uninitialized so updateObjects removes it, and control then falls through
            // to spawn the new buff.
            if (magic.type == 3 || magic.type == 4) {
                int count = this.game.magicAbove.size();

                for(int i = 0; i < count; ++i) {
                    Spell other = (Spell)this.game.magicAbove.elementAt(i);
                    int type = MagicTable.getMagic(other.id).type;
                    if (type == 3 || type == 4) {
                        other.initialized = false;
                    }
                }
                // The cast ends at once for buffs, while the buff spell itself runs on its own
                // countdown.
                caster.casting = false;
            } else if (magic.type == 2) {
                // Type 2 spawns no spell: every monster passing the 80-unit range check restarts a
                // transform lasting source.area, switches to animation 19 and has its state set to
                // 0, and then the method returns.
                int count = this.game.monsters.size();

                for(int i = 0; i < count; ++i) {
                    Creature monster = (Creature)this.game.monsters.elementAt(i);
                    if (ImageUtil.withinRange(caster.x, caster.y, monster.x, monster.y, 80)) {
                        monster.transformPhase = 0;
                        monster.transformTimer = source.area;
                        monster.animId = 19;
                        monster.state = 0;
                        monster.setDirection(monster.getFacing(), 0, 1);
                    }
                }
                caster.casting = false;
                return;
            } else if (magic.type == 6) {
                // Type 6 also spawns nothing: it starts the player's transform for source.area and
                // sets every monster's state to 0 before returning.
                this.game.player.transformPhase = 0;
                this.game.player.transformTimer = source.area;
                this.game.player.setDirection(this.game.player.getFacing(), 0, 1);
                int count = this.game.monsters.size();

                for(int i = 0; i < count; ++i) {
                    ((Creature)this.game.monsters.elementAt(i)).state = 0;
                }
                caster.casting = false;
                return;
            }

            // Every remaining type gets one Spell per returned point, so an empty vector spawns
            // nothing.
            Vector points = this.buildTargets(magic.type, source.area, source.caster);
            int count = points.size();
            Spell[] spawned = new Spell[count];

            for(int i = 0; i < count; ++i) {
                // Each copy takes the source's level and caster and is rescaled; the source Spell
                // itself is not added to a list here.
                spawned[i] = new Spell(source.world, source.animId, source.id, source.tag);
                spawned[i].level = source.level;
                spawned[i].caster = source.caster;
                this.scaleByLevel(spawned[i]);
                int[] point = (int[])points.elementAt(i);
                // Position and origin are both set to the point, because the movement cases in
                // updateObjects measure travel range from this origin.
                spawned[i].setPosition(point[0], point[1]);
                spawned[i].setOrigin(point[0], point[1]);
                // This switch only sets start-up values. Active spells update at once, while
                // inactive ones wait out startDelay in updateObjects; types without a case keep
                // the Spell's initial values.
                switch (magic.type) {
                    case 3:
                        spawned[i].setDirection(0, 0, -1);
                        // targetId is used as a lifetime counter: updateObjects decrements it each
                        // tick and, at zero, clears all four attack and defense bonuses and ends
                        // the spell.
                        spawned[i].targetId = magic.area;
                        spawned[i].active = true;
                        this.resetBonus(2);
                        this.resetBonus(4);
                        // Type 3 zeroes the attack bonuses and sets both defense bonuses to
                        // extraHurt[0] + extraHurt[1] * (level - 1); with 10 and 5 at level 3 that
                        // is 10 + 5 * 2 = 20. Type 4 below does the same with attack and defense
                        // swapped.
                        this.setBonus(3, magic.extraHurt[0] + magic.extraHurt[1] * (spawned[i].level - 1));
                        this.setBonus(5, magic.extraHurt[0] + magic.extraHurt[1] * (spawned[i].level - 1));
                        break;
                    case 4:
                        spawned[i].setDirection(0, 0, -1);
                        spawned[i].targetId = magic.area;
                        spawned[i].active = true;
                        this.resetBonus(3);
                        this.resetBonus(5);
                        this.setBonus(2, magic.extraHurt[0] + magic.extraHurt[1] * (spawned[i].level - 1));
                        this.setBonus(4, magic.extraHurt[0] + magic.extraHurt[1] * (spawned[i].level - 1));
                        break;
                    case 5:
                        spawned[i].active = false;
                        // Type 5 gets 24 points, eight per ring, so i / 8 is the ring and the
                        // three rings wait 0, 14 and 28 ticks.
                        spawned[i].startDelay = i / 8 * 14;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 6:
                        spawned[i].alive = false;
                        spawned[i].startDelay = 0;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 7:
                        // Type 7 lives for magic.area ticks through targetId and waits 10 ticks
                        // before starting.
                        spawned[i].frameDelay = 2;
                        spawned[i].setDirection(0, 0, -1);
                        spawned[i].targetId = magic.area;
                        spawned[i].startDelay = 10;
                        break;
                    case 8:
                        spawned[i].active = false;
                        // Type 8 gets four points per row, so i / 4 is the row and the rows are
                        // released 9 ticks apart: 0, 9, ..., 63.
                        spawned[i].startDelay = i / 4 * 9;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 9:
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        spawned[i].setDirection(0, 0, -1);
                        // Type 9 lives 150 ticks; updateObjects re-aims it from targetId % 10 and
                        // removes it when the count reaches zero.
                        spawned[i].targetId = 150;
                        spawned[i].frameDelay = 2;
                        break;
                    case 10:
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 11:
                        spawned[i].startDelay = 0;
                        spawned[i].active = true;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 12:
                        spawned[i].active = true;
                        spawned[i].setDirection(0, 0, -1);
                        // Type 12 stores its slot 0 to 3 in rank so the four projectiles aim at
                        // different points of the 60-tick countdown: slot r aims when targetId
                        // equals r * 10.
                        spawned[i].rank = i;
                        spawned[i].targetId = 60;
                        break;
                    case 13:
                        spawned[i].setDirection(0, 0, 1);
                        // The five type 13 spells all sit on the player and start 10 ticks apart:
                        // 0, 10, 20, 30, 40.
                        spawned[i].startDelay = 10 * i;
                        break;
                    case 14:
                        spawned[i].frameDelay = 2;
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        // Type 14 moves along the caster's facing, by speed per tick in
                        // updateObjects, until it leaves its area range.
                        spawned[i].setDirection(caster.getFacing(), 0, -1);
                        break;
                    case 15:
                        // Eight points come as two sets of four directions. rank i % 4 picks up,
                        // down, left or right motion in updateObjects; the first set starts at 0,
                        // 3, 6 and 9 ticks and the second set all at 25.
                        spawned[i].rank = i % 4;
                        spawned[i].active = false;
                        if (i >= 4) {
                            spawned[i].startDelay = 25;
                        } else {
                            spawned[i].startDelay = 3 * i;
                        }

                        spawned[i].setDirection(i % 4, 0, -1);
                        break;
                    case 16:
                    default:
                        break;
                    case 17:
                        spawned[i].frameDelay = 2;
                        spawned[i].active = false;
                        // The seven falling spells are staggered 5 ticks apart, from 0 to 30.
                        spawned[i].startDelay = 5 * i;
                        spawned[i].setDirection(0, 0, -1);
                        break;
                    case 18:
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        // The facing index i gives each of the four copies a different direction,
                        // 0 to 3.
                        spawned[i].setDirection(i, 0, -1);
                        break;
                    case 19:
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        spawned[i].frameDelay = 2;
                        spawned[i].setDirection(0, 0, 1);
                        break;
                    case 20:
                        spawned[i].frameDelay = 2;
                        // speed is fixed at 12 per tick for the straight-line movement in
                        // updateObjects.
                        spawned[i].speed = 12;
                        spawned[i].active = true;
                        spawned[i].startDelay = 0;
                        spawned[i].setDirection(caster.getFacing(), 0, -1);
                }

                // drawOnTop picks the list; updateObjects treats magicBelow entries as coming
                // before magicAbove entries when it removes spells.
                if (magic.drawOnTop) {
                    this.game.magicAbove.addElement(spawned[i]);
                } else {
                    this.game.magicBelow.addElement(spawned[i]);
                }
            }
        } else {
            caster.casting = false;
        }

    }

    /**
     * Updates movement and collision checks of active spawned entities.
     */
    public void updateObjects() {
        // While the player is in group 7 or 8 nothing advances, so delays, lifetimes and hits all
        // pause.
        if (!this.game.player.isInGroup(7) && !this.game.player.isInGroup(8)) {
            // Both lists are walked as one vector. index advances only when an entry is kept,
            // because a removal shifts the later entries down onto the same index.
            Vector objects = this.game.concatSprites(this.game.magicBelow, this.game.magicAbove);
            int index = 0;

            while(index != objects.size()) {
                Spell spawned = (Spell)objects.elementAt(index);
                MagicInfo magic = MagicTable.getMagic(spawned.id);
                // A waiting spell is neither updated nor hit-tested. It becomes active once its
                // delay is 0 and either isLastStepAfter(2) holds for its caster or its alive flag
                // is set. The test runs before the decrement, so a delay of 3 activates on the
                // fourth tick.
                if (!spawned.active && spawned.initialized) {
                    if (spawned.startDelay == 0 && (spawned.caster.isLastStepAfter(2) || spawned.alive)) {
                        spawned.active = true;
                    }

                    if (spawned.startDelay > 0) {
                        --spawned.startDelay;
                    }

                    ++index;
                } else {
                    // Active spells, and spells no longer initialized, are updated here;
                    // uninitialized ones then reach the removal branch below.
                    spawned.update();
                    // When repeats reaches 0 the spell ends and its caster may cast again; a tag
                    // -1 caster also has its holdLastFrame flag cleared.
                    if (spawned.repeats == 0) {
                        spawned.initialized = false;
                        spawned.caster.casting = false;
                        if (spawned.tag == -1) {
                            spawned.caster.holdLastFrame = false;
                        }
                    }

                    if (spawned.initialized) {
                        // A positive targetId counts down one per tick. At exactly 0 the spell
                        // ends, and buff types first clear their four bonuses. Negative values,
                        // which type 12 sets after aiming, turn this countdown off.
                        if (spawned.targetId > 0) {
                            --spawned.targetId;
                        } else if (spawned.targetId == 0) {
                            if (magic.type == 3 || magic.type == 4) {
                                this.resetBonus(8);
                            }

                            spawned.initialized = false;
                        }

                        // index moves past this kept entry before the movement switch, which does
                        // not read index.
                        ++index;
                        int divisor;
                        switch (MagicTable.getMagic(spawned.id).type) {
                            case 3:
                            case 4:
                                // Buff spells follow their caster, one unit lower in y.
                                spawned.y = spawned.caster.y + 1;
                                spawned.x = spawned.caster.x;
                                break;
                            case 9:
                                // every 10 ticks, re-aim towards the player
                                if (spawned.targetId % 10 == 0) {
                                    // The signs of dx and dy pick a quadrant for rank. If either
                                    // is 0 no test matches and rank becomes 0, which moves by plus
                                    // y and plus x.
                                    int dx = this.game.player.x - spawned.x;
                                    int dy = this.game.player.y - spawned.y;
                                    int quadrant = 0;
                                    if (dx > 0 && dy > 0) {
                                        quadrant = 0;
                                    } else if (dx < 0 && dy > 0) {
                                        quadrant = 1;
                                    } else if (dx < 0 && dy < 0) {
                                        quadrant = 2;
                                    } else if (dx > 0 && dy < 0) {
                                        quadrant = 3;
                                    }

                                    if (dx < 0) {
                                        dx *= -1;
                                    }

                                    if (dy < 0) {
                                        dy *= -1;
                                    }

                                    spawned.rank = quadrant;
                                    spawned.speed = 0;
                                    if (dy != 0) {
                                        // speed is about 4 * dx / dy: for dx 40 and dy 20 it is
                                        // 40000 / (20000 / 4) = 8. A target level with the spell,
                                        // where dy is 0, leaves speed 0.
                                        spawned.speed = (byte)(dx * 1000 / (dy * 1000 / 4));
                                    }
                                }

                                // Each step keeps a vertical part of 4 and divides both parts by
                                // (speed + 4) / 4. Continuing the example, the divisor is 3, so y
                                // moves 4 / 3 = 1 and x moves 8 / 3 = 2. The zero check keeps the
                                // divisor at least 1, which matters for speeds from -7 to -1.
                                divisor = (spawned.speed + 4) / 4;
                                if (divisor == 0) {
                                    ++divisor;
                                }

                                switch (spawned.rank) {
                                    case 0:
                                        spawned.y += 4 / divisor;
                                        spawned.x += spawned.speed / divisor;
                                        break;
                                    case 1:
                                        spawned.y += 4 / divisor;
                                        spawned.x -= spawned.speed / divisor;
                                        break;
                                    case 2:
                                        spawned.y -= 4 / divisor;
                                        spawned.x -= spawned.speed / divisor;
                                        break;
                                    case 3:
                                        spawned.y -= 4 / divisor;
                                        spawned.x += spawned.speed / divisor;
                                }
                                break;
                            case 12:
                                // Type 12 acts only while within area range of the point 15 above
                                // its origin; leaving that range ends the spell.
                                if (ImageUtil.withinRange(spawned.x, spawned.y, spawned.originX, spawned.originY - 15, spawned.area)) {
                                    // A slot-r spell aims when its countdown, started at 60,
                                    // reaches r * 10, so slot 0 aims after 60 ticks and slot 3
                                    // after 30. Setting targetId to -1 stops the countdown and
                                    // moves the spell into the flight branch.
                                    if (spawned.targetId == spawned.rank * 10) {
                                        spawned.targetId = -1;
                                        int dx = this.game.player.x - spawned.x;
                                        int dy = this.game.player.y - spawned.y;
                                        int quadrant = 0;
                                        if (dx > 0 && dy > 0) {
                                            quadrant = 0;
                                        } else if (dx < 0 && dy > 0) {
                                            quadrant = 1;
                                        } else if (dx < 0 && dy < 0) {
                                            quadrant = 2;
                                        } else if (dx > 0 && dy < 0) {
                                            quadrant = 3;
                                        }

                                        if (dx < 0) {
                                            dx *= -1;
                                        }

                                        if (dy < 0) {
                                            dy *= -1;
                                        }

                                        spawned.rank = quadrant;
                                        spawned.speed = 0;
                                        if (dy != 0) {
                                            // This aim matches type 9 but with a vertical part of
                                            // 6, so speed is about 6 * dx / dy.
                                            spawned.speed = (byte)(dx * 1000 / (dy * 1000 / 6));
                                        }
                                    } else if (spawned.targetId == -1 && spawned.getFacing() == 0) {
                                        // The divisor is (speed + 6) / 6, kept at least 1: for
                                        // speed 12 it is 3, giving steps of 2 in y and 4 in x.
                                        divisor = (spawned.speed + 6) / 6;
                                        if (divisor == 0) {
                                            ++divisor;
                                        }

                                        switch (spawned.rank) {
                                            case 0:
                                                spawned.y += 6 / divisor;
                                                spawned.x += spawned.speed / divisor;
                                                break;
                                            case 1:
                                                spawned.y += 6 / divisor;
                                                spawned.x -= spawned.speed / divisor;
                                                break;
                                            case 2:
                                                spawned.y -= 6 / divisor;
                                                spawned.x -= spawned.speed / divisor;
                                                break;
                                            case 3:
                                                spawned.y -= 6 / divisor;
                                                spawned.x += spawned.speed / divisor;
                                        }
                                    }
                                } else {
                                    spawned.initialized = false;
                                }
                                break;
                            case 13:
                                // Type 13 jumps onto the player's current position whenever frame
                                // 0 is on its last tick.
                                if (spawned.frameIndex == 0 && spawned.ticksLeft == 1) {
                                    spawned.x = this.game.player.x;
                                    spawned.y = this.game.player.y;
                                }
                                break;
                            case 14:
                            case 18:
                            case 20:
                                // Travel goes on at speed per tick along facing (0 up, 1 down, 2
                                // left, 3 right) while within area of the point 15 above the
                                // origin. Outside that range the spell ends and its caster may
                                // cast again.
                                if (ImageUtil.withinRange(spawned.x, spawned.y, spawned.originX, spawned.originY - 15, spawned.area)) {
                                    switch (spawned.getFacing()) {
                                        case 0:
                                            spawned.y -= spawned.speed;
                                            break;
                                        case 1:
                                            spawned.y += spawned.speed;
                                            break;
                                        case 2:
                                            spawned.x -= spawned.speed;
                                            break;
                                        case 3:
                                            spawned.x += spawned.speed;

                                    }
                                } else {
                                    spawned.caster.casting = false;
                                    spawned.initialized = false;
                                }
                                break;
                            case 15:
                                // Type 15 uses a fixed range of 200 instead of area and moves 10
                                // per tick in its rank direction.
                                if (ImageUtil.withinRange(spawned.x, spawned.y, spawned.originX, spawned.originY - 15, 200)) {
                                    switch (spawned.rank) {
                                        case 0:
                                            spawned.y -= 10;
                                            break;
                                        case 1:
                                            spawned.y += 10;
                                            break;
                                        case 2:
                                            spawned.x -= 10;
                                            break;
                                        case 3:
                                            spawned.x += 10;
                                    }
                                } else {
                                    spawned.initialized = false;
                                }
                                break;
                            case 17:
                                // A falling spell drops speed + 10 per tick until it is more than
                                // half a screen height below its origin. buildTargets raised each
                                // origin by that same half height, so the spell lands around its
                                // hexagon point.
                                if (spawned.facing == 0) {
                                    if(spawned.y - spawned.originY > GameWorld.canvas.screenHeight / 2) {
                                        // Landing switches to facing 1, sets screenEffect 2, hides
                                        // the player and counts the landing.
                                        spawned.setDirection(1, 0, 1);
                                        this.game.screenEffect = 2;
                                        this.game.player.hidden = true;
                                        this.landedCount++;
                                    }
                                    else {
                                        spawned.y += spawned.speed + 10;
                                    }
                                } else if (spawned.facing == 1 && spawned.isLastStep()) {
                                    this.game.screenEffect = -1;
                                    if(this.landedCount == 7) {
                                        this.landedCount = 0;
                                        this.game.player.hidden = false;
                                    }
                                }

                        }

                        // Hit checks run only on ticks where ticksLeft is 2; frames with no hit
                        // box return null and skip the check.
                        if (spawned.ticksLeft == 2) {
                            Rect hitBox = Animation.getHitBox(this.game.animations.getAnimation(spawned.animId, spawned.animKind), spawned.facing, spawned.frameIndex);
                            if (hitBox != null) {
                                // The hit box is relative to the sprite, so it is moved into world
                                // coordinates before the overlap test.
                                hitBox.x += spawned.x;
                                hitBox.y += spawned.y;
                                this.handleCollision(hitBox, magic, spawned);
                            }
                        }
                    } else {
                        // The combined index is mapped back to its source list. Positions below
                        // magicBelow's size belong to magicBelow, the rest to magicAbove at index
                        // minus that size. For example, with 3 spells below, index 4 removes
                        // magicAbove element 1.
                        objects.removeElementAt(index);
                        int size = this.game.magicBelow.size();
                        if (index < size) {
                            this.game.magicBelow.removeElementAt(index);
                        } else {
                            this.game.magicAbove.removeElementAt(index - size);
                        }
                    }
                }
            }

        }
    }

    /**
     * Checks if spawned entity overlaps with targets and applies effects.
     * 
     * @param hitBox entity hit test bounds
     * @param magic spell data with effect details
     * @param source spawned entity triggering the hit
     */
    public void handleCollision(Rect hitBox, MagicInfo magic, Spell source) {
        // Tag 1 spells damage monsters using the player's magic attack, tag -1 spells damage the
        // player using their caster's, and tag 0 spells deal no damage.
        if (source.tag == 1) {
            int count = this.game.monsters.size();

            for(int i = 0; i < count; ++i) {
                Creature monster = (Creature)this.game.monsters.elementAt(i);
                // The body box is moved into world space the same way as the hit box.
                Rect body = Animation.getBodyBox(this.game.animations.getAnimation(monster.animId, monster.animKind), monster.facing, monster.frameIndex);
                body.x += monster.x;
                body.y += monster.y;
                // isNewHit runs only after the boxes overlap, and it creates hitCounts if needed,
                // so recordHit below finds the vector. Monsters at 0 hp are skipped, although
                // isNewHit is evaluated before the hp test.
                if (ImageUtil.intersects(body.x, body.y, body.width, body.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height) && isNewHit(monster.id, source, magic.type) && monster.hp > 0) {
                    // Damage adds the player's magic attack, the spell's scaled power and the
                    // shared magicAttackBonus that type 4 buffs set.
                    int damage = monster.takeDamage(this.game.player.magicAttack + source.power + magicAttackBonus, false, 2);
                    recordHit(monster.id, source);
                    // A knockback of 12 along the spell's facing applies only when damage was
                    // dealt and the monster's ai kind is 10 or less.
                    if (damage != 0 && monster.ai.kind <= 10) {
                        monster.knockBack(source.getFacing(), 12);
                    }

                    if (monster.critical) {
                        // A critical hit reaches pushDamage as a negative number, so the sign
                        // carries the critical flag.
                        damage *= -1;
                    }

                    monster.pushDamage(damage);
                }
            }
        } else if (source.tag == -1) {
            // The player's body box is always taken with facing 0, whatever way the player faces.
            Rect playerBox = Animation.getBodyBox(this.game.animations.getAnimation(this.game.player.animId, this.game.player.animKind), 0, this.game.player.frameIndex);
            playerBox.x += this.game.player.x;
            playerBox.y += this.game.player.y;
            // The player is hit only when canTrigger still allows a hit from this spell and
            // player.hitCount is 0.
            if (ImageUtil.intersects(playerBox.x, playerBox.y, playerBox.width, playerBox.height, hitBox.x, hitBox.y, hitBox.width, hitBox.height) && this.canTrigger(source, magic.type) && this.game.player.hitCount == 0) {
                if (magic.type == 14) {
                    source.setDirection(source.getFacing(), 1, 1);
                }

                // A player already at 0 hp is not hit again, and the spell's trigger count is not
                // spent.
                if (this.game.player.hp <= 0) {
                    return;
                }

                // The trigger is counted before damage, so it is spent even if the damage comes
                // out as 0.
                this.bumpCount(source);
                // randomInt(100) is compared with extraHurt[2], so that value acts as the chance
                // out of 100. The applied effect's value comes from extraHurt[1].
                if (magic.effect != -1 && ImageUtil.randomInt(100) < magic.extraHurt[2]) {
                    this.game.player.statusEffect = magic.effect;
                    this.game.player.statusValue = magic.extraHurt[1];
                }

                // Monster spells use their caster's magic attack plus power, without the static
                // bonus.
                int damage = this.game.player.takeDamage(source.caster.magicAttack + source.power, false);
                if (damage != 0) {
                    this.game.player.takeHit();
                }

                if (this.game.player.critical) {
                    damage *= -1;
                }

                this.game.player.pushDamage(damage);
                // A death here ends the caster's cast and makes the player hold the last frame.
                if (this.game.player.hp <= 0) {
                    source.caster.casting = false;
                    this.game.player.killed = true;
                    this.game.player.holdLastFrame = true;
                }
            }
        } else if (source.tag == 0) {
            // Tag 0 spells still move and animate but never apply damage.
            ;
        }

    }

    /**
     * Checks whether the spawned entity may still trigger on the player,
     * comparing its trigger count with the limit of the spell type.
     * 
     * @param source entity being checked for trigger eligibility
     * @param type spell type selecting the trigger limit
     * @return true if the entity can trigger effects; false otherwise
     */
    boolean canTrigger(Spell source, int type) {
        // Per-spell limits on hitting the player: types 2 and 10 twice, type 9 nine times, type 11
        // three times, all others once. playerHits rises by one per hit through bumpCount, so the
        // != test stops exactly at the limit.
        int limit = 1;
        if (type != 10 && type != 2) {
            if (type == 9) {
                limit = 9;
            } else if (type == 11) {
                limit = 3;
            }
        } else {
            limit = 2;
        }

        return source.playerHits != limit;
    }

    /**
     * Increments cooldown count on the given spawned entity.
     * 
     * @param source entity having its cooldown count incremented
     */
    void bumpCount(Spell source) {
        // It is called once for each hit that lands on the player, so playerHits equals that
        // spell's hits on the player so far.
        ++source.playerHits;
    }

    /**
     * Counts one more hit of the spawned entity on the creature with the given key.
     */
    void recordHit(int monsterId, Spell source) {
        // hitCounts holds {monsterId, count} pairs, one per monster. The loop stops at a match, so
        // i equals size only when the monster has no pair yet, and then a new pair starting at 1
        // is appended.
        int size = source.hitCounts.size();
        int i;
        for (i = 0; i < size; ++i) {
            int[] record = (int[])source.hitCounts.elementAt(i);
            if (record[0] == monsterId) {
                record[1]++;
                break;
            }
        }

        if (i == size) {
            int[] record = {monsterId, 1};
            source.hitCounts.addElement(record);
        }
    }

    /**
     * Checks whether the creature with the given key has not yet reached
     * the hit limit of the spell type for this spawned entity.
     */
    boolean isNewHit(int monsterId, Spell source, int type) {
        // The vector is created here on first use; recordHit depends on that, since
        // handleCollision calls isNewHit before recordHit.
        if (source.hitCounts == null) {
            source.hitCounts = new Vector(3);
        }

        // Per-monster caps: types 14, 11 and 15 hit each monster once, types 6 and 7 twice and
        // type 20 three times, while types 8 and 9 return true without checking. Other types get
        // limit 0, which no pair matches because recordHit starts counts at 1, so they are not
        // capped here.
        int limit = 0;
        if (type != 8 && type != 9) {
            if (type != 14 && type != 11 && type != 15) {
                if (type != 6 && type != 7) {
                    if (type == 20) {
                        limit = 3;
                    }
                } else {
                    limit = 2;
                }
            } else {
                limit = 1;
            }

            int size = source.hitCounts.size();
            for (int i = 0; i < size; ++i) {
                int[] record = (int[])source.hitCounts.elementAt(i);
                // Only an exact match with the limit blocks a hit; counts rise by one per hit, so
                // they reach the limit before they could pass it.
                if (record[0] == monsterId && record[1] == limit) {
                    return false;
                }
            }

            return true;
        }

        return true;
    }

    /**
     * Constructs positions for spawned targets based on pattern type.
     * 
     * @param pattern pattern id controlling positions
     * @param range distance used to pick nearby creatures
     * @param origin origin sprite center for offsets
     * @return vector of points as int arrays
     */
    public Vector buildTargets(int pattern, int range, Sprite origin) {
        // Each point is an int array of x then y, which spawnPattern uses as both position and
        // origin.
        Vector points = new Vector();
        // The single-point patterns share this one array; patterns with several points allocate an
        // array per point, except pattern 18.
        int[] point = new int[2];
        switch (pattern) {
            case 3:
            case 4:
            case 7:
                // Buff and type 7 spells sit at the origin, one unit lower in y.
                point[0] = origin.x;
                point[1] = origin.y - 1;
                points.addElement(point);
                break;
            case 5:
                // Pattern 5 builds 24 points: for each of three rings, eight compass directions
                // pushed 30 further out per ring. For example, direction 2 in ring 1 is 20 + 30 =
                // 50 right and 20 up.
                for(int ring = 0; ring < 3; ++ring) {
                    for(int dir = 0; dir < 8; ++dir) {
                        int[] offset = new int[2];
                        offset[0] = origin.x;
                        offset[1] = origin.y;
                        switch (dir) {
                            case 0:
                                offset[1] -= 42 + ring * 30;
                                break;
                            case 1:
                                offset[0] += 16;
                                offset[1] -= 36;
                                offset[0] += ring * 30;
                                offset[1] -= ring * 30;
                                break;
                            case 2:
                                offset[0] += 20;
                                offset[1] -= 20;
                                offset[0] += 30 * ring;
                                break;
                            case 3:
                                offset[0] += 12;
                                offset[1] -= 8;
                                offset[0] += 30 * ring;
                                offset[1] += 30 * ring;
                                break;
                            case 4:
                                offset[1] += ring * 30;
                                break;
                            case 5:
                                offset[0] -= 12;
                                offset[1] -= 8;
                                offset[0] -= 30 * ring;
                                offset[1] += 30 * ring;
                                break;
                            case 6:
                                offset[0] -= 20;
                                offset[1] -= 20;
                                offset[0] -= ring * 30;
                                break;
                            case 7:
                                offset[0] -= 16;
                                offset[1] -= 36;
                                offset[0] -= 30 * ring;
                                offset[1] -= 30 * ring;
                        }

                        points.addElement(offset);
                    }
                }
                break;
            case 6:
                point[0] = origin.x;
                point[1] = origin.y - 1;
                points.addElement(point);
                break;
            case 8:
                // Pattern 8 builds 32 points in eight rows 25 apart, stretching away from the
                // origin along its facing, each row with four lanes across. Odd rows shift the
                // lanes by +5 and even rows by -5, and a facing outside 0 to 3 adds no points.
                for(int row = 0; row < 8; ++row) {
                    byte jitter;
                    if (row % 2 == 1) {
                        jitter = 5;
                    } else {
                        jitter = -5;
                    }

                    switch (origin.getFacing()) {
                        case 0:
                            points.addElement(new int[]{origin.x - 10 + jitter, origin.y - 20 - 25 * row});
                            points.addElement(new int[]{origin.x + 10 + jitter, origin.y - 20 - 25 * row});
                            points.addElement(new int[]{origin.x - 30 + jitter, origin.y - 20 - 25 * row});
                            points.addElement(new int[]{origin.x + 30 + jitter, origin.y - 20 - 25 * row});
                            break;
                        case 1:
                            points.addElement(new int[]{origin.x - 10 + jitter, origin.y + 10 + 25 * row});
                            points.addElement(new int[]{origin.x + 10 + jitter, origin.y + 10 + 25 * row});
                            points.addElement(new int[]{origin.x - 30 + jitter, origin.y + 10 + 25 * row});
                            points.addElement(new int[]{origin.x + 30 + jitter, origin.y + 10 + 25 * row});
                            break;
                        case 2:
                            points.addElement(new int[]{origin.x - 15 - 25 * row, origin.y - 10 + jitter});
                            points.addElement(new int[]{origin.x - 15 - 25 * row, origin.y + 10 + jitter});
                            points.addElement(new int[]{origin.x - 15 - 25 * row, origin.y + 30 + jitter});
                            points.addElement(new int[]{origin.x - 15 - 25 * row, origin.y - 30 + jitter});
                            break;
                        case 3:
                            points.addElement(new int[]{origin.x + 15 + 25 * row, origin.y - 10 + jitter});
                            points.addElement(new int[]{origin.x + 15 + 25 * row, origin.y + 10 + jitter});
                            points.addElement(new int[]{origin.x + 15 + 25 * row, origin.y + 30 + jitter});
                            points.addElement(new int[]{origin.x + 15 + 25 * row, origin.y - 30 + jitter});
                            break;
                    }
                }
                break;
            case 9:
                for(int i = 0; i < 2; ++i) {
                    int[] pos = new int[2];
                    // Two points, 50 to the left and right of the origin and 40 above it.
                    pos[0] = origin.x - 50 + i * 100;
                    pos[1] = origin.y - 40;
                    points.addElement(pos);
                }
                break;
            case 10:
                point[0] = origin.x;
                point[1] = origin.y - 60;
                points.addElement(point);
                break;
            case 11:
                // Three points: one 31 above the origin and two 97 to each side, 75 above.
                for(int i = 0; i < 3; ++i) {
                    int[] pos = new int[2];
                    pos[0] = origin.x;
                    pos[1] = origin.y;
                    switch (i) {
                        case 0:
                            pos[0] -= 97;
                            pos[1] -= 75;
                            break;
                        case 1:
                            pos[1] -= 31;
                            break;
                        case 2:
                            pos[0] += 97;
                            pos[1] -= 75;
                    }

                    points.addElement(pos);
                }
                break;
            case 12:
                // Four points in a shallow arc above the origin, ordered left to right, so
                // spawnPattern gives them ranks 0 to 3 in that order.
                for(int i = 0; i < 4; ++i) {
                    int[] pos = new int[2];
                    pos[0] = origin.x;
                    pos[1] = origin.y;
                    switch (i) {
                        case 0:
                            pos[0] -= 100;
                            pos[1] -= 100;
                            break;
                        case 1:
                            pos[0] -= 52;
                            pos[1] -= 80;
                            break;
                        case 2:
                            pos[0] += 52;
                            pos[1] -= 80;
                            break;
                        case 3:
                            pos[0] += 100;
                            pos[1] -= 100;
                    }

                    points.addElement(pos);
                }
                break;
            case 13:
                // Five points on the player rather than on the origin, each in its own array.
                for(int i = 0; i < 5; ++i) {
                    int[] pos = new int[2];
                    pos[0] = this.game.player.x;
                    pos[1] = this.game.player.y - 1;
                    points.addElement(pos);
                }
                break;
            case 14:
                // One point offset toward the facing: 30 up, 1 down, 15 left or 15 right.
                switch (origin.getFacing()) {
                    case 0:
                        point[0] = origin.x;
                        point[1] = origin.y - 30;
                        break;
                    case 1:
                        point[0] = origin.x;
                        point[1] = origin.y + 1;
                        break;
                    case 2:
                        point[0] = origin.x - 15;
                        point[1] = origin.y;
                        break;
                    case 3:
                        point[0] = origin.x + 15;
                        point[1] = origin.y;
                }

                points.addElement(point);
                break;
            case 15:
                // Eight points made of two sets of the same four offsets; only the index i in
                // spawnPattern tells the two sets apart for their delays.
                for(int i = 0; i < 8; ++i) {
                    int[] pos = new int[2];
                    pos[0] = origin.x;
                    pos[1] = origin.y;
                    switch (i % 4) {
                        case 0:
                            pos[1] -= 40;
                            break;
                        case 1:
                            pos[1] += 10;
                            break;
                        case 2:
                            pos[0] -= 35;
                            pos[1] -= 35;
                            break;
                        case 3:
                            pos[0] += 35;
                            pos[1] -= 35;
                    }

                    points.addElement(pos);
                }
                break;
            // Pattern 16 and any unknown pattern return an empty vector.
            case 16:
            default:
                break;
            case 17:
                // hexagon of points around the screen center
                int centerX = this.game.cameraX + 28 + GameWorld.canvas.screenWidth / 2;
                int centerY = this.game.cameraY - 28 + GameWorld.canvas.screenHeight / 2;
                int radius = 100;
                int shift = 0;
                // Seven points: index 0 is the center and 4 and 6 lie a radius to the left and
                // right. Points 1, 2, 3 and 5 lie 50 across and 100 / 2 * 17 / 10 = 85 up or down,
                // which puts all six outer points about 100 from the center.
                int[][] hex = new int[7][2];
                hex[3][0] = centerX - radius / 2;
                hex[3][1] = centerY - radius / 2 * 17 / 10;
                hex[5][0] = centerX + radius / 2;
                hex[5][1] = centerY - radius / 2 * 17 / 10;
                hex[6][0] = centerX + radius;
                hex[6][1] = centerY;
                hex[0][0] = centerX;
                hex[0][1] = centerY;
                hex[4][0] = centerX - radius;
                hex[4][1] = centerY;
                hex[1][0] = centerX - radius / 2;
                hex[1][1] = centerY + radius / 2 * 17 / 10;
                hex[2][0] = centerX + radius / 2;
                hex[2][1] = centerY + radius / 2 * 17 / 10;

                for(int k = 0; k < hex.length; ++k) {
                    // Every point is raised by half the screen height, the same distance
                    // updateObjects lets a type 17 spell fall before it lands.
                    hex[k][1] -= GameWorld.canvas.screenHeight / 2;
                    points.addElement(hex[k]);
                }
                break;
            case 18:
                // Pattern 18 adds the same point array four times, so all four entries share one
                // position; the spells made from them differ only in their facing i.
                for(int i = 0; i < 4; ++i) {
                    switch (origin.getFacing()) {
                        case 0:
                            point[0] = origin.x;
                            point[1] = origin.y - 30;
                            break;
                        case 1:
                            point[0] = origin.x;
                            point[1] = origin.y + 10;
                            break;
                        case 2:
                            point[0] = origin.x - 15;
                            point[1] = origin.y - 15;
                            break;
                        case 3:
                            point[0] = origin.x + 15;
                            point[1] = origin.y - 15;
                    }

                    points.addElement(point);
                }
                break;
            case 19:
                // Unless the origin's animKind is 1 or 4, one point goes on the player. Otherwise
                // there is one point per alive monster within range, which may be none, and then
                // spawnPattern spawns nothing.
                if (origin.animKind != 1 && origin.animKind != 4) {
                    point[0] = this.game.player.x;
                    point[1] = this.game.player.y + 1;
                    points.addElement(point);
                } else {
                    for(int i = 0; i < this.game.monsters.size(); ++i) {
                        Creature monster = (Creature)this.game.monsters.elementAt(i);
                        if (monster.alive && ImageUtil.withinRange(origin.x, origin.y, monster.x, monster.y, range)) {
                            int[] pos = new int[2];
                            pos[0] = monster.x;
                            pos[1] = monster.y + 1;
                            points.addElement(pos);
                        }
                    }
                }
                break;
            case 20:
                // Pattern 20 mirrors the offsets of pattern 14: facing 0 starts at the origin, 1
                // is 30 up, 2 is 15 right and 3 is 15 left.
                switch (origin.getFacing()) {
                    case 0:
                        point[0] = origin.x;
                        point[1] = origin.y;
                        break;
                    case 1:
                        point[0] = origin.x;
                        point[1] = origin.y - 30;
                        break;
                    case 2:
                        point[0] = origin.x + 15;
                        point[1] = origin.y - 15;
                        break;
                    case 3:
                        point[0] = origin.x - 15;
                        point[1] = origin.y - 15;
                }

                points.addElement(point);
        }

        return points;
    }
}
