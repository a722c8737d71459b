/*
 * Defines the monsters: getEnemy builds a plain Enemy for most types and a sleeping chest subclass
 * for Chest, and the constructor picks image and lives by type. On each turn, move either waits
 * out rootCount, attacks the hero when the chosen step lands on the hero's slot, or asks the map
 * to move it. The step comes from getOptimalDirection. That method runs a uniform-cost search
 * outward from the hero's slot across the grid, then picks the enemy neighbor with the lowest
 * cost, breaking ties by axis preference or a coin flip.
 */
package roguelike;

import java.util.ArrayList;

public class Enemy extends Unit {
	public static enum EnemyType {
		Treefolk,
		Ooze,
		Shroom,
		Snail,
		Chest
	}
	public static enum MovePriority {
		GetCloser,
		GetAligned
	}
	public static enum NodeStatus {
		Opened,
		Closed,
		Unvisited
	}
	
	protected MapManager map;
	public EnemyType enemyType;
	public boolean deathrattleAvailable = true;
	
	public static Enemy getEnemy(MapManager map, EnemyType type) {
		if(type == EnemyType.Chest) {
			return new EnemyChest(map);
		}
		else {
			return new Enemy(map, type);
		}
	}
	private Enemy(MapManager map, EnemyType type) {
		super(ElementType.kTypeEnemy);
		this.enemyType = type;
		
		// Chest has no case here; EnemyChest sets its image and lives after this constructor
		// returns.
		switch(enemyType) {
        case Treefolk:
        	setImage("enemy_treefolk.png");
    		lives = 4;
    		drawDeltaX = 5; // Centrado manual
            break;
        case Ooze:
    		setImage("enemy_red_ooze.png");
    		lives = 2;
            break;
        case Shroom:
    		setImage("enemy_shroom.png");
    		lives = 2;
            break;
        case Snail:
    		setImage("enemy_snail.png");
    		lives = 2;
            break;
		}
		
		this.map = map;
	}
	
	public void move() {
		// A rooted enemy spends the turn only counting down.
		if(rootCount > 0) {
			rootCount--;
			return;
		}
		
		int[] dir = getOptimalDirection(MovePriority.GetCloser);
		int[] nextPos = { (int)nextPosX + dir[0], (int)nextPosY + dir[1] };
		// Attacks instead of moving when the step would enter the hero's slot, recording a tackle
		// one slot toward the hero.
		if(map.getHero().getSlot()[0] == nextPos[0] && map.getHero().getSlot()[1] == nextPos[1]) {
			// Attack
			map.hitHero(this.getName());
			tackleDestination = new float[] { getSlot()[0] + dir[0], getSlot()[1] + dir[1] };
		}
		else if(dir[0] != 0 || dir[1] != 0) {
			// Special logic
			if(enemyType == EnemyType.Treefolk) { return; }
			
			// Move
			map.elementMoving(getSlot(), nextPos);
			// The map is told of the move before the unit's own target changes; Treefolk returns
			// before this point, so it can attack but never walks.
			super.moveTo(nextPos);
		}
	}
	
