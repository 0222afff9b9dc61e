/*
 * Holds one roster entry (class, name, leader flag, up to two skills and a grid cell) and converts
 * it to and from a comma-separated line. Setting the name recomputes characterId from the name and
 * the class, so the class must be known first. Skill capacity follows the leader flag: one skill
 * normally, two for a leader.
 */
package app.character.editor;

import app.engine.core.SelectableList;
import app.engine.core.ServiceLocator;
import app.engine.TextBuilder;

public class CharacterData implements Cloneable {
	private String name;
	private CharacterClass job;
	private SelectableList<SkillType> skills;
	private boolean leader;
	private int gridX, gridY, characterId;

	public CharacterData(CharacterClass job) {
		this.job = job;
		setName("");

		skills = new SelectableList<>();
		// -1 marks an unplaced character; isPlaced tests gridX only.
		gridX = -1;
		gridY = -1;
		characterId = -1;
	}

	/**
	 * Reads the eight fields serialize writes: class, name, leader, two skill slots, one unused
	 * slot, gridX and gridY. An unknown class leaves job null, empty or unknown skill slots are
	 * skipped, and a line with fewer than eight fields throws.
	 */
	public CharacterData(String data) {
		setName("");
		skills = new SelectableList<>();

		String[] items = data.split(",");

		try {
			job = CharacterClass.valueOf(items[0]);
		} catch(Exception e) {
		}

		// Runs after job is set so the id lookup sees the class; the earlier setName("") ran with
		// job still null and got -1.
		setName(items[1]);
		leader = Boolean.parseBoolean(items[2]);

		for(int i = 0; i < 2; i++) {
			try {
				SkillType skill = SkillType.valueOf(items[3 + i]);

				if(skill != null) {
					skills.add(skill);
				}
			} catch(Exception e) {
			}
		}

		gridX = Integer.parseInt(items[6]);
		gridY = Integer.parseInt(items[7]);
	}

	public SkillType[] getSkills() {
		return CollectionUtil.toSkillArray(skills);
	}

	/**
	 * Clearing leadership removes skills from the end until one remains and returns the last one
	 * removed: [A, B] leaves [A] and returns B. In every other case it returns null.
	 */
	public SkillType setLeader(boolean leader) {
		this.leader = leader;

		SkillType last = null;

		if(!leader) {
			while(1 < skills.size()) {
				last = skills.remove(skills.size() - 1);
			}
		}

		return last;
	}

	public int getGridX() {
		return gridX;
	}

	public int getCharacterId() {
		return characterId;
	}

	public void setName(String name) {
		if(name == null) {
			name = "";
		}

		this.name = name;

		characterId = CharacterIcons.getCharacterId(name, job);
	}

	public String getName() {
		return name;
	}

	public boolean containsSkill(SkillType skill) {
		return skills.contains(skill);
	}

	public void removeFirstSkill() {
		if(skills.size() > 0) {
			skills.remove(0);
		}
	}

	public boolean hasSkills() {
		return skills.size() != 0;
	}

	public SkillType addSkill(SkillType skill) {
		SkillType removedSkill = null;

		// Capacity is 2 for a leader, otherwise 1; a full list drops its last skill first: [A]
		// plus B returns A and leaves [B].
		if(leader && skills.size() == 2 || !leader && skills.size() == 1) {
			removedSkill = skills.remove(skills.size() - 1);
		}

		skills.add(skill);

		return removedSkill;
	}

	public void setGridPosition(int column, int row) {
		gridX = column;
		gridY = row;
	}

	public boolean isPlaced() {
		return gridX != -1;
	}

	public int getGridY() {
		return gridY;
	}

	/**
	 * An index of 2 or more returns null and changes nothing; an index past the end appends, so X
	 * at index 1 on [A] gives [A, X] and returns null.
	 */
	public SkillType replaceSkillAt(SkillType newSkill, int index) {
		if(2 <= index) {
			return null;
		}

		SkillType previous = null;

		if(skills.size() > index) {
			previous = skills.remove(index);
			skills.insert(index, newSkill);
		} else {
			skills.add(newSkill);
		}

		return previous;
	}

	public String serialize() {
		TextBuilder builder = new TextBuilder();
		builder.append(job.toString());
		builder.appendChar(',');
		builder.append(name);
		builder.appendChar(',');
		builder.appendBoolean(leader);
		builder.appendChar(',');

		// Both skill slots and the unused field are always written, empty when absent, so the grid
		// values stay the last two fields.
		for(int i = 0; i < 2; i++) {
			if(i < skills.size()) {
				builder.append(skills.get(i).toString());
			} else {
				builder.append("");
			}

			builder.appendChar(',');
		}

		for(int i = 0; i < 1; i++) {
			builder.append("");
			builder.appendChar(',');
		}

		builder.appendInt(gridX);
		builder.appendChar(',');
		builder.appendInt(gridY);

		return builder.toString();
	}

	@Override
	public String toString() {
		return serialize();
	}

	@Override
	public CharacterData clone() {
		// The skill list is rebuilt so edits to the copy's skills leave the original's list alone;
		// on failure the applet handles the exception and null is returned.
		CharacterData copy = null;

		try {
			copy = (CharacterData)super.clone();
			copy.skills = new SelectableList<>();

			for(int i = 0; i < skills.size(); i++) {
				copy.skills.add(skills.get(i));
			}
		} catch(Exception e) {
			ServiceLocator.getApplet().handleException(e);
		}

		return copy;
	}

	public CharacterClass getJob() {
		return job;
	}

	public boolean isLeader() {
		return leader;
	}

	/**
	 * Keeps the skills that are not reactive, in list order.
	 */
	public SkillType[] getAvailableSkills() {
		SelectableList<SkillType> resultSkills = new SelectableList<>();

		for(int i = 0; i < skills.size(); i++) {
			if(!skills.get(i).isReactive()) {
				resultSkills.add(skills.get(i));
			}
		}

		return CollectionUtil.toSkillArray(resultSkills);
	}

	public boolean removeSkill(SkillType skill) {
		return skills.remove(skill) != null;
	}

	public void resetCharacterId() {
		characterId = -1;
	}
}
