import java.util.function.Function;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

// Starts GameMidlet once in a headless MicroEmulator (as a player starts it) and runs the steps of a
// driver class loaded through the MIDlet's class loader, where it sees the game's own statics.
public class GameHarness {
	static MIDlet midlet;

	/**
	 * The emulator starts once per JVM; later calls reuse the same MIDlet, so tests share the
	 * game's statics.
	 */
	static synchronized MIDlet midlet() throws Exception {
		if (midlet == null) {
			Thread emulator = new Thread(() -> Headless.main(new String[] { "--rms", "memory", "--resizableDevice", "240", "320", "GameMidlet" }));
			emulator.setDaemon(true);
			emulator.start();
			long end = System.currentTimeMillis() + 60000;
			// Polls every 100 ms for up to 60 s; on timeout this returns null or another MIDlet.
			while ((midlet == null || !midlet.getClass().getName().equals("GameMidlet")) && System.currentTimeMillis() < end) {
				Thread.sleep(100);
				midlet = MIDletBridge.getCurrentMIDlet();
			}
		}
		return midlet;
	}

	@SuppressWarnings("unchecked")
	static Object run(String driver, String step) throws Exception {
		// The driver class is loaded through the MIDlet's class loader so it links against the
		// game's classes; each run gets a new instance.
		Function<String, Object> steps = (Function<String, Object>) midlet().getClass().getClassLoader().loadClass(driver).newInstance();
		return steps.apply(step);
	}
}
