/*
 * Shared singleton that rolls a whole run's layout up front. randomizeRun fills one enemy-count
 * map and one item list per level, and getEnemies and getItems only read them back, so
 * randomizeRun must be called before either or the list lookup fails. The arrays below require
 * Global.numLevs to be exactly 10: bigEnems[9] needs at least ten slots, and smallEnems has only
 * ten entries.
 */
package roguelike;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import roguelike.Item.ItemType;

public class WaveManager {
    private static WaveManager sharedInstance;
    
    private ArrayList<Map<String, Integer>> enemiesByLevel = new ArrayList<>();
    private ArrayList<ArrayList<ItemType>> itemsByLevel = new ArrayList<>();
    

    public static final String objEnemyTreefolk = "objEnemyTreefolk";
    public static final String objEnemyOoze = "objEnemyOoze";
    public static final String objEnemySnail = "objEnemySnail";
    public static final String objEnemyShroom = "objEnemyShroom";
    public static final String objEnemyChest = "objEnemyChest";
    public static final String objEnemySuperChest = "objEnemySuperChest";
    
    private WaveManager(){
    }
    
    /**
     * Clearing first makes each call a fresh run rather than adding more levels.
     */
    public void randomizeRun(){
        enemiesByLevel.clear();
        itemsByLevel.clear();
        
        ArrayList<Integer> superChestLevels = new ArrayList<>();
        // Super-chest candidates are levels 1, 2, 4, 5 and 6. Random removal keeps ascending
        // order, so the two survivors can be consumed from the front as the level loop climbs.
        for(int i=1; i < 7; i++){
            if(i!=3) superChestLevels.add(i);
        }
        while(superChestLevels.size() > 2) superChestLevels.remove( (int)(Math.random() * superChestLevels.size()));
        
        // Number of small enemies per level, indexed by level; for example level 0 gets 2.
        int[] smallEnems = {
            2, 3, 3, 4, 4, 4, 4, 5, 5, 6
        };
        // Treefolk count per level: none on levels 0 and 1, then one on each level from 2 to 9.
        int[] bigEnems = new int[Global.numLevs];
        bigEnems[2] = 1;
        bigEnems[3] = 1;
        bigEnems[4] = 1;
        bigEnems[5] = 1;
        bigEnems[6] = 1;
        bigEnems[7] = 1;
        bigEnems[8] = 1;
        bigEnems[9] = 1;
        
        
        
        
        // Each pool is drawn without replacement, and its size exactly matches its draws in the
        // loop: six early items for levels 0–2 and 4–6, four late items (one each on levels 4 and
        // 5, two on level 6), and three score items for levels 0–2. Pots are listed twice, so a
        // pot type can appear twice, and one pot is left over after five draws.
        ArrayList<ItemType> earlyItems = new ArrayList<>();
        earlyItems.add(ItemType.ItemSword);
        earlyItems.add(ItemType.ItemAxe);
        earlyItems.add(ItemType.ItemTruesightWard);
        earlyItems.add(ItemType.ItemStaff);
        earlyItems.add(ItemType.ItemSelenicNecklace);
        earlyItems.add(ItemType.ItemHourglass);
        
        ArrayList<ItemType> lateItems = new ArrayList<>();
        lateItems.add(ItemType.ItemSoulStealer);
        lateItems.add(ItemType.ItemDodge);
        lateItems.add(ItemType.ItemWizardRing);
        lateItems.add(ItemType.ItemVampiricNecklace);
        
        ArrayList<ItemType> scoreItems = new ArrayList<>();
        scoreItems.add(ItemType.ItemGreenTalisman);
        scoreItems.add(ItemType.ItemRedTalisman);
        scoreItems.add(ItemType.ItemBlueTalisman);
        
        ArrayList<ItemType> consumableItems = new ArrayList<>();
        consumableItems.add(ItemType.ItemPurplePot);
        consumableItems.add(ItemType.ItemPurplePot);
        consumableItems.add(ItemType.ItemGreenPot);
        consumableItems.add(ItemType.ItemGreenPot);
        consumableItems.add(ItemType.ItemBrownPot);
        consumableItems.add(ItemType.ItemBrownPot);
        
        for(int i = 0; i < Global.numLevs; i++){
            Map<String, Integer> enemies = new HashMap<>();
            ArrayList<ItemType> items = new ArrayList<>();
            
            //init with 0
            enemies.put(WaveManager.objEnemyChest, 0);
            // Both chest keys are always present, so callers can read them on chestless levels
            // too.
            enemies.put(WaveManager.objEnemySuperChest, 0);
            
            //place chests
            if(i > 6 || i == 3){
                //no chest on these levels
            }
            else{
                // For example, if the survivors are [2, 5], levels 2 and 5 get a super chest
                // instead of the normal one. Level 0 always gets a plain chest.
                if(superChestLevels.size() > 0 && superChestLevels.get(0) == i){
                    superChestLevels.remove(0);
                    enemies.put(WaveManager.objEnemySuperChest, 1);
                }
                else enemies.put(WaveManager.objEnemyChest, 1);
            }
            
            //place large enemies
            enemies.put(WaveManager.objEnemyTreefolk, bigEnems[i]);
            
            int nOoze = 0;
            int nShroom = 0;
            int nSnail = 0;
            
            for(int k = 0; k < smallEnems[i]; k++){
                // Each small enemy independently becomes an ooze, shroom or snail with equal
                // chance.
                int r = (int)Math.floor(Math.random()*3);
                if(r==0) nOoze++;
                else if (r==1) nShroom++;
                else if (r==2) nSnail++;
            }
            
            enemies.put(WaveManager.objEnemyOoze, nOoze);
            enemies.put(WaveManager.objEnemyShroom, nShroom);
            enemies.put(WaveManager.objEnemySnail, nSnail);
            
            //place items
            
            int index;
            
            // True for levels 3, 7, 8 and 9, which get no items; the remaining levels each get
            // three.
            if(i > 2 && (i < 4 || i > 6)){
                
            }
            else{
                // Level 6 swaps its pot for a second late item.
                if(i != 6){
                    index = (int) (Math.random() * consumableItems.size());
                    items.add(consumableItems.get(index));
                    consumableItems.remove(index);
                }
                else{
                    index = (int) (Math.random() * lateItems.size());
                    items.add(lateItems.get(index));
                    lateItems.remove(index);
                }

                if(i <= 2){
                    index = (int) (Math.random() * scoreItems.size());
                    items.add(scoreItems.get(index));
                    scoreItems.remove(index);

                    index = (int) (Math.random() * earlyItems.size());
                    items.add(earlyItems.get(index));
                    earlyItems.remove(index);
                }
                else if (i >= 4 && i <= 6){
                    index = (int) (Math.random() * lateItems.size());
                    items.add(lateItems.get(index));
                    lateItems.remove(index);

                    index = (int) (Math.random() * earlyItems.size());
                    items.add(earlyItems.get(index));
                    earlyItems.remove(index);
                }
                
            }

            
            
            //push them
            enemiesByLevel.add(enemies);
            // The list for each level is added even when empty, so both lists have one entry per
            // level.
            itemsByLevel.add(items);
        }
    }
    
    /**
     * Returns the stored map itself, so changes a caller makes persist until the next
     * randomizeRun.
     */
    public Map<String, Integer> getEnemies(int level){
        return enemiesByLevel.get(level);
    }
    
    public ArrayList<ItemType> getItems(int level){
        return itemsByLevel.get(level);
    }
    
    /**
     * Creates the instance on first use; it starts with empty per-level lists.
     */
    public static WaveManager getSharedManager(){
        if(sharedInstance == null) sharedInstance = new WaveManager();
        return sharedInstance;
    }
    
}
