/*
 * A sprite loaded from an image file, carrying a public float timer.
 */
package roguelike;

public class Cosmetic extends DSprite {

	public float timer;

	public Cosmetic(String fileName) {
		super(fileName);
	}

}
