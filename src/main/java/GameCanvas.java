/*
 * Runs the game on a thread started by the constructor, which calls update and then asks for a
 * repaint every frame, sleeping so each frame lasts at least frameDelay milliseconds. An integer
 * state selects what update, paint and keyPressed do: sound prompt, logo, title, menu, story text,
 * level loading, play, message box, pause, ending and the closing screens. setState resets
 * frameCount and runs each state's entry work, and paint also moves the text screens on by itself.
 * LoadThread fills the level fields in the background while the loading state polls ready. During
 * play, update moves the camera, hero, enemies and projectiles, and paint draws them in layers
 * below a HUD band opened by translating by GameUtil.viewTop.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GameCanvas - Central game loop, rendering, input handling, and state management.
 */
public final class GameCanvas extends Canvas implements Runnable {
    /**
     * Kept static so keyPressed can quit the application or hand a request to the platform from
     * any screen that offers it.
     */
    public static Midlet midlet;

    // screen
    public static int screenWidth;
    /**
     * The constructor fixes the screen at 240 by 208, and the layout formulas throughout derive
     * from these two values; for example the message text starts at screenHeight / 2 - 10 = 94.
     */
    public static int screenHeight;
    /**
     * Target frame length read by run. The constructor sets 80, setState(8) raises it to 90 for
     * the transition and setState(14) to 190 for the ending, and paint of state 14 puts 80 back on
     * the way to the menu.
     */
    public static long frameDelay;      // ms per frame
    /**
     * Counts update calls since the last setState, which resets it to 0. The level start sets it
     * to -6 for a lead-in. It is also the index into scrollSpeedsX, the typing position of story
     * text and the phase of the exit marker bobbing.
     */
    public static int frameCount;
    /**
     * Both scroll flags are set by LoadThread on level entry, by the flight sequence and by
     * releasing the down key. They are cleared when the hero reaches its view line or when
     * Stage.scrollBy returns a non-zero correction on that axis.
     */
    public static boolean verticalScrolling;      // vertical camera scroll in progress
    public static boolean scrolling;   // horizontal camera scroll in progress

    // loading sequence
    public static int[] stopFlags;
    /**
     * Cleared when a LoadThread is constructed and set at the end of its run. States -10 and 6
     * wait for it, and paint of state 6 hides some hero pieces until it is set.
     */
    public boolean ready;
    /**
     * Percentage from 0 to 100, written by LoadThread at its checkpoints and used by paint of
     * state -10 to clip the middle loading image.
     */
    public int loadProgress;

    // game state machine
    public int state;      // current state
    /**
     * Set by showNotify when it switches to the pause state 9. The pause screen's -6 key passes it
     * back to setState, so that state's entry work runs again on resume.
     */
    public int prevState;  // state to return to after the pause screen

    // splash logos
    public Image logoG;
    public Image logoMo;

    // the main menu
    public MainMenu menu;

    // the logo sequence
    public LogoCanvas splash;
    /**
     * Filled by paint of state 18, which draws element 0 as the full-screen title picture.
     */
    public Image[] titleImages;

    // the dialogue system
    public Worker dialog;

    /**
     * Used by paint of state 18 to read the eight title images from title.c.
     */
    public TileMapLoader loader = new TileMapLoader();

    // level
    public static int levelId;
    /**
     * Level that was left through the last exit. LoadThread uses it together with the target level
     * to choose an arrival message, and resetLevel sets it back to 1.
     */
    public int prevLevel = 1;

    // story
    public int storyStep;
    /**
     * Set when a new game starts from the menu and cleared on continue. For the shrine messages
     * LoadThread then reads shrine31Done and shrine41Done in a new game, or the save flags
     * otherwise.
     */
    public boolean newGame;

    /**
     * Set only by the -6 key on the sound prompt. When the logo ends, update raises the volume to
     * 5 and starts the title music because of it.
     */
    public boolean skipIntro = false;
    /**
     * True when a save exists and may be continued. The up and down keys on the menu's first page
     * skip entry 1 while it is false, and enterPage 2 does nothing then.
     */
    public boolean continueAvailable = false;
    /**
     * Read by setState(11): while it is true, the continue entry stays disabled even with a save
     * present. LoadThread sets it false each time it writes the save.
     */
    public boolean newGameFlag = false;

    // the shrine
    public int shrine31Done;
    /**
     * Set to 1 once the shrine message on level 31 or 41 has been shown during a new game;
     * LoadThread writes them into save slots 4 and 5.
     */
    public int shrine41Done;

    // stage
    public Stage map;

    // dialogue
    public String message;
    /**
     * Y of the first message line in state 16. setState(16) starts it at 94, and update moves it
     * while up or down is held.
     */
    public int textY;
    /**
     * Number of message lines, computed by setState(16) from the message length and charsPerLine.
     */
    public int lineCount;
    /**
     * Characters per message line. With 6, a 20-character message gives 20 / 6 + 1 = 4 lines
     * covering 0-6, 6-12, 12-18 and 18-20. A length that is an exact multiple of 6 leaves the last
     * line empty.
     */
    public int charsPerLine = 6;

    // save data
    public RecordManager saveStore;

    // frame timing
    public long frameStart;
    /**
     * Time spent in update and repaint during the current frame; run sleeps frameDelay minus this
     * when it is shorter.
     */
    public long frameTime;

    /**
     * Frames of the current vertical scroll. It indexes scrollSpeedsY and goes back to 0 whenever
     * moveBy switches verticalScrolling off.
     */
    public static int moveTimer;

    // scripted flight on levels 23, 31 and 41
    public int camOffsetX;
    /**
     * camOffsetX and camOffsetY keep the hero's position relative to the stage scroll when the
     * flight starts, so at launch the hero can be put back on the same spot of the map whatever
     * the scroll has become.
     */
    public int camOffsetY;
    /**
     * Per-frame camera steps of the flight: walk values drive the camera before launch, run values
     * after it. Each flight level sets its own values at frameCount -1, and an early launch with
     * the select key multiplies the run values by 10.
     */
    public int walkDx;
    public int walkDy;
    public int runDx;
    public int runDy;

    /**
     * Sword level granted by a shrine label: 2 on level 31, and 3 on level 41 when the sword is at
     * 2. Dismissing the message starts state 6, whose LoadThread in mode 100 applies it and sets
     * this back to 0.
     */
    public int pendingSwordLevel;
    /**
     * Either the exit record from Hero.moveWithCollision or the save record. [0] is the target
     * level, [1] a type where 2 adds a 60-pixel facing shift, [2] and [3] the stage offsets; a
     * seven-slot save adds the shrine flags in [4] and [5] and the sword level in [6]. LoadThread
     * clears it after use.
     */
    public int savedLevel[];

    /**
     * Created by the first LoadThread level load and kept across levels; resetLevel refills its
     * health and empties its stamina.
     */
    public Hero player;

    // the Sprite
    public Vector activeSprites;
    /**
     * Enemies move between activeSprites and offscreenSprites as the hero nears or leaves them.
     * Each keeps its monsterSpawns row index in spawnIndex so it can be reset.
     */
    public Vector offscreenSprites;
    /**
     * Rows from the mission: [0] sprite set id, [1] and [2] map position, [3] drop type. An enemy
     * that leaves range or finishes is reset to [1], [2] of the row named by its spawnIndex.
     */
    public int monsterSpawns[][];
    /**
     * SpriteSet objects for enemies, carried over to the next level when its mission still names
     * their id.
     */
    public Vector spritesByType;
    /**
     * Projectiles in play, updated and drawn each frame. pendingProjectiles holds those waiting
     * for the hero to come close, still in map coordinates until they are moved over.
     */
    public Vector activeProjectiles;
    public Vector pendingProjectiles;
    /**
     * One row per Enemy: [0] cached set id, [1] to [3] spawn arguments. Enemy.spawnIndex holds the row
     * index.
     */
    public int projectileSpawns[][];
    /**
     * SpriteSet objects for projectiles, reused across levels by id in the same way as
     * spritesByType.
     */
    public Vector cachedSets;
    /**
     * Missile objects drawn above the hero. The box placed on levels 23, 31 and 41 is one of kind
     * 2, and keyReleased removes the first kind 2 entry when a sword upgrade is applied.
     */
    public static Vector colSprite;

    // the hint mode
    public boolean hintMode;

    // the menu
    public int menuIndex;

    // the transition
    public ScreenTransition transition;

    /**
     * True while the scripted camera flight of levels 23, 31 and 41 runs; key presses in play are
     * ignored meanwhile.
     */
    public boolean flying;

    // the image of progress bar
    public static Image[] barImages;

    // the exit arrows
    public int[][] exitMarkers;
    /**
     * [0] is the HUD frame drawn in the top band, and [1] to [4] are the exit arrows, indexed by
     * marker direction + 1.
     */
    public Image[] hudImages;
    /**
     * Loaded on the first update of the sound prompt. The loading screen draws [0] and [2] whole
     * and reveals [1] as the progress bar.
     */
    public Image[] loadImages;

    // the mark of press
    public Image pressImage;

    // the horizontal camera speed per frame
    public int scrollSpeedsX[] = {
        4, 6, 10, 14, 14, 14, 14, 3, 2, 2, 2, 2, 2, 2, 2, 4, 8, 14, 14, 14, 
        14, 14, 14, 2, 2, 2, 2, 2, 2, 2, 2, 4, 8, 14, 14, 14, 14, 14, 14, 14, 
        14, 14, 14, 14, 14, 14, 14, 14, 14 };
    // the vertical camera speed per frame
    public int scrollSpeedsY[] = {
        4, 6, 10, 14, 14, 14, 4, 3, 2, 2, 2, 2 };

    public static Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    /**
     * Sets the starting state and screen size before starting the game thread, because run calls
     * update at once and update reads them.
     */
    public GameCanvas(final Midlet midlet) {
        super();
        // State 10 is the sound prompt: update loads its resources, paint draws it and keyPressed
        // answers it.
        state = 10;
        GameCanvas.midlet = midlet;
        splash = new LogoCanvas();

        // 初始化画板
        screenWidth = 240;
        screenHeight = 208;
        frameDelay = 80L;
        frameCount = 0;
        setFullScreenMode(true);

        // The thread loops for the life of the canvas. Key events arrive on the system's event
        // thread and paint runs on the display thread, so all three share these fields.
        new Thread(this).start();
    }

