/*
 * JUnit checks of the character menu, shop, skills, world map and saving, each running one
 * MenuSteps step through GameHarness and comparing its returned text exactly. All tests share the
 * single emulator that GameHarness starts once, and each MenuSteps call begins with a new game.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Issue 6: the character menu, the shop, the world map, saving and continuing.
public class MenuTest {
	@Test
	public void equippingChangesTheHerosValues() throws Exception {
		assertEquals("weapon equipped, attack raised", GameHarness.run("MenuSteps", "equip"));
	}

	@Test
	public void buyingTakesMoneyAndSellingGivesIt() throws Exception {
		assertEquals("bought: money down, item in bag; sold: money up, item gone", GameHarness.run("MenuSteps", "shop"));
	}

	@Test
	public void learningASkillUsesASkillPoint() throws Exception {
		assertEquals("skill 0 learnt, skill points -1", GameHarness.run("MenuSteps", "learn"));
	}

	@Test
	public void savedGameComesBackAfterARestart() throws Exception {
		// Expects exactly the values set before saving: map 1, position 160,96, level 2, 1234
		// coins and one bag item.
		assertEquals("map 1 at 160,96, level 2, coins 1234, bag 1", GameHarness.run("MenuSteps", "save"));
	}

	@Test
	public void worldMapTravelsToTheField() throws Exception {
		// "worldMap" has no branch in MenuSteps, so it runs the final scenario there, which walks
		// the cursor to the field point.
		assertEquals("map 1", GameHarness.run("MenuSteps", "worldMap"));
	}

	@Test
	public void worldMapFirstFireTravelsToThePointUnderTheCursor() throws Exception {
		assertEquals("travelled to 120,168", GameHarness.run("MenuSteps", "worldMapFirstFire"));
	}

	@Test
	public void shopRefusesWithoutMoneyAndSaysSoOverTheShop() throws Exception {
		assertEquals("nothing bought, told over the shop, FIRE closes it", GameHarness.run("MenuSteps", "poor"));
	}

	@Test
	public void twoSwordsBoughtAtOnceAreTwoSwords() throws Exception {
		assertEquals("one worn, another in the bag", GameHarness.run("MenuSteps", "buyTwo"));
	}

	@Test
	public void aSkillAboveTheHerosLevelIsOnlyForSale() throws Exception {
		assertEquals("Mua", GameHarness.run("MenuSteps", "learnAboveLevel"));
	}
}
