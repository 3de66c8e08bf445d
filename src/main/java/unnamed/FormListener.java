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
        // A null text becomes an empty number, and the number is read before releaseFields runs.
        owner.canvas.menuScreen.phoneNumber = owner.textField.getString() ==null?"":owner.textField.getString();
        owner.previousScreen.showDisplayable(owner.previousScreen);
        RegionPickerPage.releaseFields(owner);
    } 
    else if (c == owner.cancelCommand)
    {
        // Cancel leaves phoneNumber unchanged.
        owner.previousScreen.showDisplayable(owner.previousScreen);
        RegionPickerPage.releaseFields(owner);
    }
}
}
