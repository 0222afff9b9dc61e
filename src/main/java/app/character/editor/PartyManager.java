/*
 * Keeps 50 party slots in memory and stores them as one preference string under "common_parties".
 * Entries are joined by ";" and each entry is "index+memo+name+data"; loading fills slots in
 * place.
 */
package app.character.editor;

import app.engine.core.ServiceLocator;
import app.engine.core.Storage;
import app.engine.TextBuilder;

public class PartyManager {
	
	private Party[] parties;
	
	public PartyManager() {
		parties = new Party[50];
	}
	
	/**
	 * Returns clone() of the stored party, or null for an empty slot. An index outside 0..49
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Party getParty(int index) {
		if (parties[index] == null) return null;
		return parties[index].clone();
	}
	
	public String toSaveString() {
		TextBuilder sb = new TextBuilder();
		for (int i=0; i<parties.length; i++) {
			if (parties[i] == null) continue;
			// When slot 0 is empty the string starts with ";", which gives an empty piece that
			// parseSaveString skips.
			if (i != 0) sb.append(";");
			sb.appendInt(i);sb.appendChar('+');
			sb.append(parties[i].getMemo());sb.appendChar('+');
			sb.append(parties[i].getName());sb.appendChar('+');
			sb.append(parties[i].serialize());
		}
		return sb.toString();
	}
	
	public boolean loadFromPreferences() {
		String str = ServiceLocator.preferences().getString("common_parties", null);
		// Returns false when nothing is stored. Slots missing from the string keep their current
		// contents.
		if (str == null) return false;
		String[] pieces = str.split(";");
		for (int i=0; i<pieces.length; i++) {
			parseSaveString(pieces[i]);
		}
		return true;
	}
	
	public boolean saveToPreferences() {
		Storage pref = ServiceLocator.preferences();
		pref.putString("common_parties", toSaveString());
		pref.commit();
		return true;
	}
	
	public void setParty(int index, Party party) {
		parties[index] = party;
	}
	
	public void parseSaveString(String str) {
		if (str.equals("")) return;
		// 「番号+メモ+名前+データ」の4項目ずつ読み込む
		String[] fields = str.split("\\+");
		for (int j=0; j<fields.length; j+=4) {
			int idx = Integer.parseInt(fields[j]);
			if (idx < 0 || 50 <= idx) break;
			parties[idx] = new Party(true, fields[j+1], fields[j+2], fields[j+3]);
		}
	}
	
}
