/*
 * Shows the stage map with one marker per stage up to the host's heroLevel, plus the selected
 * stage number at the bottom. In selecting mode the keys move the selection and enter a level.
 * Otherwise the screen blinks the newly reached stage and, from frame 23 on, calls host.nextLevel.
 * update loads the images paint draws and reset releases them, so update must run before paint.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StageSelectScreen extends Widget
{
  public boolean selecting;
  private Image background;
  private Image stageImage;
  private Image numberImage;
  private Image stageNumberImage;
  private int tick;
  private int selectedIndex;
  
  public StageSelectScreen(GameCanvas canvas)
  {
    super(canvas);
  }

  public final void paint(Graphics g) {
    g.drawImage(this.background, 0, 0, 0);

    for (int i = 0; i < this.host.heroLevel; i++) {
      // the newly reached stage blinks while not selecting
      if ((!this.selecting) && (i == this.selectedIndex) && (this.tick % 8 <= 2)) {
        continue;
      }
      g.drawImage(this.stageImage, TileLayout.contour[i][0], TileLayout.contour[i][1], 0);
    }

    g.drawImage(this.host.buttonBar.centerButtonImage, 120, 295, Graphics.HCENTER | Graphics.TOP);
    g.drawImage(this.stageNumberImage, 120, 297, Graphics.HCENTER | Graphics.TOP);
    // Pads the number to two digits: index 4 gives "05", index 11 gives "12".
    String str = this.selectedIndex + 1 < 10 ? "0" + (this.selectedIndex + 1) : Integer.toString(this.selectedIndex + 1);
    GameUtils.drawNumber(g, this.numberImage, str, 105, 300);

    if (this.selecting) {
      // The arrow bobs, sitting 3 pixels lower on 3 of every 8 ticks.
      if (this.tick % 8 > 2)
        g.drawImage(this.host.arrowImage, TileLayout.contour[this.selectedIndex][0] + 3, TileLayout.contour[this.selectedIndex][1] + 3, 0);
      else {
        g.drawImage(this.host.arrowImage, TileLayout.contour[this.selectedIndex][0] + 3, TileLayout.contour[this.selectedIndex][1] + 6, 0);
      }

    }

    if (this.selecting)
      this.host.buttonBar.setStatesAndPaint(g, (byte)0, (byte)-1, (byte)1);
  }

  public final void reset()
  {
    this.background = null;
    this.stageImage = null;
    this.numberImage = null;
    this.stageNumberImage = null;
  }

  public final void update() {
    this.tick = 0;

    this.host.backImage = null;

    this.selectedIndex = (this.host.unlockedLevel - 1);

    // Outside selecting mode the index moves one past the unlocked level, to the stage that paint
    // blinks.
    if (!this.selecting) this.selectedIndex += 1;

    Messages.messageBuffer.append("L187");

    this.numberImage = GameUtils.loadImage("/num.png");
    this.stageNumberImage = GameUtils.loadImage("/stageNum.png");
    this.background = GameUtils.loadImage("/mapStage.png");
    this.stageImage = GameUtils.loadImage("/enabel.png");

    Messages.messageBuffer.append("L188");
  }

  public final void handleKey(int keyCode) {
    if (!this.selecting) {
      return;
    }

    switch (keyCode)
    {
    case -6:
    case -5:
      // Stages up to heroLevel can be entered; the chosen stage number becomes both unlockedLevel
      // and currentLevel before host.enterLevel.
      if (this.selectedIndex + 1 <= this.host.heroLevel) {
        this.host.unlockedLevel = (this.host.currentLevel = this.selectedIndex + 1);
        this.host.enterLevel();
      }

      break;
    case -11:
    case -7:
      this.host.changeScreen(13);
      break;
    case -3:
    case -1:
      // Left and right move the selection one stage at a time, held between 0 and heroLevel - 1.
      if (this.selectedIndex <= 0) {
        break;
      }
      this.selectedIndex -= 1; break;
    case -4:
    case -2:
      if (this.selectedIndex >= this.host.heroLevel - 1) {
        break;
      }
      this.selectedIndex += 1;
    }
  }

  public final void nextFrame()
  {
    if (this.selecting)
    {
      this.tick += 1;
    }
    else
    {
      this.tick += 1;

      // From the 23rd frame on, every call invokes host.nextLevel.
      if (this.tick >= 23)
        this.host.nextLevel();
    }
  }
}
