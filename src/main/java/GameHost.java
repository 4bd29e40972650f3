import javax.microedition.lcdui.Graphics;

/**
 * The midlet as seen by the canvas: visibility changes and painting are
 * handed to it.
 */
public interface GameHost {

	void startApp();

	void pauseApp();

	void paint(Graphics g);
}
