/*
 * Describes one collectible item: its type alone picks its icon resource name, its player-facing
 * description and which category checks hold. Only pots get charges at creation. The categories
 * overlap on purpose: every pot is also usable, the Truesight Ward is usable without being a pot,
 * and immediate items belong to neither group.
 */
package roguelike;

public class Item {
    /**
     * Constants are grouped as talismans, pots, passive items, pickups that act at once, and the
     * two special rewards.
     */
    public enum ItemType{
        ItemGreenTalisman,
        ItemBlueTalisman,
        ItemRedTalisman,
        
        ItemGreenPot,
        ItemPurplePot,
        ItemBrownPot,
        
        ItemHourglass,
        ItemStaff,
        ItemSelenicNecklace,
        ItemTruesightWard,
        ItemAxe,
        ItemSword,
        ItemWizardRing,
        ItemSoulStealer,
        ItemDodge,
        ItemVampiricNecklace,
        
        ItemHeal,
        ItemEnergize,
        ItemScore,
        ItemAttack,
        
        ItemDivineRapier,
        
        ItemMaxStar,
    }
    public ItemType type;
    /**
     * Stays 0 for every non-pot type, because only the constructor assigns it.
     */
    public int nCharges;
    
    public Item(ItemType t){
        type = t;
        
        // Must run after type is set, since isPot reads it; for example a Green Pot starts with 3
        // charges.
        if(isPot()) nCharges = 3;
        
    }
    
    
    /**
     * Each constant has its own case, so adding a constant without a case here falls through to
     * the default.
     */
    public String getIconName(){
        switch(type){
            case ItemGreenTalisman: return "ic_green_talisman";
            case ItemBlueTalisman: return "ic_blue_talisman";
            case ItemRedTalisman: return "ic_red_talisman";
            case ItemGreenPot: return "ic_pot_green";
            case ItemPurplePot: return "ic_pot_purple";
            case ItemBrownPot: return "ic_pot_brown";
            case ItemHourglass: return "ic_hourglass";
            case ItemStaff: return "ic_staff";
            case ItemSelenicNecklace: return "ic_moon_necklace";
            case ItemTruesightWard: return "ic_true_sight_ward";
            case ItemAxe: return "ic_axe";
            case ItemSword: return "ic_sword";
            case ItemWizardRing: return "ic_ring";
            case ItemSoulStealer: return "ic_mejais";
            case ItemDodge: return "ic_belt";
            case ItemVampiricNecklace: return "ic_vampire_necklace";
            case ItemHeal: return "ic_item_heal";
            case ItemEnergize: return "ic_item_mana";
            case ItemScore: return "ic_item_score";
            case ItemAttack: return "ic_item_ad";
            
            case ItemDivineRapier: return "ic_divine_rapier";
            
            case ItemMaxStar: return "ic_item_max_star";
            
            default: return "";
                
        }
    }
        
    public String getDescription(){
        switch(type){
            case ItemGreenTalisman: return "Every time you kill a unit while silenced, gain 3 points";
            case ItemBlueTalisman: return "All your mana above 4 is converted into points";
            case ItemRedTalisman: return "When at 1 hp, get 2 points every time you cast a spell";
            case ItemGreenPot: return "Consume to remove silences and roots";
            case ItemPurplePot: return "Consume to gain +1 attack this level";
            case ItemBrownPot: return "Refresh a beast hability at random";
            case ItemHourglass: return "Killing an enemy with a tackle makes you invulnerable this turn";
            case ItemStaff: return "After using mana you get +1 attack next hit";
            case ItemSelenicNecklace: return "+1 mana per kill";
            case ItemTruesightWard: return "Reveal traps and chest hp. Consume to get +2 attack next hit";
            case ItemAxe: return "Gain +2 attack against treefolks and chests/mimics";
            case ItemSword: return "Gain +1 attack if there are 2 enemies or less on the map";
            case ItemWizardRing: return "Getting hit twice or more in 1 turn grants you 8 mana";
            case ItemSoulStealer: return "Gain +1 mana every turn if there are 4 or more enemies alive";
            case ItemDodge: return "When at 2 hp or less, you can only lose 1 hp per turn";
            case ItemVampiricNecklace: return "+1 hp per kill but your max hp becomes 3";
            case ItemHeal: return "Gain +1 hp";
            case ItemEnergize: return "Gain +2 mana";
            case ItemScore: return "Gain +1 point";
            case ItemAttack: return "Gain +2 attack next hit";
            
            case ItemDivineRapier: return "+1 attack, +2 score per kill, spells cost -1 mana";
            
            case ItemMaxStar: return "Gain +5 hp, +5 mana and +20 points";
            
            default: return "";
                
        }
        
    }
    
    /**
     * True for the three pots and the Truesight Ward; the ward also works passively, per its
     * description.
     */
    public boolean isUsable(){
        return type == ItemType.ItemPurplePot 
                || type == ItemType.ItemBrownPot 
                || type == ItemType.ItemGreenPot 
                || type == ItemType.ItemTruesightWard;
        
    }
    
    public boolean isPot(){
        return type == ItemType.ItemPurplePot 
                || type == ItemType.ItemBrownPot 
                || type == ItemType.ItemGreenPot;
    }
    
    /**
     * Covers the four pickups and the Max Star; none of these is usable or a pot.
     */
    public boolean isImmediate(){
        return type == ItemType.ItemHeal 
                || type == ItemType.ItemEnergize 
                || type == ItemType.ItemScore
                || type == ItemType.ItemAttack
                || type == ItemType.ItemMaxStar;
    }
    
}
