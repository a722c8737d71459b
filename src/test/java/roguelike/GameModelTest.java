/*
 * Plays GameModel through whole turns on its grid of slots and checks the rules: movement and
 * enemy pathing, tackle and spell damage with item bonuses, kill and death effects, beast form,
 * souls, chests and treasure dialogues, usable and passive items, the trap, and the level gate
 * with its secret level. Each test starts from an emptied level 1 with the hero in the centre and
 * places enemies with set lives. It then acts through moveHero, castSpell or enterPressed. The
 * model runs in 0.05 second updates so animations and the enemies' replies finish before the
 * asserts. The static helpers are also used by the Board and sound tests.
 */
package roguelike;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import roguelike.Enemy.EnemyType;
import roguelike.Item.ItemType;

public class GameModelTest {

	static {
		SoundManager.getSharedManager().preloadSounds();
	}

	private GameModel model;
	private Hero hero;

	@BeforeEach
	public void setUp() {
		model = newLevel();
		hero = model.getHero();
		// The centre slot 1,1 has a neighbour in each direction the tests use.
		hero.teleportTo(new int[] { 1, 1 });
	}

	// Level 1 of a new run, emptied: no enemies, the hidden trap moved off the board.
	static GameModel newLevel() {
		GameModel m = new GameModel();
		clearLevel(m);
		return m;
	}

	static void clearLevel(GameModel m) {
		m.enemies.clear();
		trap(m).setPosition(new float[] { 5, 5 });
	}

	// The Truesight Ward reveals the trap among the sprites.
	static Trap trap(GameModel m) {
		List<Item> items = m.getHero().items;
		items.add(new Item(ItemType.ItemTruesightWard));
		Trap trap = null;
		for (DSprite s : m.getSprites()) if (s instanceof Trap) trap = (Trap) s;
		items.remove(items.size() - 1);
		return trap;
	}

	static Enemy place(GameModel m, EnemyType type, int x, int y) {
		// The enemy comes with its type's usual lives and is put straight into enemies, with no
		// spawn step.
		Enemy e = Enemy.getEnemy(m, type);
		e.teleportTo(new int[] { x, y });
		m.enemies.add(e);
		return e;
	}

	static void run(GameModel m, float seconds) {
		// Fixed steps of 0.05 s, twenty per second: run(m, 1.5f) makes 30 updates.
		for (int i = 0; i < seconds * 20; i++) m.update(0.05f);
	}

	// Steps up into the gate and waits for the next level.
	static void nextLevel(GameModel m) {
		// The gate sits in row -1 above one of the three columns, and the hero is moved under it
		// so the up move enters it. If no column matches, the hero moves up from where it stands.
		for (int x = 0; x < 3; x++)
			if ("Go to next level".equals(m.getDescriptionAt(x, -1))) m.getHero().teleportTo(new int[] { x, 0 });
		m.moveHero(Global.dirUp);
		// Half a second more than a turn, so the move to the next level can finish.
		run(m, 1.5f);
	}

	private Enemy place(EnemyType type, int x, int y, int lives) {
		Enemy e = place(model, type, x, y);
		e.lives = lives;
		return e;
	}

	/**
	 * One second of updates after the move lets the hero's action and the enemies' turn complete.
	 */
	private void act(int dir) {
		model.moveHero(dir);
		run(model, 1);
	}

	private void cast(char key) {
		model.castSpell(key);
		run(model, 1);
	}

	// Passes a turn without moving: a rooted druid loses the step.
	private void waitTurn() {
		// A root count of 1 spends this move, so the druid stays in place while the enemies still
		// act.
		hero.rootCount = 1;
		act(Global.dirUp);
	}

	private static void assertSlot(Unit u, int x, int y) {
		assertArrayEquals(new int[] { x, y }, u.getSlot());
	}

	private static List<ItemType> types(List<Item> items) {
		List<ItemType> ret = new ArrayList<ItemType>();
		for (Item i : items) ret.add(i.type);
		return ret;
	}

