import java.util.function.Function;

public class PaymentSteps extends Play implements Function<String, Object> {
	/**
	 * Written by the buyer thread and read after join; a join that completes makes the write
	 * visible.
	 */
	boolean granted;

	public Object apply(String step) {
		GameWorld game = newGame();
		if (step.equals("points")) {
			// 5 stat points bought (extra 6), then the points reset (extra 4)
			buy(game, 6, true);
			buy(game, 4, true);
			return "stat points " + game.player.statPoints;
		}
		boolean paid = step.equals("paid");
		// extra 0: double money and experience
		buy(game, 0, paid);
		String result = (granted ? "paid" : "unpaid") + ", " + (Achievements.isUnlocked(0) ? "unlocked" : "locked");
		Achievements.unlockedLevelUp = false;
		// The game counts as running if its tick advances during the 5 frames.
		int tick = GameWorld.tick;
		frames(5);
		return result + (GameWorld.tick > tick ? ", game running" : ", game stopped");
	}

	// buys an extra on a side thread (the purchase blocks its caller), answering the payment screen as a player
	void buy(final GameWorld game, final int code, boolean paid) {
		PaymentView.answerPaid = paid;
		Thread buyer = new Thread() {
			public void run() {
				granted = game.handleCode(code);
			}
		};
		buyer.start();
		waitPayment(PaymentCanvas.MODE_INTRO);
		pay(FIRE); // "Đồng ý": sends, "Đang gửi"
		// Unpaid: the failure message closes back to the intro, which is left with "Trở về".
		if (!paid) {
			waitPayment(PaymentCanvas.MODE_DIALOG); // the failure message
			pay(FIRE);
			waitPayment(PaymentCanvas.MODE_INTRO);
			pay(SOFT_RIGHT); // "Trở về"
		} else {
			waitPayment(PaymentCanvas.MODE_DIALOG);
			pay(FIRE);
		}
		try {
			buyer.join(5000);
		} catch (InterruptedException e) {
		}
		// Reset so later purchases answer unpaid again.
		PaymentView.answerPaid = false;
		key(SOFT_LEFT); // the "return" screen the canvas shows after the payment canvas
	}

	static void waitPayment(int state) {
		// Up to 200 × 20 ms for the canvas to reach the state, then 100 ms more to settle.
		for (int i = 0; i < 200 && (PaymentCanvas.instance == null || PaymentCanvas.state != state); i++)
			sleep(20);
		sleep(100);
	}

	static void pay(int code) {
		PaymentCanvas.instance.keyPressed(code);
		sleep(150);
		sleep(100);
	}
}
