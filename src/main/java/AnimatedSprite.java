/**
 * Animates a sprite by stepping through the frames of one sequence from an animation that the
 * shared GameWorld looks up by animId and animKind. The facing value picks the sequence: facing %
 * 4 is the direction and facing / 4 is the group (anim). update() runs once per game tick and
 * counts ticksLeft down to zero before it moves to the next frame. At the end of a sequence, the
 * repeat count decides whether to loop, fall back to the base group or switch to a queued facing.
 * setDirection changes the facing at once, while queueMove defers the change until the current
 * repeats run out.
 */
public class AnimatedSprite
{
    GameWorld world;
    int frameIndex;
    int facing;
    /**
     * A value of -1 means no facing is queued, and queuedRepeats is only read when a queued facing
     * is applied.
     */
    int queuedFacing = -1;
    int queuedRepeats = -1;
    byte animId = -1;
    public int tag;
    public int pendingFlags = 0;
    public int data = 0;
    int x;
    int y;
    int id;
    byte frameDelay = 4;
    boolean holdLastFrame = false;
    boolean initialized = false;
    boolean enabled = true;
    /**
     * A value of -1 loops without end, because update() only decrements a count that isn't -1.
     */
    int repeats = 1;
    byte customDelay;
    byte speed;
    byte ticksLeft;
    int animKind = -1;
    /**
     * The field initializers run before any constructor body, so this and lastFrameIndex start at
     * 0; update() compares against them to detect a change of facing or frame.
     */
    int lastFacing = facing;
    int lastFrameIndex = frameIndex;
    boolean hasCustomDelay;
    boolean blocked = false;
    /**
     * Starts true so the first update() loads the frame delay even when facing and frame match the
     * zero-initialized last values.
     */
    boolean dirty = true;
    public int mode = -1;
    public int counter = 0;
    public boolean active = true;


    public AnimatedSprite() {
    }

    public AnimatedSprite(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public AnimatedSprite(GameWorld world, byte animId, int id, int x, int y, int frameIndex, int facing, byte speed, int animKind, int tag)
    {
        this.world = world;
        this.id = id;
        this.animKind = animKind;
        this.tag = tag;
        this.animId = animId;
        this.x = x;
        this.y = y;
        this.facing = facing;
        this.frameIndex = frameIndex;
        this.speed = speed;
        initialized = true;
    }

    void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public void update()
    {
        // Frame delays are looked up again only when the facing or frame changed since the last
        // update, and loadFrameDelay also reloads ticksLeft.
        if (lastFacing != facing || lastFrameIndex != frameIndex || dirty)
        {
            hasCustomDelay = loadFrameDelay();
            lastFacing = facing;
            lastFrameIndex = frameIndex;
            dirty = false;
        }
        ticksLeft--;

        // A delay of 4 means a frame is shown for four updates, because ticksLeft is decremented
        // before this test.
        if (ticksLeft == 0)
        {
            if (frameIndex < Animation.getSequenceLength(world.animations.getAnimation(animId, animKind), facing) - 1)
            {
                frameIndex++;
            }
            else {
            	if (holdLastFrame) {
            		frameIndex = Animation.getSequenceLength(world.animations.getAnimation(animId, animKind), facing) - 1;
            	} else {
                    if (repeats != -1)
                    {
                        repeats--;
                    }

                    // When repeats is 1 at a wrap, it drops to 0 here; without a queued move, the
                    // facing falls back to group 0 and the next wrap moves repeats on to -1, which
                    // loops from then on.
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

            if (!hasCustomDelay)
            {
                ticksLeft = frameDelay;
            }
            else
            {
                ticksLeft = customDelay;
            }
        }
    }

    public boolean isLastStep()
    {
        return isLastStepAfter(0);
    }

    public boolean isLastStepAfter(int addFrames)
    {
        // ticksLeft of 1 means the next update() will wrap or hold, so this is true on the last
        // update before the sequence ends.
        if ((frameIndex + addFrames) == Animation.getSequenceLength(world.animations.getAnimation(animId, animKind), facing) - 1 && ticksLeft == 1)
        {
            return true;
        }

        return false;
    }

    public boolean hasMoreSteps(int addFrames)
    {
        if ((frameIndex + addFrames) < Animation.getSequenceLength(world.animations.getAnimation(animId, animKind), facing) - 1)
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

    public boolean loadFrameDelay()
    {
        if (GameWorld.frameDelays != null)
        {
            int qSize = GameWorld.frameDelays.size();
            for (int i = 0; i < qSize; i++)
            {
                // Each entry is {id, facing, frameIndex, delay, animKind}; the first entry that
                // matches wins.
                int[] values = (int[])(GameWorld.frameDelays.elementAt(i));

                if (values[0] == id
                        && values[1] == facing
                        && values[2] == frameIndex
                        && values[4] == animKind)
                {
                    customDelay = (byte)values[3];
                    ticksLeft = customDelay;
                    return true;
                }
            }
        }

        ticksLeft = frameDelay;
        return false;
    }

    void queueMove(int inFacing, int anim, int reps)
    {
        if (repeats == -1)
        {
            // A looping sprite gets a count of 1, so the queued facing is applied at the end of
            // the current pass.
            repeats = 1;
        }

        queuedFacing = inFacing + (anim * 4);
        queuedRepeats = reps;
    }

    void setDirection(int inFacing, int anim, int reps)
    {
        queuedRepeats = -1;
        queuedFacing = -1;
        repeats = reps;
        this.facing = inFacing + (anim * 4);
        // A combined index outside the animation's sequence count falls back to group 0 with the
        // same direction.
        if (facing >= Animation.getSequenceCount(world.animations.getAnimation(animId, animKind)) || facing < 0) {
        	facing = inFacing;
        }

        // Compares against the facing seen at the last update(), so restarting the same sequence
        // keeps its frame.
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
    	// Uses the centre of the current frame's body box when there is one, and the raw position
    	// otherwise. Example: centre (10,10) and target (50,20) give dx 40 and dy 10, so dirH is 3
    	// and dirV is 1; this returns 3 with preferHorizontal and 1 without it. A tie takes the
    	// else branch.
    	Rect body = Animation.getBodyBox(world.animations.getAnimation(animId, animKind), facing, frameIndex);
    	int dirH;
    	int dirV;
    	int cx = x;
    	int cy = y;
    	if (body != null) {
    		cx += body.x + body.width / 2;
    		cy += body.y + body.height / 2;
    	}
		dirV = (toY - cy) > 0 ? 1 : 0;
		dirH = (toX - cx) > 0 ? 3 : 2;
		if (Math.abs(toX - cx) > Math.abs(toY - cy)) {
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

        // Uses the raw position without the body box, and horizontal wins whenever x differs; the
        // same point returns 0.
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
