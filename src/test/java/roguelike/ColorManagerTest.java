/*
 * Checks that the shared ColorManager reads the hero_druid colour grid, with null for empty cells,
 * and recolours it either entirely to one colour or by swapping one colour for another.
 */
package roguelike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Color;

import org.junit.jupiter.api.Test;

public class ColorManagerTest {

	@Test
	public void readsTheShippedModelsAndRecolours() {
		ColorManager colors = ColorManager.getSharedManager();
		Color green = new Color(61, 120, 40);
		Color white = new Color(240, 240, 240);
		Color[][] model = colors.getColorModel("hero_druid");
		assertNull(model[0][0]);
		assertEquals(green, model[3][0]); // column 3 of the first row
		assertEquals(white, model[3][2]);

		Color[][] one = colors.getColorModel("hero_druid", Color.RED);
		assertNull(one[0][0]);
		assertEquals(Color.RED, one[3][0]);
		assertEquals(Color.RED, one[3][2]);

		// Swapping green leaves white as it is. The plain grid fetched again is still green, so
		// the shared grid is not altered.
		Color[][] replaced = colors.getColorModel("hero_druid", green, Color.RED);
		assertEquals(Color.RED, replaced[3][0]);
		assertEquals(white, replaced[3][2]);
		assertEquals(green, colors.getColorModel("hero_druid")[3][0]);
	}
}