    // 更新逻辑
    public final void update() {
        // Advanced before the switch, so a state entered by setState during the previous frame
        // sees 1 here.
        frameCount++;
        // moveTimer is advanced before the vertical step is taken, so after a reset to 0 the first
        // scrolled step uses index 1, a 6-pixel move.
        if (GameCanvas.verticalScrolling) {
            moveTimer++;
        }
        switch (state) {
            case 10: {
                // The first update loads; later ones only wait for the answer to the sound prompt.
                if (loadImages != null) {
                    break;
                }
                // Loads the press image and the three loading-screen images, starts LoadThread
                // mode 0 to build the menu, save store and shared vectors, and loads the logo
                // images, all while the prompt waits for a key.
                pressImage = GameUtil.loadImage("logo/press.png");
                final TileMapLoader loadingLoader = new TileMapLoader();
                loadImages = new Image[3];
                loadingLoader.loadImages(loadImages, "loading.c", 0, loadImages.length);
                new LoadThread(this, 0).start();
                frameCount = 18;
                LogoCanvas.loadImages();
                break;
            }
            case 11: {
                break;
            }
            case 18: {
                // While the title shows, update holds frameCount at 40 and calls the logo release
                // and both menu loads each frame; any key press in state 18 moves on to the menu.
                frameCount = 40;
                splash.releaseImages();
                menu.loadResources();
                menu.loadMenuImages();
                break;
            }
            case 999: {
                // paint steps the logo through splash.run; update only watches for frameIndex 34
                // to leave the logo.
                if (LogoCanvas.frameIndex == 34) {
                    if (skipIntro) {
                        GameUtil.volumeLevel = 5;
                        GameUtil.playMusic("title", -1);
                    }
                    setState(998);
                    break;
                }
                break;
            }
            case 998: {
                System.out.println("Count=-====" + frameCount);
                // The loading text stays up for 20 frames, about 1.6 seconds at 80 ms a frame,
                // before state 1000, whose paint passes on to the title.
                if (frameCount == 20) {
                    setState(1000);
                    break;
                }
                break;
            }
            case -10: {
                // ready comes from the level LoadThread. frameCount -6 gives five lead-in updates,
                // -5 to -1, before it reaches 0; in them the camera already scrolls, but enemies
                // do not think, projectiles do not update and keys are ignored.
                if (ready) {
                    setState(12);
                    frameCount = -6;
                    break;
                }
                break;
            }
            case 14: {
                // Ending sequence: at story step 3 the hero is put in the dead state, and from
                // step 5 on it rises one pixel a frame until y 80. paint supplies the text and
                // advances storyStep.
                if (storyStep == 3) {
                    player.changeState(GameUtil.STATE_DEAD);
                }
                else if (storyStep >= 5) {
                    player.posY--;
                    if (player.posY < 80) {
                        player.posY = 80;
                    }
                }
                player.advanceFrame();
                break;
            }
            case 15: {
                menu.loadResources();
                break;
            }
            case 16: {
                // Message box. There is no scrolling on the death prompt. While downKeyHeld is
                // set the text rises 2 pixels a frame. With upKeyHeld it sinks until it
                // reaches screenHeight / 2 - 10 (94), its start position.
                if (player.state == GameUtil.STATE_DEAD) {
                    break;
                }
                if (GameUtil.downKeyHeld) {
                    textY -= 2;
                    break;
                }
                if (GameUtil.upKeyHeld) {
                    if (textY < screenHeight / 2 - 10) {
                        textY += 2;
                        break;
                    }
                    break;
                }
                break;
            }
            case 12: {
                // Runs once, on the fifth update after loading, at frameCount -1. The message set
                // by LoadThread, or the one chosen here for level -11, opens the message box;
                // setState(16) switches state at once, but the rest of this case still runs for
                // this frame.
                if (frameCount == -1) {
                    // On level -11 the text depends on hintMode, which touching a label sets.
                    // Without it the stage's mapWidth is also halved.
                    if (GameCanvas.levelId == -11) {
                        if (hintMode) {
                            message = "不知道这里是否能通行，在没有别的路的情况下我应该探索一下这里有没有什么线索。";
                        }
                        else {
                            message = "这是什么地方，隐藏在宫殿下面，我现在没工夫在这里停留。";
                            map.mapWidth /= 2;
                        }
                    }
                    if (message != null) {
                        setState(16);
                    }
                    // Flight start: the hero is moved far off its spot, for example 1000 pixels
                    // right on level 23, and both camera scrolls pull it back toward the view
                    // lines at walk speed, dragging the map along. released stays false until the
                    // launch phase.
                    if (GameCanvas.levelId == 23 || GameCanvas.levelId == 31 || GameCanvas.levelId == 41) {
                        camOffsetX = player.posX - Stage.scrollX;
                        camOffsetY = player.posY - Stage.scrollY;
                        if (GameCanvas.levelId == 23) {
                            player.move(1000, 0);
                            walkDx = 100;
                            walkDy = 1;
                            runDx = 5;
                            runDy = 1;
                        }
                        else if (GameCanvas.levelId == 31) {
                            player.move(-200, -90);
                            walkDx = 15;
                            walkDy = 20;
                            runDx = 8;
                            runDy = 10;
                        }
                        else {
                            player.move(-350, 250);
                            walkDx = 45;
                            walkDy = 30;
                            runDx = 5;
                            runDy = 3;
                        }
                        player.released = false;
                        flying = true;
                        GameCanvas.scrolling = true;
                        GameCanvas.verticalScrolling = true;
                    }
                }
                // When both scrolls have finished, the first time launches: the hero goes back to
                // its map spot, camOffset plus the current scroll, and the camera scrolls again at
                // run speed. The second time ends the flight.
                if (flying && !GameCanvas.scrolling && !GameCanvas.verticalScrolling) {
                    if (player.released) {
                        flying = false;
                    }
                    else {
                        player.released = true;
                        GameCanvas.scrolling = true;
                        GameCanvas.verticalScrolling = true;
                        player.setPosition(camOffsetX + Stage.scrollX, camOffsetY + Stage.scrollY);
                    }
                }
                // Hits land on fixed frames of the attack. Each hit deals getAttackPower to a live
                // enemy that passes hitsWithinRange 60 and gives 2 stamina, capped at maxStamina,
                // so stamina 99 of 100 becomes 100.
                if (player.state == GameUtil.STATE_ATTACK) {
                    // Action 4 attacks hit on stateTime 2; other attacks hit on 3 and on 7, so one
                    // swing can strike the same enemy twice.
                    if (player.action == 4) {
                        if (player.stateTime == 2) {
                            for (int i = 0; i < activeSprites.size(); ++i) {
                                final Enemy2 gameSprite = (Enemy2)activeSprites.elementAt(i);
                                if (gameSprite.state != GameUtil.STATE_DEAD && player.hitsWithinRange(gameSprite, 60)) {
                                    gameSprite.takeDamage(player.getAttackPower(), player.facing);
                                    player.stamina += 2;
                                    if (player.stamina > player.maxStamina) {
                                        player.stamina = player.maxStamina;
                                    }
                                }
                            }
                        }
                    }
                    else if (player.stateTime == 3 || player.stateTime == 7) {
                        for (int j = 0; j < activeSprites.size(); ++j) {
                            final Enemy2 gameSprite2 = (Enemy2)activeSprites.elementAt(j);
                            if (gameSprite2.state != GameUtil.STATE_DEAD && player.hitsWithinRange(gameSprite2, 60)) {
                                gameSprite2.takeDamage(player.getAttackPower(), player.facing);
                                player.stamina += 2;
                                if (player.stamina > player.maxStamina) {
                                    player.stamina = player.maxStamina;
                                }
                            }
                        }
                    }
                    else if (player.stateTime == 14) {
                        for (int k = 0; k < activeSprites.size(); ++k) {
                            final Enemy2 gameSprite3 = (Enemy2)activeSprites.elementAt(k);
                            if (gameSprite3.state != GameUtil.STATE_DEAD) {
                                int facing;
                                // An enemy at or right of the hero is passed DIR_RIGHT, one to its
                                // left DIR_LEFT.
                                if (gameSprite3.posX >= player.posX) {
                                    facing = GameUtil.DIR_RIGHT;
                                }
                                else {
                                    facing = GameUtil.DIR_LEFT;
                                }
                                final int abs = Math.abs(gameSprite3.posX - player.posX);
                                // With the hero at or above the enemy (hero y not greater) the
                                // bands are 0-20, 21-30 and 31-100 pixels apart; with the hero
                                // lower they are 0-50 and 51-90. An enemy 40 pixels away and lower
                                // than the hero gets 1009 * swordLevel. Beyond the last band
                                // nothing is dealt.
                                if (player.posY <= gameSprite3.posY) {
                                    if (abs <= 20) {
                                        gameSprite3.takeDamage(1045 * player.swordLevel, facing);
                                    }
                                    else if (abs > 20 && abs <= 30) {
                                        gameSprite3.takeDamage(1019 * player.swordLevel, facing);
                                    }
                                    else if (abs > 30 && abs <= 100) {
                                        gameSprite3.takeDamage(1009 * player.swordLevel, facing);
                                    }
                                }
                                else if (abs <= 50) {
                                    gameSprite3.takeDamage(1027 * player.swordLevel, facing);
                                }
                                else if (abs > 50 && abs <= 90) {
                                    gameSprite3.takeDamage(1009 * player.swordLevel, facing);
                                }
                            }
                        }
                    }
                }
                else if (player.state == GameUtil.STATE_DEAD && player.stateTime > 16) {
                    message = "是否从上一个存档继续游戏按”是”,返回主菜单按”否”";
                    setState(16);
                }
                // Horizontal camera scroll moves the hero toward x = screenWidth - heroViewX when
                // it faces left and x = heroViewX otherwise. An overshoot is pulled back by the
                // difference, and scrolling stops exactly on the target, at once when the hero
                // already stands there.
                if (GameCanvas.scrolling) {
                    if (player.facing == GameUtil.DIR_LEFT) {
                        if (player.posX < GameCanvas.screenWidth - GameUtil.heroViewX) {
                            if (!flying) {
                                // Outside the flight the step comes from scrollSpeedsX, indexed by
                                // frames since entering the state: 4, 6, 10, then mostly 14. From
                                // frame 49 on, or at a negative count, the step is 2.
                                if (frameCount < scrollSpeedsX.length && frameCount >= 0) {
                                    moveBy(scrollSpeedsX[frameCount], 0);
                                }
                                else {
                                    moveBy(2, 0);
                                }
                            }
                            else if (player.released) {
                                moveBy(runDx, 0);
                            }
                            else {
                                moveBy(walkDx, 0);
                            }
                            if (player.posX == GameCanvas.screenWidth - GameUtil.heroViewX) {
                                GameCanvas.scrolling = false;
                            }
                            else if (player.posX > GameCanvas.screenWidth - GameUtil.heroViewX) {
                                moveBy(-(player.posX - GameCanvas.screenWidth + GameUtil.heroViewX), 0);
                                GameCanvas.scrolling = false;
                            }
                        }
                        else if (player.posX > GameCanvas.screenWidth - GameUtil.heroViewX) {
                            if (!flying) {
                                if (frameCount < scrollSpeedsX.length && frameCount >= 0) {
                                    moveBy(-scrollSpeedsX[frameCount], 0);
                                }
                                else {
                                    moveBy(-2, 0);
                                }
                            }
                            else if (player.released) {
                                moveBy(-runDx, 0);
                            }
                            else {
                                moveBy(-walkDx, 0);
                            }
                            if (player.posX == GameCanvas.screenWidth - GameUtil.heroViewX) {
                                GameCanvas.scrolling = false;
                            }
                            else if (player.posX < GameCanvas.screenWidth - GameUtil.heroViewX) {
                                moveBy(-(player.posX - GameCanvas.screenWidth + GameUtil.heroViewX), 0);
                                GameCanvas.scrolling = false;
                            }
                        }
                        else {
                            GameCanvas.scrolling = false;
                        }
                    }
                    else if (player.posX < GameUtil.heroViewX) {
                        if (!flying) {
                            if (frameCount < scrollSpeedsX.length && frameCount >= 0) {
                                moveBy(scrollSpeedsX[frameCount], 0);
                            }
                            else {
                                moveBy(2, 0);
                            }
                        }
                        else if (player.released) {
                            moveBy(runDx, 0);
                        }
                        else {
                            moveBy(walkDx, 0);
                        }
                        if (player.posX == GameUtil.heroViewX) {
                            GameCanvas.scrolling = false;
                        }
                        else if (player.posX > GameUtil.heroViewX) {
                            moveBy(-(player.posX - GameUtil.heroViewX), 0);
                            GameCanvas.scrolling = false;
                        }
                    }
                    else if (player.posX > GameUtil.heroViewX) {
                        if (!flying) {
                            if (frameCount < scrollSpeedsX.length && frameCount >= 0) {
                                moveBy(-scrollSpeedsX[frameCount], 0);
                            }
                            else {
                                moveBy(-2, 0);
                            }
                        }
                        else if (player.released) {
                            moveBy(-runDx, 0);
                        }
                        else {
                            moveBy(-walkDx, 0);
                        }
                        if (player.posX == GameUtil.heroViewX) {
                            GameCanvas.scrolling = false;
                        }
                        else if (player.posX < GameUtil.heroViewX) {
                            moveBy(-(player.posX - GameUtil.heroViewX), 0);
                            GameCanvas.scrolling = false;
                        }
                    }
                    else {
                        GameCanvas.scrolling = false;
                    }
                }
                // Vertical scroll toward heroViewY. It also runs while downKeyHeld is set, and
                // then the step is always negative.
                if (GameCanvas.verticalScrolling || GameUtil.downKeyHeld) {
                    int[] rect = null;
                    // A hero at or above heroViewY is stepped down toward it; one below it, or any
                    // hero while the down key is held, is stepped up. moveBy moves the map by the
                    // same amount.
                    if (player.posY <= GameUtil.heroViewY && !GameUtil.downKeyHeld) {
                        if (!flying) {
                            // scrollSpeedsY is indexed by moveTimer: 4, 6, 10, 14, 14, 14, 4, 3, then
                            // 2 for every later frame.
                            if (moveTimer >= scrollSpeedsY.length) {
                                rect = moveBy(0, 2);
                            }
                            else {
                                rect = moveBy(0, scrollSpeedsY[moveTimer]);
                            }
                        }
                        else if (player.released) {
                            moveBy(0, runDy);
                        }
                        else {
                            moveBy(0, walkDy);
                        }
                    }
                    else if (!flying) {
                        // While only downKeyHeld drives this block, moveTimer is not advanced, so
                        // the step stays at scrollSpeedsY[moveTimer]: 4 pixels after a reset.
                        if (moveTimer >= scrollSpeedsY.length) {
                            rect = moveBy(0, -2);
                        }
                        else {
                            rect = moveBy(0, -scrollSpeedsY[moveTimer]);
                        }
                    }
                    else if (player.released) {
                        moveBy(0, -runDy);
                    }
                    else {
                        moveBy(0, -walkDy);
                    }
                    // rect is moveBy's correction after the hero crossed heroViewY. verticalScrolling is
                    // already off by then, so this second call does not test the crossing again.
                    if (rect != null) {
                        moveBy(rect[0], rect[1]);
                    }
                }
                // Moves the hero against the map and sprites. A null result needs nothing more; a
                // four-slot result is a label touch ([0] 1000, [1] label index) or an exit record;
                // any other result is a scroll request in [0] and [1].
                final int[] moveWithCollision = player.moveWithCollision(map, activeSprites);
                if (moveWithCollision != null) {
                    if (moveWithCollision.length == 4) {
                        if (moveWithCollision[0] == 1000) {
                            if (map.labels[moveWithCollision[1]].visible) {
                                // On level 23 the label starts the ending transition, state 8,
                                // once the sword is at level 3; otherwise its text is shown. The
                                // label is removed in both cases.
                                if (GameCanvas.levelId == 23) {
                                    if (player.swordLevel == 3) {
                                        setState(8);
                                        map.labels[moveWithCollision[1]] = null;
                                    }
                                    else {
                                        message = map.labels[moveWithCollision[1]].name;
                                        setState(16);
                                        map.labels[moveWithCollision[1]] = null;
                                    }
                                }
                                else {
                                    // Elsewhere the label text is shown and hintMode is set.
                                    // Labels stay on the map except on the shrine levels 31 and
                                    // 41, where the first touch removes them.
                                    message = map.labels[moveWithCollision[1]].name;
                                    setState(16);
                                    hintMode = true;
                                    if (GameCanvas.levelId == 31 || GameCanvas.levelId == 41) {
                                        map.labels[moveWithCollision[1]] = null;
                                        if (GameCanvas.levelId == 31) {
                                            // pendingSwordLevel takes effect when the message is
                                            // dismissed, in keyReleased.
                                            pendingSwordLevel = 2;
                                        }
                                        else if (GameCanvas.levelId == 41 && player.swordLevel == 2) {
                                            pendingSwordLevel = 3;
                                        }
                                    }
                                }
                            }
                        }
                        else {
                            // An exit record: it is kept for LoadThread to place the hero and
                            // possibly save, prevLevel remembers the level being left, and state
                            // -10 starts loading level [0].
                            savedLevel = moveWithCollision;
                            prevLevel = GameCanvas.levelId;
                            GameCanvas.levelId = moveWithCollision[0];
                            setState(-10);
                        }
                    }
                    else if (!GameCanvas.scrolling) {
                        final int[] scrollBy;
                        if ((scrollBy = map.scrollBy(moveWithCollision[0], moveWithCollision[1], activeSprites, activeProjectiles, GameCanvas.colSprite)) != null) {
                            player.move(scrollBy[0], -scrollBy[1]);
                        }
                    }
                    else if (moveWithCollision[1] != 0) {
                        final int[] scrollBy2;
                        if ((scrollBy2 = map.scrollBy(0, moveWithCollision[1], activeSprites, activeProjectiles, GameCanvas.colSprite)) != null) {
                            player.move(scrollBy2[0], -scrollBy2[1]);
                        }
                    }
                }
                // Offscreen enemies hold map coordinates and are converted with the stage scroll
                // when activated. The index steps back after each removal so the next element is
                // not skipped. Activation is held off while stopFlags[0] is 1.
                for (int l = 0; l < offscreenSprites.size() && GameCanvas.stopFlags[0] != 1; ++l) {
                    final Enemy2 gameSprite4 = (Enemy2)offscreenSprites.elementAt(l);
                    final int posX = gameSprite4.posX + Stage.scrollX;
                    final int posY = gameSprite4.posY + Stage.scrollY;
                    // On levels 2 to 19 an enemy activates anywhere within one screen width on
                    // either side. Elsewhere it activates only in a band 191 to 239 pixels to the
                    // right of the hero, so it comes in from the right edge.
                    if (GameCanvas.levelId > 1 && GameCanvas.levelId < 20) {
                        final int dx = posX - player.posX;
                        if (dx <= GameCanvas.screenWidth && dx >= -GameCanvas.screenWidth) {
                            gameSprite4.setPosition(posX, posY);
                            activeSprites.addElement(gameSprite4);
                            offscreenSprites.removeElement(gameSprite4);
                            --l;
                        }
                    }
                    else if (posX - player.posX < GameCanvas.screenWidth && posX - player.posX > GameCanvas.screenWidth - 50) {
                        gameSprite4.setPosition(posX, posY);
                        activeSprites.addElement(gameSprite4);
                        offscreenSprites.removeElement(gameSprite4);
                        --l;
                    }
                }
                // Except on level 23, an active enemy more than 290 pixels away horizontally goes
                // back offscreen at its spawn position, once it has no children left.
                if (GameCanvas.levelId != 23) {
                    for (int n = 0; n < activeSprites.size(); ++n) {
                        final Enemy2 gameSprite5 = (Enemy2)activeSprites.elementAt(n);
                        final int spriteX = gameSprite5.posX;
                        if (Math.abs(spriteX - player.posX) > GameCanvas.screenWidth + 50) {
                            if (gameSprite5.children == null || gameSprite5.children.size() == 0) {
                                gameSprite5.reset(monsterSpawns[gameSprite5.spawnIndex][1], monsterSpawns[gameSprite5.spawnIndex][2]);
                                activeSprites.removeElement(gameSprite5);
                                offscreenSprites.addElement(gameSprite5);
                                --n;
                            }
                        }
                    }
                }
                // Pending projectiles activate by distance and direction; the index steps back
                // after each removal.
                for (int i2 = 0; i2 < pendingProjectiles.size(); ++i2) {
                    final Enemy enemy = (Enemy)pendingProjectiles.elementAt(i2);
                    final int enemyX = enemy.posX + Stage.scrollX;
                    final int enemyY = enemy.posY + Stage.scrollY;
                    final int distance = Math.abs(enemyX - player.posX);
                    // A kind 1 projectile facing left activates only at or right of the hero, and
                    // one facing right only at or left of it. It also needs 70 to 90 pixels of
                    // distance when facing the hero's way, or 180 to 220 pixels otherwise. It then
                    // enters at y 70 from x 260 or -20.
                    if (enemy.kind == 1) {
                        if ((enemy.facing != GameUtil.DIR_LEFT || enemyX >= player.posX) && (enemy.facing != GameUtil.DIR_RIGHT || enemyX <= player.posX)
                                && (enemy.facing == player.facing && distance > 70 && distance < 90
                                || enemy.facing != player.facing && distance < GameCanvas.screenWidth - 20 && distance > GameCanvas.screenWidth - 60)) {
                            if (enemy.facing == GameUtil.DIR_LEFT) {
                                enemy.setPosition(GameCanvas.screenWidth + 20, 70);
                            }
                            else {
                                enemy.setPosition(-20, 70);
                            }
                            activeProjectiles.addElement(enemy);
                            pendingProjectiles.removeElement(enemy);
                            --i2;
                        }
                    }
                    else if (distance < GameCanvas.screenWidth) {
                        enemy.setPosition(enemyX, enemyY);
                        activeProjectiles.addElement(enemy);
                        pendingProjectiles.removeElement(enemy);
                        --i2;
                    }
                }
                // On the flight levels 23, 31 and 41 projectiles are not sent back to pending;
                // LoadThread activates all of them at once there.
                if (GameCanvas.levelId != 41 && GameCanvas.levelId != 31 && GameCanvas.levelId != 23) {
                    for (int i3 = 0; i3 < activeProjectiles.size(); ++i3) {
                        final Enemy enemy2 = (Enemy)activeProjectiles.elementAt(i3);
                        final int posX2 = enemy2.posX;
                        // Range is 340 pixels. Respawn uses row Enemy.spawnIndex of projectileSpawns
                        // and waits until the projectile has no effects left.
                        if (Math.abs(posX2 - player.posX) > GameCanvas.screenWidth + 100) {
                            if (enemy2.effects == null || enemy2.effects.size() == 0) {
                                enemy2.spawn(projectileSpawns[enemy2.spawnIndex][1], projectileSpawns[enemy2.spawnIndex][2], projectileSpawns[enemy2.spawnIndex][3]);
                                activeProjectiles.removeElement(enemy2);
                                pendingProjectiles.addElement(enemy2);
                                --i3;
                            }
                        }
                    }
                }
                // The hero animates even during the lead-in; the rest of the case waits until
                // frameCount reaches 0.
                player.advanceFrame();
                if ((GameCanvas.frameCount < 0)) {
                    return;
                }
                // Each active enemy acts with the hero and the stage's far, near and collision
                // layers.
                for (int i4 = 0; i4 < activeSprites.size(); ++i4) {
                    final Enemy2 gameSprite6 = (Enemy2)activeSprites.elementAt(i4);
                    gameSprite6.think(player, map.farLayer, map.nearLayer, map.collisionGrid);
                    if (gameSprite6.finished) {
                        // A finished enemy is dropped for the rest of the level on levels 2 to 19;
                        // elsewhere it is reset to its spawn row and can activate again later.
                        if (GameCanvas.levelId > 1 && GameCanvas.levelId < 20) {
                            activeSprites.removeElement(gameSprite6);
                        }
                        else {
                            gameSprite6.reset(monsterSpawns[gameSprite6.spawnIndex][1], monsterSpawns[gameSprite6.spawnIndex][2]);
                            activeSprites.removeElement(gameSprite6);
                            offscreenSprites.addElement(gameSprite6);
                        }
                        --i4;
                    }
                }
                // Projectiles update against the hero and the collision grid; this loop removes
                // none.
                for (int i5 = 0; i5 < activeProjectiles.size(); ++i5) {
                    ((Enemy)activeProjectiles.elementAt(i5)).update(player, map.collisionGrid);
                }
                break;
            }
            case 8: {
                // The transition object is created by paint at frameCount 1, so update waits for
                // it to exist. When its update reports true, the ending state 14 begins.
                if (transition != null && transition.update()) {
                    setState(14);
                    break;
                }
                break;
            }
            case 6: {
                // Once LoadThread mode 100 has applied the new sword level, startCharge is called
                // each frame until the hero's stateTime reads 8, and then play resumes with the
                // hero running.
                if (ready) {
                    player.startCharge();
                    if (player.stateTime == 8) {
                        player.state = GameUtil.STATE_RUN;
                        setState(12);
                    }
                }
                player.advanceFrame();
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Drawn untranslated, because paint skips the viewTop offset for state 9.
     */
    public final void drawPause(final Graphics graphics) {
        // Clips and fills a 240 by 320 area, taller than screenHeight, so the bands above and
        // below the play area are covered too.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameCanvas.screenWidth, 320);
        graphics.setColor(200, 200, 200);
        graphics.drawString("游戏暂停", GameCanvas.screenWidth / 2, 150, 33);
        // Soft key labels sit 30 pixels above screenHeight + 2 * viewTop, as on the other
        // untranslated screens.
        graphics.drawString("继续游戏", 10, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
    }

    /**
     * The listed states skip the vertical translate by GameUtil.viewTop. The others draw the HUD
     * at negative y in the band the translate opens.
     */
    public final void paint(final Graphics graphics) {
        graphics.setFont(smallFont);
        if (state != 997 && state != 9 && state != 13 && state != 4 && state != 19 && state != -10 && state != 11
                && state != 10 && state != 20 && state != 18 && state != 999 && state != 15 && state != 4) {
            graphics.translate(0, GameUtil.viewTop);
        }
        switch (state) {
            case 10: {
                // Loads both logo images on each paint of the prompt, then draws them and the
                // sound question. The left label answers yes and the right one no, matching the -6
                // and -7 keys in keyPressed.
                graphics.setClip(0, 0, 240, 320);
                logoG = GameUtil.loadImage("logo/G.png");
                logoMo = GameUtil.loadImage("logo/MO.png");
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, 320);
                graphics.setColor(200, 200, 200);
                graphics.drawImage(logoMo, GameCanvas.screenWidth >> 1, 30, 17);
                graphics.drawImage(logoG, GameCanvas.screenWidth >> 1, 180, 17);
                graphics.drawString("要开启声音吗？", GameCanvas.screenWidth / 2, 270, 33);
                graphics.drawString("是", 10, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                graphics.drawString("否", GameCanvas.screenWidth - 25, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                break;
            }
            case 998: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("加载中", GameCanvas.screenWidth / 2, 140, 33);
                break;
            }
            case 999: {
                // Frame 34 is one past the last row: the logo has ended and update leaves it, so
                // nothing more is stepped or drawn and the last row stays on screen.
                if (LogoCanvas.frameIndex < LogoCanvas.frames.length) {
                    // splash.run advances frameIndex, so the bound is tested again before the
                    // frame is drawn.
                    splash.run();
                    if (LogoCanvas.frameIndex < LogoCanvas.frames.length) {
                        LogoCanvas.drawLogo(graphics);
                    }
                }
                break;
            }
            case 1000: {
                // State 1000 only passes on to the title state 18, from paint.
                setState(18);
                break;
            }
            case 12: {
                graphics.setColor(0);
                // Clears from -GameUtil.zero down past the translated area, so the HUD band is
                // blank as well.
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                // Only black is drawn until frameCount reaches -2, which hides the frames -6 to -3
                // of the lead-in while the camera settles.
                if (frameCount < -2) {
                    break;
                }
                // Layer order: background, mid layer, projectiles, enemies, exit markers, hero,
                // missiles and labels on top.
                map.drawBackground(graphics);
                map.drawMidLayer(graphics);
                for (int i = 0; i < activeProjectiles.size(); ++i) {
                    ((Enemy)activeProjectiles.elementAt(i)).render(graphics);
                }
                for (int i = 0; i < activeSprites.size(); ++i) {
                    final Enemy2 gameSprite = (Enemy2)activeSprites.elementAt(i);
                    gameSprite.paint(graphics);
                }
                if (exitMarkers != null) {
                    // exitMarkers rows are {direction, x, y} in map coordinates. frameCount % 6 / 2
                    // * 5 steps 0, 0, 5, 5, 10, 10, so each marker bobs 10 pixels in its
                    // direction: 0 up, 1 down, 2 left, 3 right.
                    for (int i = 0; i < exitMarkers.length; ++i) {
                        if (exitMarkers[i][0] == 0) {
                            graphics.drawImage(hudImages[exitMarkers[i][0] + 1], Stage.scrollX + exitMarkers[i][1], exitMarkers[i][2] - frameCount % 6 / 2 * 5 + Stage.scrollY, 3);
                        }
                        else if (exitMarkers[i][0] == 1) {
                            graphics.drawImage(hudImages[exitMarkers[i][0] + 1], Stage.scrollX + exitMarkers[i][1], exitMarkers[i][2] + frameCount % 6 / 2 * 5 + Stage.scrollY, 3);
                        }
                        else if (exitMarkers[i][0] == 2) {
                            graphics.drawImage(hudImages[exitMarkers[i][0] + 1], Stage.scrollX + exitMarkers[i][1] - frameCount % 6 / 2 * 5, exitMarkers[i][2] + Stage.scrollY, 3);
                        }
                        else if (exitMarkers[i][0] == 3) {
                            graphics.drawImage(hudImages[exitMarkers[i][0] + 1], Stage.scrollX + exitMarkers[i][1] + frameCount % 6 / 2 * 5, exitMarkers[i][2] + Stage.scrollY, 3);
                        }
                    }
                }
                player.drawHero(graphics);
                for (int i = 0; i < GameCanvas.colSprite.size(); ++i) {
                    ((Missile)GameCanvas.colSprite.elementAt(i)).draw(graphics);
                }
                map.drawLabels(graphics);
                // The HUD is drawn above y 0, in the band the viewTop translate opens, clipped to
                // the 60 pixels over the play area.
                graphics.setClip(0, -60, GameCanvas.screenWidth, 60);
                graphics.setColor(0);
                graphics.fillRect(40, -27, 53, 11);
                graphics.setColor(230, 0, 0);
                // Bars are 53 pixels wide. Health fills health * 53 / maxHealth; stamina counts from
                // 30, so stamina 65 of maxStamina 100 gives (65 - 30) * 53 / 70 = 26 pixels. Below
                // 30 the width is negative and fillRect draws nothing.
                graphics.fillRect(40, -27, player.health * 53 / player.maxHealth, 5);
                graphics.setColor(0, 84, 255);
                graphics.fillRect(40, -21, (player.stamina - 30) * 53 / (player.maxStamina - 30), 5);
                graphics.drawImage(hudImages[0], 0, -46, 20);
                // The soft key labels appear only once the lead-in is over.
                if (frameCount < 0) {
                    break;
                }
                graphics.setClip(0, 200, GameCanvas.screenWidth, 100);
                final String[] array = { "菜单" };
                final String[] array2 = { "帮助" };
                // Each label is drawn three times, one pixel lower in each colour, for a shaded
                // look.
                graphics.setColor(3877914);
                graphics.drawString(array[0], 20, 228, 17);
                graphics.drawString(array2[0], 220, 228, 17);
                graphics.setColor(8149554);
                graphics.drawString(array[0], 20, 229, 17);
                graphics.drawString(array2[0], 220, 229, 17);
                graphics.setColor(15903574);
                graphics.drawString(array[0], 20, 230, 17);
                graphics.drawString(array2[0], 220, 230, 17);
                break;
            }
            case 6: {
                map.drawBackground(graphics);
                map.drawMidLayer(graphics);
                for (int i = 0; i < activeProjectiles.size(); ++i) {
                    ((Enemy)activeProjectiles.elementAt(i)).render(graphics);
                }
                for (int i = 0; i < activeSprites.size(); ++i) {
                    final Enemy2 gameSprite2 = (Enemy2)activeSprites.elementAt(i);
                    gameSprite2.paint(graphics);
                }
                // Draws the hero piece by piece from its current frame rows: [0] image index, [1]
                // and [2] offsets. Facing left negates the x offset and anchors at the right so
                // the flipped pieces line up.
                final int[][] array3 = player.frames[player.frameIndex];
                if (player.facing == GameUtil.DIR_RIGHT) {
                    for (int i = 0; i < array3.length; ++i) {
                        // Pieces 117 to 144 are left out until LoadThread mode 100 has finished;
                        // meanwhile the screen flashes white on odd frames.
                        if (ready || (array3[i][0] < 117 || array3[i][0] > 144)) {
                            graphics.drawImage(player.images[array3[i][0]], player.posX + array3[i][1], player.posY + array3[i][2], 20);
                        }
                    }
                }
                else if (player.facing == GameUtil.DIR_LEFT) {
                    for (int i = 0; i < array3.length; ++i) {
                        if (ready || (array3[i][0] < 117 || array3[i][0] > 144)) {
                            graphics.drawImage(player.flipImages[array3[i][0]], player.posX - array3[i][1], player.posY + array3[i][2], 24);
                        }
                    }
                }
                for (int i = 0; i < GameCanvas.colSprite.size(); ++i) {
                    ((Missile)GameCanvas.colSprite.elementAt(i)).draw(graphics);
                }
                map.drawLabels(graphics);
                graphics.setColor(0);
                // Same bars as in play, but at y 19 to 30 inside the play area instead of in the
                // band.
                graphics.fillRect(40, 19, 53, 11);
                graphics.setColor(230, 0, 0);
                graphics.fillRect(40, 19, player.health * 53 / player.maxHealth, 5);
                graphics.setColor(0, 84, 255);
                graphics.fillRect(40, 25, (player.stamina - 30) * 53 / (player.maxStamina - 30), 5);
                graphics.drawImage(hudImages[0], 0, 0, 20);
                if (!ready && frameCount % 2 == 1) {
                    graphics.setColor(16777215);
                    graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                }
                break;
            }
            case 8: {
                // At frameCount 1 the background, mid layer, projectiles and missiles are painted
                // into an offscreen image for the transition, leaving out enemies and the hero.
                // Later frames draw the transition over black, and the hero is drawn on top every
                // frame.
                if (frameCount == 1) {
                    final Image image = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight);
                    final Graphics imageGraphics = image.getGraphics();
                    map.drawBackground(imageGraphics);
                    map.drawMidLayer(imageGraphics);
                    for (int i6 = 0; i6 < activeProjectiles.size(); ++i6) {
                        ((Enemy)activeProjectiles.elementAt(i6)).render(imageGraphics);
                    }
                    for (int i7 = 0; i7 < GameCanvas.colSprite.size(); ++i7) {
                        ((Missile)GameCanvas.colSprite.elementAt(i7)).draw(imageGraphics);
                    }
                    transition = new ScreenTransition(image);
                }
                else if (frameCount > 1) {
                    graphics.setColor(0);
                    graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                    transition.draw(graphics);
                }
                player.drawHero(graphics);
                break;
            }
            case 14: {
                graphics.setColor(0);
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                player.drawHero(graphics);
                graphics.setColor(16777215);
                String s17 = null;
                if (storyStep == 0) {
                    s17 = "这是什么？";
                }
                else if (storyStep == 1) {
                    s17 = "\u4e00\u9897\u5934\u9885\u3002\u3002\u3002\u957f\u5728\u85e4\u8513\u4e4b\u4e0a\u3002\u3002\u3002\u5934\u9885\u7adf\u7136\u662f\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u6211\u7684\uff1f";
                }
                else if (storyStep == 2) {
                    s17 = "我是我吗？我是活着还是死了？";
                }
                else if (storyStep == 3) {
                    s17 = "我感到邪恶侵袭我的身体。";
                }
                else if (storyStep == 4) {
                    s17 = "我头晕。。。我逐渐失去知觉。。。";
                }
                else if (storyStep == 5) {
                    s17 = "\u6211\u611f\u5230\u8eab\u4f53\u6f02\u6d6e\u4e86\u8d77\u6765\uff0c\u6211\u5c06\u524d\u5f80\u4f55\u5904\u3002\u3002\u3002\u3002\u3002\u3002";
                }
                else if (storyStep == 6) {
                    s17 = "\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002\u3002";
                }
                else if (storyStep == 7) {
                    s17 = "敬请期待“神域II”";
                }
                // Ending text types one character per frame, then fades over 10 frames at 25
                // levels a frame; at length + 10 each channel is 255 - 250 = 5. The next step then
                // starts at frame 0. After step 7 the counter jumps to 85, so the main menu
                // returns five frames later, at 90.
                final int length3 = s17.length();
                if (frameCount <= length3) {
                    graphics.setColor(16777215);
                    GameUtil.drawWrappedText(graphics, s17, 0, frameCount, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2, 9);
                    break;
                }
                // Fade example: a 10-character line fades at frames 11 to 20, each channel going
                // from 230 down to 5, and frame 20 starts the next step.
                if (frameCount <= length3 + 10) {
                    graphics.setColor(255 - 25 * (frameCount - length3), 255 - 25 * (frameCount - length3), 255 - 25 * (frameCount - length3));
                    GameUtil.drawWrappedText(graphics, s17, 0, length3, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2, 9);
                    if (storyStep == 7 && frameCount == length3 + 10) {
                        frameCount = 85;
                        break;
                    }
                    if (frameCount == length3 + 10) {
                        frameCount = 0;
                        ++storyStep;
                        break;
                    }
                    break;
                }
                // Five frames after the jump to 85, the level is released and the menu returns
                // with its music unchanged.
                if (frameCount == 90) {
                    resetLevel();
                    menu.loadResources();
                    // Back to the normal 80 ms frames for the menu.
                    GameCanvas.frameDelay = 80L;
                    setState(11);
                }
                break;
            }
            case 4: {
                graphics.setColor(0);
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                graphics.setColor(16777215);
                // The skip label sits at the lower left, where the -6 key in keyPressed skips
                // straight to loading.
                graphics.drawString("跳过", 10, GameCanvas.screenHeight - 10 + GameUtil.viewTop, 36);
                String s18 = null;
                if (storyStep == 0) {
                    s18 = "我曾被赶出自己的宫殿。。。";
                }
                else if (storyStep == 1) {
                    s18 = "我曾像乞丐一样在街头乞讨。。。";
                }
                else if (storyStep == 2) {
                    s18 = "然而，我在一无所有的情况下得到了神的启示。。。";
                }
                else if (storyStep == 3) {
                    s18 = "我手握黄金之剑，我要走向复仇之路。";
                }
                else if (storyStep == 4) {
                    s18 = "现在开始吧！";
                }
                // Each intro line types one character per frame, holds for 10 frames, fades over
                // 10 at 25 levels a frame and stays blank for 10. A six-character last line types
                // at frames 0 to 6, holds to 16, fades to 26 and is blank to 36, where the counter
                // jumps to 85; at 90 level -1 loads with no exit record.
                final int length4 = s18.length();
                if (frameCount <= length4) {
                    graphics.setColor(16777215);
                    GameUtil.drawWrappedText(graphics, s18, 0, frameCount, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2, 9);
                    break;
                }
                if (frameCount <= length4 + 10) {
                    GameUtil.drawWrappedText(graphics, s18, 0, length4, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2, 9);
                    break;
                }
                if (frameCount <= length4 + 20) {
                    graphics.setColor(255 - 25 * (frameCount - length4 - 10), 255 - 25 * (frameCount - length4 - 10), 255 - 25 * (frameCount - length4 - 10));
                    GameUtil.drawWrappedText(graphics, s18, 0, length4, GameCanvas.screenWidth / 2 - 70, GameCanvas.screenHeight / 2, 9);
                    break;
                }
                if (frameCount <= length4 + 30) {
                    if (storyStep == 4 && frameCount == length4 + 30) {
                        frameCount = 85;
                        break;
                    }
                    if (frameCount == length4 + 30) {
                        frameCount = 0;
                        ++storyStep;
                        break;
                    }
                    break;
                }
                if (frameCount == 90) {
                    savedLevel = null;
                    GameCanvas.levelId = -1;
                    setState(-10);
                }
                break;
            }
            case -10: {
                graphics.setColor(0);
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                graphics.drawImage(loadImages[0], GameCanvas.screenWidth / 2, 170, 17);
                graphics.drawImage(loadImages[2], GameCanvas.screenWidth / 2, 110, 17);
                // The clip width is loadProgress percent of the bar image, so at 50 a 200-pixel
                // bar shows its left 100 pixels.
                graphics.setClip(GameCanvas.screenWidth / 2 - loadImages[1].getWidth() / 2, 110, loadProgress * loadImages[1].getWidth() / 100, loadImages[1].getHeight());
                graphics.drawImage(loadImages[1], GameCanvas.screenWidth / 2, 110, 17);
                break;
            }
            case 9: {
                drawPause(graphics);
                break;
            }
            case 11: {
                graphics.setColor(0);
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                menu.paint(graphics);
                break;
            }
            case 15: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                menu.drawHelp(graphics);
                break;
            }
            case 16: {
                // On the death prompt the screen behind the box is blacked out.
                if (player.health <= 0) {
                    graphics.setColor(0);
                    graphics.fillRect(0, -100, GameCanvas.screenWidth, 320);
                }
                menu.drawFrame(graphics);
                graphics.setColor(0);
                graphics.fillRect(0, 210, GameCanvas.screenWidth, 100);
                // Text is clipped to 120 pixels around the middle, so lines scrolled beyond that
                // are hidden.
                graphics.setClip(0, GameCanvas.screenHeight / 2 - 60, GameCanvas.screenWidth, 120);
                graphics.setColor(15903574);
                if (player.state == GameUtil.STATE_DEAD) {
                    // the first two characters are the soft key labels
                    graphics.drawString(message.substring(0, 1), GameCanvas.screenWidth / 2 - 55, 160, 36);
                    graphics.drawString(message.substring(1, 2), GameCanvas.screenWidth / 2 + 55, 160, 40);
                    // Death prompt lines start after the two label characters: line i covers i * 6
                    // + 2 to (i + 1) * 6 + 2, with the last one cut at the message end.
                    for (int i = 0; i < lineCount; ++i) {
                        final int i1 = (i + 1) * charsPerLine + 2;
                        if (i1 > message.length()) {
                            graphics.drawString(message.substring(i * charsPerLine + 2, message.length()), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 50 + 20 * i, 17);
                        }
                        else {
                            graphics.drawString(message.substring(i * charsPerLine + 2, i1), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 50 + 20 * i, 17);
                        }
                    }
                    break;
                }
                // Other messages start at character 0 and are drawn from textY, 20 pixels apart,
                // so update's scrolling moves all lines together.
                for (int i = 0; i < lineCount; ++i) {
                    int i1;
                    if ((i1 = (i + 1) * charsPerLine + 0) > message.length()) {
                        graphics.drawString(message.substring(i * charsPerLine + 0, message.length()), GameCanvas.screenWidth / 2, textY + 20 * i, 17);
                    }
                    else {
                        graphics.drawString(message.substring(i * charsPerLine + 0, i1), GameCanvas.screenWidth / 2, textY + 20 * i, 17);
                    }
                }
                break;
            }
            case 18: {
                // Reloads the eight title images on each paint of the title and draws the first
                // one with the press image below it.
                titleImages = new Image[8];
                loader.loadImages(titleImages, "title.c", 0, titleImages.length);
                graphics.drawImage(titleImages[0], 0, -GameUtil.zero, 0);
                graphics.drawImage(pressImage, GameCanvas.screenWidth / 2, 240, 17);
                break;
            }
            case 19: {
                graphics.setColor(0);
                graphics.fillRect(0, -GameUtil.zero, GameCanvas.screenWidth, GameCanvas.screenHeight + GameUtil.viewTop * 2);
                // menuIndex 0 is the volume page, whose soft key labels are the first four
                // characters on the left and the next five on the right; 1 is the confirmation
                // before leaving. The -7 key toggles between them.
                if (menuIndex == 0) {
                    final String softKeyLabels = "返回游戏返回主菜单";
                    menu.drawVolume(graphics);
                    graphics.setColor(3877914);
                    graphics.drawSubstring(softKeyLabels, 0, 4, 5, GameCanvas.screenHeight - 10 - 2, 36);
                    graphics.drawSubstring(softKeyLabels, 4, 5, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 10 - 2, 40);
                    graphics.setColor(8149554);
                    graphics.drawSubstring(softKeyLabels, 0, 4, 5, GameCanvas.screenHeight - 10 - 1, 36);
                    graphics.drawSubstring(softKeyLabels, 4, 5, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 10 - 1, 40);
                    graphics.setColor(15903574);
                    graphics.drawSubstring(softKeyLabels, 0, 4, 5, GameCanvas.screenHeight - 10, 36);
                    graphics.drawSubstring(softKeyLabels, 4, 5, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 10, 40);
                    break;
                }
                graphics.setColor(200, 200, 200);
                final String s20 = "返回主菜单后将丢失当前进度，你可以在主菜单中选择继续游戏读取上一个存档，确定要返回主菜单吗？是否";
                // All but the last two characters wrap ten to a line, starting lines * 10 above
                // the centre: a 45-character text gives (45 - 2) / 10 + 1 = 5 lines, the fifth
                // holding characters 40 to 42.
                final int lines = (s20.length() - 2) / 10 + 1;
                final int top = GameCanvas.screenHeight / 2 - lines * 10;
                for (int i = 0; i < lines; ++i) {
                    int i1;
                    if ((i1 = (i + 1) * 10) > s20.length() - 2) {
                        i1 = s20.length() - 2;
                    }
                    graphics.drawString(s20.substring(i * 10, i1), GameCanvas.screenWidth / 2, top + 22 * i, 17);
                }
                // The last two characters are drawn as the left and right soft key labels.
                graphics.drawSubstring(s20, s20.length() - 2, 1, 5, GameCanvas.screenHeight - 10, 36);
                graphics.drawSubstring(s20, s20.length() - 1, 1, GameCanvas.screenWidth - 5, GameCanvas.screenHeight - 10, 40);
                break;
            }
            case 997: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("更多精彩游戏", GameCanvas.screenWidth / 2, 120, 33);
                graphics.drawString("尽在游戏频道", GameCanvas.screenWidth / 2, 140, 33);
                graphics.drawString("wap.games.example", GameCanvas.screenWidth / 2, 160, 33);
                graphics.drawString("确定", 10, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                graphics.drawString("退出", GameCanvas.screenWidth - 35, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                break;
            }
            case 13: {
                graphics.setColor(0);
                graphics.fillRect(0, 0, GameCanvas.screenWidth, 320);
                graphics.setColor(255, 255, 255);
                graphics.drawString("是否退出游戏", GameCanvas.screenWidth / 2, 120, 33);
                graphics.drawString("是", 10, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                graphics.drawString("否", GameCanvas.screenWidth - 35, GameCanvas.screenHeight + GameUtil.viewTop * 2 - 30, 0);
                break;
            }
            default: {
                break;
            }
        }
    }

    public final void setState(final int state) {
        // Each setState call restarts the frame count; the level start overrides it with -6 right
        // after calling here.
        frameCount = 0;
        // Entering the menu decides whether continue is offered: a non-empty save with newGameFlag
        // false enables it and sets disabledIndex to -1; otherwise entry 0 is marked disabled.
        if (state == 11) {
            pressImage = null;
            System.gc();
            System.out.println("isNewgame====" + newGameFlag);
            if (!saveStore.isEmpty("save") && !newGameFlag) {
                continueAvailable = true;
                menu.disabledIndex = -1;
            }
            else {
                System.out.println("gameCanvas.setState()");
                menu.disabledIndex = 0;
                continueAvailable = false;
            }
        }
        else if (state == -10) {
            loadProgress = 0;
            menu.releaseResources();
            System.gc();
            new LoadThread(this, GameCanvas.levelId).start();
        }
        else if (state == 998) {
            System.gc();
        }
        else if ((state == 12) || state == 998) {
            if (this.state != 16 && this.state != 19) {
                if (GameCanvas.levelId >= 0 && (GameCanvas.levelId <= 20 || GameCanvas.levelId >= 30)) {
                    if (GameCanvas.levelId > 0 && GameCanvas.levelId <= 20) {
                        GameUtil.playMusic("map2bm", -1);
                    }
                    else if (GameCanvas.levelId > 30) {
                        GameUtil.playMusic("mapd", -1);
                    }
                }
                else {
                    GameUtil.playMusic("mapa", -1);
                }
            }
        }
        else if (state == 16) {
            if (player.state == GameUtil.STATE_DEAD) {
                lineCount = (message.length() - 2) / charsPerLine + 1;
            }
            else {
                lineCount = message.length() / charsPerLine + 1;
            }
            textY = GameCanvas.screenHeight / 2 - 10;
        }
        else if (state == 19) {
            menuIndex = 0;
        }
        else if (state == 4) {
            storyStep = 0;
            GameUtil.stopMusic();
        }
        else if (state == 6) {
            player.state = GameUtil.STATE_RUN;
            new LoadThread(this, 100).start();
        }
        else if (state == 8) {
            GameUtil.stopMusic();
            GameCanvas.frameDelay = 90L;
            player.state = GameUtil.STATE_RUN;
            transition = null;
            System.gc();
        }
        else if (state == 14) {
            GameUtil.playMusic("end", -1);
            GameCanvas.frameDelay = 190L;
            storyStep = 0;
        }
        // Assigned last because the branches above read this.state as the state being left.
        this.state = state;
    }

    public final void run() {
        while (true) {
            // Each frame runs update and then requests a repaint; paint runs later on the display
            // thread, so it can see state changed by the next update.
            frameStart = System.currentTimeMillis();
            update();
            repaint();
            frameTime = System.currentTimeMillis() - frameStart;
            // Sleeps the rest of the frame: 30 ms of work at frameDelay 80 sleeps 50 ms, and a
            // slower frame starts the next one at once.
            if (frameTime < frameDelay) {
                try {
                    Thread.sleep((int)(frameDelay - frameTime));
                }
                catch (InterruptedException ex) {}
            }
        }
    }

    public final void keyPressed(final int keyCode) {
        switch (state) {
            // Sound prompt: -6, under the left label, sets skipIntro and -7 leaves it; both start
            // the logo with volume 0.
            case 10: {
                switch (keyCode) {
                    case -7: {
                        setState(999);
                        GameUtil.volumeLevel = 0;
                        break;
                    }
                    case -6: {
                        skipIntro = true;
                        GameUtil.volumeLevel = 0;
                        setState(999);
                        break;
                    }
                }
                break;
            }
            // Closing screen: -7 quits, and -6 sends the platform request, ignores a missing
            // handler and quits as well.
            case 997: {
                switch (keyCode) {
                    case -7: {
                        midlet.quit();
                        break;
                    }
                    case -6: {
                        try {
                            midlet.platformRequest("http://games.example/more");
                        }
                        catch (ConnectionNotFoundException ex2) {}
                        midlet.quit();
                        break;
                    }
                }
                break;
            }
            // Quit confirmation: -7 returns to the menu's first page, and -6 shows the closing
            // screen, whose keys both quit.
            case 13: {
                switch (keyCode) {
                    case -7: {
                        menu.page = 0;
                        setState(11);
                        break;
                    }
                    case -6: {
                        setState(997);
                        break;
                    }
                }
                break;
            }
            // Pause: -6 goes back through setState, so the resumed state's entry work runs again;
            // resuming play restarts its music because the state left is 9.
            case 9: {
                switch (keyCode) {
                    case -6: {
                        setState(prevState);
                        break;
                    }
                }
                break;
            }
            case 16: {
                switch (keyCode) {
                    // On the death prompt -7 releases the level and returns to the menu's first
                    // page with the title music.
                    case -7: {
                        if (player.state == GameUtil.STATE_DEAD) {
                            resetLevel();
                            menu.loadResources();
                            GameUtil.playMusic("title", -1);
                            menu.page = 0;
                            setState(11);
                        }
                        break;
                    }
                    // On the death prompt -6 reloads: from the save record when there is one, with
                    // savedLevel holding it, or else from level -1 with no record.
                    case -6: {
                        if (player.state == GameUtil.STATE_DEAD) {
                            if (saveStore.isEmpty("save")) {
                                savedLevel = null;
                                GameCanvas.levelId = -1;
                            }
                            else {
                                savedLevel = saveStore.loadData();
                                GameCanvas.levelId = savedLevel[0];
                            }
                            setState(-10);
                        }
                        break;
                    }
                    // Up and down pass to the menu and set the held flags that update uses to
                    // scroll the text; keyReleased clears them.
                    case -2:
                    case 56: {
                        menu.handleKey(GameUtil.DIR_DOWN);
                        GameUtil.downKeyHeld = true;
                        break;
                    }
                    case -1:
                    case 50: {
                        menu.handleKey(GameUtil.DIR_UP);
                        GameUtil.upKeyHeld = true;
                        break;
                    }
                }
                break;
            }
            // Help: either soft key returns to play. Down and up move menu.scrollY in 14-pixel
            // steps, and down stops at -500.
            case 15: {
                switch (keyCode) {
                    case -7: {
                        setState(12);
                        break;
                    }
                    case -6: {
                        setState(12);
                        break;
                    }
                    case -2: {
                        System.out.println("KEY_DOWN");
                        menu.scrollY -= 14;
                        if (menu.scrollY < -500) {
                            menu.scrollY = -500;
                            break;
                        }
                        break;
                    }
                    case -1: {
                        menu.scrollY += 14;
                        if (menu.scrollY > 0) {
                            menu.scrollY = 60;
                        }
                        break;
                    }
                }
                break;
            }
            case 11: {
                switch (keyCode) {
                    case -7: {
                        menu.reset();
                        break;
                    }
                    case -5:
                    case 53: {
                        final int enterPage;
                        // enterPage returns the chosen entry: 1 new game, 2 continue, 3 the
                        // platform request, 7 the quit prompt; other values do nothing here.
                        if ((enterPage = menu.enterPage()) == 1) {
                            newGame = true;
                            hintMode = false;
                            shrine31Done = 0;
                            shrine41Done = 0;
                            // A new game resets the hint and shrine flags and deletes the save
                            // record before the intro story starts.
                            saveStore.purgeStore("save");
                            continueAvailable = false;
                            setState(4);
                            break;
                        }
                        if (enterPage == 2) {
                            // Continue loads the save record into savedLevel and starts loading
                            // its level [0]; LoadThread restores the sword level from it.
                            if (continueAvailable) {
                                newGame = false;
                                savedLevel = saveStore.loadData();
                                GameCanvas.levelId = savedLevel[0];
                                setState(-10);
                                break;
                            }
                            break;
                        }
                        if (enterPage == 3) {
                            try {
                                midlet.platformRequest("http://games.example/more");
                                menu.page = 0;
                                break;
                            }
                            catch (ConnectionNotFoundException ex) {
                                break;
                            }
                        }
                        if (enterPage == 7) {
                            setState(13);
                            break;
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        menu.handleKey(GameUtil.DIR_RIGHT);
                        GameUtil.rightKeyHeld = true;
                        break;
                    }
                    case -3:
                    case 52: {
                        menu.handleKey(GameUtil.DIR_LEFT);
                        GameUtil.leftKeyHeld = true;
                        break;
                    }
                    case -2:
                    case 56: {
                        if (menu.page == 0) {
                            GameUtil.downKeyHeld = true;
                            System.out.println("KEYDOWN");
                            System.out.println("mMenu.CurIte-===" + menu.selectedIndex);
                            // On page 0 the selection runs from 0 to 6, and entry 1 is skipped
                            // both ways while no save can be continued, so down from 0 lands on 2.
                            if (menu.selectedIndex < 6) {
                                ++menu.selectedIndex;
                                // skip "continue" when there is no save
                                if (!continueAvailable && menu.selectedIndex == 1) {
                                    menu.selectedIndex = 2;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        else if (menu.page != 0) {
                            GameUtil.downKeyHeld = true;
                            break;
                        }
                        break;
                    }
                    case -1:
                    case 50: {
                        if (menu.page == 0) {
                            if (menu.selectedIndex > 0) {
                                --menu.selectedIndex;
                                if (!continueAvailable && menu.selectedIndex == 1) {
                                    menu.selectedIndex = 0;
                                    break;
                                }
                                break;
                            }
                            break;
                        }
                        else if (menu.page != 0) {
                            GameUtil.upKeyHeld = true;
                            break;
                        }
                        break;
                    }
                    // Digit keys 1, 3, 7 and 9 load levels 31, 41, 23 and 23 directly, with no
                    // exit record.
                    case 49: {
                        savedLevel = null;
                        GameCanvas.levelId = 31;
                        setState(-10);
                        break;
                    }
                    case 51: {
                        savedLevel = null;
                        GameCanvas.levelId = 41;
                        setState(-10);
                        break;
                    }
                    case 55: {
                        savedLevel = null;
                        GameCanvas.levelId = 23;
                        setState(-10);
                        break;
                    }
                    case 57: {
                        savedLevel = null;
                        GameCanvas.levelId = 23;
                        setState(-10);
                        break;
                    }
                }
                break;
            }
            case 19: {
                switch (keyCode) {
                    case -7: {
                        // In the in-game menu -7 switches between the volume page and the leave
                        // confirmation.
                        if (menuIndex == 0) {
                            menuIndex = 1;
                        }
                        else {
                            menuIndex = 0;
                        }
                        break;
                    }
                    case -6: {
                        // -6 resumes play from the volume page, or from the confirmation releases
                        // the level and shows the menu at entry 0.
                        if (menuIndex == 0) {
                            setState(12);
                        }
                        else {
                            resetLevel();
                            menu.loadResources();
                            menu.page = 0;
                            menu.selectedIndex = 0;
                            setState(11);
                        }
                        break;
                    }
                    case -4:
                    case 54: {
                        menu.handleKey(GameUtil.DIR_RIGHT);
                        break;
                    }
                    case -3:
                    case 52: {
                        menu.handleKey(GameUtil.DIR_LEFT);
                        break;
                    }
                }
                break;
            }
            case 18: {
                setState(11);
                break;
            }
            // Intro: -6 skips to loading level -1; select restarts the count on the next line, and
            // after the fifth line, storyStep 5, loads level -1.
            case 4: {
                switch (keyCode) {
                    case -6: {
                        savedLevel = null;
                        GameCanvas.levelId = -1;
                        setState(-10);
                        break;
                    }
                    case -5:
                    case 53: {
                        frameCount = 0;
                        ++storyStep;
                        if (storyStep == 5) {
                            savedLevel = null;
                            GameCanvas.levelId = -1;
                            setState(-10);
                            break;
                        }
                        break;
                    }
                }
                break;
            }
            // Dialog: -7 acts once dialog.isReady, quitting for item 0 and opening the death
            // prompt for item 1; -6 acts when dialog.step returns true, starting the intro for 0
            // or resuming play for 1. Up and down scroll it.
            case 20: {
                switch (keyCode) {
                    case -7: {
                        if (dialog.isReady()) {
                            if (dialog.index == 0) {
                                midlet.quit();
                                break;
                            }
                            else if (dialog.index == 1) {
                                message = "是否从上一个存档继续游戏按”是”,返回主菜单按”否”";
                                setState(16);
                                break;
                            }
                        }
                        break;
                    }
                    case -6: {
                        if (dialog.step()) {
                            if (dialog.index == 0) {
                                setState(4);
                                break;
                            }
                            else if (dialog.index == 1) {
                                System.out.println("qqqqqqqqqqqqqqqqqqqqqqq");
                                player.setFacing(player.facing);
                                player.state = GameUtil.STATE_RUN;
                                setState(12);
                                break;
                            }
                        }
                        break;
                    }
                    case -1: {
                        dialog.scroll(-1);
                        break;
                    }
                    case -2: {
                        dialog.scroll(1);
                        break;
                    }
                }
                break;
            }
            case 12: {
                // Keys do nothing during the flight and the lead-in.
                if (flying || frameCount < 0) {
                    break;
                }
                switch (keyCode) {
                    // -7 opens help with its scroll at 60; -6 opens the in-game menu, on page 4
                    // when menuIndex is 0.
                    case -7: {
                        menu.scrollY = 60;
                        setState(15);
                        break;
                    }
                    case -6: {
                        if (menuIndex == 0) {
                            menu.page = 4;
                        }
                        setState(19);
                        break;
                    }
                    case 53:
                    case -5: {
                        player.startCharge();
                        break;
                    }
                    // Right turns the hero around when it faces left and starts walking;
                    // keyReleased returns it to the run state.
                    case 54:
                    case -4: {
                        if (player.facing == GameUtil.DIR_LEFT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_WALK);
                        // rightKeyHeld, leftKeyHeld, downKeyHeld and upKeyHeld stay set
                        // while their key is held, and keyReleased clears them.
                        GameUtil.rightKeyHeld = true;
                        break;
                    }
                    case 52:
                    case -3: {
                        if (player.facing == GameUtil.DIR_RIGHT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_WALK);
                        GameUtil.leftKeyHeld = true;
                        break;
                    }
                    // Down while in action 4 starts a fall with stateTime -1 and no move
                    // direction. Otherwise it switches to action 4 and sets downKeyHeld, which
                    // scrolls the camera in update.
                    case 56:
                    case -2: {
                        if (player.action == 4) {
                            player.moveDir = GameUtil.NONE;
                            player.startFall(false);
                            player.stateTime = -1;
                            break;
                        }
                        player.setAction(4);
                        GameUtil.downKeyHeld = true;
                        break;
                    }
                    // Up leaves action 4 for action 1; otherwise the hero stops moving and enters
                    // STATE_FALL.
                    case 50:
                    case -1: {
                        if (player.action == 4) {
                            player.setAction(1);
                        }
                        else {
                            player.moveDir = GameUtil.NONE;
                            player.changeState(GameUtil.STATE_FALL);
                        }
                        GameUtil.upKeyHeld = true;
                        break;
                    }
                    // 1 and 3 face left and right and enter STATE_FALL; 7 and 9 below face left
                    // and right and enter STATE_DASH.
                    case 49: {
                        if (player.facing == GameUtil.DIR_RIGHT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_FALL);
                        break;
                    }
                    case 51: {
                        if (player.facing == GameUtil.DIR_LEFT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_FALL);
                        break;
                    }
                    case 55: {
                        if (player.facing == GameUtil.DIR_RIGHT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_DASH);
                        break;
                    }
                    case 57: {
                        if (player.facing == GameUtil.DIR_LEFT) {
                            player.turnAround();
                        }
                        player.changeState(GameUtil.STATE_DASH);
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Releases end walking, stop the text and camera holds, dismiss the message box and can launch
     * the flight.
     */
    public final void keyReleased(final int n) {
        switch (n) {
            case 53:
            case -5: {
                // In the message box select dismisses it when the hero is not attacking. With a
                // pending sword level the first kind 2 missile, the box, is removed and state 6
                // applies the upgrade; otherwise play resumes and the message is cleared.
                if (state == 16) {
                    if (player.state != GameUtil.STATE_ATTACK) {
                        if (pendingSwordLevel > 0) {
                            for (int i = 0; i < colSprite.size(); ++i) {
                                final Missile missile;
                                if ((missile = (Missile)colSprite.elementAt(i)).kind == 2) {
                                    colSprite.removeElement(missile);
                                    break;
                                }
                            }
                            setState(6);
                            return;
                        }
                        setState(12);
                        message = null;
                        return;
                    }
                    // An attacking hero is only set to run, and the box stays open.
                    player.state = GameUtil.STATE_RUN;
                    return;
                }
                // The first release of select during the flight launches early and multiplies the
                // run speeds by 10; on level 23 runDx 5 becomes 50.
                if (state == 12 && flying && !player.released) {
                    player.released = true;
                    GameCanvas.scrolling = true;
                    GameCanvas.verticalScrolling = true;
                    player.setPosition(camOffsetX + Stage.scrollX, camOffsetY + Stage.scrollY);
                    runDx *= 10;
                    runDy *= 10;
                }
                break;
            }
            // Releasing a direction clears its flag and, in play, returns the hero to the run
            // state.
            case 54:
            case -4: {
                GameUtil.rightKeyHeld = false;
                if (state == 12) {
                    player.changeState(GameUtil.STATE_RUN);
                    return;
                }
                break;
            }
            case 52:
            case -3: {
                GameUtil.leftKeyHeld = false;
                if (state == 12) {
                    player.changeState(GameUtil.STATE_RUN);
                    return;
                }
                break;
            }
            // Releasing down after holding it restarts the vertical scroll, so the camera returns
            // to heroViewY.
            case 56:
            case -2: {
                if (GameUtil.downKeyHeld) {
                    GameCanvas.verticalScrolling = true;
                }
                GameUtil.downKeyHeld = false;
                return;
            }
            case 50:
            case -1: {
                GameUtil.upKeyHeld = false;
                return;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Scrolls the map by dx, dy and moves the hero by the same amount, plus what Stage.scrollBy
     * returns (x added, y subtracted). A non-zero return on an axis ends the scroll on that axis.
     * If a vertical scroll carries the hero across heroViewY, it stops and returns {0, heroViewY -
     * posY} to pull the hero back: heroViewY 100, old y 98, new y 103 gives {0, -3}.
     */
    public final int[] moveBy(final int dx, final int dy) {
        final int[] scrollBy;
        // The hero's y before the move is kept to detect a crossing of heroViewY.
        final int posY = player.posY;
        // Without a stage correction the hero moves exactly as far as the map.
        if ((scrollBy = map.scrollBy(dx, dy, activeSprites, activeProjectiles, GameCanvas.colSprite)) == null) {
            player.move(dx, dy);
        }
        else {
            player.move(dx + scrollBy[0], dy - scrollBy[1]);
            if (scrollBy[0] != 0) {
                GameCanvas.scrolling = false;
            }
            if (scrollBy[1] != 0) {
                GameCanvas.verticalScrolling = false;
                GameCanvas.moveTimer = 0;
            }
        }
        // Both directions count as a crossing: moving down from above the line or up from below
        // it. A hero starting exactly on the line does not trigger it.
        if (GameCanvas.verticalScrolling) {
            if (posY < GameUtil.heroViewY && player.posY >= GameUtil.heroViewY) {
                GameCanvas.verticalScrolling = false;
                GameCanvas.moveTimer = 0;
                final int[] array = new int[2];
                array[1] = GameUtil.heroViewY - player.posY;
                return array;
            }
            if (posY > GameUtil.heroViewY && player.posY <= GameUtil.heroViewY) {
                GameCanvas.verticalScrolling = false;
                GameCanvas.moveTimer = 0;
                final int[] array2 = new int[2];
                array2[1] = GameUtil.heroViewY - player.posY;
                return array2;
            }
        }
        return null;
    }

    /**
     * When the canvas is hidden the music player is stopped, but only while its getState reports
     * 400; exceptions are ignored.
     */
    public final void hideNotify() {
        System.out.println("gameCanvas.hideNotify()");
        if (GameUtil.player == null) {
            return;
        }
        try {
            if (GameUtil.player.getState() != 400) {
                return;
            }
            GameUtil.player.stop();
        }
        catch (Exception ex) {}
    }

    /**
     * When the canvas is shown again the player is restarted and the game goes to the pause
     * screen; if it was already paused, prevState keeps the earlier state. Without a player
     * nothing changes.
     */
    public final void showNotify() {
        System.out.println("gameCanvas.showNotify()");
        if (GameUtil.player == null) {
            return;
        }
        try {
            GameUtil.player.start();
            // keep the state to resume when the game is already paused
            if (state != 9) {
                prevState = state;
            }
            // Assigned directly rather than through setState, so frameCount and the entry work are
            // left alone.
            state = 9;
        }
        catch (Exception ex) {}
    }

    /**
     * Frees the level before the menu loads: stage images, every sprite and projectile list, both
     * sprite set caches, the spawn tables, message and markers. The hero object is kept, with
     * health full and stamina 0.
     */
    public final void resetLevel() {
        if (map != null) {
            map.releaseResources();
            map.tileImages = null;
        }
        GameUtil.clearVector(activeSprites);
        GameUtil.clearVector(offscreenSprites);
        GameUtil.clearVector(activeProjectiles);
        GameUtil.clearVector(pendingProjectiles);
        GameUtil.clearVector(GameCanvas.colSprite);
        GameUtil.clearVector(spritesByType);
        GameUtil.clearVector(cachedSets);
        monsterSpawns = null;
        projectileSpawns = null;
        message = null;
        exitMarkers = null;
        prevLevel = 1;
        // The hero exists only after a level has loaded, so the menu paths can call this before
        // any game.
        if (player != null) {
            player.health = player.maxHealth;
            player.stamina = 0;
        }
        System.gc();
    }

    static {
        // stopFlags[0] holds off enemy activation in update while it is 1; LoadThread sets it to 0
        // on each level load.
        GameCanvas.stopFlags = new int[3];
    }
}
