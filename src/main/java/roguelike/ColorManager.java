/*
 * Loads named 8 by 8 color grids from a text resource once, and hands out copies of them,
 * optionally recolored. The file opens with a palette of one symbol per line, ended by a blank
 * line. Then come blocks, each a name line followed by grid rows and ended by a blank line or the
 * end of the file. getSharedManager creates the single instance on its first call.
 */
package roguelike;

import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ColorManager {
	
	private static ColorManager sharedInstance;
	private Map<String, Color[][]> colorModels = new HashMap<String, Color[][]>();
	
	private ColorManager() {
		try{
			BufferedReader br = new BufferedReader(new InputStreamReader(ColorManager.class.getResourceAsStream("data/Color Models.txt")));
			Map<Character, Color> colors = new HashMap<Character, Color>();
			String s;
			Color c;
			char ch;
			int r, g, b;
			// A dot in a grid row stores null, an empty cell.
			colors.put('.', null);
			// Read color dictionary
			while(!(s = br.readLine()).equals("")) {
				ch = s.charAt(0);
				// Parses a line such as "R 200,30,40": the symbol is the first character, red runs
				// from index 2 to the first comma, green to the second comma, and blue follows it.
				r = Integer.parseInt(s.substring(2, s.indexOf(',')));
				g = Integer.parseInt(s.substring(s.indexOf(',') + 1, s.indexOf(',', s.indexOf(',') + 1)));
				b = Integer.parseInt(s.substring(s.indexOf(',', s.indexOf(',') + 1) + 1));
				c = new Color(r, g, b);
				colors.put(ch, c);
			}
			String key;
			// Read color mappings
			while((s = br.readLine()) != null) {
				key = s;
				Color[][] color = new Color[8][8];
				int j = 0;
				while((s = br.readLine()) != null) {
					if(s.equals("")) { break; }
					for(int i = 0; i < s.length(); i++) {
						// Grids are stored column first: character i of row j lands in
						// color[i][j].
						color[i][j] = colors.get(s.charAt(i));
					}
					j++;
				}
				colorModels.put(key, color);
			}
			br.close();
		}
		catch(Exception ex) {
			System.out.println("Error abriendo Color Models.txt");
		}
		
	}
	
	public Color[][] getColorModel(String spriteName) {
		// Returns a fresh array so callers can recolor it without changing the stored model;
		// spriteName must name a loaded model.
		Color[][] ret = new Color[8][8];
		Color[][] color = colorModels.get(spriteName);
		for(int i = 0; i < 8; i++) {
			for(int j = 0; j < 8; j++) {
				if(color[i][j] == null) {
					ret[i][j] = null;
				}
				else {
					ret[i][j] = color[i][j];
				}
			}
		}
		return ret;
	}
	
	public Color[][] getColorModel(String spriteName, Color oneColor) {	
		// Transform all color models to a single & uniform one color sprite and return
		Color[][] color = getColorModel(spriteName);
		for(int i = 0; i < color.length; i++) {
			for(int j = 0; j < color[0].length; j++) {
				if(color[i][j] != null) {
					color[i][j] = oneColor;
				}
			}
		}
		return color;
	}
	
	public Color[][] getColorModel(String spriteName, Color oldColor, Color newColor) {
		// Replaces a specific color with another
		Color[][] color = getColorModel(spriteName);
		for(int i = 0; i < color.length; i++) {
			for(int j = 0; j < color[0].length; j++) {
				if(color[i][j] != null) {
					// Matches on red, green and blue only, ignoring alpha.
					if(color[i][j].getRed() == oldColor.getRed() && color[i][j].getGreen() == oldColor.getGreen() && color[i][j].getBlue() == oldColor.getBlue() ) {
						color[i][j] = newColor;
					}
				}
			}
		}
		return color;
	}
	
	public static ColorManager getSharedManager() {
		if(sharedInstance == null) {
			sharedInstance = new ColorManager();
		}
		return sharedInstance;
	}
	
}
