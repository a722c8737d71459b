/*
 * Sprite drawn from the score-soul image, holding a public lives count.
 */
package roguelike;

public class ScoreSoul extends DSprite{
    
    public int lives;
    
    public ScoreSoul(){
        super("obj_score_soul.png");
        
    }
    

}
