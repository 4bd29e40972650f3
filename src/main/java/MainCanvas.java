import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MainCanvas extends Canvas implements GameDisplay
{
  /**
   * Static, so every canvas shares one host. setHost must run before the canvas is shown or
   * painted, since the callbacks use game without a check.
   */
  private static GameHost game;

  public final void setHost(GameHost host)
   {
     game = host;
     setFullScreenMode(true);
   }

  public final Canvas getCanvas() { return this; }

  // Requests a repaint and waits until it is done.
  public final void present() {
    // serviceRepaints blocks until the pending paint has run, so the frame is on screen when
    // present returns.
    repaint();
    serviceRepaints();
  }
   /* ---------------------------------------------------------------------------
      visibility events.
      ---------------------------------------------------------------------------
    */
  public final void hideNotify() { game.pauseApp(); }
  /**
   * Becoming visible resumes the host through startApp; hiding pauses it.
   */
  public final void showNotify() { game.startApp(); }
   /* ---------------------------------------------------------------------------
      key events.
      ---------------------------------------------------------------------------
    */
  public final void keyPressed(int key)
   {
    // Posts an new event
    EventState.postEventWithArgs( 48,
                              key, KeyMapper.toGameAction(this,key) );
   }

  /**
   * A release carries the same raw key and mapped action as the press, so handlers can pair them.
   */
  public final void keyReleased(int key)
   {
    // Posts an new event
    EventState.postEventWithArgs( 49,
                              key, KeyMapper.toGameAction(this,key) );
   }
  /* ---------------------------------------------------------------------------
     pointer events
     ---------------------------------------------------------------------------
   */
  // We only support 1 point.
  public final void pointerPressed(int x, int y)
   {
    // Posts an new event
    EventState.postPointerEvent(64, x, y);
   }

    // We only support 1 point.
  public final void pointerReleased(int x, int y)
   {
    // Posts an new event
    EventState.postPointerEvent(65, x, y);
   }
  // We only support 1 point.
  public final void pointerDragged(int x, int y)
   {
    // Posts an new event
    EventState.postPointerEvent(67, x, y);
   }

  /**
   * All drawing is done by the host.
   */
  public final void paint(Graphics g) { game.paint(g); }

}
