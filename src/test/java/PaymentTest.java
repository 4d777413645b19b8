import static org.junit.Assert.*;

import org.junit.Test;

// Issue 7: paid extras go through the SMS payment screen; the billing stand-in answers unpaid.
public class PaymentTest {
	@Test
	public void unpaidPurchaseGrantsNothingAndTheGameGoesOn() throws Exception {
		assertEquals("unpaid, locked, game running", GameHarness.run("PaymentSteps", "unpaid"));
	}

	@Test
	public void paidAnswerGrantsTheExtra() throws Exception {
		assertEquals("paid, unlocked, game running", GameHarness.run("PaymentSteps", "paid"));
	}

	@Test
	public void boughtStatPointsSurviveAReset() throws Exception {
		// Extra 6 then extra 4: the 5 bought points must remain after the reset.
		assertEquals("stat points 5", GameHarness.run("PaymentSteps", "points"));
	}
}
