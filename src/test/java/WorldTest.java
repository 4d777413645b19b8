import static org.junit.Assert.*;

import org.junit.Test;

// Issue 3: a new game loads the town, the hero walks it, walls stop it, the field map loads its actors.
public class WorldTest {
	@Test
	public void newGameStartsInTheTown() throws Exception {
		// A new game puts the hero at 160,224 on map 0.
		assertEquals("map 0 at 160,224", GameHarness.run("WorldSteps", "newGame"));
	}

	@Test
	public void holdingADirectionWalksAndAWallStops() throws Exception {
		assertEquals("walked, stopped at the wall", GameHarness.run("WorldSteps", "walk"));
	}

	@Test
	public void fieldMapLoadsItsActors() throws Exception {
		// "field" is matched by no step; it runs the closing block.
		assertEquals("map 1, monsters of 2 species, organs 6", GameHarness.run("WorldSteps", "field"));
	}
}
