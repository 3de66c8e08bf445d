/*
 * Draws and drives a drop-down list of strings. Closed, it shows the committed choice in a box
 * beside a button. After open is called, paint grows a panel over a few calls and then lists up to
 * three rows with a highlighted cursor and a scrollbar. openFrames counts those paint calls, and
 * handleKey ignores keys until the count passes 3. Confirming copies cursor into selectedIndex,
 * which handleKey always returns.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionField
{
    private int visibleRows = 3;
    /**
     * Paint calls since the list opened; set to -1 when it closes.
     */
    private int openFrames;
    
    public byte selectedIndex;
    
    /**
     * Highlighted row while the list is open. topIndex is the first row shown, and selectedIndex
     * stays the committed choice until a confirm key.
     */
    private byte cursor;    //位置
    
    private byte topIndex;
    
    private GameCanvas owner;
    private int itemCount;                                   //条目数
    public boolean open;

    private int x;
    private int y;

    private String[] items;
    private int rowHeight = 26;
    private int width = 98;

    public OptionField(GameCanvas game, String[] array)
    {
        owner = game;
        setItems(array);
    }

    public final void setItems(String[] array)
    {
        items = array;
        itemCount = items.length;
        selectedIndex = 0;
        cursor = 0;
        topIndex = 0;
        openFrames = 0;
    }
    
    public final void setPosition(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
    //弹出时有动画效果
    public final void paint(Graphics g, boolean focused)
    {
        if (open) 
        {
            openFrames++;
            drawClosed(g, true);
            // paint moves the y field down as it draws, so setPosition must be called again before
            // each paint while the list is open.
            y += rowHeight + 1;
            int lineHeight = FontMetrics.lineHeight;
            int shownRows = itemCount < visibleRows ? itemCount : visibleRows;
            if (openFrames > 3) 
            {
                // With a line height of 16 and three rows, this is 18 * 3 + 2 = 56 pixels.
                int fieldHeight = (lineHeight + 2) * shownRows + 2;
                GameCanvas.drawPanel(g, x, y, width, fieldHeight, false);
                g.setColor(0xFFFFFF);
                g.fillRect(x + 1 + 1, y + 1 + 1, width - 4 - 4, fieldHeight - 2 - 2);
                y += 2 + 1;
                
                for (int k = topIndex; k < itemCount && k < topIndex + visibleRows; k++) 
                {
                    //所处位置的过亮显示
                    if (k == cursor) 
                    {
                        g.setColor(0xEDCAAA);
                        g.fillRect(x + 2, y - 1, width - 4, lineHeight);
                        g.setColor(0xFFFFFF);
                        g.drawString(items[k], x + 5, y, 0);
                    } 
                    else 
                    {
                        g.setColor(0);
                        g.drawString(items[k], x + 5, y, 0);
                    }
                    y += lineHeight + 2;
                }
                drawScrollbar(g, x + width - 4, y - fieldHeight, fieldHeight - 2);
                return;
            }
            // The integer shownRows/3 is 1 for three items and 0 for fewer, so short lists get no
            // growing box. With a line height of 16 the box grows to 18, 36 and then 54 pixels.
            int h = (lineHeight + 2) * (openFrames * (shownRows / 3));
            GameCanvas.drawPanel(g, x, y, width, h, false);
            g.setColor(0xFFFFFF);
            g.fillRect(x + 2, y + 2, width - 4 - 4, h - 4);
           
        } else 
            drawClosed(g, focused);
    }
    

    private void drawClosed(Graphics g, boolean selected)
    {
        GameCanvas.drawPanel(g, x+2, y+2, width-4, rowHeight-4, selected);
        g.setColor(0);
        g.drawString(items[selectedIndex], x+6, y+5, 0);
        GameCanvas.drawPanel(g, x + width+2, y+2, rowHeight-4, rowHeight-4, false);
        owner.screenParts.drawParts(g, x + width + 11+2, y+8, 36);
    }

    public final int handleKey(int key) 
    {
        // Keys do nothing while closed and during the opening frames, when openFrames is -1 to 3.
        if (openFrames <= 3)
            return selectedIndex;
        switch(key)
        {
        case -4:
        case -2:
            if(cursor < itemCount - 1)
                cursor++;
            // Scrolls once the cursor passes the last shown row: with topIndex 0, moving to row 3
            // gives 0 + 2 < 3, so topIndex becomes 1.
            if(topIndex+visibleRows-1 < cursor)
                topIndex++;
        	break;
        
        case -3:
        case -1:
            if(cursor > 0)
                cursor--;
            if(topIndex>cursor)
                topIndex--;
        	break;
            
        case -5:
        case -6:	// 选中后关闭
            open = false;
            openFrames = -1;
            selectedIndex=cursor;
        	break;
        // Closing with -7 keeps the old selectedIndex, and open later resets cursor to it.
        case -7:	// 此次不选中,关闭
            open = false;
            openFrames = -1;
        	break;
        }
        return selectedIndex;
    }

    public final void open(boolean isPopup) 
    {
        open = true;
        openFrames = 0;
        cursor = selectedIndex;
        // Starts the view at the selected row when three rows fit below it, and otherwise shows
        // the last three. With five items, selected 1 gives topIndex 1 and selected 3 gives 2.
        if(selectedIndex+visibleRows < itemCount)
        {
            topIndex = selectedIndex;
        }
        else if(itemCount > visibleRows)
        {
        	topIndex = (byte) (itemCount - visibleRows);	
        }
        else
        {
        	topIndex = 0;
        }
    }
    
    public final void setSelected(byte index)
    {
        selectedIndex = index;
        this.cursor = index;
    }
    
    private void drawScrollbar(Graphics g, int x, int y, int fieldHeight)
    {
        if (itemCount > visibleRows)
        {
            g.setColor(0xCCCCCC);
            g.fillRect(x, y, 2, fieldHeight);
            
            g.setColor(0x999999);
            int scrollbarHeight = 15;
            // The 15-pixel thumb moves in proportion to cursor. With a height of 54 and five
            // items, cursor 2 gives 2 * 39 / 5 = 15, and the last row is pinned to 39 rather than
            // 31.
            int offset = cursor * (fieldHeight - scrollbarHeight) / itemCount;
            
            if (cursor == itemCount - 1) 
            {
                offset = fieldHeight - scrollbarHeight;
            }
            
            g.fillRect(x - 1, y + offset, 4, scrollbarHeight);
        }
    }
}
