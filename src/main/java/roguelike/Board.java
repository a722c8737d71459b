/*
 * Runs the game screen as a Swing panel. A Swing Timer fires every 50 ms; while playing, each tick
 * advances the GameModel by 0.05 seconds, and every tick repaints. Key presses are routed by
 * GameState: they start a new game, move the hero or cast spells, or return to the title. Mouse
 * motion stores coordinates, and painting maps them onto grid cells or sidebar boxes to pick a
 * hint line. Painting scales a fixed 800x600 layout to the panel height. The model and icons exist
 * only after initGame, which ENTER or SPACE on the title screen triggers, so the Playing and
 * GameEnded paths depend on that order.
 */
package roguelike;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * The panel is its own timer, key and mouse-motion listener, so every callback runs on the Swing
 * event thread and shares these fields without locking.
 */
public class Board extends JPanel implements ActionListener, KeyListener, MouseMotionListener {
    /**
     * Transitions: WaitingForStart goes to Playing through initGame on ENTER/SPACE; Playing goes
     * to GameEnded when endGameTimer runs out; GameEnded goes back to WaitingForStart on
     * ENTER/SPACE.
     */
    public enum GameState {
        WaitingForStart,
        Playing,
        GameEnded
    }

    /**
     * Timer period in milliseconds, also divided by 1000 to give the fixed dt of 0.05 s, so model
     * time follows the tick count and not wall-clock time.
     */
    private final int DELAY = 50;
    /**
     * Replaced by a fresh GameModel on every initGame, which drops all state from the previous
     * game; it is null until the first start.
     */
    private GameModel model;
    private GameState state;
    private Timer timer;
    private boolean isFullscreen;
    /**
     * Raw panel pixels from the last mouse move; the hint code removes the horizontal centering
     * offset before hit testing.
     */
    private int mouseX, mouseY;
    /**
     * Keys are file names without ".png". Paint code looks them up by literal names, by item
     * getIconName results, and by "ic_silence" plus the counter, so only counters 1 and 2 have
     * images.
     */
    private HashMap<String, Image> icons;

    private final Color bgYellowColor = new Color(227, 172, 61);
    private final Color bgBoxColor = new Color(166, 125, 45);
    private final String title = "MARSH ADVENTURE";
    /**
     * Floor tile index that drawFloorTile paints as translucent white instead of one of the green
     * shades.
     */
    private final int HINT_INDEX = 101;
    /**
     * Seconds left before switching to GameEnded; a value of zero or below means no countdown is
     * running.
     */
    private float endGameTimer;

    /**
     * Left unset if font loading fails; every text draw derives a sized copy of this font.
     */
    private Font copperplateFont;


    /**
     * Registers itself as listener and asks for focus so key events reach it. It preloads sounds
     * and starts the timer at once, so the title screen repaints every tick before any game
     * exists.
     */
    public Board() {
        setBackground(Color.black);

        addKeyListener(this);
        addMouseMotionListener(this);
        setFocusable(true);
        requestFocusInWindow();

        SoundManager.getSharedManager().preloadSounds();
        state = GameState.WaitingForStart;

        if (timer != null) {
            timer.stop();
        }
        // With this panel as listener, actionPerformed runs every DELAY ms on the event dispatch
        // thread.
        timer = new Timer(DELAY, this);
        timer.start();

        // load font
        InputStream is = this.getClass().getResourceAsStream("/roguelike/data/Copperplate.ttf");
        try {
            copperplateFont = Font.createFont(Font.TRUETYPE_FONT, is);
        } catch (Exception e) {
            System.out.println(e.toString());
        }
    }

