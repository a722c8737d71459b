/*
 * Entry point that sets an application-name system property, then on the Swing event thread builds
 * a fixed-size Window, takes its board out of full screen and turns its visibility off and on
 * again.
 */
package roguelike;

import java.awt.EventQueue;

import javax.swing.JFrame;

public class MarshAdventure {
    
	public static void main(String[] args) {
            System.setProperty("com.apple.mrj.application.apple.menu.about.name","Swamp Gates");        
                
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				JFrame window = new Window();
                                window.setResizable(false);
                                
                                Window.board.setFullScreen(false);    
                                
                            Window.board.setVisible(false);
                            Window.board.setVisible(true);
			}
		});
	}
}
