/*
 * A sprite that homes in on a target Unit at 12 units per second along the straight line between
 * them. fadeOut snaps it onto the target and starts fadeTimer, after which isActive is false; once
 * the timer passes 0.4 seconds, shouldRemove reports it finished.
 */
package roguelike;

public class Projectile extends DSprite{
    private boolean friendly;
    public enum ProjectileType{
        DarkDagger,
        OozeHeal,
    }

    public ProjectileType type;
    private float fadeTimer;
    public Unit target; 
    
    public Projectile(ProjectileType t, boolean f, Unit trg){
        target = trg;
        friendly = f;
        type = t;
        // -1 marks a flying projectile; any value of 0 or more means it is fading.
        fadeTimer = -1;
        
        String name = "";
        
        
        switch(t){
            case DarkDagger:
                name = "projectile_dagger.png"; break;
            case OozeHeal:
                name = "projectile_heal.png"; break;
        }
        
        setImage(name);
    }
    
    public void update(float dt){
        if(fadeTimer >= 0) fadeTimer += dt;

        double dst = Math.sqrt(Math.pow(positionX - target.positionX, 2) + Math.pow(positionY - target.positionY, 2));
        
        // Stops when closer than 0.01, so the unit vector is never divided by a near-zero
        // distance.
        if(dst < 0.01) return;
        
        double dx = (target.positionX - positionX)/dst;
        double dy = (target.positionY - positionY)/dst;
        
        positionX += 12 * dx * dt;
        positionY += 12 * dy * dt;
        
    }
    
    public boolean isActive(){
        if(fadeTimer < 0) return true;
        else return false;
    }

    public void fadeOut(boolean didHit){
        // Once fading has begun, later calls change nothing.
        if(fadeTimer >= 0)return;
        positionX = target.positionX;
        positionY = target.positionY;
        fadeTimer = 0;
        
        if(didHit){
            String sound = "";
            switch(type){
                case DarkDagger: break;
            }
            SoundManager.getSharedManager().playSound(sound);
        }
    }
    
    public boolean shouldRemove(){
        if(fadeTimer > 0.4f) return true;
        return false;
    }
    
    public boolean isFriendly(){
        return friendly;
    }
    
    
}
