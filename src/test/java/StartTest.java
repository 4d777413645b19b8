import static org.junit.Assert.*;

import org.junit.Test;

// Issue 2: the game starts in MicroEmulator and reaches its main menu, whose entries work.
public class StartTest {
	@Test
	public void startReachesTheMainMenu() throws Exception {
		assertEquals("MenuScreen 99", GameHarness.run("StartSteps", "start"));
	}

	@Test
	public void mainMenuEntries() throws Exception {
		// The three steps run in order in one test, each starting from the title.
		assertEquals("toggled, volume +10", GameHarness.run("StartSteps", "sound"));
		assertEquals("help lines > 0", GameHarness.run("StartSteps", "help"));
		assertEquals("Không lưu trữ", GameHarness.run("StartSteps", "continueEmpty"));
	}
}
