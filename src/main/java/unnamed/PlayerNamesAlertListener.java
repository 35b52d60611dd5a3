/*
 * Handles the player-names alert. OK moves the GolfMenu owner to a newly built game screen, cancel
 * calls goBack, and any other command does nothing. The behaviour is the same as the new-game
 * alert listener.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Listener for the player-names alert confirmation dialog.
 */
final class PlayerNamesAlertListener implements CommandListener {
	private final Command okCommand;
	private final Command cancelCommand;
	private final GolfMenu owner;

	PlayerNamesAlertListener(GolfMenu owner, Command okCommand, Command cancelCommand) {
		this.owner = owner;
		this.okCommand = okCommand;
		this.cancelCommand = cancelCommand;
	}

	public final void commandAction(Command command, Displayable display) {
		if (okCommand.equals(command)) {
			owner.showScreen(owner.buildGameScreen(true), false);
		} else if (cancelCommand.equals(command)) {
			owner.goBack();
		}
	}
}
