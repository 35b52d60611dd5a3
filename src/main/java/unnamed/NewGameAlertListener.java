/*
 * Handles the two commands of a confirmation alert. OK sends the GolfMenu owner to a freshly built
 * game screen, cancel returns the owner to its previous screen, and any other command is ignored.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listener for the "new game" confirmation alert.
 */
final class NewGameAlertListener implements CommandListener {
	private final Command okCommand;
	private final Command cancelCommand;
	private final GolfMenu owner;

	NewGameAlertListener(GolfMenu owner, Command okCommand, Command cancelCommand) {
		this.owner = owner;
		this.okCommand = okCommand;
		this.cancelCommand = cancelCommand;
	}

	public final void commandAction(Command command, Displayable display) {
		// Compares against the stored command objects, so only those exact commands trigger
		// navigation.
		if (okCommand.equals(command)) {
			owner.showScreen(owner.buildGameScreen(true), false);
		} else if (cancelCommand.equals(command)) {
			owner.goBack();
		}
	}
}
