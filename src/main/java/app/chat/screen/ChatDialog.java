/*
 * Two-sided chat screen that tracks the player's and computer's messages and tallies results per
 * recorded message.
 */
package app.chat.screen;

import app.engine.core.ServiceLocator;
import app.engine.Clock;

import app.chat.message.Message;
import app.chat.message.ui.CommandButton;

/**
 * Phase 1 shows a cancel button and phase 2 hides it; reset returns to phase 1 and recordMessage
 * moves to phase 2.
 */
public abstract class ChatDialog extends ChatScreen {
	protected Message computer;
	protected boolean noComputer;
	protected Message lastMessage;
	protected boolean firstPlayer;
	protected boolean thinking;

	protected CommandButton cancelButton;
	protected int winCount, loseCount;

	public ChatDialog(String pComputer, boolean pFirstPlayer) {
		firstPlayer = pFirstPlayer;
		// A null computer text marks the dialog as having no computer side.
		noComputer = pComputer == null;
		setCurrentMessage(new Message("-", ServiceLocator.getStrings().get("you")));
		computer = new Message(pComputer, ServiceLocator.getStrings().get("computer"));
	}

	private final long currentMinutes() {
		// Milliseconds from Clock.now() become whole minutes, e.g. 125000 ms gives 2.
		return Clock.now() / (60 * 1000);
	}

	private final void updateTime() {
		currentMinutes();
	}

	public Message getLastMessage() {
		return lastMessage;
	}

	public boolean isFirstPlayer() {
		return firstPlayer;
	}

	public boolean isThinking() {
		return thinking;
	}

	public void reset() {
		thinking = false;
		lastMessage = null;
		setPhase(1);
	}

	public void setThinking(boolean pThinking) {
		updateTime();
		thinking = pThinking;
	}

	public void setComputerMessage(Message pMessage) {
		computer = pMessage;
		// pMessage must not be null, since its text is read to set noComputer.
		noComputer = pMessage.getText() == null;
	}

	public void recordMessage(Message pMessage) {
		lastMessage = pMessage;
		// Compared by identity: only the exact current-message object counts as a win; any other
		// message, even with equal text, counts as a loss.
		if (getCurrentMessage() == pMessage) {
			winCount++;
		} else {
			loseCount++;
		}
		setPhase(2);
	}

	@Override
	public boolean onTouch(double pX, double pY, int pIndex) {
		return false;
	}

	@Override
	protected void init() {
		// The button is created hidden and is shown only when the phase changes to 1.
		cancelButton = new CommandButton(ServiceLocator.getCommonStrings().get("cancel"));
		cancelButton.setVisible(false);
		addComponent(cancelButton);
		relayout();
	}

	@Override
	protected void onPhaseChanged(int pState) {
		cancelButton.setVisible(pState == 1);
	}

	@Override
	protected void layout() {
		// Puts the button 10 from the right and 20 from the bottom; with width 480 and an 80-wide
		// button, x is 390.
		cancelButton.setPosition(width - cancelButton.getWidth() - 10, height - cancelButton.getHeight() - 20);
	}
}
