/*
 * Handles the OK and Cancel commands it was built with. OK builds a new game through
 * GolfMenuController.startNewGame and displays it without recording history. Cancel calls goBack
 * on the owner, and any other command does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class SettingsCommandListener implements CommandListener {
   private final Command okCommand;
   private final Command cancelCommand;
   private final GolfMenuController owner;

   SettingsCommandListener(GolfMenuController menuController, Command okCommand, Command cancelCommand) {
      this.owner = menuController;
      this.okCommand = okCommand;
      this.cancelCommand = cancelCommand;
   }

   public final void commandAction(Command command, Displayable displayable) {
      if(this.okCommand.equals(command)) {
         GolfMenuController.showScreenWithoutHistory(this.owner, GolfMenuController.startNewGame(this.owner));
      } else if(this.cancelCommand.equals(command)) {
         this.owner.goBack();
      }

   }
}
