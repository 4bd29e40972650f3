import javax.microedition.lcdui.Canvas;

/**
 * The instance field is implicitly static and final, so one MainCanvas is shared.
 */
public interface GameDisplay {

	/** The one canvas the game draws on. */
	GameDisplay instance = new MainCanvas();

	void setHost(GameHost host);

	Canvas getCanvas();

	void present();

	int getWidth();

	int getHeight();
}
