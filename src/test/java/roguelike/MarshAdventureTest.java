/*
 * Starts the game through main and checks the window is showing at 800 by 600. It then presses
 * Enter and reads the Board's private state and model to see play begin on level 1. Its field and
 * press helpers are shared by the other tests.
 */
package roguelike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.lang.reflect.Field;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

public class MarshAdventureTest {

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, not at its superclasses.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	static void press(Board board, int keyCode) throws Exception {
		SwingUtilities.invokeAndWait(() -> board.keyPressed(new KeyEvent(board, KeyEvent.KEY_PRESSED, 0, 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	@Test
	public void startOpensTheWindowAndEnterStartsLevelOne() throws Exception {
		MarshAdventure.main(new String[0]);
		SwingUtilities.invokeAndWait(() -> {
			assertTrue(Window.board.isShowing());
			assertEquals(new Dimension(800, 600), SwingUtilities.getWindowAncestor(Window.board).getSize());
		});
		press(Window.board, KeyEvent.VK_ENTER);
		assertEquals(Board.GameState.Playing, field(Window.board, "state"));
		assertEquals(1, ((GameModel) field(Window.board, "model")).getLevel());
	}
}
