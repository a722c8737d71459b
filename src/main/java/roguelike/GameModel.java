/*
 * Runs one roguelike run on a grid: it holds the hero, enemies, projectiles, score souls, a trap,
 * a portal and a reward dialogue, and moves through levels. Input arrives through moveHero,
 * castSpell and enterPressed, and each of these either acts at once or arms a timer. update(dt)
 * counts those timers down, plays out delayed attacks, reward chests and the enemy turn, then
 * clears out dead enemies, projectiles, cosmetics and souls. A turn ends through passTurn, which
 * arms enemyTurnTimer. When that timer runs out, update starts the enemy turn, moves every enemy
 * in random order and picks a new teleport mark. blockTime, blocked and any live projectile all
 * lock input until the current animation or chain has finished.
 */
package roguelike;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Map;

import roguelike.Element.ElementType;
import roguelike.Enemy.EnemyType;
import roguelike.Item.ItemType;

public class GameModel implements MapManager {
	private Hero hero;
	private DSprite portal;
	public ArrayList<Enemy> enemies;
	private ArrayList<Element> statics;
	private ArrayList<Projectile> projectiles;
	private ArrayList<Cosmetic> cosmetics;
	private ArrayList<ScoreSoul> souls;
	private Trap trap;
	private ArrayList<Enemy> daggerTargets;
	/**
	 * Grid slot that the druid W spell teleports to; randomizeMark chooses it after each enemy
	 * turn and whenever the board changes.
	 */
	public int[] markPosition;
	
	/**
	 * Every grid coordinate, built once; getRandomEmptySlot filters a copy of it.
	 */
	private ArrayList<int[]> allSlots;
	/**
	 * A random shade from 0 to 4 per tile, rolled again each level.
	 */
	public int[][] tileColor;
	
	
	/**
	 * Input lock in seconds; moveHero and castSpell do nothing while it is above zero.
	 */
	private float blockTime;
	/**
	 * Held true while a delayed tiger slash or fire punch is still playing out; cleared when that
	 * attack passes the turn.
	 */
	private boolean blocked;
	private float enemyTurnTimer;
	private float firePunchTimer;
	private float tigerSlashTimer;
	private float tigerSlashCounter;
	private float treasureTimer;
	
	
	private int currentLevel;
	private static final int ADVANCING_NOT = 0;
	private static final int ADVANCING_DISMISSING = 1;
	private static final int ADVANCING_PRESENTING = 2;
	/**
	 * Starts in the presenting state, so the first board slides in once advanceLevel has set
	 * boardDeltaY to -600.
	 */
	private int advanceLevelStatus = ADVANCING_PRESENTING;
	/**
	 * Vertical board offset in pixels, driven by update while a level change animates.
	 */
	private int boardDeltaY;

	
	/**
	 * Name of the threat that brought lives to zero, set by hitHero.
	 */
	public String killer;
	
	private Enemy target;
	public ChoiceDialogue dialogue = new ChoiceDialogue();
	/**
	 * When true, the enemy turn waits until enterPressed closes the reward dialogue.
	 */
	public boolean passTurnAfterDialogue;
	
	/**
	 * Set once enemies have moved on the current level; checkSecretLevel needs it to still be
	 * false.
	 */
	private boolean enemiesDidMove;
	public boolean secretLevel;
	public boolean chestIsFromSecretLevel = false;
	
	/**
	 * Randomizes the run, builds the hero, portal and collections, then calls advanceLevel.
	 * currentLevel goes from 0 to 1 there, and that fills the first board.
	 */
	public GameModel(){
		WaveManager.getSharedManager().randomizeRun();
		
		hero = new Hero();
		portal = new DSprite("obj_gate.png");
		portal.setDrawDelta(new int[]{0, 15});
		
		tileColor = new int[Global.nWidth][Global.nHeight];
		
		enemies = new ArrayList<Enemy>();
		statics = new ArrayList<Element>();

		projectiles = new ArrayList<Projectile>();
		cosmetics = new ArrayList<Cosmetic>();
		souls = new ArrayList<ScoreSoul>();
		daggerTargets = new ArrayList<Enemy>();
		allSlots = new ArrayList<int[]>();
		for(int i = 0; i < Global.nWidth; i++)
			for(int j = 0; j < Global.nHeight; j++)
				allSlots.add(new int[]{i, j});
		
		currentLevel = 0;
		advanceLevel();
	}
	
