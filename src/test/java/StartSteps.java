import java.util.function.Function;

public class StartSteps extends Play implements Function<String, Object> {
	public Object apply(String step) {
		if (step.equals("start")) {
			MenuScreen menu = toTitle();
			// The screen's class name and the menu's state.
			return canvas().currentScreen.getClass().getName() + " " + intField(menu, "state");
		}
		if (step.equals("sound")) {
			// the sound page: right turns the music off, down then right raises the volume by 10, FIRE applies
			boolean wasOn = GameWorld.musicOn;
			int volume = intField(toTitle(), "volume");
			choose(2);
			key(RIGHT);
			key(DOWN);
			key(RIGHT);
			key(FIRE);
			return (GameWorld.musicOn != wasOn ? "toggled" : "unchanged") + ", volume +" + (MusicPlayer.volume - volume);
		}
		if (step.equals("help")) {
			MenuScreen menu = choose(3);
			String[] lines = (String[]) field(menu, "subTexts");
			return "help lines > " + (lines != null && lines.length > 0 ? "0" : "none");
		}
		// continue on a slot that holds no game
		// continue on slot 2, which holds no game: the popup says so and the game does not start
		MenuScreen menu = choose(1);
		key(DOWN);
		key(DOWN);
		key(FIRE);
		boolean popup = ((Boolean) field(menu, "emptySlotNotice")).booleanValue();
		key(FIRE);
		// The popup must have shown and the title must still be current after FIRE.
		return popup && waitFor(MenuScreen.class, 5) ? "Không lưu trữ" : "no popup";
	}
}
