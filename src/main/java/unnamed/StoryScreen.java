/*
 * Shows a story page in one of two modes chosen by unlocked. One mode shows an interview dialogue
 * picked by the host's unlockedLevel; the other shows a narration picked through the current
 * level's narration group. update builds the icon and a ScrollText for the chosen text, paint
 * draws the note page, icon and text, and nextFrame advances the text's automatic scrolling.
 * handleKey leaves for a screen that depends on the mode, and reset drops the loaded data.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScreen extends Widget
{
  public boolean unlocked;
  private Image icon;
  private String[] narration;
  private String[] dialogues;
  private ScrollText textBox;
  
  public StoryScreen(GameCanvas canvas)
  {
    super(canvas);
  }

  public final void paint(Graphics g) {
    // Trace markers go into the shared message buffer before and after the text box is drawn.
    Messages.messageBuffer.append("L39");
    // Page 21 is drawn only in unlocked mode once unlockedLevel has reached levelCount; every
    // other case uses page 0.
    if (this.unlocked) {
      if (this.host.unlockedLevel >= this.host.levelCount)
        this.host.drawNotePage(g, 21);
      else
        this.host.drawNotePage(g, 0);
    }
    else {
      this.host.drawNotePage(g, 0);
    }

    // The icon goes at x 57 in narration mode and at x 65 in unlocked mode, both at y 8.
    int[] iconX = { 57, 65 };
    if (!this.unlocked)
      g.drawImage(this.icon, iconX[0], 8, 0);
    else {
      g.drawImage(this.icon, iconX[1], 8, 0);
    }
    // The button bar appears only in the final unlocked case, the one case where handleKey waits
    // for key -7 instead of reacting to any key.
    if ((this.unlocked) && (this.host.unlockedLevel >= this.host.levelCount)) {
      this.host.buttonBar.setStatesAndPaint(g, (byte)-1, (byte)-1, (byte)1);
    }
    Messages.messageBuffer.append("L52");
    this.textBox.draw(g);
    Messages.messageBuffer.append("L54");
  }

  /**
   * Releases the icon, text box and string arrays; update must run again before paint, which calls
   * textBox.draw without a null check.
   */
  public final void reset() {
    this.icon = null;
    this.textBox = null;
    this.narration = null;
    this.dialogues = null;
  }

  /**
   * Builds the icon and text box for the current state; call before paint, since paint and
   * nextFrame read textBox.
   */
  public final void update()
  {
    this.host.backImage = null;

    if (this.unlocked) {
    	// Eighteen entries, indices 0 to 17; all but the last two begin with '#', so
    	// ScrollText.draw centers their first line without the marker.
    	this.dialogues = new String[] { 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u8bf7\u95ee\u4f60\u4e3a\u4ec0\u4e48\u643a\u5e26\u70b8\u5f39\uff1f/\u98de\u9e21\uff1a\u9e21\u751f\u86cb\uff0c\u70b8\u5f39\u4e5f\u662f\u86cb\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u5728\u8f68\u9053\u65c1\u8fb9\u98de\u7fd4\u4ec0\u4e48\u611f\u89c9\uff1f/\u8774\u8776\uff1a\u6211\u60f3\uff0c\u6211\u6bd4\u7f06\u8f66\u66f4\u7ed3\u5b9e\u4e00\u70b9\u5427\uff1f", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u718a\u732b\u5e94\u8be5\u662f\u5728\u5730\u4e0a\u751f\u6d3b\u5427\uff1f/\u718a\u732b\uff1a\u6240\u4ee5\u4ffa\u4e0b\u6765\u4e86\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4e00\u53ea\u7334\u5b50\u540a\u7740\u53e6\u5916\u56db\u53ea\u5f88\u7d2f\u554a\u3002/\u7334\u5b50\uff1a\u53fd\u53fd\uff0c\u6240\u4ee5\u7f06\u8f66\u501f\u7528\u4e0b\uff0c\u53fd\u53fd\uff01", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u5bf9\u4e8e\u9f9f\u5154\u8d5b\u8dd1\u4f60\u6709\u4ec0\u4e48\u770b\u6cd5\uff1f/\u4e4c\u9f9f\uff1a\u5154\u5b50\u7b97\u4ec0\u4e48\uff1f\u8fde\u5feb\u95e8\u90fd\u6293\u4e0d\u4f4f\u6211~~~~~", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u649e\u5230\u7f06\u8f66\u540e\u4f60\u4f1a\u6709\u4ec0\u4e48\u53cd\u5e94\uff1f/\u5154\u5b50\uff1a\u8981\u662f\u7f06\u8f66\u6ca1\u574f\uff0c\u5c31\u518d\u649e\u5b83\u4e00\u4e0b\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4f60\u7684\u5634\u592a\u5371\u9669\u4e86\uff01/\u6cb3\u9a6c\uff1a\u6211\u53ea\u662f\u5728\u5254\u7259\uff0c\u5bf9\uff0c\u53ea\u662f\u5254\u7259\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u7f06\u8f66\u65c5\u884c\u65f6\u603b\u4f1a\u78b0\u5230\u602a\u7269\u5417\uff1f/\u4e3b\u4eba\uff1a\u5bf9\u554a\uff0c\u9664\u975e\u6211\u7684\u526a\u5200\u574f\u4e86\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4f60\u662f\u552f\u4e00\u5728\u8f68\u9053\u4e0a\u963b\u6321\u6211\u7684\u3002/\u8759\u8760\uff1a\u6211\u53ea\u662f\u6bd4\u5176\u4ed6\u4eba\u66f4\u76fc\u671b\u5f97\u5230\u91c7\u8bbf\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4f60\u4e00\u76f4\u5728\u515c\u5708\u5b50\uff0c\u4e0d\u662f\u5417\uff1f/\u86c7\uff1a\u5bf9\uff0c\u56e0\u4e3a\u8fd9\u662f\u6211\u7684\u201c\u5706\u201d\u5219\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u8eb2\u5728\u7bb1\u5b50\u91cc\u5413\u4eba\u4e00\u70b9\u4e5f\u4e0d\u597d\u73a9\u3002/\u957f\u9888\u9e7f\uff1a\u8c01\u73a9\u4e86\uff1f\u6211\u662f\u6765\u771f\u7684\u3002", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4f60\u53ef\u4ee5\u4e0d\u53d1\u5c04\u523a\u5417\uff1f/\u523a\u732c\uff1a\u5f88\u9057\u61be\uff0c\u6211\u4e5f\u5e0c\u671b\u80fd\u53d1\u5c04\u70ae\u5f39\u2026\u2026", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4e0a\u5e1d\u521b\u9020\u7f06\u8f66\uff0c\u9b54\u9b3c\u521b\u9020\u8f66\u7978\u2026\u2026/\u4e3b\u4eba\uff1a\u6211\u53ea\u662f\u6709\u4e00\u628a\u526a\u7eb8\u5200~~~~", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u8bf7\u4e0d\u8981\u963b\u6321\u6211\u7684\u8def\u7ebf\uff0c\u5371\u9669\uff01/\u871c\u8702\uff1a\u6b63\u8981\u8bf4\u4f60\u5462\uff01", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4f60\u4eec\u600e\u4e48\u8fd8\u5728\u8fd9\u91cc\uff1f/\u871c\u8702\uff1a\u8fd9\u6b63\u662f\u6211\u4eec\u60f3\u8bf4\u7684\uff01", 
		"#\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u4e0d\u8981\u5bf9\u6211\u8bf4\u201c\u575a\u6301\u5c31\u662f\u80dc\u5229\u201d\u3002/\u4e3b\u4eba\uff1a\u6ca1\u9519\uff01\u6211\u662f\u5bf9\u602a\u7269\u4eec\u8fd9\u4e48\u8bf4\u7684\u3002", 
		"\u7ec8\u4e8e\uff0c\u7ec8\u4e8e\u80dc\u5229\u8fd4\u822a\u5566\uff01\u5e26\u7740\u4e3b\u4eba\u7684\u5669\u68a6\uff0c\u54e6\u4e0d\uff0c\u662f\u4f1f\u5927\u7684\u68a6\u60f3\uff0c\u6211\u7ec8\u4e8e\u6d3b\u7740\u56de\u6765\u5566\u2026\u2026", 
		"\u91c7\u8bbf\u65e5\u5fd7/\u56e7\u56e7\uff1a\u54c8\uff01\u4f60\u8df3\u8fd9\u4e48\u9ad8\u60f3\u8bf4\u4ec0\u4e48\uff1f/\u9752\u86d9\uff1a\u6211\u5949\u4e3b\u4eba\u7684\u547d\u4ee4\u6765\u649e\u4f60\u7684\u7f06\u8f66\uff0c\u5471\uff01" };

      // The icon name comes from interviewIcon at unlockedLevel - 1, so unlockedLevel must be at
      // least 1 and within that table.
      this.icon = GameUtils.loadImage("/dramaIcon/" + FontMetrics.interviewIcon[(this.host.unlockedLevel - 1)] + ".png");

      // The box starts at y 160 and is 140 high here, against y 180 and 120 high for narration.
      int[] box = { this.host.textBoxX, 160, this.host.textBoxWidth, 140 };
      this.textBox = new ScrollText();
      // interviewIndex values for unlocked entries are offset by 17, so a value of 17 selects the
      // first dialogue; any value under 17 or over 34 falls outside the 18 entries.
      this.textBox.setText(this.dialogues[(FontMetrics.interviewIndex[(this.host.unlockedLevel - 1)] - 17)], box, true);
    }
    else {
      // Five entries, each beginning with spaces rather than '#', so their first line is drawn
      // left-aligned.
      this.narration = new String[] { "   \u597d\u60f3\u51fa\u53bb\u5750\u7f06\u8f66\u73a9\u5440\uff0c\u526a\u4e2a\u5c0f\u4eba\u513f\u505a\u4e2a\u65c5\u6e38\u7684\u6e38\u620f\u5427\u3002\u5c0f\u4eba\u513f\u5c31\u53eb\u5b83\u56e7\u56e7\u3002\u4e0d\u8fc7\u6e38\u620f\u561b\uff0c\u5c31\u662f\u732b\u5403\u9c7c\uff0c\u72d7\u5403\u8089\uff0c\u5965\u7279\u66fc\u6253\u5c0f\u602a\u517d\uff01\u8981\u4e0d\u7136\u5c31\u6ca1\u610f\u601d\u4e86~~~", "   \u55ef~~~~\u91ce\u5916\u7684\u7a7a\u6c14\u679c\u7136\u6bd4\u8f83\u65b0\u9c9c\uff01\u6574\u4e2a\u4eba\u90fd\u7cbe\u795e\u4e86\u8bb8\u591a\u554a\uff01\u597d\u6e5b\u84dd\u7684\u5929\u7a7a\uff0c\u597d\u5e7f\u9614\u7684\u5927\u5730\uff0c\u597d\uff0c\u597d\u56e7\u7684\u9752\u86d9\u2026\u2026", "   \u54a6\uff1f\u4e0b\u9762\u597d\u50cf\u662f\u4e1c\u65b9\u660e\u73e0\u54c7\uff0c\u8fd9\u4e0d\u662f\u4e0a\u6d77\u5417\uff1f\u679c\u7136\u662f\u7e41\u534e\u7684\u57ce\u5e02\u554a\uff0c\u8fde\u4e4c\u9f9f\u90fd\u8dd1\u5f97\u90a3\u4e48\u5feb\uff08- -b\uff09\uff01", "   \u51fa\u56fd\u65c5\u6e38\u561b\uff0c\u603b\u8981\u770b\u4e00\u4e9b\u4e16\u754c\u5947\u8ff9\u2014\u2014\u90a3\u5f53\u7136\u662f\u590d\u6d3b\u8282\u5c9b\u7684\u5de8\u4eba\u96d5\u50cf\u5566\uff01\u4e0d\u8fc7\u6211\u8fd8\u662f\u89c9\u5f97\u4e3b\u4eba\u526a\u7684\u90a3\u6761\u5728\u7a7a\u4e2d\u98de\u821e\u7684\u86c7\u66f4\u5947\u8ff9\u4e00\u70b9\u2026\u2026", "   \u5b87\u5b99\u98de\u8239\uff1f\u661f\u661f\uff1f\u539f\u6765\u592a\u7a7a\u4e2d\u8fd8\u6709\u5927\u6cb3\u9a6c\u554a\uff01\u8fd9\u90fd\u662f\u4ec0\u4e48\u554a\uff1f\u5b87\u5b99\u679c\u7136\u5f88\u795e\u5947\u554a\uff01\u4e3b\u4eba\u4f60\u592a\u6076\u641e\u5566\uff01" };

      // Narration uses currentLevel, unlike the dialogue path, which uses unlockedLevel; the group
      // indexes both the icon name and the narration array, so it must be 0 to 4.
      int group = FontMetrics.narrationGroup[(this.host.currentLevel - 1)];

      // For example, group 2 loads "/dramaIcon/drama12.png" and shows narration entry 2.
      this.icon = GameUtils.loadImage("/dramaIcon/drama1" + group + ".png");

      this.textBox = new ScrollText();
      // A 120-pixel box holds 6 lines of 20 pixels, so a narration scrolls only when it wraps to 7
      // or more lines; the 140-pixel dialogue box scrolls at 8 or more.
      int[] box = new int[] { this.host.textBoxX, 180, this.host.textBoxWidth, 120 };
      // Passing true starts scrollable text one line below the top of the box.
      this.textBox.setText(this.narration[group], box, true);
    }
  }
  
  public final void handleKey(int keyCode) {
    // In narration mode any key goes to screen 8.
    if (!this.unlocked)
      this.host.changeScreen(8);
    else if (this.host.unlockedLevel >= this.host.levelCount) {
      // In the final unlocked case only key -7 leaves, going to screen 13; other keys are ignored.
      if (keyCode == -7)
        this.host.changeScreen(13);
    }
    else
      this.host.changeScreen(16);
  }

  public final void nextFrame()
  {
    Messages.messageBuffer.append("L145" + (this.textBox == null));
    // The null check lets nextFrame run between reset and update without touching a text box.
    if (this.textBox != null)
      this.textBox.tick();
  }
}