	@Test
	public void heroStepsAndEnemiesTakeTheirTurn() {
		// Hero at 1,2 below the centre, the Ooze at 1,0 above, the Treefolk beside the hero at
		// 2,2, and the Chest in the corner 2,0.
		hero.teleportTo(new int[] { 1, 2 });
		Enemy ooze = place(EnemyType.Ooze, 1, 0, 2);
		Enemy tree = place(EnemyType.Treefolk, 2, 2, 4);
		Enemy chest = place(EnemyType.Chest, 2, 0, 3);

		act(Global.dirLeft);
		assertSlot(hero, 0, 2);
		assertSlot(ooze, 1, 1); // around the sleeping chest, toward the hero
		assertSlot(tree, 2, 2);
		assertSlot(chest, 2, 0);
		act(Global.dirLeft); // the board's edge
		assertSlot(hero, 0, 2);
		assertSlot(ooze, 1, 1);

		// With 1 life the hero steps to 0,1, beside the Ooze. The Ooze's reply kills it and sets
		// killer.
		hero.lives = 1;
		act(Global.dirUp);
		assertSlot(hero, 0, 1);
		assertSlot(ooze, 1, 1);
		assertEquals(0, hero.lives);
		assertEquals("Ooze", model.killer);
	}

	@Test
	public void enemyWithNoPathToTheHeroStays() {
		hero.lives = 10;
		hero.teleportTo(new int[] { 0, 0 });
		// The two Treefolk fill both neighbours of the corner 0,0, so the Snail finds no path and
		// does not move.
		place(EnemyType.Treefolk, 1, 0, 4);
		place(EnemyType.Treefolk, 0, 1, 4);
		Enemy snail = place(EnemyType.Snail, 2, 2, 2);
		waitTurn();
		assertSlot(snail, 2, 2);
	}

	@Test
	public void tackleHitsForTheAttackWithItemBonuses() {
		hero.lives = 10;
		hero.items.addAll(Arrays.asList(new Item(ItemType.ItemSword), new Item(ItemType.ItemAxe), new Item(ItemType.ItemDivineRapier)));
		Enemy tree = place(EnemyType.Treefolk, 1, 0, 20);
		place(EnemyType.Treefolk, 0, 2, 4);

		act(Global.dirUp);
		assertEquals(15, tree.lives); // 1, +1 Sword with 2 enemies, +2 Axe, +1 Rapier
		Enemy ooze = place(EnemyType.Ooze, 0, 1, 10);
		act(Global.dirUp);
		assertEquals(11, tree.lives); // no Sword with 3 enemies
		act(Global.dirLeft);
		assertEquals(8, ooze.lives); // no Axe on an Ooze
	}

	@Test
	public void druidKillScoresAndTakesTheDeathEffect() {
		hero.lives = 10;
		// Each kill of these one-life enemies scores 3 and applies its death effect. Up kills the
		// Shroom, which silences for 2. Left kills the Snail, which roots for 1. The Ooze at 2,1
		// dies last and heals the Treefolk from 4 to 5.
		place(EnemyType.Shroom, 1, 0, 1);
		place(EnemyType.Snail, 0, 1, 1);
		place(EnemyType.Ooze, 2, 1, 1);
		Enemy tree = place(EnemyType.Treefolk, 2, 2, 4);

		act(Global.dirUp);
		assertEquals(3, hero.score);
		assertEquals(2, hero.silenceCounter);
		act(Global.dirLeft);
		assertEquals(6, hero.score);
		assertEquals(1, hero.rootCount);
		act(Global.dirRight); // rooted: the turn passes
		assertSlot(hero, 1, 1);
		act(Global.dirRight);
		assertEquals(9, hero.score);
		assertEquals(5, tree.lives); // healed by the dying Ooze
	}

