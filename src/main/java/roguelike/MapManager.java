/*
 * Contract the board offers game objects: hero access, slot checks and lookup, move notices, hero
 * hits and projectile spawning.
 */
package roguelike;

public interface MapManager {
    public Hero getHero();
    public boolean isSlotAvailable(int x, int y);
    public void elementMoving(int[] srcSlot,int[] trgSlot);
    public void hitHero(String hitter);
    public Element getElementAt(int x, int y);
    public void addProjectile(Projectile p);
}