    /**
     * Called on each start from the title screen. Setting Playing before the model exists is
     * harmless because painting and ticks also run on the event thread and cannot interleave with
     * this method.
     */
    private void initGame() {
        state = GameState.Playing;
        model = new GameModel();

        // cache images
        icons = new HashMap<String, Image>();
        icons.put("ic_heart", loadImage("ic_heart.png"));
        icons.put("ic_mana", loadImage("ic_mana.png"));
        icons.put("ic_dark_daggers", loadImage("ic_dark_daggers.png"));
        icons.put("ic_teleport", loadImage("ic_teleport.png"));
        icons.put("ic_silence_spark", loadImage("ic_silence_spark.png"));
        icons.put("ic_bear_smash", loadImage("ic_bear_smash.png"));
        icons.put("ic_tiger_slash", loadImage("ic_tiger_slash.png"));
        icons.put("ic_fire_punch", loadImage("ic_fire_punch.png"));
        icons.put("ic_hit_stack", loadImage("ic_hit_stack.png"));
        icons.put("ic_enemy_hp", loadImage("ic_enemy_hp.png"));
        icons.put("ic_no_deathrattle", loadImage("ic_no_deathrattle.png"));
        icons.put("ic_silence1", loadImage("ic_silence1.png"));
        icons.put("ic_silence2", loadImage("ic_silence2.png"));
        icons.put("ic_bear_counter", loadImage("ic_bear_counter.png"));
        icons.put("ic_slash_counter", loadImage("ic_slash_counter.png"));
        icons.put("ic_fire_counter", loadImage("ic_fire_counter.png"));
        icons.put("ic_vine", loadImage("ic_vine.png"));

        icons.put("ic_green_talisman", loadImage("ic_green_talisman.png"));
        icons.put("ic_blue_talisman", loadImage("ic_blue_talisman.png"));
        icons.put("ic_red_talisman", loadImage("ic_red_talisman.png"));
        icons.put("ic_hourglass", loadImage("ic_hourglass.png"));
        icons.put("ic_axe", loadImage("ic_axe.png"));

        icons.put("ic_moon_necklace", loadImage("ic_moon_necklace.png"));
        icons.put("ic_true_sight_ward", loadImage("ic_true_sight_ward.png"));
        icons.put("ic_vampire_necklace", loadImage("ic_vampire_necklace.png"));
        icons.put("ic_sword", loadImage("ic_sword.png"));
        icons.put("ic_ring", loadImage("ic_ring.png"));
        icons.put("ic_mejais", loadImage("ic_mejais.png"));
        icons.put("ic_belt", loadImage("ic_belt.png"));
        icons.put("ic_staff", loadImage("ic_staff.png"));

        icons.put("ic_pot_green", loadImage("ic_pot_green.png"));
        icons.put("ic_pot_purple", loadImage("ic_pot_purple.png"));
        icons.put("ic_pot_brown", loadImage("ic_pot_brown.png"));
        icons.put("ic_item_heal", loadImage("ic_item_heal.png"));
        icons.put("ic_item_mana", loadImage("ic_item_mana.png"));
        icons.put("ic_item_score", loadImage("ic_item_score.png"));
        icons.put("ic_item_ad", loadImage("ic_item_ad.png"));
        icons.put("ic_item_max_star", loadImage("ic_item_max_star.png"));
        icons.put("ic_divine_rapier", loadImage("ic_divine_rapier.png"));
    }

    private Image loadImage(String name) {
        // The path is resolved relative to DSprite's package, so images come from the data folder
        // beside the classes; ImageIcon loads the image before returning, so widths are known at
        // once.
        ImageIcon ii = new ImageIcon(DSprite.class.getResource("data/" + name));
        return ii.getImage();
    }

    @Override
    public void paintComponent(Graphics g) {

        // The super call fills the panel with the black background set in the constructor,
        // covering the bars left and right of the centered view.
        super.paintComponent(g);
        doDrawing(g);
    }

