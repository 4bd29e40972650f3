import javax.microedition.lcdui.Canvas;

public interface Display2 {

	void setScene(GameHost scene);

	Canvas getCanvas();

	void present();

	int getWidth();

	int getHeight();
}
