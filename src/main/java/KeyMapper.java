/*
 * Turns a raw key code into a small action number. Four listed codes map straight to 10 through
 * 13. Otherwise the canvas's MIDP game action maps UP through GAME_D to 1 through 9, and any other
 * key yields 0.
 */
import javax.microedition.lcdui.Canvas;

public final class KeyMapper
{
  public final static int toGameAction(Canvas canvas, int key)
  {
    // device-specific key codes
    if(key == -6) return 10;
    if(key == -7) return 11; 
    if(key == -8) return 12;
    // Key code 0 is handled here, before the canvas is asked for its game action.
    if(key == 0 ) return 13;
    // fixed mapping
    switch(canvas.getGameAction(key)) {
      // UP
    case Canvas.UP:     return 1;
      // DOWN
    case Canvas.DOWN:   return 2;
      // LEFT
    case Canvas.LEFT:   return 3;
      // RIGHT
    case Canvas.RIGHT:  return 4;
      // FIRE
    case Canvas.FIRE:   return 5;
      // GAME_A
    case Canvas.GAME_A: return 6;
      // GAME_B
    case Canvas.GAME_B: return 7;
      // GAME_C
    case Canvas.GAME_C: return 8;
      // GAME_D
    case Canvas.GAME_D: return 9;
    default:            return 0;

    }
  }



}