	public void update(float dt){

		// While the reward dialogue is open, every timer and entity is frozen.
		if(dialogue.visible)
			return;
		
		
		//firePunch
		if(firePunchTimer > 0){
			// Fire punch lands 0.5 s after the tackle. It deals 1 damage to the target and to each
			// orthogonal neighbour, shows fire on each, then frees input and passes the turn.
			firePunchTimer -= dt;
			if(firePunchTimer <= 0){
				ArrayList<Enemy> burnEnem = getAdjacentEnemies((int)target.positionX, (int)target.positionY);
				burnEnem.add(target);
				for(Enemy e : burnEnem){
					e.takeHit(1);
					Cosmetic fire = new Cosmetic("obj_fire.png");
					fire.setPosition(e.getPosition());
					fire.timer = 0.2f;
					cosmetics.add(fire);
				}
				blocked = false;
				passTurn(0.16f, 0.16f);
			}
		}
		
		//tigerSlash
		if(tigerSlashCounter > 0){
			// Tiger slash lands a hit every 0.5 s, two hits at most. Its damage uses base ad plus
			// item bonuses, but not tempAD, which the first tackle already used up. blockTime = 1
			// keeps input locked between hits.
			tigerSlashTimer -= dt;
			if(tigerSlashTimer <= 0){
				tigerSlashCounter--;
				tigerSlashTimer = 0.5f;
				blockTime = 1;
				int ad = hero.ad;
				if(enemies.size() <= 2 && hero.hasItemOfType(ItemType.ItemSword))
					ad++;
				if((target.enemyType == EnemyType.Treefolk || target.enemyType == EnemyType.Chest) &&
						hero.hasItemOfType(ItemType.ItemAxe))
					ad += 2;
				if(hero.hasItemOfType(ItemType.ItemDivineRapier))
					ad++;
				target.takeHit(ad);
				hero.addHitStack();
				
				Cosmetic slash = new Cosmetic("obj_slash.png");
				slash.setPosition(target.getPosition());
				slash.timer = 0.2f;
				cosmetics.add(slash);

				// The chain stops early if the target dies. A killed chest keeps blocked set and
				// waits for the dialogue, so the turn passes in enterPressed.
				if(target.lives <= 0 || tigerSlashCounter == 0){
					tigerSlashCounter = 0;
					if(target.enemyType == EnemyType.Chest &&
							target.lives <= 0)
						passTurnAfterDialogue = true;
					else{
						blocked = false;
						passTurn(0.16f, 0.16f);
					}
				}
			}
		}
		
		
		
		//chest
		if(treasureTimer > 0){
			// 0.2 s after a chest dies, the dialogue contents are set. A secret-level chest offers
			// three copies of one item: Divine Rapier if the hero holds fewer than 3 items, Max
			// Star otherwise. A normal chest keeps the level's items unless the inventory is full.
			// In that case it offers 3 of the 4 instant rewards, dropping one at random.
			treasureTimer -= dt;
			if(treasureTimer <= 0){
				if(chestIsFromSecretLevel){
					dialogue.items.clear();
					
					if(hero.items.size() < 3){
						dialogue.items.add(new Item(ItemType.ItemDivineRapier));
						dialogue.items.add(new Item(ItemType.ItemDivineRapier));
						dialogue.items.add(new Item(ItemType.ItemDivineRapier));
					}
					else{
						dialogue.items.add(new Item(ItemType.ItemMaxStar));
						dialogue.items.add(new Item(ItemType.ItemMaxStar));
						dialogue.items.add(new Item(ItemType.ItemMaxStar));
					
					}
				
				}
				else{
					if(hero.items.size() >= 3){
						int n = 3;
						dialogue.items.clear();
						dialogue.items.add(new Item(ItemType.ItemHeal));
						dialogue.items.add(new Item(ItemType.ItemEnergize));
						dialogue.items.add(new Item(ItemType.ItemScore));
						dialogue.items.add(new Item(ItemType.ItemAttack));
						
						while(dialogue.items.size() > n)
							dialogue.items.remove((int) (Math.random() * dialogue.items.size()));
						
					}
				}
				dialogue.visible = true;
			}
		}
		
		
		
		
		
		//block timer
		if(blockTime > 0)
			blockTime -= dt;
		
		
		
		//enemy turn
		if(enemyTurnTimer > 0){
			// The enemy turn is held back while any projectile is in flight. The timer is re-armed
			// at 0.001 s so it is checked again next frame.
			enemyTurnTimer -= dt;
			if(enemyTurnTimer <= 0)
				if(projectiles.size() > 0)
					enemyTurnTimer = 0.001f;
				else{
					startEnemyTurn();
					moveEnemies();
					randomizeMark();
				}
		}
		
		// boardDeltaY is an int, so each step adds 1200*dt truncated toward zero. At dt = 0.016,
		// -600 becomes -580 after one frame. Dismissing runs from 0 up to 600 and then loads the
		// next level. Presenting runs from -600 up to 0 and then gives control back.
		if(advanceLevelStatus != ADVANCING_NOT){
			boardDeltaY += 1200.0f * dt;
			if(advanceLevelStatus == ADVANCING_DISMISSING && boardDeltaY >= 600)
				advanceLevel();
			else if(advanceLevelStatus == ADVANCING_PRESENTING && boardDeltaY > 0){
				boardDeltaY = 0;
				advanceLevelStatus = ADVANCING_NOT;
			}
		}
		
		hero.update(dt);
		// A soul element in statics is removed once the hero's slot matches it.
		Element elem = getElementAt(hero.getSlot()[0], hero.getSlot()[1]);
		if(elem != null){
			if(elem.type == ElementType.kTypeSoul)
				statics.remove(elem);
		}
		
		
		
		// One accumulator collects dead enemies, projectiles, cosmetics and souls, and is never
		// cleared between passes. Removing an object from a list that does not hold it leaves that
		// list unchanged.
		ArrayList<Object> toRemove = new ArrayList<Object>();
		ArrayList<int[]> dyingOozePositions = new ArrayList<int[]>();
		for(Enemy enemy : enemies){
			enemy.update(dt);
			if(enemy.shouldRemove()){
				if(hero.hasItemOfType(ItemType.ItemVampiricNecklace) ){
					hero.addLife(1);
				}
				if (hero.hasItemOfType(ItemType.ItemSelenicNecklace)){
					hero.addMana(1);
				}

				int instantScore = 0;
				
				if(hero.hasItemOfType(ItemType.ItemGreenTalisman) && hero.silenceCounter > 0)
						instantScore = 3;
				
				if(hero.hasItemOfType(ItemType.ItemDivineRapier))
					instantScore += 2;
				
				// Druid E clears deathrattleAvailable, so an enemy it kills gets none of these
				// effects. Ooze positions are stored and handled once the dead enemies have been
				// removed.
				if(enemy.deathrattleAvailable){
					if(enemy.enemyType == EnemyType.Shroom)
						hero.silenceCounter = 2;
					else if(enemy.enemyType == EnemyType.Snail)
						hero.rootCount++;
					else if(enemy.enemyType == EnemyType.Ooze)
						dyingOozePositions.add(enemy.getSlot());
					else if(enemy.enemyType == EnemyType.Chest){
						// Remembers whether this chest came from the secret wave, because the
						// dialogue contents are chosen 0.2 s later.
						chestIsFromSecretLevel = secretLevel;

						dialogue.selectedItem = 0;
						treasureTimer = 0.2f;
						blockTime += 0.5f;

					}
				}
				
				// Chests never leave souls. Outside druid form, each kill adds two souls whose
				// indexes continue from the souls already on that slot. With one soul already
				// there, i runs 1 and 2: the lives are 2 and 3 and the draw offsets are (20,-20)
				// and (-15,20). In druid form the kill gives 3 score at once instead.
				if(enemy.enemyType != EnemyType.Chest){
					if(hero.currentForm != Hero.DRUID_FORM){
						ArrayList<ScoreSoul> souls = getSoulsAt((int)enemy.positionX, (int)enemy.positionY);
						for(int i = souls.size(); i < souls.size() + 2; i++){
							ScoreSoul soul = new ScoreSoul();
							soul.lives = i + 1;
							soul.setPosition(enemy.getPosition());
							soul.setDrawDelta(new int[]{-15 + 35 * (i % 2), -20 + 40 * (i / 2)});
							this.souls.add(soul);
						}
					}
					else
						instantScore += 3;
				}
				
				if(instantScore > 0){
					hero.score += instantScore;
					// Image name is built from the amount, for example ic_score_5.png for Green
					// Talisman plus Divine Rapier.
					Cosmetic score = new Cosmetic("ic_score_" + instantScore + ".png");
					score.setPosition(enemy.getPosition());
					score.timer = 0.4f;
					cosmetics.add(score);
				}
				
				hero.transformAvailable = true;
				toRemove.add(enemy);
			}
		}
		for(Object enemy : toRemove)
			enemies.remove(enemy);
		
		
		// Each dying ooze sends a friendly heal projectile to a random surviving enemy. This runs
		// after removal, so the dead are never chosen.
		if(enemies.size() > 0){
			for(int [] pos : dyingOozePositions){
				Enemy target = enemies.get((int)(Math.random() * enemies.size()));
				Projectile heal = new Projectile(Projectile.ProjectileType.OozeHeal, true, target);
				heal.setPosition(new float[]{pos[0], pos[1]});
				projectiles.add(heal);
			}
		}
		
		
		boolean removedDagger = false;
		// Any hostile projectile in flight pushes blockTime to 0.05 s. Projectiles that leave the
		// 0..2 grid fade out. A friendly projectile within 0.5 of its target either deals 1 damage
		// (dark dagger) or adds a life (ooze heal). A hostile one within 0.5 of the hero's slot
		// hits the hero.
		for(Projectile p : projectiles){
			
			p.update(dt);
			if(p.shouldRemove()){
				toRemove.add(p);
				removedDagger = true;
			}
			else if(p.isActive()){
				if(!p.isFriendly())
					blockTime = 0.05f;
				if(!isValidSlot(p.getPosition()[0], p.getPosition()[1]))
					p.fadeOut(false);
				else if(p.isFriendly()){
					if(Point.distance(p.target.positionX, p.target.positionY, p.getPosition()[0], p.getPosition()[1]) < 0.5){
						if(p.type == Projectile.ProjectileType.DarkDagger)
							p.target.takeHit(1);
						else
							p.target.lives++;
						p.fadeOut(true);
					}
				}
				else{
					if(Point.distance(hero.getSlot()[0], hero.getSlot()[1], p.getPosition()[0], p.getPosition()[1]) < 0.5){
						hitHero("Projectile");
						p.fadeOut(true);
					}
				}
			}
		}
		for(Object p : toRemove)
			projectiles.remove(p);
		
		// Removing any projectile while daggers are still queued throws the next one, so the
		// daggers of one druid Q fly one after another.
		if(removedDagger && daggerTargets.size() > 0)
			throwDagger();
		
		for(Cosmetic c : cosmetics){
			c.timer -= dt;
			if(c.timer <= 0)
				toRemove.add(c);
		}
		for(Object c : toRemove)
			cosmetics.remove(c);
		

		for(ScoreSoul s : souls)
			if(s.lives <= 0)
				toRemove.add(s);
		
		for(Object s : toRemove)
			souls.remove(s);
		
		// Checked every frame so the secret wave appears as soon as level 7 is cleared.
		checkSecretLevel();
	}
	
