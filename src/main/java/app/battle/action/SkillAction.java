/*
 * Resolves one unit's skill as a queued animation and then commits its results to the battle. init
 * finds the acting unit, records the action, collects the units on each side of it and puts them
 * at their layout positions, then buildActions works out every HP, power and tempo change in
 * advance and queues the effects that display them. update advances only the head effect and the
 * floating damage numbers; once both are empty, dispose applies the stored changes and skill side
 * effects, handles rebirths, and either starts the next turn or shows the result. The
 * damage-number list and the field are handed to every BattleEffect through static fields set in
 * init.
 */
package app.battle.action;

import app.character.editor.Actor;
import app.character.editor.BattleField;
import app.character.editor.BattleScene;
import app.character.editor.CharacterClass;
import app.character.editor.CollectionUtil;
import app.character.editor.Layout;
import app.character.editor.SkillType;
import app.engine.core.Graphics;
import app.engine.core.MathUtil;
import app.engine.core.NumUtil;
import app.engine.core.Point;
import app.engine.core.SelectableList;

public class SkillAction extends FieldEffect {
	private BattleField battleField;
	private String skillName;
	private boolean playerSide;
	private int unitIndex;
	/**
	 * Unit indices passed to battleField.getUnit, together with the side flag that init derives
	 * from the skill and the acting unit.
	 */
	private int[] targetIndices;
	/**
	 * Effects play strictly in order: only the head is updated and drawn, and it is removed once
	 * it reports finished.
	 */
	private SelectableList<BattleEffect> actions;
	private Actor self;
	/**
	 * Holds just the acting unit, except for ROUND_BOW, where it becomes every living bow user on
	 * the acting side.
	 */
	private SelectableList<Actor> allies;
	private SelectableList<Actor> enemies;
	private SelectableList<DamageNumbers> damageNumbers;
	/**
	 * Per-unit changes with the same indices as allies and enemies. They are filled in
	 * buildActions but applied only in dispose, so effects can display them before any actor
	 * changes. A negative HP delta is damage.
	 */
	private int[] allyDeltas;
	private int[] allyPowerDeltas;
	private int[] enemyDeltas;
	private int[] enemyPowerDeltas;
	private int[] enemyTempoDeltas;
	/**
	 * Indexed like enemies and filled by applyReflections; both stay false for skills that cannot
	 * be reflected.
	 */
	private boolean[] counterFlags;
	private boolean[] reflectFlags;
	/**
	 * Set when applyDamage doubled the attacker's power; only SwordEffect receives it.
	 */
	private boolean doubled;
	/**
	 * At most one ally is revived per action, while every qualifying enemy is collected in
	 * enemyRebirths.
	 */
	private Actor allyRebirth;
	private SelectableList<Actor> enemyRebirths = new SelectableList<>();

	public SkillAction(BattleScene battle, boolean playerSide, int unitIndex, String skillName, int[] targetIndices) {
		super(battle);
		this.battleField = battle.getBattleField();
		this.skillName = skillName;
		this.playerSide = playerSide;
		this.unitIndex = unitIndex;
		this.targetIndices = targetIndices;

		initialize();
	}

	/**
	 * Rolls one randomized damage value from the acting unit's power and spreads it over all
	 * targets. Reflection sends the damage back to the attacker and spares the target. A counter
	 * hurts both sides.
	 */
	private final void applyDamage(int actorIndex, Actor[] targetActors) {
		int actorPower = self.getPower();
		
		// Because of operator precedence, a critical unit always doubles. Otherwise only an
		// assassin using "sword" doubles, on a 20 in 100 roll, and the roll is drawn only in that
		// case.
		if (self.isCritical() || (self.getCharacterClass() == CharacterClass.ASSASSIN_F || self.getCharacterClass() == CharacterClass.ASSASSIN_M) && skillName.equals("sword") && battleField.getRandom().nextInt(100) < 20) {
			actorPower *= 2;
			doubled = true;
		}

		// Negated so that the same value can be added straight into HP deltas.
		int randomizedDamage = -randomizeDamage(actorPower);

		for (int target = 0; target < targetActors.length; ++target) {
			if (reflectFlags[target]) {
				if (targetActors[target].isAwakened()) {
					// An awakened reflector returns half again as much: with damage -10, the
					// attacker's delta falls by -15.
					allyDeltas[actorIndex] += MathUtil.round(randomizedDamage * 3 / 2);
					continue;
				}
				allyDeltas[actorIndex] += randomizedDamage;
				continue;
			}

			if (counterFlags[target]) {
				// The target takes the full hit. The attacker takes half of it, or the full amount
				// if the target is awakened: with -10, the attacker gets -5.
				int counterDamage = targetActors[target].isAwakened() ? randomizedDamage : MathUtil.round(randomizedDamage / 2);
				allyDeltas[actorIndex] += counterDamage;
				enemyDeltas[target] += randomizedDamage;
				continue;
			}
			
			enemyDeltas[target] += randomizedDamage;
		}
	}

