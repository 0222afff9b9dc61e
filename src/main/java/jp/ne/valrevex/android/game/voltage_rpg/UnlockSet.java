/*
 * Groups up to two character classes and up to two skills that one unlock grants.
 */
package jp.ne.valrevex.android.game.voltage_rpg;

import app.engine.core.SelectableList;
import app.character.editor.CharacterClass;
import app.character.editor.SkillType;

public class UnlockSet {
	public UnlockSet(CharacterClass male, CharacterClass female, SkillType s1, SkillType s2){
		characters = new SelectableList<CharacterClass>();
		// Null arguments are skipped, so each list holds zero to two entries; table entry 5, for
		// example, gives two classes and an empty skill list.
		if ( male != null ) {
			characters.add(male);
		}
		if ( female != null ){
			characters.add(female);
		}
		skills = new SelectableList<SkillType>();
		if ( s1 != null ){
			skills.add(s1);
		}
		if ( s2 != null ){
			skills.add(s2);
		}
	}

	public SelectableList<SkillType> getSkills(){
		return skills;
	}
	
	public SelectableList<CharacterClass> getCharacters(){
		return characters;
	}
	
	private SelectableList<CharacterClass> characters;
	private SelectableList<SkillType> skills;
}