	public void moveHero(int dir){
		// While the dialogue is open, up and down move the selection, kept between 0 and 2.
		if(dialogue.visible){
			int dItem = 0;
			if(dir == Global.dirDown && dialogue.selectedItem < 2)
				dItem = 1;
			else if(dir == Global.dirUp && dialogue.selectedItem > 0)
				dItem = -1;
			dialogue.selectedItem += dItem;
			return;
		}
		
		if(blockTime > 0 || projectiles.size() > 0 || blocked)
			return;
		
		boolean canMove = true;
		
		// A rooted hero spends one root count and loses the turn. The only exception is beast form
		// with an attack queued: the hero may still attack, but canMove is false so a plain step
		// only passes the turn.
		if(hero.rootCount > 0){
			hero.rootCount--;
			if(hero.currentForm != Hero.BEAST_FORM || hero.attackIDs.size() <= 0){
				passTurn(0.16f, 0.16f);
				return;
			}
			canMove = false;
		}

		int nextPosX = hero.getSlot()[0];
		int nextPosY = hero.getSlot()[1];
		int[] d = Global.getVectorFromDir(dir);
		nextPosX += d[0];
		nextPosY += d[1];
		Element e = getElementAt(nextPosX, nextPosY);
		// Damage is base ad plus one-shot tempAD (reset here), +1 with Sword when 2 or fewer
		// enemies remain, +2 with Axe against Treefolk or Chest, and +1 with Divine Rapier.
		// Example: ad 1, tempAD 2, Axe against a chest gives 5.
		if((e != null && e.type == ElementType.kTypeEnemy)){
			int ad = hero.ad + hero.tempAD;
			hero.tempAD = 0;
			if(enemies.size() <= 2 && hero.hasItemOfType(ItemType.ItemSword))
				ad++;
			if((((Enemy) e).enemyType == EnemyType.Treefolk || ((Enemy) e).enemyType == EnemyType.Chest) && hero.hasItemOfType(ItemType.ItemAxe))
				ad += 2;
			
			if(hero.hasItemOfType(ItemType.ItemDivineRapier))
				ad++;
			
			Enemy enemy = (Enemy)e;
			hero.tackle(dir);
			
			boolean killedWithTackle = false;
			enemy.takeHit(ad);
			
			// With no beast attack queued, a kill or a hit passes the turn at once. A killed chest
			// waits for the reward dialogue instead.
			if(hero.attackIDs.size() == 0){
				if(enemy.lives <= 0){
					killedWithTackle = true;
					
					if(enemy.enemyType != EnemyType.Chest)
						passTurn(0.16f, 0.16f);
					
					else
						passTurnAfterDialogue = true;
					
				}
				else
					passTurn(0.16f, 0.16f);
			}
			else{
				// Queued attacks are used front first. Q roots the enemy for 2 turns and this
				// branch schedules no enemy turn. W starts a tiger slash on a survivor. E starts a
				// fire punch that resolves in update.
				String attackID = hero.attackIDs.get(0);
				hero.attackIDs.remove(0);
				if(attackID.equals("Q"))
					enemy.rootCount = 2;
				else if(attackID.equals("W")){
					if(enemy.lives <= 0){
						killedWithTackle = true;
						
						if(enemy.enemyType != EnemyType.Chest)
							passTurn(0.16f, 0.16f);
						
						else
							passTurnAfterDialogue = true;
					}
					else{
						target = enemy;
						tigerSlashCounter = 2;
						tigerSlashTimer = 0.5f;
						blocked = true;
					}
				}
				else if(attackID.equals("E")){

					target = enemy;
					firePunchTimer = 0.5f;
					blocked = true;
					
					Cosmetic fire = new Cosmetic("obj_fire.png");
					fire.setPosition(target.getPosition());
					fire.timer = 0.2f;
					cosmetics.add(fire);

					
					if(enemy.lives <= 0)
						killedWithTackle = true;
					
				}
			}


			// Hourglass makes the hero invulnerable after a kill until moveEnemies clears it at
			// the end of the enemy turn.
			if(killedWithTackle && hero.hasItemOfType(ItemType.ItemHourglass))
				hero.invulnerable = true;
			
			if(hero.currentForm == Hero.BEAST_FORM)
				hero.addHitStack();
		}
		else{
			if(!canMove){
				passTurn(0.16f, 0.16f);
				return;
			}
			// A step is refused off the grid and onto any element that is not a soul.
			if(!isValidSlot(nextPosX, nextPosY))
				canMove = false;
			if(e != null && e.getType() != ElementType.kTypeSoul)
				canMove = false;
			if(canMove){
	
				elementMoving(hero.getSlot(), new int[]{nextPosX, nextPosY});
				hero.moveTo(nextPosX, nextPosY);
				
				catchSouls();
				
				// A step made with a queued Q spends one Q and only checks the trap, so no enemy
				// turn follows it. Any other step passes the turn.
				if(hero.attackIDs.size() > 0 && hero.attackIDs.get(0).equals("Q")){
					hero.attackIDs.remove(0);
					checkTrap(false);
				}
				else
					passTurn(0.25f, 0.15f);
			}
			else{
				// The portal sits in row -1, which isValidSlot rejects. Stepping onto it is
				// therefore caught here and starts the level dismissal.
				if (nextPosX == portal.getPosition()[0] && nextPosY == portal.getPosition()[1]){
					hero.moveTo(nextPosX, nextPosY);
					advanceLevelStatus = ADVANCING_DISMISSING;
					return;
				}

			}
		}
	}
	
