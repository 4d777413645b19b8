/*
 * JUnit checks of combat, each running one CombatSteps step through GameHarness and comparing its
 * text exactly. The expected strings pin concrete values, such as 49 experience for the fox and a
 * skill cost of 10 MP. Changing the game data or the wording in CombatSteps breaks them.
 */
import static org.junit.Assert.*;

import org.junit.Test;

// Issue 5: attacks, monsters, skills, level-up, the hero's death and the organs.
public class CombatTest {
	@Test
	public void killingAMonsterGivesExpAndItsDrop() throws Exception {
		assertEquals("exp +49, dropped 6/0, picked up", GameHarness.run("CombatSteps", "kill"));
	}

	@Test
	public void castSkillDamagesAMonsterAndCostsMp() throws Exception {
		assertEquals("monster hurt, mp -10", GameHarness.run("CombatSteps", "skill"));
	}

	@Test
	public void enoughExpLevelsTheHero() throws Exception {
		assertEquals("level 1, stat points 3, skill points 1, effect shown", GameHarness.run("CombatSteps", "levelUp"));
	}

	@Test
	public void monsterHitsKillTheHero() throws Exception {
		assertEquals("dead, revive offered, back to the title", GameHarness.run("CombatSteps", "death"));
	}

	@Test
	public void pushedBlockOpensTheGate() throws Exception {
		// "block" has no branch of its own in CombatSteps, so it falls through to the final
		// scenario there.
		assertEquals("gate opened", GameHarness.run("CombatSteps", "block"));
	}

	@Test
	public void meleeSkillHitsAndBuffReleasesTheHero() throws Exception {
		assertEquals("monster hurt, walks after the buff", GameHarness.run("CombatSteps", "meleeSkillAndBuff"));
	}

	@Test
	public void skillWaitsForItsCooldownAndItsCost() throws Exception {
		assertEquals("second cast refused, cast again after the cooldown, refused without MP", GameHarness.run("CombatSteps", "cooldown"));
	}
}
