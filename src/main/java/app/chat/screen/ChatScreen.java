/*
 * Adds a current-message slot to the cached scene, read and replaced by subclasses.
 */
package app.chat.screen;

import app.chat.message.Message;

public class ChatScreen extends CachedScene {
	private Message currentMessage;
	public Message getCurrentMessage() {
		return currentMessage;
	}
	public void setCurrentMessage(Message currentMessage) {
		this.currentMessage = currentMessage;
	}
}
