/**
 * Game character built on AnimatedSprite that moves in 4-pixel-aligned steps, either straight
 * toward a point or along a tile path, and can wander around its start point. Callers call
 * walkToward once per tick until it returns true; in path mode the first call only builds the
 * path. think drives wandering and then calls update. Both rely on tryMove, which moves only while
 * facing / 4 is 1 and reads facing % 4 as 0 up, 1 down, 2 left, 3 right.
 */
public class Sprite extends AnimatedSprite
{

    int delayCounter;
    /**
     * The three most recent values passed to pushDamage, newest first; -1 marks an empty slot.
     */
    int[] recentDamage;
    int stillTicks;
    int idleTicks;

	public int spawnCount;
	public int transformPhase = -1;
	public int transformTimer = 0;
	public boolean wanders = false;
	public boolean paused = false;
	public boolean visible = false;
	/**
	 * Spawn position snapped down to a multiple of 4. Wandering turns back once the sprite is more
	 * than 50 pixels past it.
	 */
	public int startX;
	public int startY;
	public int speed2;
	public int width;
	public int height;
	/**
	 * Tile path from PathFinder, walked from its last entry to its first; each entry is {column,
	 * row}.
	 */
	int[][] path;
	public int pathLength;
	int pathIndex;
	public int targetDirection = -1;
	public int levelUpFrame = 1;
	public int statusEffect = -1;
	public int statusValue = 1;
	public int distanceMoved = 0;
	Animation levelUpAnim;
	public int hp = 1;
	public int mp = 1;
	public int exp = 1;
	public int expToNext = 1;
	public int maxHp = 1;
	public int maxMp = 1;
	public boolean casting = false;
	public int maxHealth = 100;
	public int attack;
	public int defense;
	public int magicAttack;
	public int magicDefense;

    public Sprite(GameWorld gameworld, byte animId, int id, int posX, int posY, int animKind, int tag)
    {
        // Both coordinates are rounded down to a multiple of 4, so 37 becomes 36, matching the
        // 4-pixel steps of direct walking.
        super(gameworld, animId, id, posX / 4 * 4, posY / 4 * 4, 0, 0, (byte)4, animKind, tag);
        delayCounter = 0;
        recentDamage = new int[] {-1, -1, -1};
        stillTicks = 0;
        idleTicks = 0;
        startX = posX - posX % 4;
        startY = posY - posY % 4;
    }

    /**
     * Shifts the history right and drops the oldest entry: {a, b, c} after pushDamage(d) becomes
     * {d, a, b}.
     */
    public void pushDamage(int tmpDir)
    {
        for(int j = 2; j > 0; j--)
            recentDamage[j] = recentDamage[j - 1];

        recentDamage[0] = tmpDir;
    }

	/**
	 * Direct mode moves 4 pixels per call, diagonally while both offsets exceed 4, and reports
	 * arrival once both offsets are within 4. From dx 10, dy 3 it steps left only.
	 */
	public boolean walkToward(int destX, int destY, boolean usePath) {
		if (!usePath) {
			int dx = x - destX;
			int dy = y - destY;
			if (dx > 4 && dy > 4) {
				x -= 4;
				y -= 4;
			} else if (dx < -4 && dy > 4) {
				x += 4;
				y -= 4;
			} else if (dx < -4 && dy < -4) {
				x += 4;
				y += 4;
			} else if (dx > 4 && dy < -4) {
				x -= 4;
				y += 4;
			} else if (dx > 4) {
				x -= 4;
			} else if (dx < -4) {
				x += 4;
			} else if (dy > 4) {
				y -= 4;
			} else if (dy < -4) {
				y += 4;
			} else {
				path = null;
				return true;
			}
			return false;
		}
		if (path == null) {
			int destCol = destX / 16;
			int destRow = destY / 16;
			int startCol, startRow;
			// The start tile is rounded toward the destination. At x 40 (remainder 8) it is column
			// 2 when heading right and column 1 when heading left.
			if (destX > x)
				startCol = x % 16 > 8 ? x / 16 + 1 : x / 16;
			else
				startCol = x % 16 > 8 ? x / 16 : x / 16 - 1;
			if (destY > y)
				startRow = y % 16 > 8 ? y / 16 + 1 : y / 16;
			else
				startRow = y % 16 > 8 ? y / 16 : y / 16 - 1;
			path = new PathFinder(world, this).findPath(startCol, startRow, destCol, destRow);
			// No path was found, so it reports done and the caller stops waiting.
			if (path == null)
				return true;
			pathIndex = path.length - 1;
		} else if (pathIndex >= 0){
			if (x == path[pathIndex][0] * 16 && y == path[pathIndex][1] * 16){
				pathIndex--;
			} else {
				int dir = directionTo(path[pathIndex][0]
						* 16, path[pathIndex][1] * 16);
				setDirection(dir, 1, -1);
				int step = speed;
				// shorten the last step so the sprite stops exactly on the node
				switch (dir) {
				case 0:
					if (y - path[pathIndex][1] * 16 < step)
						step = y - path[pathIndex][1] * 16;
					break;

				case 1:
					if (path[pathIndex][1] * 16 - y < step)
						step = path[pathIndex][1] * 16 - y;
					break;

				case 2:
					if (x - path[pathIndex][0] * 16 < step)
						step = x - path[pathIndex][0] * 16;
					break;

				case 3:
					if (path[pathIndex][0] * 16 - x < step)
						step = path[pathIndex][0] * 16 - x;
					break;
				}
				tryMove(step, false);
			}
            }else if(pathIndex == -1){  
			// The path is used up: the facing is settled and the path cleared, so the next call
			// plans a new one.
			normalizeDirection();
			path = null;
			return true;
		}
		return false;
	}
		

	/**
	 * In group 1 the sprite turns back when it is more than 50 pixels from its start and still
	 * heading away, or when tryMove(2, true) is blocked. In group 0 it counts calls, and on every
	 * eleventh call it re-applies its facing, or a random one of the four directions when
	 * randomInt(100) is above 50.
	 */
	void think(){
		if(!wanders){
			update();
			return;
		}
		int dir = getFacing();
		if ((y > startY + 50 && dir == 1
				|| y < startY - 50 && dir == 0
				|| x > startX + 50 && dir == 3
				|| x < startX - 50 && dir == 2) &&
				isInGroup(1))
			setDirection(dir, 0, -1);
		if (!tryMove(2,true) && isInGroup(1))
			setDirection(dir, 0, -1);

		if(isInGroup(0)){
			if(idleTicks == 0)
				dir = ImageUtil.oppositeDirection(dir);
			if(idleTicks <= 10)
				idleTicks++;
			if(idleTicks > 10){
				if(ImageUtil.randomInt(100) > 50)
					dir = ImageUtil.randomInt(4);
				setDirection(dir, 1, -1);
				idleTicks = 0;
			}
		}

		update();
	}



    /**
     * Returns false without moving when not in the moving state, or when checkBlock is set and
     * world.tryMove reports a nonzero result. Otherwise it shifts x or y by step in the facing
     * direction.
     */
    boolean tryMove(int step, boolean checkBlock)
    {
        if(facing / 4 != 1)
            return false;
        Animation.getBodyBox(world.animations.getAnimation(animId, animKind), facing, frameIndex);
        if(checkBlock && world.tryMove(this, getFacing()) != 0)
            return false;
        switch(facing % 4)
        {
        case 0:
            y -= step;
            return true;

        case 1:
            y += step;
            return true;

        case 2:
            x -= step;
            return true;

        case 3:
            x += step;
            return true;
        }
        return true;
    }

}