	@Test
	public void druidSpellsSpendManaAndHit() {
		Enemy tree = place(EnemyType.Treefolk, 0, 0, 4);
		Enemy ooze = place(EnemyType.Ooze, 2, 0, 2);
		Enemy snail = place(EnemyType.Snail, 2, 2, 2);
		Enemy shroom = place(EnemyType.Shroom, 0, 2, 1);
		hero.mana = 4;
		// Q with 4 mana empties the mana and leaves each corner enemy at 1 life, from 4, 2, 2 and
		// 1.
		model.castSpell('Q');
		run(model, 4);
		assertEquals(0, hero.mana);
		assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(tree.lives, ooze.lives, snail.lives, shroom.lives));

		// With 3 mana Q does not go off, and while silenced W does not either; mana stays 3 both
		// times.
		hero.mana = 3;
		cast('Q');
		assertEquals(3, hero.mana);
		hero.silenceCounter = 1;
		cast('W');
		assertEquals(3, hero.mana);
		hero.silenceCounter = 0;
		tree.lives = 3;
		ooze.lives = 3;
		// W sends the hero to the mark at 1,0 for 3 mana. It also hits the two enemies beside the
		// mark, at 0,0 and 2,0, taking them from 3 lives to 2 and rooting them for 2.
		model.markPosition = new int[] { 1, 0 };
		cast('W');
		assertSlot(hero, 1, 0);
		assertEquals(0, hero.mana);
		assertEquals(Arrays.asList(2, 2, 2, 2), Arrays.asList(tree.lives, tree.rootCount, ooze.lives, ooze.rootCount));

