package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class FormListener implements CommandListener 
{
	private final RegionPickerPage owner;
	
FormListener(RegionPickerPage owner) { this.owner = owner; }

public final void commandAction(Command c, Displayable d)
{
    if (c == owner.okCommand)
    {
        // A null text becomes an empty name, and the name is read before releaseFields runs.
        owner.canvas.menuScreen.playerName = owner.textField.getString() ==null?"":owner.textField.getString();
        owner.palette.showDisplayable(owner.palette);
        RegionPickerPage.releaseFields(owner);
    } 
    else if (c == owner.cancelCommand)
    {
        // Cancel leaves playerName unchanged.
        owner.palette.showDisplayable(owner.palette);
        RegionPickerPage.releaseFields(owner);
    }
}
}