	/**
	 * Uses the hero's destination slot, so souls are collected as soon as the move starts. Each
	 * soul gives 1 score and is set to 0 lives, so update removes it.
	 */
	private void catchSouls(){
		ArrayList<ScoreSoul> souls = getSoulsAt((int)hero.nextPosX, (int)hero.nextPosY);
	
		for(ScoreSoul s : souls){
			hero.score++;
			s.lives = 0;
		}
		
	}
	
	/**
	 * Exact float comparison against the integer slot, so only souls standing on whole coordinates
	 * match.
	 */
	private ArrayList<ScoreSoul> getSoulsAt(int x, int y){
		ArrayList<ScoreSoul> ret = new ArrayList<ScoreSoul>();
		for(ScoreSoul s : souls)
			if(s.positionX == x && s.positionY == y)
				ret.add(s);
		return ret;
	}
	
	
	/**
	 * Shuffles the enemy order by drawing random survivors from a copy into the emptied list. It
	 * then resets the hero's per-turn hit counters before any enemy acts, because hitHero relies
	 * on those counters.
	 */
	private void moveEnemies(){
		if(enemies.size() == 0)
			return;
		ArrayList<Enemy> enemiesCopy = (ArrayList<Enemy>) enemies.clone();
		
		enemies.clear();
		while(enemiesCopy.size() > 0){
			Enemy e = enemiesCopy.get((int)(Math.random() * enemiesCopy.size()));
			enemiesCopy.remove(e);
			enemies.add(e);
		}
		
		hero.hpLostThisTurn = 0;
		hero.hitsTakenThisTurn = 0;
		
		for(Enemy e : enemies)
			e.move();
		hero.invulnerable = false;
		enemiesDidMove = true;
	}
	
	
	/**
	 * Keys 1 to 3 use an inventory item. One charge is spent and the item is removed at zero
	 * charges, but its effect still applies. Spell keys are then checked, unless the hero is
	 * silenced.
	 */
	public void castSpell(char keyChar){
		if(blockTime > 0 || blocked || projectiles.size() > 0)
			return;
		
		boolean success = false;
		
		Item itemToUse = null;
		if(keyChar == '1' && hero.items.size() > 0 && hero.items.get(0).isUsable())
			itemToUse = hero.items.get(0);
		else if(keyChar == '2' && hero.items.size() > 1 && hero.items.get(1).isUsable())
			itemToUse = hero.items.get(1);
		else if(keyChar == '3' && hero.items.size() > 2 && hero.items.get(2).isUsable())
			itemToUse = hero.items.get(2);
		
		if(itemToUse != null){
			itemToUse.nCharges--;
			if(itemToUse.nCharges <= 0){
				hero.items.remove(itemToUse);
			}
			
			switch(itemToUse.type){
				case ItemSelenicNecklace:
					break;
				case ItemVampiricNecklace:
					break;
				case ItemSword:
					break;
				case ItemAxe:
					break;
				case ItemSoulStealer:
					break;
				case ItemRedTalisman:
					break;
				case ItemGreenTalisman:
					break;
				case ItemBlueTalisman:
					break;
				case ItemWizardRing:
					break;
				case ItemHourglass:
					break;
				case ItemDodge:
					break;
	
				case ItemMaxStar:
					break;
				case ItemDivineRapier:
					break;
				case ItemTruesightWard:
					hero.tempAD = 2;
					break;
				case ItemHeal:
					break;
				case ItemEnergize:
					break;
				case ItemScore:
					break;
				case ItemGreenPot:
					hero.silenceCounter = 0;
					hero.rootCount = 0;
					break;
				case ItemPurplePot:
					hero.ad++;
					break;
				case ItemBrownPot:
					// Brown pot puts one random beast spell that is on cooldown back into use; it
					// does nothing if all three are ready.
					ArrayList<Integer> spellsOnCooldown = new ArrayList<Integer>();
					if(!hero.beastQAvailable)
						spellsOnCooldown.add(0);
					if(!hero.beastWAvailable)
						spellsOnCooldown.add(1);
					if(!hero.beastEAvailable)
						spellsOnCooldown.add(2);
					if(spellsOnCooldown.size() > 0){
						int randSpell = spellsOnCooldown.get((int)(Math.random() * spellsOnCooldown.size()));
						if(randSpell == 0)
							hero.beastQAvailable = true;
						else if(randSpell == 1)
							hero.beastWAvailable = true;
						else if(randSpell == 2)
							hero.beastEAvailable = true;
					}
					break;
				case ItemAttack:
					break;
				default:
					break;
			}
		
		}
		

		
		if(hero.silenceCounter > 0)
			return;

		
		if(hero.currentForm == Hero.DRUID_FORM){
			boolean usedMana = false;
			int deltaMana = 0;
			if(hero.hasItemOfType(ItemType.ItemDivineRapier))
				deltaMana = 1;
			// Divine Rapier lowers every druid mana cost by 1.
			if(keyChar == 'Q' && hero.mana >= Global.manaDruidQ - deltaMana && this.enemies.size() > 0){
				success = true;
				usedMana = true;
				hero.mana -= Global.manaDruidQ - deltaMana;
				daggerTargets.addAll(enemies);
				// Keeps at most 3 targets by dropping the lowest-lives enemy each round; the first
				// one found wins a tie. The target with the most lives is then moved to the end
				// and queued three times. With lives 1, 2 and 3 the queue becomes 1, 2, 3, 3, 3,
				// which is five daggers.
				while(daggerTargets.size() > 3){
					int minLives = 100;
					Enemy toRemove = daggerTargets.get(0);
					for(Enemy e : daggerTargets){
						if(e.lives < minLives){
							minLives = e.lives;
							toRemove = e;
						}
					}
					daggerTargets.remove(toRemove);
				}
				

				Enemy rep = daggerTargets.get(0);
				if(daggerTargets.size() > 1 && daggerTargets.get(1).lives > rep.lives)
					rep = daggerTargets.get(1);
				if(daggerTargets.size() > 2 && daggerTargets.get(2).lives > rep.lives)
					rep = daggerTargets.get(2);
				daggerTargets.remove(rep);
				daggerTargets.add(rep);
				daggerTargets.add(rep);
				daggerTargets.add(rep);
				
				throwDagger();
				
			}
			else if(keyChar == 'W' && hero.mana >= Global.manaDruidW - deltaMana){
				// Teleports to the mark, roots each orthogonal neighbour for 2 turns and hits it
				// for 1, then picks a new mark. It collects souls at the new slot and checks the
				// trap without springing it.
				success = true;
				usedMana = true;
				hero.mana -= Global.manaDruidW - deltaMana;
				hero.teleportTo(markPosition);
				ArrayList<Enemy> enemies = getAdjacentEnemies((int)hero.positionX, (int)hero.positionY);
				for(Enemy e : enemies){
					e.rootCount = 2;
					e.takeHit(1);
				}
				randomizeMark();
				
				catchSouls();
				checkTrap(false);
			}
			else if(keyChar == 'E' && hero.mana >= Global.manaDruidE - deltaMana){
				// Hits every valid slot up to 2 tiles away in a straight line for 1. It also
				// removes the deathrattle of each enemy it hits.
				success = true;
				usedMana = true;
				hero.mana -= Global.manaDruidE - deltaMana;
				ArrayList<int[]> positions = new ArrayList<int[]>();
				positions.add(new int[]{(int)hero.positionX, (int)hero.positionY + 1});
				positions.add(new int[]{(int)hero.positionX, (int)hero.positionY + 2});
				positions.add(new int[]{(int)hero.positionX, (int)hero.positionY - 1});
				positions.add(new int[]{(int)hero.positionX, (int)hero.positionY - 2});
				positions.add(new int[]{(int)hero.positionX + 1, (int)hero.positionY});
				positions.add(new int[]{(int)hero.positionX + 2, (int)hero.positionY});
				positions.add(new int[]{(int)hero.positionX - 1, (int)hero.positionY});
				positions.add(new int[]{(int)hero.positionX - 2, (int)hero.positionY});
				for(int [] p : positions){
					if(isValidSlot(p[0], p[1])){
						Cosmetic spark = new Cosmetic("obj_silence_spark.png");
						spark.setPosition(new float[]{p[0], p[1]});
						spark.timer = 0.2f;
						cosmetics.add(spark);
						Element e = getElementAt(p[0], p[1]);
						if(e instanceof Enemy){
							((Enemy)e).takeHit(1);
							((Enemy)e).deathrattleAvailable = false;
						}
					}
				}
			}
			else if(keyChar == 'R' && hero.transformAvailable){
				// Turning into the beast makes all three beast spells ready. transformAvailable
				// comes back only when an enemy dies.
				success = true;
				hero.currentForm = Hero.BEAST_FORM;
				hero.beastQAvailable = true;
				hero.beastWAvailable = true;
				hero.beastEAvailable = true;
				hero.setImage("hero_beast.png");
				hero.transformAvailable = false;
			}
			// Staff gives +1 to the next attack after each druid spell that costs mana.
			if(usedMana && hero.hasItemOfType(ItemType.ItemStaff))
				hero.tempAD++;
		}
		else if(hero.currentForm == Hero.BEAST_FORM){


			
			// Beast spells are put at the front of attackIDs, so the newest one is used first. Q
			// queues two uses: one for an attack, or one for a free step.
			if(keyChar == 'Q' && hero.beastQAvailable){
				success = true;
				hero.attackIDs.add(0, "Q");
				hero.attackIDs.add(0, "Q");
				hero.beastQAvailable = false;
			}
			else if(keyChar == 'W' && hero.beastWAvailable){
				success = true;
				hero.attackIDs.add(0, "W");
				hero.beastWAvailable = false;
			}
			else if(keyChar == 'E' && hero.beastEAvailable){
				success = true;
				hero.attackIDs.add(0, "E");
				hero.beastEAvailable = false;
			}
			else if(keyChar == 'R' && hero.transformAvailable){
				success = true;
				hero.currentForm = Hero.DRUID_FORM;
				hero.setImage("hero_druid.png");
				hero.transformAvailable = false;
				hero.attackIDs.clear();
			}
		}
		
		// Red Talisman gives +2 score for each successful cast made at exactly 1 life.
		if(success && hero.lives == 1 && hero.hasItemOfType(ItemType.ItemRedTalisman))
			hero.score += 2;
		
		// Set even when nothing happened, so every key press locks input for 0.25 s.
		blockTime = 0.25f;
	}
	
