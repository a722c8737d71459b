/*
 * Drives a Board on the Swing event thread and checks what the player sees: the move to the end
 * screen on defeat or after level ten, the killer phrases, Enter returning to the title, hover
 * hints in the strip at the bottom, drawing that scales and centres in larger windows, and the
 * cursor coming back. Each test gets a running Board from startRun and changes its model on the
 * event thread. It then calls tick so the timer logic reacts and a frame is painted. Results are
 * read from private fields by reflection or from the pixels of that frame.
 */
package roguelike;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

public class BoardTest {

	private Board board;
	private GameModel model;

	@BeforeEach
	public void startRun() throws Exception {
		// Created and sized on the event thread. The model field is read only after the space
		// press has been handled, so the tests work on whatever model the Board holds at that
		// point.
		SwingUtilities.invokeAndWait(() -> {
			board = new Board();
			board.setSize(800, 600);
		});
		MarshAdventureTest.press(board, KeyEvent.VK_SPACE);
		model = (GameModel) MarshAdventureTest.field(board, "model");
	}

	private Object state() throws Exception {
		return MarshAdventureTest.field(board, "state");
	}

	// Runs the Board's timer ticks on the event thread, then draws a frame.
	private BufferedImage tick() throws Exception {
		// The image is as large as the Board, so pixel coordinates in the tests are component
		// coordinates.
		BufferedImage image = new BufferedImage(board.getWidth(), board.getHeight(), BufferedImage.TYPE_INT_RGB);
		SwingUtilities.invokeAndWait(() -> {
			// Ten timer ticks give the Board time to notice model changes, such as zero lives,
			// before it paints.
			for (int i = 0; i < 10; i++) board.actionPerformed(null);
			board.paintComponent(image.createGraphics());
		});
		return image;
	}

	@Test
	public void defeatShowsTheKillerThenEnterGoesBackToTheTitle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			model.getHero().lives = 0;
			model.getHero().score = 51;
			model.killer = "Snail";
		});
		tick();
		assertEquals(Board.GameState.GameEnded, state());
		assertEquals("then a Snail killed you", board.getAnnoyingPhrase().get(1));
		// The phrase is built from killer on each call, so the change takes effect without another
		// tick.
		model.killer = "Shroom";
		assertEquals("A mushroom just killed you with", board.getAnnoyingPhrase().get(0));
		MarshAdventureTest.press(board, KeyEvent.VK_ENTER);
		assertEquals(Board.GameState.WaitingForStart, state());
	}

	@Test
	public void victoryAfterLevelTen() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			while (model.getLevel() <= 10) GameModelTest.nextLevel(model);
		});
		tick();
		assertEquals(Board.GameState.GameEnded, state());
		assertTrue(model.getHero().lives > 0);
	}

	@Test
	public void hintsUnderTheMouse() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			GameModelTest.clearLevel(model);
			GameModelTest.place(model, Enemy.EnemyType.Ooze, 0, 0);
		});
		assertEquals("Ooze: gives +1 hp to a random monster when killed", model.getDescriptionAt(0, 0));
		assertNull(model.getDescriptionAt(1, 1));
		int gates = 0;
		// Only one of the three slots above row 0 is the gate.
		for (int x = 0; x < 3; x++) if ("Go to next level".equals(model.getDescriptionAt(x, -1))) gates++;
		assertEquals(1, gates);

		assertEquals(0, hintPixels(300, 320)); // the empty middle slot
		assertTrue(hintPixels(150, 170) > 0); // the Ooze
		assertTrue(hintPixels(580, 345) > 0); // the daggers' box

		SwingUtilities.invokeAndWait(() -> board.setSize(1200, 600)); // the view centred with 200 on each side
		assertTrue(hintPixels(350, 170) > 0); // the Ooze
	}

	@Test
	public void tallerWindowScalesTheBoardAndItsMarks() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			board.setSize(1200, 900);
			GameModelTest.clearLevel(model);
			model.getHero().teleportTo(new int[] { 1, 1 });
			GameModelTest.place(model, Enemy.EnemyType.Ooze, 2, 2);
			model.markPosition = new int[] { 0, 0 };
		});
		tick();
		BufferedImage image = tick();
		assertEquals(0xc8322d, image.getRGB(700, 735) & 0xffffff); // the Ooze, in the middle of its slot
		assertEquals(0xd92b2b, image.getRGB(732, 620) & 0xffffff); // its hp in the slot's corner
		assertEquals(0x7f5fd9, image.getRGB(290, 206) & 0xffffff); // the mark
	}

	@Test
	public void mouseHiddenThenShownAgain() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			new JFrame().add(board);
			board.setMouseVisible(false);
			board.setMouseVisible(true);
			assertEquals(Cursor.DEFAULT_CURSOR, board.getCursor().getType());
		});
	}

	// Counts the dark pixels of the hint line, with the mouse at x, y.
	private int hintPixels(int x, int y) throws Exception {
		SwingUtilities.invokeAndWait(() -> board.mouseMoved(new MouseEvent(board, MouseEvent.MOUSE_MOVED, 0, 0, x, y, 0, false)));
		BufferedImage image = tick();
		// left is the margin of the centred 800-wide view: 0 at width 800 and 200 at 1200. The
		// packed RGB is compared as one number, so red decides first, then green, then blue.
		int n = 0, left = (image.getWidth() - 800) / 2;
		for (int i = left + 75; i < left + 700; i++)
			for (int j = 565; j < 592; j++)
				if ((image.getRGB(i, j) & 0xffffff) < 0x303030) n++;
		return n;
	}
}
