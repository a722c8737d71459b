/*
 * The player unit, starting in druid form with 3 lives and 5 mana, and tracking shields, score,
 * forms and items. Held items change how mana and life gains are capped.
 */
package roguelike;

import java.util.ArrayList;

public class Hero extends Unit {
	
	public int mana;
	public int shields;
	public int score;
	public int ad; // Daño base
	public int tempAD; // Daño temporal por trasnformación
	public final static int DRUID_FORM = 0;
	public final static int BEAST_FORM = 1;
	public int currentForm = DRUID_FORM;
	public ArrayList<String> attackIDs;
	public boolean beastQAvailable;
	public boolean beastWAvailable;
	public boolean beastEAvailable;
	public boolean transformAvailable = true;
	public int hpLostThisTurn;
	public int hitsTakenThisTurn;
	public boolean invulnerable;
	public ArrayList<Item> items;
	public int silenceCounter;
	public int hitStacks;
	
	public Hero() {
		super(ElementType.kTypeHero);
		
		lives = 3;
		mana = 5;
		drawDeltaY = -3;
		setImage("hero_druid.png");
		attackIDs = new ArrayList<String>();
		items = new ArrayList<Item>();
	}
	
	public void addShields(int nShields) {
		// Shields never exceed 4.
		shields = Math.min(4, shields + nShields);
	}
	
	public void addHitStack() {
		hitStacks++;
		// Every fourth stack trades in for one life and 3 mana, then the count restarts.
		if(hitStacks == 4) {
			lives++;
			addMana(3);
			hitStacks = 0;
		}
	}
	
	public void moveTo(float nextPosX, float nextPosY) {
    	// Only records the target slot and plays a sound; setNextPos does the same silently.
    	this.nextPosX = nextPosX;
    	this.nextPosY = nextPosY;
		SoundManager.getSharedManager().playSound("move.wav");
	}
	public void setNextPos(float posX, float posY) {
		nextPosX = posX;
		nextPosY = posY;
	}
	
	public void tackle(int dir) {
        tackleDestination = new float[] { getSlot()[0] + Global.getVectorFromDir(dir)[0], getSlot()[1] + Global.getVectorFromDir(dir)[1] };
		SoundManager.getSharedManager().playSound("hit.wav");
	}
	
	public boolean hasItemOfType(Item.ItemType type) {
		for(Item i : items) {
			if(i.type == type) {
				return true;
			}
		}
		return false;
	}
	
	public void addMana(int nMana) {
		mana += nMana;
		// With the blue talisman, mana above 4 turns into score: 3 mana plus 3 leaves mana at 4
		// and adds 2 score. The cap applies only when mana is added.
		if(mana > 4 && hasItemOfType(Item.ItemType.ItemBlueTalisman)) {
			score += mana - 4;
			mana = 4;
		}
	}
	public void addLife(int nLives) {
		lives += nLives;
		// With the vampiric necklace, lives are capped at 3.
		if(lives > 3 && hasItemOfType(Item.ItemType.ItemVampiricNecklace)) {
			lives = 3;
		}
	}
}