	/**
	 * First passes any turn held back by a chest. Then, if the dialogue is open, it closes it and
	 * applies the selected item.
	 */
	public void enterPressed(){
		if(passTurnAfterDialogue){
			passTurnAfterDialogue = false;
			blocked = false;
			passTurn(0.16f, 0.16f);
		}
		if(dialogue.visible){
			dialogue.visible = false;
			Item item = dialogue.items.get(dialogue.selectedItem);
			if(item.isImmediate())
				switch(item.type){
				case ItemHeal:
					hero.addLife(1);
					break;
				case ItemEnergize:
					hero.addMana(2);
					break;
				case ItemScore:
					hero.score++;
					break;
				case ItemAttack:
					hero.tempAD = 2;
					break;
				case ItemMaxStar:
					hero.addLife(5);
					hero.addMana(5);
					hero.score += 20;
					break;
				default:
					break;
				}
			else{
				// Items that are not immediate join the inventory. Vampiric Necklace also caps
				// lives at 3.
				hero.items.add(item);
				if(item.type == ItemType.ItemBlueTalisman)
					hero.addMana(0);
				else if(item.type == ItemType.ItemVampiricNecklace)
					hero.lives = Math.min(3, hero.lives);
				
			}
			
				
		}
	}
	
	/**
	 * Arms the enemy turn and the input lock. It ticks down silence, and every soul loses one
	 * life, so souls fade out after a number of hero turns.
	 */
	private void passTurn(float blockTime, float waitTime){
		enemyTurnTimer = waitTime;
		this.blockTime = blockTime;
		if(hero.silenceCounter > 0)
			hero.silenceCounter--;

		for(ScoreSoul s : souls)
			s.lives--;
	}
	
