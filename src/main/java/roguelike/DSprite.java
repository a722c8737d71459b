/*
 * Base sprite holding an image loaded from the data folder beside the class, a fractional position
 * and a pixel draw offset. Getters return new arrays, and getSlot truncates the position, so (2.7,
 * 1.4) gives slot (2, 1).
 */
package roguelike;

import java.awt.Image;

import javax.swing.ImageIcon;

public class DSprite {
	
	protected Image image;
	protected float positionX, positionY; // Slot position
	protected int drawDeltaX, drawDeltaY;
	
	public DSprite() {}
	
	public DSprite(String imageName) {
		setImage(imageName);
	}

	public void setImage(String imageName) {
		ImageIcon ii = new ImageIcon(DSprite.class.getResource("data/"+imageName));
		image = ii.getImage();
	}
	public Image getImage() {
		return image;
	}
	
	public int[] getDrawDelta() {
		return new int[] { drawDeltaX, drawDeltaY };
	}
	public void setDrawDelta(int[] delta) {
		drawDeltaX = delta[0];
		drawDeltaY = delta[1];
	}
	
	public float[] getPosition() {
		return new float[] { positionX, positionY };
	}
	public void setPosition(float[] pos) {
		positionX = pos[0];
		positionY = pos[1];
	}
	public int[] getSlot() {
		return new int[] { (int)positionX, (int)positionY };
	}
}
