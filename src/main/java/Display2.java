import javax.microedition.lcdui.Canvas;

public interface Display2 {

	/** The one canvas the game draws on. */
	Display2 instance = new MainCanvas();

	void setScene(GameHost scene);

	Canvas getCanvas();

	void present();

	int getWidth();

	int getHeight();
}