	/**
	 * Builds the effect queue between an opening TurnEffect (true) and a closing TurnEffect
	 * (false) that lists only the surviving allies. Along the way it fills the delta arrays and
	 * picks out rebirths.
	 */
	private final void buildActions() {
		actions = new SelectableList<>();

		final Actor[] enemyActors = CollectionUtil.toUnitArray(enemies);
		final Actor[] allyActors = CollectionUtil.toUnitArray(allies);

		actions.add(new TurnEffect(skillName, allyActors, enemyActors, true));

		int selfIndex;

		// Needed because, for ROUND_BOW, allies can hold several units and the acting unit may not
		// be at index 0.
		for (selfIndex = 0; selfIndex < allyActors.length; ++selfIndex) {
			if (allyActors[selfIndex].equals(self)) {
				break;
			}
		}

		// falls back to the first ally when the acting unit is not among the allies
		if (selfIndex >= allyActors.length) {
			selfIndex = 0;
		}

		// The arrays must exist before applyReflections, which writes into the flag arrays.
		allyDeltas = new int[allies.size()];
		allyPowerDeltas = new int[allies.size()];
		enemyDeltas = new int[enemies.size()];
		enemyPowerDeltas = new int[enemies.size()];
		enemyTempoDeltas = new int[enemies.size()];
		counterFlags = new boolean[enemies.size()];
		reflectFlags = new boolean[enemies.size()];

		applyReflections();

		if (skillName.equals("sword")) {
			applyDamage(selfIndex, enemyActors);
			actions.add(new SwordEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags, doubled));
		} else if (skillName.equals("bow")) {
			applyDamage(selfIndex, enemyActors);
			actions.add(new ArrowEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
		} else if (skillName.equals("magic")) {
			applyDamage(selfIndex, enemyActors);
			actions.add(new MagicEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
		} else if (skillName.equals("heal")) {
			// Runs the damage path and then flips the targets' deltas to positive so they gain HP.
			// Any reflected or countered amount stays negative on the caster.
			applyDamage(selfIndex, enemyActors);

			for (int i = 0; i < enemyDeltas.length; ++i) {
				enemyDeltas[i] *= -1;
			}

			actions.add(new HealEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
		} else if (skillName.equals("cheer")) {
			int cheerPower;

			// The first target's power gain is 70% of the caster's power when their classes differ
			// and 30% when they match, then randomized by up to ±10%.
			if (!allyActors[0].getCharacterClass().isSameClass(enemyActors[0].getCharacterClass())) {
				cheerPower = (int) (allyActors[0].getPower() * 0.7);
			} else {
				cheerPower = (int) (allyActors[0].getPower() * 0.3);
			}

			enemyPowerDeltas[0] = randomizeDamage(cheerPower);
			actions.add(new CheerEffect(skillName, allyActors, enemyActors, enemyPowerDeltas));
		} else if (skillName.equals("guard")) {
			// No deltas are set; dispose marks the allies as guarding only when the skill is
			// "guard" and clears the flag for every other skill.
			actions.add(new PowerUpEffect(skillName, allyActors, enemyActors));
		} else {
			// Any other name must match a SkillType constant, or valueOf throws
			// IllegalArgumentException.
			switch (SkillType.valueOf(skillName)) {
				case CHARGE:
					// The target's power grows by the caster's current power.
					enemyPowerDeltas[0] = self.getPower();
					actions.add(new PowerUpEffect(skillName, allyActors, enemyActors));
					break;
				case HP_CHANGE: {
					int allyHp = allyActors[0].getHp();
					int enemyHp = enemyActors[0].getHp();
					// Swaps the HP values: with ally 30 and target 80, the ally gets +50 and the
					// target -50.
					allyDeltas[0] = enemyHp - allyHp;
					enemyDeltas[0] = -allyDeltas[0];
					actions.add(new FadeEffect(skillName, allyActors, enemyActors));
					break;
				}
				case DOUBLE_KILL:
					// The target's HP is set to zero unless it has DOUBLE_KILL_AVOIDANCE. The
					// caster always drops to zero, and its REBIRTH is consumed before the rebirth
					// scan below.
					if (!enemyActors[0].hasSkill(SkillType.DOUBLE_KILL_AVOIDANCE)) {
						enemyDeltas[0] = -enemyActors[0].getHp();
					}

					allyActors[0].consumeSkill(SkillType.REBIRTH);
					allyDeltas[0] = -allyActors[0].getHp();
					actions.add(new DoubleKillEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas));
					break;
				case TRUE_CRITICAL:
					// A 33 in 100 roll kills the target. Otherwise the caster dies and loses
					// REBIRTH, and dispose uses the zero ally delta to tell the success case
					// apart.
					if (battleField.getRandom().nextInt(100) < 33) {
						enemyDeltas[0] = -enemyActors[0].getHp();
					} else {
						allyDeltas[0] = -allyActors[0].getHp();
						allyActors[0].consumeSkill(SkillType.REBIRTH);
					}

					actions.add(new DoubleKillEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas));
					break;
				case POWER_CHANGE: {
					int allyPower = allyActors[0].getPower();
					int enemyPower = enemyActors[0].getPower();
					allyPowerDeltas[0] = enemyPower - allyPower;
					enemyPowerDeltas[0] = -allyPowerDeltas[0];
					actions.add(new FadeEffect(skillName, allyActors, enemyActors));
					break;
				}
				case SWITCH:
					actions.add(new SwitchEffect(skillName, allyActors, enemyActors));
					break;
				case DEPUTY:
					actions.add(new ImageSlideEffect(skillName, allyActors, enemyActors));
					break;
				case SKIP:
					// Costs one fifth of max HP, rounded up: max HP 52 gives 52/5 = 10, and the
					// remainder makes it -11.
					allyDeltas[0] = -MathUtil.round(allyActors[0].getMaxHp() / 5);

					if (allyActors[0].getMaxHp() % 5 != 0) {
						--allyDeltas[0];
					}

					actions.add(new TempoEffect(skillName, allyActors, enemyActors, allyDeltas));
					break;
				case REMOVE_SKILL:
					// Costs one third of max HP, rounded up: max HP 50 gives 16, plus 1 for the
					// remainder, so -17.
					allyDeltas[0] = -MathUtil.round(allyActors[0].getMaxHp() / 3);

					if (allyActors[0].getMaxHp() % 3 != 0) {
						--allyDeltas[0];
					}

					actions.add(new TempoEffect(skillName, allyActors, enemyActors, allyDeltas));
					break;
				case ANTI_HEALING:
					// Deals damage like magic and does not negate it, even though HealEffect shows
					// it.
					applyDamage(selfIndex, enemyActors);
					actions.add(new HealEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
					break;
				case ROUND_BOW:
					applyDamage(selfIndex, enemyActors);
					
					// If the caster took counter or reflect damage, each other bow user also takes
					// a randomized hit equal to its own power. If the first target was hit, each
					// other bow user's randomized power is added to the damage on that target
					// only.
					if (allyDeltas[selfIndex] != 0) {
						for (int i = 0; i < allyActors.length; ++i) {
							if (i != selfIndex) {
								allyDeltas[i] = -randomizeDamage(allyActors[i].getPower());
							}
						}
					}

					if (enemyDeltas[0] != 0) {
						for (int i = 0; i < allyActors.length; ++i) {
							if (i != selfIndex) {
								enemyDeltas[0] -= randomizeDamage(allyActors[i].getPower());
							}
						}
					}

					actions.add(new ArrowEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
					break;
				case DOUBLE_ATTACK:
					applyDamage(selfIndex, enemyActors);

					// Doubles every delta, including reflected and countered damage.
					for (int i = 0; i < allyDeltas.length; ++i) {
						allyDeltas[i] *= 2;
					}

					for (int i = 0; i < enemyDeltas.length; ++i) {
						enemyDeltas[i] *= 2;
					}

					actions.add(new SwordSlashEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
					break;
				case MAGIC_FOCUS:
					applyDamage(selfIndex, enemyActors);
					// Only the first target's delta and the first ally's delta are doubled.
					enemyDeltas[0] *= 2;
					allyDeltas[0] *= 2;
					actions.add(new MagicEffect(skillName, allyActors, enemyActors, allyDeltas, enemyDeltas, reflectFlags, counterFlags));
					break;
				case HIGH_TEMPO: {
					double tempoBase;

					if (!allyActors[0].getCharacterClass().isSameClass(enemyActors[0].getCharacterClass())) {
						tempoBase = allyActors[0].getPower() * 0.7;
					} else {
						tempoBase = allyActors[0].getPower() * 0.3;
					}

					// Example: a power of 100 against a different class gives 70, halved to 35,
					// then randomized. If the target's tempo is 430, a gain of 35 would exceed the
					// cap, so the delta becomes 20.
					int tempoGain = MathUtil.round(MathUtil.round(tempoBase) / 2);
					enemyTempoDeltas[0] = randomizeDamage(tempoGain);
					int currentTempo = enemyActors[0].getTempo();

					// tempo is capped at 450
					if (450 < currentTempo + enemyTempoDeltas[0]) {
						enemyTempoDeltas[0] = 450 - enemyActors[0].getTempo();
					}

					actions.add(new CheerEffect(skillName, allyActors, enemyActors, enemyTempoDeltas));
					break;
				}
				default:
					break;
			}
		}

		// Guarding halves incoming damage. Integer division truncates first, so -17 becomes -8.
		for (int i = 0; i < allyDeltas.length; ++i) {
			if (allyActors[i].isGuarding() && allyDeltas[i] < 0) {
				allyDeltas[i] = MathUtil.round(allyDeltas[i] / 2);
			}
		}

		for (int i = 0; i < enemyActors.length; ++i) {
			if (enemyActors[i].isGuarding() && enemyDeltas[i] < 0) {
				enemyDeltas[i] = MathUtil.round(enemyDeltas[i] / 2);
			}
		}

		SelectableList<Actor> survivors = new SelectableList<>();

		// Surviving allies are judged after guard halving. Units that are revived are still left
		// out of the closing TurnEffect.
		for (int i = 0; i < allyActors.length; ++i) {
			if (allyActors[i].getHp() + allyDeltas[i] > 0) {
				survivors.add(allyActors[i]);
			}
		}

		SelectableList<Actor> reborn = new SelectableList<>();

		int allyIndex = 0;

		// only the first fallen ally with an unused rebirth is revived
		do {
			if (allyIndex >= allyActors.length) {
				break;
			}

			if (allyActors[allyIndex].getHp() + allyDeltas[allyIndex] <= 0 && allyActors[allyIndex].hasSkill(SkillType.REBIRTH) && !allyActors[allyIndex].isRebirthUsed()) {
				allyRebirth = allyActors[allyIndex];
				reborn.add(allyRebirth);
				break;
			}

			++allyIndex;
		} while (true);

		// Unlike allies, every fallen enemy with an unused REBIRTH is revived.
		for (int i = 0; i < enemyActors.length; ++i) {
			if (enemyActors[i].getHp() + enemyDeltas[i] <= 0 && enemyActors[i].hasSkill(SkillType.REBIRTH) && !enemyActors[i].isRebirthUsed()) {
				enemyRebirths.add(enemyActors[i]);
				reborn.add(enemyActors[i]);
			}
		}

		if (reborn.size() != 0) {
			actions.add(new RebirthEffect(skillName, allyActors, enemyActors, reborn));
		}

		actions.add(new TurnEffect(skillName, CollectionUtil.toUnitArray(survivors), enemyActors, false));
	}

	private final void applyReflections() {
		int i;
		// Only reflectable skills roll. A target with COUNTER never reaches the reflection checks.
		if (!BattleField.isReflectable(skillName)) {
			return;
		}

		for (i = 0; i < enemies.size(); ++i) {
			Actor target = enemies.get(i);
			
			// Each roll succeeds 90 in 100 times and is drawn separately for each target.
			if (target.hasSkill(SkillType.COUNTER)) {
				boolean countered;
				
				if (battleField.getRandom().nextInt(100) < 90) {
					countered = true;
				} else {
					countered = false;
				}

				counterFlags[i] = countered;
			} else {
				boolean reflected;
				
				if (target.hasSkill(SkillType.REFLECTION_SWORD) && (skillName.equals("sword") || skillName.equals(SkillType.DOUBLE_ATTACK.toString()))) {
					if (battleField.getRandom().nextInt(100) < 90) {
						reflected = true;
					} else {
						reflected = false;
					}

					reflectFlags[i] = reflected;
					target.setSwordReflected(reflected);
				}

				if (target.hasSkill(SkillType.REFLECTION_BOW) && (skillName.equals("bow") || skillName.equals(SkillType.ROUND_BOW.toString()))) {
					if (battleField.getRandom().nextInt(100) < 90) {
						reflected = true;
					} else {
						reflected = false;
					}

					reflectFlags[i] = reflected;
					target.setBowReflected(reflected);
				}

				// The reflection checks do not exclude each other; a later matching check
				// overwrites reflectFlags for that target.
				if (target.hasSkill(SkillType.REFLECTION_MAGIC) && (skillName.equals("magic") || skillName.equals(SkillType.MAGIC_FOCUS.toString()) || skillName.equals(SkillType.ANTI_HEALING.toString()))) {
					if (battleField.getRandom().nextInt(100) < 90) {
						reflected = true;
					} else {
						reflected = false;
					}

					reflectFlags[i] = reflected;
					target.setMagicReflected(reflected);
				}
			}
		}
	}

	/**
	 * Shifts the base by up to ±10% of its magnitude. With base 50 and roll 40, 50 * 0.04 gives 2,
	 * so the result is 52. abs keeps the spread symmetric when the base is negative.
	 */
	private final int randomizeDamage(int baseDamage) {
		double roll = battleField.getRandom().nextIntInRange(-100, 100);
		return baseDamage + MathUtil.round(NumUtil.abs(baseDamage) * (roll / 1000));
	}

	@Override
	public void dispose() {
		Actor[] allyActors = CollectionUtil.toUnitArray(allies);
		Actor[] enemyActors;
		int index;
		Actor[] teamMembers;
		int member;
		Point position;

		// Commits the precomputed deltas, then the skill-specific side effects, then rebirths, so
		// that revivals act on HP that has already been reduced.
		for (int i = 0; i < allyActors.length; ++i) {
			allyActors[i].addHp(allyDeltas[i]);
			allyActors[i].addAttack(allyPowerDeltas[i]);
			allyActors[i].setGuarding(skillName.equals("guard"));
		}

		enemyActors = CollectionUtil.toUnitArray(enemies);

		for (index = 0; index < enemyActors.length; ++index) {
			enemyActors[index].addHp(enemyDeltas[index]);
			enemyActors[index].addAttack(enemyPowerDeltas[index]);
			enemyActors[index].addTempo(enemyTempoDeltas[index]);
		}

		// The target ends its turn, and the first ally advances its action twice.
		if (skillName.equals(SkillType.DEPUTY.toString())) {
			enemyActors[0].endTurn();
			allyActors[0].advanceAction();
			allyActors[0].advanceAction();
		}

		if (skillName.equals(SkillType.SKIP.toString())) {
			enemyActors[0].endTurn();
		}

		if (skillName.equals(SkillType.REMOVE_SKILL.toString())) {
			enemyActors[0].removeSkill();

			if (self.isAwakened()) {
				enemyActors[0].removeSkill();
			}

			battleField.updateSkills();
		}

		// Swaps rows 0 and 2 of the first ally's side and moves those units' screen coordinates.
		// Units in other rows are skipped.
		if (skillName.equals(SkillType.SWITCH.toString())) {
			teamMembers = (allyActors[0].isRightSide() ? battleField.getSideB() : battleField.getSideA()).getMembers();

			for (member = 0; member < teamMembers.length; ++member) {
				if (teamMembers[member].getGridY() == 0) {
					teamMembers[member].setGridPosition(teamMembers[member].getGridX(), 2);
				} else if (teamMembers[member].getGridY() == 2) {
					teamMembers[member].setGridPosition(teamMembers[member].getGridX(), 0);
				} else {
					continue;
				}

				position = Layout.getPositionFor(teamMembers[member]);
				teamMembers[member].setX(MathUtil.round(position.getX()));
				teamMembers[member].setY(MathUtil.round(position.getY()));
			}
		}

		if (skillName.equals(SkillType.ROUND_BOW.toString())) {
			for (index = 0; index < allyActors.length; ++index) {
				if (allyActors[index] != self) {
					allyActors[index].endTurn();
				}
			}
		}

		if (skillName.equals(SkillType.DOUBLE_KILL.toString())) {
			allyActors[0].consumeSkill(SkillType.DOUBLE_KILL);
		}

		if (skillName.equals(SkillType.TRUE_CRITICAL.toString())) {
			if (allyDeltas[0] == 0) {
				allyActors[0].setCritical(true);
			}

			allyActors[0].consumeSkill(SkillType.TRUE_CRITICAL);
		}

		// Rebirths run after addHp, so the units they revive have already fallen.
		if (allyRebirth != null) {
			allyRebirth.rebirth();
		}

		for (index = 0; index < enemyRebirths.size(); ++index) {
			enemyRebirths.get(index).rebirth();
		}

		for (index = 0; index < enemyActors.length; ++index) {
			// A damaged DAMAGE_SHOT holder gains attack equal to the damage it took, after guard
			// halving.
			if (enemyDeltas[index] < 0 && enemyActors[index].hasSkill(SkillType.DAMAGE_SHOT)) {
				enemyActors[index].addAttack(-enemyDeltas[index]);
			}
		}

		battleField.updateState();

		// Any state other than RUNNING ends the battle and shows the result.
		if (battleField.getState() == BattleField.RUNNING) {
			battleField.nextTurn();
			this.getBattle().setThinking(battleField.getActiveUnit().isRightSide());
		} else {
			this.getBattle().showResult(battleField.getResult());
		}

		finished = true;
	}

	@Override
	protected void init() {
		// Records the action before any animation plays, then resets BattleEffect's static fields
		// to this action's field and damage list.
		self = battleField.getUnit(unitIndex, playerSide);
		battleField.recordAction(playerSide, unitIndex, skillName, targetIndices);
		allies = new SelectableList<>();
		allies.add(self);
		damageNumbers = new SelectableList<>();
		BattleEffect.battle = battleField;
		BattleEffect.damageNumbers = damageNumbers;
		enemies = new SelectableList<>();
		// The side flag passed to getUnit starts from targetsAllies and is inverted when the
		// acting unit is not on the right side.
		boolean targetSide = BattleField.targetsAllies(skillName);

		if (!self.isRightSide()) {
			targetSide = !targetSide;
		}

		for (int i = 0; i < targetIndices.length; ++i) {
			Actor target = battleField.getUnit(targetIndices[i], targetSide);
			Point targetPosition = Layout.getPositionFor(target);
			target.setX(MathUtil.round(targetPosition.getX()));
			target.setY(MathUtil.round(targetPosition.getY()));
			enemies.add(target);
		}

		// This replaces allies, so the acting unit appears only if it is itself a living bow user;
		// this is why buildActions falls back to index 0. The contains check keeps duplicates out.
		if (skillName.equals(SkillType.ROUND_BOW.toString())) {
			allies = new SelectableList<>();

			Actor[] teamMembers = (playerSide ? battleField.getSideA() : battleField.getSideB()).getMembers();

			for (int i = 0; i < teamMembers.length; ++i) {
				if (!teamMembers[i].isDead() && teamMembers[i].getWeapon().equals("bow") && !allies.contains(teamMembers[i])) {
					allies.add(teamMembers[i]);
				}
			}
		}

		for (int i = 0; i < allies.size(); ++i) {
			Actor ally = allies.get(i);
			Point allyPosition = Layout.getPositionFor(ally);
			ally.setX(MathUtil.round(allyPosition.getX()));
			ally.setY(MathUtil.round(allyPosition.getY()));
		}

		buildActions();
	}

	@Override
	protected void paint(Graphics canvas) {
		// The units taking part are drawn by the head effect; once the queue is empty they are
		// drawn directly. Damage numbers go on top.
		drawUnitsExcept(canvas, battleField, allies, enemies);

		if (actions.size() > 0) {
			actions.get(0).draw(canvas);
		} else {
			for (int i = 0; i < allies.size(); ++i) {
				drawUnitIfVisible(canvas, allies.get(i), battleField);
			}

			for (int i = 0; i < enemies.size(); ++i) {
				drawUnitIfVisible(canvas, enemies.get(i), battleField);
			}
		}

		for (int i = 0; i < damageNumbers.size(); ++i) {
			damageNumbers.get(i).draw(canvas);
		}
	}

	@Override
	protected void update() {
		BattleEffect current;

		if (actions.size() > 0) {
			current = actions.get(0);

			// A finished effect is removed and given finish() on the frame it is found, so the
			// next effect starts updating on the following frame.
			if (current.isFinished()) {
				actions.remove(0).finish();
			} else {
				current.update();
			}
		}

		// Walks backwards so that removing a finished number does not skip the next one.
		for (int i = damageNumbers.size() - 1; i >= 0; --i) {
			DamageNumbers number = damageNumbers.get(i);
			number.update();

			if (number.isFinished()) {
				damageNumbers.remove(number);
			}
		}

		// The results are committed only after every animation and damage number has finished.
		if (actions.size() == 0 && damageNumbers.size() == 0) {
			dispose();
		}
	}
}
