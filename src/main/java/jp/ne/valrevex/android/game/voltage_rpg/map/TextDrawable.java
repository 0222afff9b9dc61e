/*
 * Holds a string and a position and draws it either plain or with the graphics' styled text. The
 * static convertText localizes a text through the application context.
 */
package jp.ne.valrevex.android.game.voltage_rpg.map;

import app.engine.core.Graphics;
import app.engine.core.ServiceLocator;
import app.engine.core.Strings;

public class TextDrawable
{
  private String text;
  private int x;
  private int y;
  private boolean bordered;

  public TextDrawable(int pX,int pY,String pText)
  {
    x = pX;
    y = pY;
    text = pText;
  }

  public static String convertText(String text)
  {
    return Strings.localize(text, ServiceLocator.getContext());
  }

  public void draw(Graphics g)
  {
    // Bordered text uses drawTextStyled, and plain text uses drawString, both at the same
    // coordinates.
    if(bordered) {
      g.drawTextStyled(text,x,y);
    } else {
      g.drawString(text,x,y);
    }
  }

  public void setBordered(boolean b)
  {
    bordered = b;
  }

  public void setPosition(int pX,int pY)
  {
    x = pX;
    y = pY;
  }
}
