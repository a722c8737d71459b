/*
 * Creates the main window, which shows one Board, also reachable through a static field.
 */
package roguelike;

import java.awt.Dimension;

import javax.swing.JFrame;

public class Window extends JFrame {

	/**
	 * Each new Window replaces this with its own board.
	 */
	public static Board board;

	public Window() {
		super("Swamp Gates");
		board = new Board();
		add(board);
		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setMinimumSize(new Dimension(800, 600));
	}
}
