/*
 * Each test runs one ScriptSteps step through GameHarness.run and compares the single string that
 * step builds from the game's state.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Issue 4: the map scripts' events run: dialogue, choices, tasks, exits and a kill-count task.
public class ScriptTest {
	@Test
	public void questGiverTalksAndGivesTheTask() throws Exception {
		assertEquals("Trưởng làng speaks, task 0 taken, stage 1", GameHarness.run("ScriptSteps", "quest"));
	}

	@Test
	public void choiceBranches() throws Exception {
		// The step takes choice 1, and the expected result means no task was taken and task 0
		// stayed at stage 0.
		assertEquals("second branch, no task", GameHarness.run("ScriptSteps", "choice"));
	}

	@Test
	public void exitAreaChangesTheMap() throws Exception {
		assertEquals("map 1", GameHarness.run("ScriptSteps", "exit"));
	}

	@Test
	public void killCountTaskCompletesAfterTheKills() throws Exception {
		assertEquals("kills 3, task 1 done", GameHarness.run("ScriptSteps", "killTask"));
	}

	@Test
	public void questEndsOnlyWithTheItemAndGivesTheRewards() throws Exception {
		// One step checks both sides: the talk without the item leaves the task open, and the talk
		// with it yields the money, pet and map point.
		assertEquals("without the jade: task open; with it: task 0 done, +500 money, pet, world-map point open", GameHarness.run("ScriptSteps", "reward"));
	}

	@Test
	public void npcMoveWalksAlongOneAxis() throws Exception {
		assertEquals("event ended, NPC at 148,112", GameHarness.run("ScriptSteps", "npcMove"));
	}
}