	// Returns an integer array with the X and Y vector direction to destination.
	protected int[] getOptimalDirection(MovePriority priority) {
		// Searches from hero pos to enemy pos
		final int w = Global.nWidth;
		final int h = Global.nHeight;
		final int x_i = map.getHero().getSlot()[0];
		final int y_i = map.getHero().getSlot()[1];
		final int x_f = getSlot()[0];
		final int y_f = getSlot()[1];
		
		// Uniform-cost search over the grid, expanding the cheapest open node
		int[] current = { x_i, y_i };
		int x = current[0];
		int y = current[1];
		int[][] costos = new int[w][h];
		NodeStatus[][] status = new NodeStatus[w][h];
		// max, twice the cell count, marks a slot as unreached; on the 3 by 3 board it is 18.
		final int max = 2*w*h;
		for(int i = 0; i < w; i++) {
			for(int j = 0; j < h; j++) {
				status[i][j] = NodeStatus.Unvisited;
				costos[i][j] = max;
			}
		}
    	ArrayList<int[]> abiertos = new ArrayList<int[]>();
    	abiertos.add(new int[] { x, y });
    	costos[x][y] = 0;
    	// Costs are step counts from the hero. The loop ends once the enemy's own slot becomes the
    	// node to expand, or when no open node is left.
    	while((x != x_f || y != y_f) && abiertos.size() > 0) {
    		// Mark current as closed
    		status[current[0]][current[1]] = NodeStatus.Closed;
    		for(int i = 0; i < abiertos.size(); i++) {
    			if(abiertos.get(i)[0] == x && abiertos.get(i)[1] == y) {
    				abiertos.remove(i);
    				break;
    			}
    		}
            // Check left
            if(x > 0) {
                // A slot is passable if the map reports it free or it is the enemy's own slot,
                // which lets the search reach the enemy.
                if(map.isSlotAvailable(x-1, y) || (x-1 == x_f && y == y_f))
                    if(status[x-1][y] != NodeStatus.Closed) {
                        status[x-1][y] = NodeStatus.Opened;
                        abiertos.add(new int[] { x-1, y });
                        costos[x-1][y] = costos[x][y] + 1;
            	    }
            }
            // Check right
            if(x+1 < w) {
                if(map.isSlotAvailable(x+1, y) || (x+1 == x_f && y == y_f))
                    if(status[x+1][y] != NodeStatus.Closed) {
                        status[x+1][y] = NodeStatus.Opened;
                        abiertos.add(new int[] { x+1, y });
                        costos[x+1][y] = costos[x][y] + 1;
                    }
            }
            // Check up
            if(y > 0) {
                if(map.isSlotAvailable(x, y-1) || (y-1 == y_f && x == x_f))
                    if(status[x][y-1] != NodeStatus.Closed) {
                        status[x][y-1] = NodeStatus.Opened;
                        abiertos.add(new int[] { x, y-1 });
                        costos[x][y-1] = costos[x][y] + 1;
                    }
            }
            // Check down
            if(y+1 < h) {
                if(map.isSlotAvailable(x, y+1) || (y+1 == y_f && x == x_f))
                    if(status[x][y+1] != NodeStatus.Closed) {
                        status[x][y+1] = NodeStatus.Opened;
                        abiertos.add(new int[] { x, y+1 });
                        costos[x][y+1] = costos[x][y] + 1;
                    }
            }
            int min = Integer.MAX_VALUE;
            // Picks the open node with the smallest cost; on ties the earliest added wins.
            for(int i = 0; i < abiertos.size(); i++) {
            	int[] temp = abiertos.get(i);
            	if(costos[temp[0]][temp[1]] < min) {
            		min = costos[temp[0]][temp[1]];
            		current = temp;
            	}
            }
            x = current[0];
            y = current[1];
    	}
    	
		// If it can't reach the hero, return empty
        int[] candidates = new int[] { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE };
        // Only free neighbors of the enemy count. A neighbor never reached keeps cost max, and if
        // all four are max or off the board the result is the zero vector, so move does nothing.
        if(x_f > 0 && map.isSlotAvailable(x_f-1, y_f)) {
            candidates[0] = costos[x_f-1][y_f];
        }
        if(x_f+1 < w && map.isSlotAvailable(x_f+1, y_f)) {
            candidates[1] = costos[x_f+1][y_f];
        }
        if(y_f > 0 && map.isSlotAvailable(x_f, y_f-1)) {
            candidates[2] = costos[x_f][y_f-1];
        }
        if(y_f+1 < h && map.isSlotAvailable(x_f, y_f+1)) {
            candidates[3] = costos[x_f][y_f+1];
        }
        if(candidates[0] >= max && candidates[1] >= max && candidates[2] >= max && candidates[3] >= max) {
    		return new int[2]; // No hay camino
        }
    	
		// 0 = left, 1 = right, 2 = up or 3 = down
		int min = 2 * max;
		int index = -1;
		// horizontalMinimizes holds when the x distance to the hero exceeds the y distance, and
		// verticalMinimizes the reverse; when the two distances are equal both are false.
		final boolean horizontalMinimizes = (Math.abs((y_f - y_i)) < Math.abs((x_f - x_i)));
		final boolean verticalMinimizes = (Math.abs((x_f - x_i)) < Math.abs((y_f - y_i)));
		for(int i = 0; i < 4; i++) {
			// On equal cost, GetCloser prefers a step along the longer axis and GetAligned one
			// along the shorter, with a coin flip when the distances match. Example: with the hero
			// at (0,0) and the enemy at (2,1) on a free board, left costs 2 and is taken first; up
			// also costs 2 but is vertical, so left stays.
			if(candidates[i] < min || (candidates[i] == min &&
					(!(horizontalMinimizes || verticalMinimizes) && Math.floor(Math.random()*2) == 0
					|| (priority == MovePriority.GetCloser && ((verticalMinimizes && i >= 2) || (horizontalMinimizes && i < 2)))
					|| (priority == MovePriority.GetAligned && ((verticalMinimizes && i < 2) || (horizontalMinimizes && i >= 2))))
					)
			) {
				min = candidates[i];
				index = i;
			}
		}
		
		int[] deltaPos;
		// Index 0 to 3 becomes left, right, up or down, with y growing downward as in Global.
		if(index == 0) { deltaPos = new int[] { -1, 0 }; }
		else if(index == 1) { deltaPos = new int[] { 1, 0 }; }
		else if(index == 2) { deltaPos = new int[] { 0, -1 }; }
		else { deltaPos = new int[] { 0, 1 }; }
		
		return deltaPos;
	}
	
	public boolean shouldDrawHP() {
		// A sleeping chest hides its hit points.
		if(this instanceof EnemyChest) {
			if(((EnemyChest)this).sleeping) { return false; }
		}
		
		return true;
	}
	
	public String getName() {
		switch(enemyType) {
        case Treefolk: 
        	return "Treefolk";
        case Ooze: 
        	return "Ooze";
        case Shroom: 
        	return "Shroom";
        case Snail: 
        	return "Snail";
		}
		// Chest falls through to an empty name here; EnemyChest overrides it.
		return "";
	}
	
	public String getDescription() {
		switch(enemyType) {
        case Treefolk: 
        	return "Treefolk: doesn't move";
        case Ooze: 
        	return "Ooze: gives +1 hp to a random monster when killed";
        case Shroom: 
        	return "Shroom: silences you for 2 turns when killed";
        case Snail: 
        	return "Snail: roots you for 1 turn when killed";
		}
		return "";
	}
	
	/**
	 * A chest that stays still and reads as Chest until its first hit, then wakes for good, swaps
	 * to the mimic image and moves like other enemies.
	 */
	private static class EnemyChest extends Enemy {
		public boolean sleeping = true;

		public EnemyChest(MapManager map) {
			super(map, EnemyType.Chest);
			setImage("obj_chest.png");
			lives = 3;
		}
		
		public void move() {
			if(sleeping) { return; }
			super.move();
		}
		
		public void takeHit(int ad) {
			super.takeHit(ad);
			sleeping = false;
			setImage("enemy_chest.png");
		}
		
		public String getDescription() {
			if(sleeping) {
				return "Chest: holds a treasure";
			} else {
				return "Mimic: instead of score it holds a treasure";
			}
		}
		
		public String getName() {
			if(sleeping) {
				return "Chest";
			} else {
				return "Mimic";
			}
		}
	}
}
