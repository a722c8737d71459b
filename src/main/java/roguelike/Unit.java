/*
 * A moving board element with lives, stun and root counters. Each update either eases toward a
 * tackle destination or steps toward its next slot along each axis at a fixed speed. moveTo sets
 * only the logical slot, while teleportTo also sets the drawn position. getSlot reports where the
 * unit is heading rather than where it is drawn.
 */
package roguelike;

import java.awt.Point;

public class Unit extends Element{

    protected float nextPosX;
    protected float nextPosY;
    
    protected float velocity = 6;
    
    public int lives;
    /**
     * When not null, it holds the x and y of a tackle in progress and overrides normal movement.
     */
    protected float[] tackleDestination = null;
    
    protected boolean shouldBeRemoved;
    
    protected int stunCount;
    public int rootCount;

    public Unit(ElementType t){
        super(t);
    }
    
    public void update(float dt){
        if(tackleDestination != null){
            updateTackle(dt);
        }
        else updateNormal(dt);

    }
    
    /**
     * Moves a share of the remaining gap each frame: with velocity 6 and dt 0.016, about 9.6
     * percent. The tackle ends once the unit is within 0.5 of the destination.
     */
    private void updateTackle(float dt){
        
        float dx = tackleDestination[0] - positionX;
        float dy = tackleDestination[1] - positionY;
        
        positionX += velocity * dt * dx;
        positionY += velocity * dt * dy;
        
        if(Point.distance(positionX, positionY, tackleDestination[0], tackleDestination[1]) < 0.5) tackleDestination = null;
        
        
    }
        
    /**
     * Each axis moves by velocity times dt and is clamped so it cannot pass the target; for
     * example from 2 toward 3 with dt 0.2, the step of 1.2 would reach 3.2 and is clamped to 3.
     */
    private void updateNormal(float dt){
        if(nextPosX - positionX > 0){
            positionX += velocity * dt;
            if(nextPosX - positionX < 0) positionX = nextPosX;
        }
        else if(nextPosX - positionX < 0){
            positionX -= velocity * dt;
            if(nextPosX - positionX > 0) positionX = nextPosX;
        }
        if(nextPosY - positionY > 0){
            positionY += velocity * dt;
            if(nextPosY - positionY < 0) positionY = nextPosY;
        }
        else if(nextPosY - positionY < 0){
            positionY -= velocity * dt;
            if(nextPosY - positionY > 0) positionY = nextPosY;
        }
        
        
    }
    
    
    
    /**
     * Truncates the target coordinates, so a unit in transit already counts as occupying its
     * destination slot.
     */
    public int[] getSlot(){
        return new int[]{(int)nextPosX, (int)nextPosY};
    }
    
    
    public void moveTo(int[] pos){
        nextPosX = pos[0];
        nextPosY = pos[1];
    }
    
    public void teleportTo(int[] pos){
        positionX = pos[0];
        positionY = pos[1];
        nextPosX = pos[0];
        nextPosY = pos[1];
    }
    
    /**
     * Lives can go below zero; any value of 0 or less marks the unit for removal.
     */
    public void takeHit(int ad){
        lives -= ad;
        if(lives <= 0){ 
            shouldBeRemoved = true;
        }
    }
    
    public boolean shouldRemove(){
        return shouldBeRemoved;
    }
    
    public void stun(){
        stunCount = 4;
    }

}
