public class AnimatedSprite
{
    GameWorld world;
    int frameIndex;
    int facing;
    int queuedFacing = -1;
    int queuedRepeats = -1;
    byte mapIndex = -1;
    public int tag;
    public int pendingFlags = 0;
    public int data = 0;
    int x;
    int y;
    int stage;
    byte stepDelay = 4;
    boolean looping = false;
    boolean initialized = false;
    boolean enabled = true;
    int repeats = 1;
    byte holdDelay;
    byte speed;
    byte ticksLeft;
    int variant = -1;
    int lastFacing = facing;
    int lastFrameIndex = frameIndex;
    boolean hasEntry;
    boolean blocked = false;
    boolean dirty = true;
    public int mode = -1;
    public int counter = 0;
    public boolean active = true;


    public AnimatedSprite() {
    }

    public AnimatedSprite(int par1, int par2)
    {
        x = par1;
        y = par2;
    }

    public AnimatedSprite(GameWorld parGameWorld, byte parByte1, int parInt1, int parInt2, int parInt3, int parInt4, int parInt5, byte parByte2, int parInt6, int parInt7)
    {
        world = parGameWorld;
        stage = parInt1;
        variant = parInt6;
        tag = parInt7;
        mapIndex = parByte1;
        x = parInt2;
        y = parInt3;
        facing = parInt5;
        frameIndex = parInt4;
        speed = parByte2;
        initialized = true;
    }

    void setPosition(int parX, int parY)
    {
        x = parX;
        y = parY;
    }

    public void update()
    {
        if (lastFacing != facing || lastFrameIndex != frameIndex || dirty)
        {
            hasEntry = loadState();
            lastFacing = facing;
            lastFrameIndex = frameIndex;
            dirty = false;
        }
        ticksLeft--;

        if (ticksLeft == 0)
        {
            if (frameIndex < Animation.getSequenceLength(world.animations.getSprite(mapIndex, variant), facing) - 1)
            {
                frameIndex++;
            }
            else {
            	if (looping) {
            		frameIndex = Animation.getSequenceLength(world.animations.getSprite(mapIndex, variant), facing) - 1;
            	} else {
                    if (repeats != -1)
                    {
                        repeats--;
                    }

                    if (repeats == 0)
                    {
                        if (queuedFacing == -1)
                        {
                            facing %= 4;
                            repeats = 0;
                        }
                        else
                        {
                            facing = queuedFacing;
                            queuedFacing = -1;
                            repeats = queuedRepeats;
                        }
                    }

                    frameIndex = 0;
            	}
            }

            if (!hasEntry)
            {
                ticksLeft = (byte)stepDelay;
            }
            else
            {
                ticksLeft = holdDelay;
            }
        }
    }

    public boolean isLastStep()
    {
        return isLastStepAfter(0);
    }

    public boolean isLastStepAfter(int addFrames)
    {
        if ((frameIndex + addFrames) == Animation.getSequenceLength(world.animations.getSprite(mapIndex, variant), facing) - 1 && ticksLeft == 1)
        {
            return true;
        }

        return false;
    }

    public boolean hasMoreSteps(int addFrames)
    {
        if ((frameIndex + addFrames) < Animation.getSequenceLength(world.animations.getSprite(mapIndex, variant), facing) - 1)
        {
            return true;
        }

        return false;
    }

    public boolean isFirstStep()
    {
        if (frameIndex == 0)
        {
            return true;
        }

        return false;
    }

    public boolean loadState()
    {
        if (GameWorld.frameDelays != null)
        {
            int qSize = GameWorld.frameDelays.size();
            for (int i = 0; i < qSize; i++)
            {
                int[] values = (int[])(GameWorld.frameDelays.elementAt(i));

                if (values[0] == stage
                        && values[1] == facing
                        && values[2] == frameIndex
                        && values[4] == variant)
                {
                    holdDelay = (byte)values[3];
                    ticksLeft = holdDelay;
                    return true;
                }
            }
        }

        ticksLeft = (byte)stepDelay;
        return false;
    }

    void queueMove(int inFacing, int anim, int reps)
    {
        if (repeats == -1)
        {
            repeats = 1;
        }

        queuedFacing = inFacing + (anim * 4);
        queuedRepeats = reps;
    }

    void setDirection(int inFacing, int anim, int reps)
    {
    	if (mapIndex == 0 && variant == 1) {
    		int i = 0;
    		i++;
    	}
        queuedRepeats = -1;
        queuedFacing = -1;
        repeats = reps;
        this.facing = inFacing + (anim * 4);
        if (facing >= Animation.getSequenceCount(world.animations.getSprite(mapIndex, variant)) || facing < 0) {
        	facing = inFacing;
        }

        if (lastFacing != facing)
        {
            frameIndex = 0;
        }
    }

    public void normalizeDirection()
    {
        if (!(queuedFacing >= 20 && queuedFacing <= 27))
        {
            if (facing >= 4)
            {
                facing %= 4;
                repeats = -1;
            }
        }
    }

    public int chooseDirection(int toX, int toY, boolean preferHorizontal) {
    	Rect sbox = Animation.getBodyBox(world.animations.getSprite(mapIndex, variant), facing, frameIndex);
    	int dirH;
    	int dirV;
    	int cx2 = x;
    	int cy2 = y;
    	if (sbox != null) {
    		cx2 += sbox.x + sbox.width / 2;
    		cy2 += sbox.y + sbox.height / 2;
    	}
		dirV = (toY - cy2) > 0 ? 1 : 0;
		dirH = (toX - cx2) > 0 ? 3 : 2;
		if (Math.abs(toX - cx2) > Math.abs(toY - cy2)) {
			if (preferHorizontal)
				return dirH;
			else
				return dirV;
		} else {
			if (preferHorizontal)
				return dirV;
			else
				return dirH;
		}
    }

    public int directionTo(int toX, int toY) {
        int xdir = -1;

        if (toX - x > 0)
        {
            xdir = 3;
        }
        else if (toX - x < 0)
        {
            xdir = 2;
        }

        if (xdir == -1)
        {
            return (toY - y > 0) ? 1 : 0;
        }

        return xdir;
    }


    public int getGroup()
    {
        return facing / 4;
    }

    public boolean isInGroup(int group)
    {
        boolean result = false;

        if (facing / 4 == group)
        {
            result = true;
        }

        return result;
    }

    int getFacing()
    {
    	return facing % 4;
    }
}
