/*
 * Callback that receives the party picked from a slot and that slot's index.
 */
package app.character.editor;

public interface PartySelectListener {

	void onPartySelected(Party party, int index);

}
