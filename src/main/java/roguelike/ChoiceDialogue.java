/*
 * Draws a treasure-choice overlay: a translucent shade over the whole screen rectangle, then a
 * fixed 600 by 390 panel centered in it. The panel lists three items as rows, each with icon,
 * description and charge count, and outlines the row at selectedItem. The origin is shifted to the
 * panel corner for drawing and shifted back at the end.
 */
package roguelike;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;

public class ChoiceDialogue {
	public boolean visible = false;
	private final int width = 600;
	private final int height = 390;
	
	public ArrayList<Item> items;
	public int selectedItem = 0;

	public ChoiceDialogue() {}

	public void draw(Graphics g, Rectangle screenRect, HashMap<String, Image> icons) {
		int x = screenRect.x;
		int y = screenRect.y;
		int w = screenRect.width;
		int h = screenRect.height;
		
		// Fade background
		g.setColor(new Color(10, 10, 10, 100));
		g.fillRect(x, y, w, h);
		
		// Moves the origin to the panel's top-left corner; for a screen rectangle at 0,0 sized 800
		// by 600 the shift is 100, 105.
		g.translate(x + w/2 - width/2, y + h/2 - height/2);
		
		// Paper
		g.setColor(new Color(220, 220, 220));
		g.fillRect(0, 0, width, height);
		
		// Header
		drawString(g, "Treasure", width/2 - 90, 40, 40, Color.BLACK);
		
		// Items
		for(int i = 0; i < 3; i++) {
			// Reads exactly three entries, so items must hold at least three and each icon name
			// must be a key in icons.
			Image img = icons.get(items.get(i).getIconName());
			// Centers each icon at x 55 and at y 105 plus 110 per row, the middle of its
			// 90-pixel-high row.
			int xImg = 75 - 20 - img.getWidth(null)/2;
			int yImg = 105 + i*110 - img.getHeight(null)/2;
			// Fill item rect
			g.setColor(new Color(93, 93, 93));
			g.fillRect(20, 60 + i*110, 560, 90);
			// Icon
			g.drawImage(img, xImg, yImg, null);
			// Description
			drawString(g, items.get(i).getDescription(), 90, 112 + 110*i, 17, Color.WHITE);
			// nCharges
			int nCharges = items.get(i).nCharges;
			if(nCharges > 0) {
				drawString(g, "x"+nCharges, xImg + 23, yImg + 12, 14, Color.WHITE);
			}
			// Selection
			if(selectedItem == i) {
				g.setColor(new Color(227, 172, 61));
				((Graphics2D) g).setStroke(new BasicStroke(10));
				g.drawRect(20, 60 + i*110, 560, 90);
			}
		}
		
		g.translate(-(x+w/2 - width/2), -(y+h/2 - height/2));
	}
	
	private void drawString(Graphics g, String s, int x, int y, int h, Color color) {
		Color c = g.getColor();
		g.setFont(new Font("Helvetica", Font.PLAIN, h));
		g.setColor(color);
		g.drawString(s, x, y);
		g.setColor(c);
	}
}
