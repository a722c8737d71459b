/*
 * Shared constants for the 3 by 3 board and for four directions numbered clockwise from up, with
 * conversions between those numbers and unit vectors whose y grows downward.
 */
package roguelike;

public class Global {
	
	public static final int numLevs = 10;
	
	public static final int dirUp = 0;
	public static final int dirRight = 1;
	public static final int dirDown = 2;
	public static final int dirLeft = 3;

	
	public static final int nWidth = 3;
	public static final int nHeight = 3;
	
	public static final int manaDruidQ = 4;
	public static final int manaDruidW = 3;
	public static final int manaDruidE = 4;

	public static int[] getVectorFromDir(int nDir) {
		// Starts as zero, so any number outside 0 to 3 yields the zero vector.
		int[] dir = new int[2];

		if (nDir == Global.dirUp)
			dir[1] = -1;
		else if (nDir == Global.dirRight)
			dir[0] = 1;
		else if (nDir == Global.dirDown)
			dir[1] = 1;
		else if (nDir == Global.dirLeft)
			dir[0] = -1;

		return dir;
	}

	public static int getIntFromDir(int[] dir) {
		// The x part is checked first, so a diagonal such as (1, 1) maps to right, and the zero
		// vector gives -1.
		if(dir[0] > 0)
			return Global.dirRight;
		else if(dir[0] < 0)
			return Global.dirLeft;
		else
			if(dir[1] > 0)
				return Global.dirDown;
			else if(dir[1] < 0)
				return Global.dirUp;
			else
				return -1;
	}
}
