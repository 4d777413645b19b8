// Stand-in for the Nokia UI API's FullCanvas (com.nokia.mid.ui, not served on Maven Central):
// a plain MIDP Canvas that switches to full-screen mode.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {
	protected FullCanvas() {
		setFullScreenMode(true);
	}
}