	/**
	 * Runs checkTrap with springing allowed, and gives +1 mana with Soul Stealer when 4 or more
	 * enemies are present.
	 */
	private void startEnemyTurn(){
		checkTrap(true);
		if(enemies.size() >= 4 && hero.hasItemOfType(ItemType.ItemSoulStealer))
			hero.addMana(1);
	}
	
	/**
	 * A hidden trap under the hero's destination is only revealed. It hurts only when a later
	 * enemy turn begins with the hero still on it. A normal step onto it is revealed at the next
	 * enemy turn, so the hero has one more turn to leave before it goes off.
	 */
	private void checkTrap(boolean shouldActivate){
		if(hero.nextPosX == trap.positionX && hero.nextPosY == trap.positionY){
			if(trap.state == Trap.TRAP_HIDDEN){
				trap.state = Trap.TRAP_DOWN;
				trap.setImage("obj_trap_down.png");
			}
			else if(trap.state == Trap.TRAP_DOWN && shouldActivate){
				trap.state = Trap.TRAP_GONE;
				hitHero("Trap");
				Cosmetic trapActive = new Cosmetic("obj_trap_up.png");
				trapActive.drawDeltaY = 29;
				trapActive.setPosition(trap.getPosition());
				trapActive.timer = 0.3f;
				cosmetics.add(trapActive);
				trap.setImage("obj_trap_gone.png");
			}
		}
	}
	
