/*
 * A trap element drawn from the revealed-trap image with a draw offset of 45; state starts at 0,
 * which is TRAP_HIDDEN.
 */
package roguelike;

public class Trap extends Element{
    
    public static final int TRAP_HIDDEN = 0;
    public static final int TRAP_DOWN = 1;
    public static final int TRAP_GONE = 2;
    
    public int state;
    
    
    public Trap(){
        super(ElementType.kTypeTrap);
        setImage("obj_trap_revealed.png");
        drawDeltaY = 45;
    }

}
