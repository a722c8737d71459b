/*
 * A sprite tagged with an element type; getDescription returns null unless a subclass overrides
 * it.
 */
package roguelike;

public class Element extends DSprite {
	public static enum ElementType {
		kTypeEnemy,
		kTypeHero,
		kTypeSoul,
		kTypeTrap,
	}
	
	protected ElementType type;
	
	public Element(ElementType type) {
		this.type = type;
	}
	
	public ElementType getType() { 
		return type; 
	}
	
	public String getDescription() { return null; }
}