		hero.items.add(new Item(ItemType.ItemDivineRapier));
		hero.mana = 3;
		// The new Shroom at 1,2 is the one E kills. The others stay at 1 life, and the Treefolk
		// loses its death effect.
		place(EnemyType.Shroom, 1, 2, 1);
		cast('E');
		assertEquals(0, hero.mana);
		assertEquals(Arrays.asList(1, 1, 1, 1), Arrays.asList(tree.lives, ooze.lives, snail.lives, shroom.lives));
		assertFalse(tree.deathrattleAvailable);
		assertEquals(0, hero.silenceCounter); // the Shroom lost its death effect
		assertEquals(5, hero.score); // 3 per druid kill, +2 with the Rapier
	}

	@Test
	public void beastFormQueuesAttacks() {
		hero.lives = 10;
		hero.mana = 0;
		Enemy tree = place(EnemyType.Treefolk, 1, 0, 20);
		cast('R');
		assertEquals(Hero.BEAST_FORM, hero.currentForm);
		cast('R');
		assertEquals(Hero.BEAST_FORM, hero.currentForm); // no kill since the last R

		// W then a tackle: the Treefolk drops from 20 to 17 and three hit stacks build up.
		cast('W');
		act(Global.dirUp);
		run(model, 2);
		assertEquals(17, tree.lives);
		assertEquals(3, hero.hitStacks);
		int lives = hero.lives;
		// Q spends the three stacks: the hero gains 1 life and 3 mana, and the Treefolk is rooted
		// for 2.
		cast('Q');
		act(Global.dirUp);
		assertEquals(2, tree.rootCount); // rooted, and no enemy turn came
		assertEquals(Arrays.asList(0, lives + 1, 3), Arrays.asList(hero.hitStacks, hero.lives, hero.mana));
		// The step down to 1,2 leaves the root at 2, so no enemy turn came with it either.
		act(Global.dirDown);
		assertSlot(hero, 1, 2);
		assertEquals(2, tree.rootCount);

		Enemy snail = place(EnemyType.Snail, 2, 2, 3);
		Enemy ooze = place(EnemyType.Ooze, 2, 1, 3);
		// E, then a move right into the Snail at 2,2: the Snail drops from 3 to 1 and the Ooze
		// beside it at 2,1 from 3 to 2.
		cast('E');
		act(Global.dirRight);
		assertEquals(Arrays.asList(1, 2), Arrays.asList(snail.lives, ooze.lives));
		// After one more move to the right, R changes back to druid form.
		act(Global.dirRight);
		cast('R');
		assertEquals(Hero.DRUID_FORM, hero.currentForm);
	}

	@Test
	public void beastKillsLeaveSoulsThatScoreAndFade() {
		// In beast form a kill leaves souls on the slot. Their 2 score is only added when the hero
		// steps onto them on the next turn, and then the slot empties.
		cast('R');
		place(EnemyType.Ooze, 1, 0, 1);
		act(Global.dirUp);
		assertEquals("2 score souls", model.getDescriptionAt(1, 0));
		assertEquals(0, hero.score);
		act(Global.dirUp);
		assertEquals(2, hero.score);
		assertNull(model.getDescriptionAt(1, 0));

		// Souls that are not collected fade by one each turn, 2 then 1 then gone, and score
		// nothing.
		place(EnemyType.Shroom, 2, 0, 1);
		act(Global.dirRight);
		assertEquals("2 score souls", model.getDescriptionAt(2, 0));
		act(Global.dirDown);
		assertEquals("1 score souls", model.getDescriptionAt(2, 0));
		act(Global.dirLeft);
		assertNull(model.getDescriptionAt(2, 0));
		assertEquals(2, hero.score);
	}

	@Test
	public void chestWakesAndItsTreasureIsChosen() {
		hero.lives = 10;
		Enemy chest = place(EnemyType.Chest, 1, 0, 3);
		// Tackling the Chest wakes it as a Mimic, down from 3 lives to 2. Killing it opens the
		// treasure dialogue with level 1's items, index 0 in WaveManager.
		act(Global.dirUp);
		assertEquals("Mimic", chest.getName());
		assertEquals(2, chest.lives);
		chest.lives = 1;
		act(Global.dirUp);
		assertTrue(model.dialogue.visible);
		List<ItemType> offered = types(model.dialogue.items);
		assertEquals(WaveManager.getSharedManager().getItems(0), offered);
		// Three downs then one up leave the choice on the second offer, the one the hero ends up
		// holding.
		for (int dir : new int[] { Global.dirDown, Global.dirDown, Global.dirDown, Global.dirUp })
			model.moveHero(dir);
		model.enterPressed();
		run(model, 1);
		assertFalse(model.dialogue.visible);
		assertEquals(offered.subList(1, 2), types(hero.items));
		Enemy snail = place(EnemyType.Snail, 2, 2, 2);
		model.enterPressed(); // the turn after the treasure has passed
		run(model, 1);
		assertSlot(snail, 2, 2);
		model.enemies.remove(snail);

		// With a Sword and an Axe held, the next chest offers only immediate items. Taking one
		// raises the hero's stats while the item count stays at 3, so the item is used rather than
		// kept.
		hero.items.addAll(Arrays.asList(new Item(ItemType.ItemSword), new Item(ItemType.ItemAxe)));
		place(EnemyType.Chest, 1, 0, 1);
		act(Global.dirUp);
		for (Item i : model.dialogue.items) assertTrue(i.isImmediate());
		int before = hero.lives + hero.mana + hero.score + hero.tempAD;
		model.enterPressed();
		assertEquals(3, hero.items.size());
		assertTrue(hero.lives + hero.mana + hero.score + hero.tempAD > before);
	}

	@Test
	public void usableItemsAndTheirCharges() {
		// Digit keys use the item in that slot; '1' with no items gives nothing to check.
		cast('1'); // no item in the slot
		hero.items.addAll(Arrays.asList(new Item(ItemType.ItemGreenPot), new Item(ItemType.ItemPurplePot), new Item(ItemType.ItemBrownPot)));
		hero.silenceCounter = 2;
		hero.rootCount = 1;
		// The Green Pot clears silence and root and has 2 charges left. Two more uses remove it,
		// so the other items move up a slot.
		cast('1');
		assertEquals(Arrays.asList(0, 0, 2), Arrays.asList(hero.silenceCounter, hero.rootCount, hero.items.get(0).nCharges));
		cast('2');
		assertEquals(2, hero.ad);
		hero.beastQAvailable = true;
		hero.beastEAvailable = true;
		// The Brown Pot gives back the beast W.
		cast('3');
		assertTrue(hero.beastWAvailable);
		cast('1');
		cast('1');
		assertEquals(Arrays.asList(ItemType.ItemPurplePot, ItemType.ItemBrownPot), types(hero.items));

		hero.items.add(new Item(ItemType.ItemTruesightWard));
		Enemy tree = place(EnemyType.Treefolk, 1, 0, 10);
		// '3' is now the Truesight Ward, which is used up at once. Its bonus and the Purple Pot's
		// add to the next tackle.
		cast('3');
		assertEquals(2, hero.items.size());
		act(Global.dirUp);
		assertEquals(6, tree.lives); // 1, +1 purple pot, +2 ward
	}

	@Test
	public void killItems() {
		hero.lives = 2;
		hero.mana = 0;
		hero.silenceCounter = 2;
		hero.items.addAll(Arrays.asList(new Item(ItemType.ItemGreenTalisman), new Item(ItemType.ItemSelenicNecklace), new Item(ItemType.ItemVampiricNecklace)));
		place(EnemyType.Ooze, 1, 0, 1);
		// With the three kill items, one Ooze kill ends at score 6, mana 1 and lives 3.
		act(Global.dirUp);
		assertEquals(Arrays.asList(6, 1, 3), Arrays.asList(hero.score, hero.mana, hero.lives));
		place(EnemyType.Ooze, 1, 0, 1);
		act(Global.dirUp);
		assertEquals(3, hero.lives); // max 3 with the Vampiric Necklace

		hero.items.clear();
		hero.items.addAll(Arrays.asList(new Item(ItemType.ItemBlueTalisman), new Item(ItemType.ItemHourglass), new Item(ItemType.ItemSelenicNecklace)));
		hero.mana = 4;
		hero.score = 0;
		place(EnemyType.Ooze, 1, 0, 1);
		place(EnemyType.Treefolk, 0, 1, 4);
		act(Global.dirUp);
		assertEquals(Arrays.asList(4, 4, 3), Arrays.asList(hero.mana, hero.score, hero.lives)); // mana above 4 scores; invulnerable this turn
		// The invulnerability lasts one turn: the Treefolk at 0,1 hits on the next one.
		waitTurn();
		assertEquals(2, hero.lives);
	}

	@Test
	public void hitItems() {
		hero.lives = 10;
		hero.mana = 0;
		hero.items.add(new Item(ItemType.ItemWizardRing));
		place(EnemyType.Treefolk, 1, 0, 4);
		place(EnemyType.Treefolk, 0, 1, 4);
		// Both Treefolk hit in each wait, two hits a turn: lives fall from 10 to 6 over two waits,
		// with 4 mana for each hit.
		waitTurn();
		assertEquals(8, hero.mana);
		waitTurn();
		assertEquals(16, hero.mana); // twice hit in each turn
		assertEquals(6, hero.lives);

		hero.items.set(0, new Item(ItemType.ItemDodge));
		waitTurn();
		assertEquals(4, hero.lives); // the Belt only at 2 hp or less
		hero.lives = 2;
		waitTurn();
		// At 2 lives one of the turn's two hits is dodged.
		assertEquals(1, hero.lives);

		// Five shields added end at 2 after two hits, so only 4 of them counted.
		hero.addShields(5);
		waitTurn();
		assertEquals(Arrays.asList(2, 1), Arrays.asList(hero.shields, hero.lives)); // at most 4 shields take the hits
	}

	@Test
	public void manaItems() {
		hero.lives = 10;
		hero.mana = 4;
		hero.items.add(new Item(ItemType.ItemStaff));
		Enemy tree = place(EnemyType.Treefolk, 1, 0, 10);
		cast('E');
		act(Global.dirUp);
		assertEquals(7, tree.lives); // 1 spark, then 1 +1 after using mana

		// With three enemies alive the Soul Stealer gives no mana; a fourth enemy brings 1.
		hero.items.set(0, new Item(ItemType.ItemSoulStealer));
		place(EnemyType.Treefolk, 0, 0, 4);
		place(EnemyType.Treefolk, 2, 0, 4);
		waitTurn();
		assertEquals(0, hero.mana);
		place(EnemyType.Treefolk, 0, 2, 4);
		waitTurn();
		assertEquals(1, hero.mana); // 4 enemies alive

		hero.items.set(0, new Item(ItemType.ItemRedTalisman));
		// At 1 life, R with the Red Talisman scores 2.
		hero.lives = 1;
		cast('R');
		assertEquals(2, hero.score);
	}

	@Test
	public void trapIsRevealedThenSprings() {
		// The trap on 1,0 stays hidden until stepped on. It then shows as down and does no harm,
		// and it springs on the next turn, killing a hero with 1 life.
		Trap trap = trap(model);
		trap.setPosition(new float[] { 1, 0 });
		hero.lives = 1;
		assertFalse(model.getSprites().contains(trap));
		act(Global.dirUp);
		assertEquals(Trap.TRAP_DOWN, trap.state);
		assertTrue(model.getSprites().contains(trap));
		assertEquals(1, hero.lives);
		waitTurn();
		assertEquals(Trap.TRAP_GONE, trap.state);
		assertEquals(0, hero.lives);
		assertEquals("Trap", model.killer);
	}

	@Test
	public void gateLeadsToTheNextLevelAndLevelSevenHidesTheSecretLevel() {
		// A fresh, uncleared run, so the gate is taken with the level's enemies and trap in place.
		GameModel m = new GameModel();
		nextLevel(m);
		assertEquals(2, m.getLevel());
		Map<String, Integer> wave = WaveManager.getSharedManager().getEnemies(1);
		int[] counted = new int[5];
		// Enemies are counted by type ordinal. Chests and super chests both count as Chest, so
		// their wave counts are summed.
		for (Enemy e : m.enemies) counted[e.enemyType.ordinal()]++;
		assertArrayEquals(new int[] { wave.get(WaveManager.objEnemyTreefolk), wave.get(WaveManager.objEnemyOoze), wave.get(WaveManager.objEnemyShroom),
				wave.get(WaveManager.objEnemySnail), wave.get(WaveManager.objEnemyChest) + wave.get(WaveManager.objEnemySuperChest) }, counted);
		// Wave and item lists are indexed from 0, so level 2 uses index 1.
		assertEquals(WaveManager.getSharedManager().getItems(1), types(m.dialogue.items));

		while (m.getLevel() < 7) nextLevel(m);
		// On level 7 the slot 2,2 holds the hint. Killing every enemy in one turn, here a single
		// Ooze, opens the secret level.
		clearLevel(m);
		assertEquals("He who frees all souls in one turn, will be rewarded", m.getDescriptionAt(2, 2));
		m.getHero().teleportTo(new int[] { 1, 1 });
		place(m, EnemyType.Ooze, 1, 0).lives = 1;
		m.moveHero(Global.dirUp);
		run(m, 1);
		assertTrue(m.secretLevel);
		List<EnemyType> secret = new ArrayList<EnemyType>();
		int[][] corners = { { 0, 0 }, { 2, 0 }, { 0, 2 }, { 2, 2 } };
		// Each secret enemy has 3 lives. They are moved to the corners in list order, so the chest
		// ends at 2,2.
		for (Enemy e : m.enemies) {
			assertEquals(3, e.lives);
			e.teleportTo(corners[secret.size()]);
			secret.add(e.enemyType);
		}
		assertEquals(Arrays.asList(EnemyType.Ooze, EnemyType.Shroom, EnemyType.Snail, EnemyType.Chest), secret);

		// Killing the secret chest offers three Divine Rapiers.
		m.enemies.get(3).lives = 1; // the chest, at 2,2
		m.getHero().teleportTo(new int[] { 2, 1 });
		m.moveHero(Global.dirDown);
		run(m, 1);
		assertTrue(m.dialogue.visible);
		assertEquals(Arrays.asList(ItemType.ItemDivineRapier, ItemType.ItemDivineRapier, ItemType.ItemDivineRapier), types(m.dialogue.items));
	}
}