    /**
     * Everything is laid out in design units of an 800x600 view and scaled by the panel height;
     * each branch paints one GameState screen.
     */
    private void doDrawing(Graphics g) {

        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        int h = getSize().height;
        // Width follows height at 4:3, e.g. a 1000x600 panel gives w=800 and a centering offset of
        // (1000-800)/2 = 100 pixels.
        int w = (int) (h * 800.0 / 600);
        // center the 4:3 view horizontally
        g.translate((getSize().width - w) / 2, 0);

        // Title and end screens position text in tenths of the height, e.g. u=60 at h=600, so the
        // title sits at x=30, baseline 60.
        int u = (int) (h * 0.1);
        if (state == GameState.WaitingForStart) {
            g.setColor(new Color(22, 36, 9));
            g.fillRect(0, 0, w, h);

            // Font heights in pixels as fractions of u; at h=600 they are 48, 21 and 18.
            int titleH = (int) (0.8 * u);
            int instH = (int) (0.35 * u);
            int footerH = (int) (0.3 * u);

            g.setColor(new Color(200, 200, 200));
            drawString(g, title, (int) (0.5 * u), (int) (1 * u), titleH);

            drawString(g, "Druid Form:", (int) (0.5 * u), (int) (3 * u), instH);
            drawString(g, "* 3 points per kill", (int) (4.5 * u), (int) (3 * u), instH);
            drawString(g, "* casting spells costs mana", (int) (4.5 * u), (int) (3.8 * u), instH);
            drawString(g, "Beast Form:", (int) (0.5 * u), (int) (5 * u), instH);
            drawString(g, "* +1 hp and +3 mana every 4 hits", (int) (4.5 * u), (int) (5 * u), instH);
            drawString(g, "* cast spells once per transform", (int) (4.5 * u), (int) (5.8 * u), instH);
            drawString(g, "* can cast through roots", (int) (4.5 * u), (int) (6.6 * u), instH);
            drawString(g, "* collect enemy souls for score", (int) (4.5 * u), (int) (7.4 * u), instH);

            drawString(g, "by @example_dev", (int) (0.5 * u), (int) (9.8 * u), footerH);
        } else if (state == GameState.Playing) {

            // Read once per frame and used for sprite overlays, sidebar values and the hover
            // hints.
            Hero hero = model.getHero();

            // Level background
            g.setColor(bgYellowColor);
            g.fillRect(0, 0, w, h);

            // Level grid
            double alpha = h / 600.;
            int blockDim = (int) (alpha * 120);
            int blockDimExt = (int) (alpha * 135);
            int marginX = (int) (alpha * 75);
            int marginY = (int) (alpha * 100);
            float xMid, yMid;

            // The model's vertical board offset applies only to the board; it is undone before the
            // sidebar so the panel stays fixed.
            g.translate(0, model.getBoardY());
            g.translate(marginX, marginY);
            g.setColor(new Color(14, 23, 6));
            g.fillRect(0, 0, (int) (alpha * 450), (int) (alpha * 450));
            g.setColor(new Color(77, 49, 31));
            g.fillRect((int) (alpha * 10), (int) (alpha * 10), (int) (alpha * 430), (int) (alpha * 430));
            // tiles start at 25,25 inside the board
            g.translate((int) (alpha * 25), (int) (alpha * 25));
            g.setColor(new Color(123, 161, 90));

            // Tiles sit on a 140-unit pitch but are 120 units wide, leaving 20-unit gaps of the
            // board colour between them.
            for (int i = 0; i < Global.nWidth; i++) {
                for (int j = 0; j < Global.nHeight; j++) {
                    drawFloorTile(g, model.tileColor[i][j], (int) (alpha * 140 * i), (int) (alpha * 140 * j), blockDim, blockDim);
                }
            }

            // center is in 60, 60
            xMid = (float) (alpha * (140 * model.markPosition[0] + 60));
            yMid = (float) (alpha * (140 * model.markPosition[1] + 60));
            // The mark icon sits near the tile's top-right corner, 34 units in from the right edge
            // and 5 down.
            g.drawImage(icons.get("ic_teleport"), (int) (xMid + blockDim * 0.5 - alpha * 34), (int) (yMid - blockDim * 0.5 + 5 * alpha), null);

            ArrayList<DSprite> sprites = model.getSprites();
            for (DSprite s : sprites) {
                // draw sprite
                Image img = s.getImage();
                // Sprite images scale with alpha from their native size, while the overlay icons
                // below are drawn at native size.
                int imgW = (int) (alpha * img.getWidth(null));
                int imgH = (int) (alpha * img.getHeight(null));

                // position index
                float[] position = s.getPosition();
                // An extra offset in design units, scaled by alpha like the rest.
                int[] delta = s.getDrawDelta();

                xMid = (float) (alpha * (140 * position[0] + 60));
                yMid = (float) (alpha * (140 * position[1] + 60));
                // draw texture
                g.drawImage(img, (int) (xMid - imgW / 2. + delta[0] * alpha),
                        (int) (yMid - imgH / 2. + delta[1] * alpha),
                        imgW, imgH, this);

                // draw enemy bars
                if (s instanceof Enemy) {
                    Enemy enemy = (Enemy) s;
                    // Life pips run leftward from the tile's top-right corner, 15 units apart;
                    // with 3 lives at alpha 1 their x is xMid+45, +30 and +15.
                    if (enemy.shouldDrawHP() || hero.hasItemOfType(Item.ItemType.ItemTruesightWard)) {
                        for (int i = 0; i < enemy.lives; i++) {
                            g.drawImage(icons.get("ic_enemy_hp"),
                                    (int) (xMid + blockDim * 0.5 - 15 * (i + 1) * alpha),
                                    (int) (yMid - blockDim * 0.5 + 5 * alpha),
                                    null);
                        }
                    }

                    if (!enemy.deathrattleAvailable) {
                        // Marks an enemy whose death effect is gone, in the tile's top-left
                        // corner.
                        g.drawImage(icons.get("ic_no_deathrattle"),
                                (int) (xMid - blockDim * 0.5 + 5 * alpha),
                                (int) (yMid - blockDim * 0.5 + 5 * alpha),
                                null);
                    }
                }

                // draw hero bars
                if (s instanceof Hero) {
                    // The silence icon is picked by the counter value; icons are loaded for
                    // counters 1 and 2.
                    if (hero.silenceCounter > 0) {
                        String fileName = "ic_silence" + hero.silenceCounter;
                        g.drawImage(icons.get(fileName), (int) (xMid + blockDim * 0.5 - alpha * 34),
                                (int) (yMid - blockDim * 0.5 + 5 * alpha), null);
                    }
                    // Queued attacks stack down the tile's left edge, 20 units apart. Only "Q",
                    // "W" and "E" map to a loaded icon.
                    for (int i = 0; i < hero.attackIDs.size(); i++) {
                        String fileName = "";
                        if (hero.attackIDs.get(i).equals("Q")) {
                            fileName = "ic_bear_counter";
                        } else if (hero.attackIDs.get(i).equals("W")) {
                            fileName = "ic_slash_counter";
                        } else if (hero.attackIDs.get(i).equals("E")) {
                            fileName = "ic_fire_counter";
                        }
                        g.drawImage(icons.get(fileName),
                                (int) (xMid - blockDim * 0.5 + 5 * alpha),
                                (int) (yMid - blockDim * 0.5 + (2 + 20 * i) * alpha),
                                null);
                    }
                }

                // draw unit vines
                if (s instanceof Unit) {
                    Unit unit = (Unit) s;
                    // Root count 1 draws one vine at the image's top-left; count 2 draws two, 8
                    // units above and below; other counts draw none.
                    if (unit.rootCount == 1) {
                        g.drawImage(icons.get("ic_vine"), (int) (xMid - imgW / 2.), (int) (yMid - imgH / 2.), null);
                    } else if (unit.rootCount == 2) {
                        g.drawImage(icons.get("ic_vine"), (int) (xMid - imgW / 2.), (int) (yMid - imgH / 2. - 8 * alpha), null);
                        g.drawImage(icons.get("ic_vine"), (int) (xMid - imgW / 2.), (int) (yMid - imgH / 2. + 8 * alpha), null);
                    }
                }
            }

            // Only the board offset is removed; the origin stays at the tile corner, design (100,
            // 125).
            g.translate(0, -model.getBoardY());
            int uiFontSize = (int) (15 * alpha);

            // Grid on the right
            g.translate((int) (445 * alpha), 0);

            g.setColor(bgBoxColor);
            g.fillRect(0, 0, (int) (230 * alpha), (int) (40 * alpha));
            drawString(g, "Level " + model.getLevel() + " of " + Global.numLevs,
                    (int) (15 * alpha), (int) (27 * alpha), uiFontSize, Color.BLACK);

            g.fillRect(0, (int) (50 * alpha), (int) (110 * alpha), (int) (40 * alpha));
            g.drawImage(icons.get("ic_heart"), (int) (15 * alpha), (int) (60 * alpha), null);
            drawString(g, "x" + hero.lives, (int) (50 * alpha), (int) (75 * alpha), uiFontSize, Color.BLACK);

            g.fillRect((int) (120 * alpha), (int) (50 * alpha), (int) (110 * alpha), (int) (40 * alpha));
            g.drawImage(icons.get("ic_mana"), (int) (135 * alpha), (int) (60 * alpha), null);
            drawString(g, "x" + hero.mana, (int) (170 * alpha), (int) (75 * alpha), uiFontSize, Color.BLACK);

            g.fillRect(0, (int) (100 * alpha), (int) (230 * alpha), (int) (40 * alpha));
            drawString(g, "Score: " + hero.score,
                    (int) (15 * alpha), (int) (127 * alpha), uiFontSize, Color.BLACK);

            // Boxes are greyed when unavailable. Transform needs transformAvailable and no
            // silence.
            drawItemBox(g, null, 'r', 0, (int) (150 * alpha), (int) (230 * alpha), (int) (40 * alpha),
                    hero.transformAvailable && hero.silenceCounter == 0);
            drawString(g, "Transform", (int) (15 * alpha), (int) (177 * alpha), uiFontSize, Color.BLACK);

            // Druid spells show as usable only in druid form while unsilenced; the beast row below
            // also needs each spell's own availability flag.
            drawItemBox(g, icons.get("ic_dark_daggers"), 'q', 0, (int) (200 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.currentForm == Hero.DRUID_FORM && hero.silenceCounter == 0);
            drawItemBox(g, icons.get("ic_teleport"), 'w', (int) (80 * alpha), (int) (200 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.currentForm == Hero.DRUID_FORM && hero.silenceCounter == 0);
            drawItemBox(g, icons.get("ic_silence_spark"), 'e', (int) (160 * alpha), (int) (200 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.currentForm == Hero.DRUID_FORM && hero.silenceCounter == 0);

            drawItemBox(g, icons.get("ic_bear_smash"), 'q', 0, (int) (250 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.beastQAvailable && hero.currentForm == Hero.BEAST_FORM && hero.silenceCounter == 0);
            drawItemBox(g, icons.get("ic_tiger_slash"), 'w', (int) (80 * alpha), (int) (250 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.beastWAvailable && hero.currentForm == Hero.BEAST_FORM && hero.silenceCounter == 0);
            drawItemBox(g, icons.get("ic_fire_punch"), 'e', (int) (160 * alpha), (int) (250 * alpha), (int) (70 * alpha), (int) (40 * alpha),
                    hero.beastEAvailable && hero.currentForm == Hero.BEAST_FORM && hero.silenceCounter == 0);

            // items
            for (int i = 0; i < 3; i++) {
                Image img = null;
                if (i < hero.items.size()) {
                    img = icons.get(hero.items.get(i).getIconName());
                }
                drawItemBox(g, img, ("" + (i + 1)).charAt(0), (int) (i * 80 * alpha), (int) (300 * alpha), (int) (70 * alpha), (int) (40 * alpha), true);

                if (i < hero.items.size()) {
                    // The charge count uses a fixed 11-pixel font that does not scale with alpha.
                    int nCharges = hero.items.get(i).nCharges;
                    if (nCharges > 0) {
                        drawString(g, "x" + nCharges, (int) ((i * 80 + 52) * alpha),
                                (int) (312 * alpha), 11, Color.BLACK);
                    }
                }
            }

            // hit stack
            g.setColor(bgBoxColor);
            g.fillRect(0, (int) (350 * alpha), (int) (230 * alpha), (int) (40 * alpha));
            drawString(g, "Hit stacks:", (int) (15 * alpha), (int) (377 * alpha), uiFontSize, Color.BLACK);
            // One icon per stack, 20 units apart, starting right of the label at 140.
            for (int i = 0; i < hero.hitStacks; i++) {
                g.drawImage(icons.get("ic_hit_stack"), (int) ((140 + i * 20) * alpha), (int) (360 * alpha), null);
            }

            // display attack damage when above the base value
            int ad = hero.ad + hero.tempAD;
            if (model.enemies.size() <= 2 && hero.hasItemOfType(Item.ItemType.ItemSword)) {
                ad++;
            }
            if (hero.hasItemOfType(Item.ItemType.ItemDivineRapier)) {
                ad++;
            }
            if (ad > 1) {
                drawString(g, "attack damage: " + ad,
                        (int) (15 * alpha), (int) (427 * alpha), uiFontSize, Color.BLACK);
            }

            if (model.dialogue.visible) {
                // Shifts the origin back to the view's top-left: 545-470-75 = 0 horizontally and
                // 125-25-100 = 0 vertically, so the dialogue gets the whole view rectangle.
                g.translate((int) (-470 * alpha - marginX), (int) (-25 * alpha - marginY));
                model.dialogue.draw(g, new Rectangle(0, 0, w, h), icons);
            } else {
                // show actions hints
                g.translate(-(int) (470 * alpha), (int) (460 * alpha));
                // Removes the horizontal centering offset; mouseY needs no change because the view
                // is not shifted vertically.
                int mouseX = this.mouseX - (getSize().width - w) / 2;
                // floor keeps points left of or above the grid negative, so the range test rejects
                // them. At alpha 1, mouseX 300 gives (300-92.5)/135 = 1.54, which is column 1.
                int x = (int) Math.floor((mouseX - 92.5 * alpha) / blockDimExt);
                int y = (int) Math.floor((mouseY - 117.5 * alpha) / blockDimExt);
                String desc = "";
                if (x >= 0 && x < Global.nWidth && y >= 0 && y < Global.nHeight) {
                    desc = model.getDescriptionAt(x, y);
                } else {
                    // Sidebar boxes span 545 to 775 horizontally; rows are 40 units tall starting
                    // at 275, 325, 375, 425 and 475, matching the boxes drawn above.
                    if (mouseX > 545 * alpha && mouseX < (775) * alpha) {
                        if (mouseY > 275 * alpha && mouseY < 315 * alpha) {
                            if (!model.getHero().transformAvailable) {
                                desc = "Kill an enemy to enable";
                            }
                        } else if (mouseY > 325 * alpha && mouseY < 365 * alpha) {
                            // The rapier lowers each druid spell's shown cost by one.
                            int deltaMana = 0;
                            if (model.getHero().hasItemOfType(Item.ItemType.ItemDivineRapier)) {
                                deltaMana = 1;
                            }
                            if (mouseX > 545 * alpha && mouseX < (545 + 70) * alpha) {
                                desc = (Global.manaDruidQ - deltaMana) + " mana: throw daggers to the 3 healthiest enemies";
                            } else if (mouseX > 625 * alpha && mouseX < (625 + 70) * alpha) {
                                desc = (Global.manaDruidW - deltaMana) + " mana: teleport to the mark, then" +
                                        " hit and root adjacent enemies";
                            } else if (mouseX > 705 * alpha && mouseX < (705 + 70) * alpha) {
                                desc = (Global.manaDruidE - deltaMana) + " mana: hit aligned enemies." +
                                        " They lose their death effects";
                            }
                        } else if (mouseY > 375 * alpha && mouseY < 415 * alpha) {
                            if (mouseX > 545 * alpha && mouseX < (545 + 70) * alpha) {
                                desc = "Queue attack: 2 free actions. Hitting enemies will root them";
                            } else if (mouseX > 625 * alpha && mouseX < (625 + 70) * alpha) {
                                desc = "Queue attack: hit an enemy 3 times";
                            } else if (mouseX > 705 * alpha && mouseX < (705 + 70) * alpha) {
                                desc = "Queue attack: burn hit enemy and all adjacent monsters";
                            }
                        } else if (mouseY > 425 * alpha && mouseY < 465 * alpha) {
                            for (int i = 0; i < 3; i++) {
                                // Slot i spans 545+80i to 615+80i; only slots holding an item give
                                // a description.
                                if (mouseX > (545 + 80 * i) * alpha && mouseX < (615 + 80 * i) * alpha && hero.items.size() >= i + 1) {
                                    desc = hero.items.get(i).getDescription();
                                }
                            }
                        } else if (mouseY > 475 * alpha && mouseY < 515 * alpha) {
                            desc = "Earn by attacking as beast. At 4 stacks you gain +1 hp and +3 mana";
                        }
                    }
                }
                if (desc != null) {
                    drawString(g, desc, 0, 0, uiFontSize, Color.BLACK);
                }
            }

        } else {
            // GameEnded is reached either past the last level or with no lives left, so remaining
            // lives mean victory.
            if (model.getHero().lives > 0) {
                g.setColor(bgYellowColor);
                g.fillRect(0, 0, w, h);

                int titleH = (int) (0.8 * u);
                int instH = (int) (0.35 * u);
                drawString(g, "Victory!", (int) (4.5 * u), (int) (1.1 * u), titleH, new Color(10,10,10));
                drawString(g, "final score: " + model.getHero().score, (int) (5 * u), (int) (3.8 * u), instH, new Color(10,10,10));

                for (int i = 0; i < 3; i++) {
                    Image img = null;
                    if (i < model.getHero().items.size()) {
                        img = icons.get(model.getHero().items.get(i).getIconName());
                    }
                    // Unlike the sidebar, these item boxes use fixed pixel coordinates that do not
                    // scale.
                    drawItemBox(g, img, ("" + (i + 1)).charAt(0), 265 + 100 * i, 320, 70, 40, true);
                }

            } else {
                g.setColor(new Color(22, 36, 9));
                g.fillRect(0, 0, w, h);

                int titleH = (int) (0.8 * u);
                int instH = (int) (0.35 * u);
                int footerH = (int) (0.3 * u);
                g.setColor(new Color(200, 200, 200));
                drawString(g, "Defeat", (int) (4.8 * u), (int) (1 * u), titleH);
                // Above 50 points the defeat screen shows a message line instead of the plain
                // score.
                if (model.getHero().score > 50) {
                    ArrayList<String> phraseLines = getAnnoyingPhrase();
                    for (int i = 0; i < phraseLines.size(); i++) {
                        String s = phraseLines.get(i);
                        drawString(g, s, (int) (3 * u), (int) ((3.8 + i * 0.8) * u), instH);
                    }
                } else {
                    drawString(g, "final score: " + model.getHero().score, (int) (5.1 * u), (int) (5 * u), instH);
                }
                drawString(g, "Press enter to continue", (int) (4.3 * u), (int) (9.8 * u), footerH);
            }
        }


        // Flushes pending drawing so each frame appears promptly.
        Toolkit.getDefaultToolkit().sync();
        g.dispose();
    }

    /**
     * Indexes 0 to 4 pick a green shade, HINT_INDEX picks translucent white, and any other index
     * stays black.
     */
    private void drawFloorTile(Graphics g, int index, int x, int y, int w, int h) {
        Color color = new Color(0, 0, 0);
        switch (index) {
            case 0:
                color = new Color(77, 128, 33);
                break;
            case 1:
                color = new Color(97, 161, 42);
                break;
            case 2:
                color = new Color(70, 94, 49);
                break;
            case 3:
                color = new Color(123, 161, 90);
                break;
            case 4:
                color = new Color(65, 128, 12);
                break;
            case HINT_INDEX:
                color = new Color(250, 250, 250, 200);
                break;
        }
        if (model.secretLevel) {
            // On the secret level the shade becomes grey 100+25*index, e.g. index 2 gives 150 and
            // index 4 gives 200.
            int n = (int) (100 + 100 * (index/4.0));
            color = new Color(n, n, n);
        }
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * The image is centred at native size. An unavailable box gets a 150-alpha black veil. A 10x10
     * yellow square in the bottom-right corner carries the key letter at 12 points.
     */
    private void drawItemBox(Graphics g, Image img, char keyName, int x, int y, int w, int h, boolean available) {
        g.setColor(bgBoxColor);
        g.fillRect(x, y, w, h);
        if (img != null) {
            g.drawImage(img, x + w / 2 - img.getWidth(null) / 2,
                    y + h / 2 - img.getHeight(null) / 2, null);
        }
        if (!available) {
            g.setColor(new Color(0, 0, 0, 150));
            g.fillRect(x, y, w, h);
        }
        g.setColor(bgYellowColor);
        g.fillRect(x + w - 10, y + h - 10, 10, 10);
        g.setColor(Color.BLACK);
        g.setFont(copperplateFont.deriveFont(12f));
        g.drawString(keyName + "", x + w - 9, y + h - 1);
    }

    private void drawString(Graphics g, String s, int x, int y, int h) {
        // The 4-argument form always draws white.
        drawString(g, s, x, y, h, new Color(255, 255, 255));
    }

    /**
     * The caller's colour is restored afterwards, so a fill colour set before a text call, such as
     * bgBoxColor in the sidebar, is still active for later fills.
     */
    private void drawString(Graphics g, String s, int x, int y, int h, Color color) {
        Color c = g.getColor();
        g.setFont(copperplateFont.deriveFont((float) h));
        g.setColor(color);
        g.drawString(s, x, y);
        g.setColor(c);
    }

    private JFrame getFrame() {
        // The panel must sit inside a JFrame for the cast to succeed.
        return ((JFrame)SwingUtilities.getWindowAncestor(this));
    }

    /**
     * Switches between exclusive full screen and a centred decorated window. The frame is disposed
     * first because its decoration can only be changed while it is not displayable.
     */
    public void setFullScreen(boolean fullScreen) {
        isFullscreen = fullScreen;

        GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
        Dimension screenSize = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
        JFrame f = getFrame();
        if (gd.isFullScreenSupported() && fullScreen) {
            f.dispose();
            f.setSize(screenSize);
            f.setUndecorated(true);
            f.setLocation(0, 0);
            gd.setFullScreenWindow(f);
            f.setVisible(true);
        } else {
            Window w = gd.getFullScreenWindow();

            if (w != null) {
                w.dispose();
            }
            gd.setFullScreenWindow(null);
            f.dispose();
            f.setSize(f.getMinimumSize());
            f.setUndecorated(false);

            // Centres the window on screen, e.g. an 800x600 frame on a 1920x1080 screen lands at
            // (560, 240).
            f.setLocation((screenSize.width - f.getSize().width) / 2, (screenSize.height - f.getSize().height) / 2);

            f.setVisible(true);
        }
    }

    /**
     * Hides the cursor by installing a custom cursor made from a blank 16x16 ARGB image, whose
     * pixels start fully transparent.
     */
    public void setMouseVisible(boolean visible) {
        if (visible) {
            getFrame().getContentPane().setCursor(Cursor.getDefaultCursor());
        } else {
            BufferedImage cursorImg = new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB);
            Cursor blankCursor = java.awt.Toolkit.getDefaultToolkit().createCustomCursor(cursorImg, new Point(0, 0), "blank cursor");
            getFrame().getContentPane().setCursor(blankCursor);
        }
    }

    /**
     * Picks the defeat message in order: near victory on the last level with at most 3 enemies
     * left, then being killed by a "Shroom", then a choice by score parity. For example, score 57
     * is odd and names the killer. It returns 2 or 3 lines.
     */
    public ArrayList<String> getAnnoyingPhrase() {
        int score = model.getHero().score;
        ArrayList<String> ret = new ArrayList<String>();

        if (model.getLevel() == Global.numLevs && model.enemies.size() <= 3) {
            ret.add("Close game, ggwp");
            ret.add("Final score = " + score);
        } else if (model.killer.equals("Shroom")) {
            ret.add("A mushroom just killed you with");
            ret.add("a tackle, you lose 50 points.");
            // The 50-point loss only appears in the text; the hero's score is not changed.
            ret.add("Final score = " + (score - 50));
        } else {
            int rand = score % 2;
            if (rand == 0) {
                ret.add("You collected " + score + " points but");
                ret.add("it's no use when you are buried");
                ret.add("in a swamp");
            } else {
                ret.add("You gained " + score + " points but");
                ret.add("then a " + model.killer + " killed you");
                ret.add(":-(");
            }
        }
        return ret;
    }


    /**
     * Each tick advances the model only while playing, runs the end-of-game countdown, and
     * repaints in every state so the title and end screens also refresh.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // call model.update
        // call repaint
        float dt = DELAY / 1000f;

        if (state == GameState.Playing) {
            model.update(dt);
            // The model keeps updating during the countdown, so the last moves still animate
            // before the end screen.
            if (endGameTimer > 0) {
                endGameTimer -= dt;
                if (endGameTimer <= 0) {
                    state = GameState.GameEnded;
                }
            } else if (model.getLevel() > Global.numLevs || model.getHero().lives <= 0) {
                endGameTimer = 0.2f;
            }
        }
        repaint();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // Escape is ignored in every state.
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            return;
        }
        if (state == GameState.WaitingForStart) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                // Starts a completely new game with a new model and reloaded icons.
                initGame();
            }
        } else if (state == GameState.Playing) {
            if (e.getKeyCode() == KeyEvent.VK_LEFT) {
                model.moveHero(Global.dirLeft);
            } else if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
                model.moveHero(Global.dirRight);
            } else if (e.getKeyCode() == KeyEvent.VK_UP) {
                model.moveHero(Global.dirUp);
            } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
                model.moveHero(Global.dirDown);
            } else if (e.getKeyCode() == KeyEvent.VK_1) {
                // Digits 1 to 3 use item slots, Q/W/E cast spells and R transforms, matching the
                // key labels drawn on the sidebar boxes.
                model.castSpell('1');
            } else if (e.getKeyCode() == KeyEvent.VK_2) {
                model.castSpell('2');
            } else if (e.getKeyCode() == KeyEvent.VK_3) {
                model.castSpell('3');
            } else if (e.getKeyCode() == KeyEvent.VK_Q) {
                model.castSpell('Q');
            } else if (e.getKeyCode() == KeyEvent.VK_W) {
                model.castSpell('W');
            } else if (e.getKeyCode() == KeyEvent.VK_E) {
                model.castSpell('E');
            } else if (e.getKeyCode() == KeyEvent.VK_R) {
                model.castSpell('R');
            } else if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                model.enterPressed();
            }
        } else if (state == GameState.GameEnded) {
            if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                // Returns to the title screen instead of restarting at once; a new game needs a
                // second ENTER/SPACE there.
                state = GameState.WaitingForStart;
            }
        }
    }

    @Override
    public void keyReleased(KeyEvent e) { }

    @Override
    public void keyTyped(KeyEvent e) { }

    @Override
    public void mouseDragged(MouseEvent e) {    }

    @Override
    public void mouseMoved(MouseEvent e) {
        // Only stores the position; the next timer tick's repaint uses it for hover hints. Drags
        // are ignored and do not update it.
        mouseX = e.getPoint().x;
        mouseY = e.getPoint().y;
    }
}