	/**
	 * The level counter goes up even past Global.numLevs. Past that point nothing is rebuilt,
	 * which callers can detect through getLevel.
	 */
	private void advanceLevel(){
		currentLevel++;
		enemiesDidMove = false;
		
		if(currentLevel > Global.numLevs)
			return;
		
		
		projectiles.clear();
		statics.clear();
		enemies.clear();
		souls.clear();

		
		// The hero is placed before the trap and enemies, so getRandomEmptySlot keeps them off the
		// hero's slot.
		for(int i = 0; i < Global.nWidth; i++)
			for(int j = 0; j < Global.nHeight; j++)
				tileColor[i][j] = (int)Math.floor(Math.random() * 5);
		randomizeHeroAndPortal();
		
		hero.ad = 1;
		hero.silenceCounter = 0;
		hero.invulnerable = false;
		passTurnAfterDialogue = false;
		
		secretLevel = false;
		chestIsFromSecretLevel = false;
		
		// The trap is not in enemies or statics, so later random slots can land on it.
		trap = new Trap();
		int [] trapPos = getRandomEmptySlot();
		trap.setPosition(new float[]{trapPos[0], trapPos[1]});
		
		// This level's reward items from WaveManager go into the dialogue. A chest can replace
		// them later.
		dialogue.items = new ArrayList<Item>();
		ArrayList<Item.ItemType> itemTypes = WaveManager.getSharedManager().getItems(currentLevel - 1);
		for(Item.ItemType type : itemTypes)
			dialogue.items.add(new Item(type));
		
		Map<String, Integer> enemies = WaveManager.getSharedManager().getEnemies(currentLevel - 1);
		
		Enemy e;
		int n = enemies.get(WaveManager.objEnemyTreefolk);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Treefolk);
			e.teleportTo(getRandomEmptySlot());
			this.enemies.add(e);
		}
		
		n = enemies.get(WaveManager.objEnemyOoze);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Ooze);
			e.teleportTo(getRandomEmptySlot());
			this.enemies.add(e);
		}
		
		n = enemies.get(WaveManager.objEnemyShroom);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Shroom);
			e.teleportTo(getRandomEmptySlot());
			this.enemies.add(e);
		}
		
		n = enemies.get(WaveManager.objEnemySnail);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Snail);
			e.teleportTo(getRandomEmptySlot());
			this.enemies.add(e);
		}
		
		n = enemies.get(WaveManager.objEnemyChest);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Chest);
			e.teleportTo(getRandomEmptySlot());
			this.enemies.add(e);
		}
		
		// A super chest is an ordinary Chest enemy that starts with 5 lives.
		n = enemies.get(WaveManager.objEnemySuperChest);
		for(int i = 0; i < n; i++){
			e = Enemy.getEnemy(this, EnemyType.Chest);
			e.teleportTo(getRandomEmptySlot());
			e.lives = 5;
			this.enemies.add(e);
		}
		
		randomizeMark();
		// The board starts 600 px off position and update slides it in.
		boardDeltaY = -600;
		advanceLevelStatus = ADVANCING_PRESENTING;
	}
	
	/**
	 * Checks the four orthogonal neighbours, with the upper bound fixed at 2, which matches the
	 * 0..2 range of isValidSlot.
	 */
	private ArrayList<Enemy> getAdjacentEnemies(int x, int y){
		ArrayList<Enemy> list = new ArrayList<Enemy>();
		Element e;
		if(x > 0){
			e = getElementAt(x - 1, y);
			if(e instanceof Enemy){
				list.add((Enemy)e);
			}
		}
		if(x < 2){
			e = getElementAt(x + 1, y);
			if(e instanceof Enemy){
				list.add((Enemy)e);
			}
		}
		if(y > 0){
			e = getElementAt(x, y - 1);
			if(e instanceof Enemy){
				list.add((Enemy)e);
			}
		}
		if(y < 2){
			e = getElementAt(x, y + 1);
			if(e instanceof Enemy){
				list.add((Enemy)e);
			}
		}
		return list;
	}
	
	/**
	 * Pops the front target and throws a friendly dark dagger at it from the hero's position.
	 */
	private void throwDagger(){
		Enemy target = daggerTargets.get(0);
		daggerTargets.remove(0);
		Projectile dagger = new Projectile(Projectile.ProjectileType.DarkDagger, true, target);
		dagger.setPosition(hero.getPosition());
		projectiles.add(dagger);
	}
	
	/**
	 * The first pass finds the highest count of adjacent enemies over the empty slots that are not
	 * the hero's. The second pass collects every slot with that count and picks one at random. If
	 * no slot touches an enemy, bestCount stays 0 and every such slot qualifies.
	 */
	private void randomizeMark(){
		int bestCount = 0;
		
		
		for(int i = 0; i < Global.nWidth; i++)
			for(int j = 0; j < Global.nHeight; j++)
				if(getElementAt(i, j) == null && (hero.getSlot()[0] != i || hero.getSlot()[1] != j)){
					int count = getAdjacentEnemies(i, j).size();
					if(count > bestCount)
						bestCount = count;
				}
		
		
		
		ArrayList<int[]> candidates = new ArrayList<int[]>();
		for(int i = 0; i < Global.nWidth; i++)
			for(int j = 0; j < Global.nHeight; j++)
				if(getElementAt(i, j) == null && (hero.getSlot()[0] != i || hero.getSlot()[1] != j)){
					int count = getAdjacentEnemies(i, j).size();
					if(count == bestCount)
						candidates.add(new int[]{i, j});
				}
		markPosition =candidates.get((int)(Math.random() * candidates.size()));
	}
	
	/**
	 * The hero starts on a random column of row 2 and the portal on a random column of row -1,
	 * above the board.
	 */
	private void randomizeHeroAndPortal(){
		hero.teleportTo(new int[]{(int)Math.floor(Math.random() * Global.nWidth), 2});
		portal.setPosition(new float[]{(int)Math.floor(Math.random() * Global.nWidth), -1});
	}
	
	/**
	 * Works on a clone, so the shared slot set is never changed. It drops occupied slots and the
	 * hero's slot, then picks one at random.
	 */
	private int[] getRandomEmptySlot(ArrayList<int[]> slotSet){
		ArrayList<int[]> allSlots = (ArrayList<int[]>) slotSet.clone();
		ArrayList<int[]> toRemove = new ArrayList<int[]>();
		for(int[] slot : allSlots){
			if(getElementAt(slot[0], slot[1]) != null)
				toRemove.add(slot);
			else{
				if(hero.getSlot()[0] == slot[0] && hero.getSlot()[1] == slot[1])
					toRemove.add(slot);
			}
		}
		for(int[] slot : toRemove)
			allSlots.remove(slot);
		
		return allSlots.get((int)Math.floor(Math.random() * allSlots.size()));
	}
	
	private int[] getRandomEmptySlot(){return getRandomEmptySlot(allSlots);}

	/**
	 * Enemies are searched before statics, and the first element on the slot is returned.
	 */
	@Override
	public Element getElementAt(int x, int y) {
		for(Element e : enemies){
			if(e.getSlot()[0] == x && e.getSlot()[1] == y)
				return e;
		}
		for(Element e : statics){
			if(e.getSlot()[0] == x && e.getSlot()[1] == y)
				return e;
		}
		return null;
	}
	
	private boolean isValidSlot(float x, float y){
		if(x >= 0 && x <= 2 && y >= 0 && y <= 2)
			return true;
		return false;
	}
	
	/**
	 * Precedence is element, then portal, then soul count, then the level-7 hint on slot (2,2);
	 * null if none apply.
	 */
	public String getDescriptionAt(int x, int y){
		Element e = getElementAt(x, y);
		if(e != null)
			return e.getDescription();
		if(portal.getPosition()[0] == x && portal.getPosition()[1] == y)
			return "Go to next level";
		ArrayList<ScoreSoul> souls = getSoulsAt(x, y);
		if(souls.size() > 0)
			return "" + souls.size() + " score souls";
		
		if(currentLevel == 7 && x == 2 && y == 2)
			return "He who frees all souls in one turn, will be rewarded";
		
		return null;
	}
	
	/**
	 * List order: souls, portal, statics, enemies, hero, trap, projectiles, cosmetics. The trap is
	 * listed only once revealed, or when the hero holds a Truesight Ward.
	 */
	public ArrayList<DSprite> getSprites(){
		ArrayList<DSprite> sprites = new ArrayList<DSprite>();
		sprites.addAll(souls);
		sprites.add(portal);
		sprites.addAll(statics);
		sprites.addAll(enemies);
		sprites.add(hero);
		if(trap.state != Trap.TRAP_HIDDEN || hero.hasItemOfType(ItemType.ItemTruesightWard))
			sprites.add(trap);
		sprites.addAll(projectiles);
		sprites.addAll(cosmetics);
		
		return sprites;
	}
	
	public int getLevel(){
		return currentLevel;
	}
	
	public Hero getHero() {
		return hero;
	}

	/**
	 * Only enemies make a slot unavailable; souls and other statics do not.
	 */
	@Override
	public boolean isSlotAvailable(int x, int y) {
		Element e = getElementAt(x, y);
		if(e != null && e.type == ElementType.kTypeEnemy)
			return false;
		else
			return true;
	}

	@Override
	public void elementMoving(int[] fromPos, int[] toPos) {
		
	}

	/**
	 * Invulnerability ignores the hit. A shield absorbs it. Otherwise the second hit in one enemy
	 * turn gives Wizard Ring +8 mana.
	 */
	@Override
	public void hitHero(String threatName) {
		if(hero.invulnerable)
			return;

		if(hero.shields >0){
			hero.shields--;

		}else{
			hero.hitsTakenThisTurn++;
			if(hero.hitsTakenThisTurn == 2 && hero.hasItemOfType(ItemType.ItemWizardRing)){
				hero.addMana(8);
			}

			// Dodge cancels the life loss only when the hero already lost HP this turn and has 2
			// or fewer lives. Example: at 2 lives with Dodge, the first hit costs a life and the
			// second costs nothing. Lives never go below 0.
			if(hero.hpLostThisTurn <= 0 || hero.lives > 2 || !hero.hasItemOfType(ItemType.ItemDodge)){
				hero.hpLostThisTurn++;
				hero.lives = Math.max(0, hero.lives - 1);
			}


			if(hero.lives <= 0)
				killer = threatName;
		}
		SoundManager.getSharedManager().playSound("hit.wav");
	}

	@Override
	public void addProjectile(Projectile p) {
		projectiles.add(p);
		
	}

	public int getBoardY() {
		return boardDeltaY;
	}

	/**
	 * On level 7, clearing every enemy before any of them has moved spawns a secret wave of four
	 * 3-life enemies. The last of these is a chest, and it gives secret rewards.
	 */
	public void checkSecretLevel() {
		if(currentLevel == 7 && enemies.size() == 0 && !enemiesDidMove){
			secretLevel = true;
			
			Enemy e;
			e = Enemy.getEnemy(this, EnemyType.Ooze);
			e.teleportTo(getRandomEmptySlot());
			e.lives = 3;
			enemies.add(e);
			e = Enemy.getEnemy(this, EnemyType.Shroom);
			e.teleportTo(getRandomEmptySlot());
			e.lives = 3;
			enemies.add(e);
			e = Enemy.getEnemy(this, EnemyType.Snail);
			e.teleportTo(getRandomEmptySlot());
			e.lives = 3;
			enemies.add(e);
			e = Enemy.getEnemy(this, EnemyType.Chest);
			e.teleportTo(getRandomEmptySlot());
			e.lives = 3;
			enemies.add(e);
			// Cancels any enemy turn still pending and any wait on the dialogue, so the new wave
			// does not act straight away.
			enemyTurnTimer = -1;
			passTurnAfterDialogue = false;
			randomizeMark();
		}
	}
	

}
