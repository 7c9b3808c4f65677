/*
 * Loads resources on a background thread so the canvas keeps drawing while it works. GameCanvas
 * creates one with a mode and starts it: mode 0 builds the menu, save store and shared vectors,
 * mode 100 applies the pending sword level, and any other value loads that level. The constructor
 * clears owner.ready and run sets it when done, which the loading and upgrade states wait for. A
 * level load writes straight into the canvas fields, reusing sprite sets and tiles the mission
 * still needs, placing hero and stage, and raising loadProgress as it goes.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * LoadThread - Background loading thread that loads game resources while showing loading progress.
 * Accesses GameCanvas fields directly.
 */
public final class LoadThread extends Thread {
    /**
     * Every result of a run is written into this canvas's fields.
     */
    public final GameCanvas owner;
    public int mode;  // 0=init, 100=apply the pending sword upgrade, otherwise the level to load
    /**
     * Created fresh at the start of each run and used for all image and frame reads.
     */
    public TileMapLoader loader;

    /**
     * ready is cleared here, before start, so the canvas cannot read a true left from the previous
     * load between setState and the thread's first step.
     */
    public LoadThread(final GameCanvas owner, final int mode) {
        this.owner = owner;
        this.mode = mode;
        owner.ready = false;
    }

    /**
     * Sleeps n milliseconds; an interruption is printed and loading goes on.
     */
    public final void pauseMs(final int n) {
        try {
            Thread.sleep(n);
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public final void run() {
        // Waits 50 ms and runs the collector before any loading starts.
        pauseMs(50);
        System.gc();
        loader = new TileMapLoader();

        // Initial load, started by the first update of the sound prompt.
        if (mode == 0) {
            // Initial loading
            owner.menu = new MainMenu(GameCanvas.screenWidth, GameCanvas.screenHeight);
            owner.saveStore = new RecordManager();
            owner.spritesByType = new Vector();
            owner.cachedSets = new Vector();
            GameCanvas.colSprite = new Vector();
            // The two bar images are kept in a static field of the canvas.
            GameCanvas.barImages = new Image[2];
            GameCanvas.barImages[0] = GameUtil.loadImage("bufen.png");
            GameCanvas.barImages[1] = GameUtil.loadImage("total.png");
        } else if (mode == 100) {
            // Mode 100 applies pendingSwordLevel and clears it; state 6 waits on ready to finish.
            owner.player.setSwordLevel(owner.pendingSwordLevel);
            owner.pendingSwordLevel = 0;
        } else {
            // Load level
            loadLevel(mode);
        }

        System.gc();
        // Set last, so the canvas sees every field filled before it leaves the loading state.
        owner.ready = true;
    }

    /**
     * Runs the level load in a fixed order. loadProgress rises from 4 to 100 at its checkpoints,
     * each followed by a 40 ms pause so the bar advances visibly.
     */
    public final void loadLevel(final int level) {
        // Enables enemy activation in update again.
        GameCanvas.stopFlags[0] = 0;
        // The old level goes first: stage resources, every sprite and projectile list and the
        // per-level tables are dropped so their memory can be collected before new images load.
        if (owner.map != null) {
            owner.map.releaseResources();
        }
        GameUtil.clearVector(owner.activeSprites);
        GameUtil.clearVector(owner.offscreenSprites);
        GameUtil.clearVector(owner.activeProjectiles);
        GameUtil.clearVector(owner.pendingProjectiles);
        GameUtil.clearVector(GameCanvas.colSprite);
        // colSprite stays null until a new vector is made near the end; the loading state's update
        // and paint do not use it.
        GameCanvas.colSprite = null;
        owner.monsterSpawns = null;
        owner.projectileSpawns = null;
        owner.message = null;
        owner.exitMarkers = null;
        System.gc();

        owner.loadProgress = 4;
        pauseMs(40);

        // Load hero if needed
        if (owner.player == null) {
            Image[] heroImages = new Image[163];
            loader.loadImages(heroImages, "leader.c", 0, heroImages.length);
            Image[] heroFlipped = new Image[heroImages.length];
            owner.loadProgress = 9;
            pauseMs(40);
            for (int i = 0; i < heroFlipped.length; i++) {
                heroFlipped[i] = GameUtil.makeMaskedImage(heroImages[i], 2);
            }
            int[][][] heroFrameData = new int[97][][];
            for (int i = 0; i < heroFrameData.length; i++) {
                heroFrameData[i] = loader.getTiles(i + 1, "leaderdata.c");
            }
            owner.player = new Hero(heroImages, heroFlipped, heroFrameData);
        }
        // A seven-slot save record restores the sword level stored in [6], unless it is 1.
        if (owner.savedLevel != null && owner.savedLevel.length == 7 && owner.savedLevel[6] != 1) {
            owner.player.setSwordLevel(owner.savedLevel[6]);
        }

        // The HUD images load once and stay for later levels.
        if (owner.hudImages == null) {
            owner.hudImages = new Image[5];
            loader.loadImages(owner.hudImages, "UI.c", 0, owner.hudImages.length);
        }
        owner.loadProgress = 14;
        pauseMs(40);

        // Load mission data
        System.out.println("eeeeeeeeeee");
        // MissionLoader reads the level data the rest of this method draws on: map layers, sprite
        // set lists, spawn tables, exits, labels and the hero start.
        final MissionLoader missionLoader = new MissionLoader(level);
        missionLoader.load();
        owner.loadProgress = 30;
        pauseMs(40);
        System.out.println("eeeeeeeeeee");

        // Set map message
        if (owner.prevLevel == -11 && level == 7) {
            owner.message = "这似乎是一个错综复杂的迷宫，我只有向着光明的方向前进，才能找到出口。";
        } else if (owner.prevLevel == 1 && level == -1) {
            owner.message = "我回到了熟悉的宫殿，但一切都变了样。曾经的富丽堂皇如今变得残破不堪。我看不到一个人影，唯有阴暗的角落里似乎有无数怪物的眼睛盯着我。我必须小心一点，不知道前面会碰到什么情况，但什么也阻止不了我向前的步伐，因为这是我的宿命！";
        } else if (owner.prevLevel == 20 && level == 22) {
            owner.message = "我艰难的通过了的地道，又回到了熟悉的宫殿。但这些绿色的藤蔓是什么？谁入侵了宫殿？谜底马上就要揭开。";
        } else if (owner.prevLevel == 20 && level == 2) {
            owner.message = null;
        } else if (level == 23) {
            if (owner.player.swordLevel == 1) {
                owner.message = "谜底近在咫尺，最后一段旅程也是最险恶的旅程。";
            } else if (owner.player.swordLevel == 2) {
                owner.message = "胜利之剑能解开最后谜底吗？";
            } else if (owner.player.swordLevel == 3) {
                owner.message = "辉龙之剑能解开最后谜底吗？";
            }
        } else if (level == 31 || level == 41) {
            if (owner.newGame) {
                if (level == 31 && owner.shrine31Done == 0) {
                    owner.message = "神的力量充盈着这里，难道神又将赐我神器？";
                    owner.shrine31Done = 1;
                    if (!owner.saveStore.isEmpty("save")) {
                        int[] saveData = owner.saveStore.loadData();
                        saveData[4] = 1;
                        owner.continueAvailable = true;
                        owner.newGameFlag = false;
                        owner.saveStore.saveData(saveData);
                    }
                } else if (level == 41 && owner.shrine41Done == 0) {
                    owner.message = "又一次如此接近神。";
                    owner.shrine41Done = 1;
                    if (!owner.saveStore.isEmpty("save")) {
                        int[] saveData = owner.saveStore.loadData();
                        saveData[5] = 1;
                        owner.continueAvailable = true;
                        owner.newGameFlag = false;
                        owner.saveStore.saveData(saveData);
                    }
                } else {
                    owner.message = null;
                }
            } else if (!owner.saveStore.isEmpty("save")) {
                int[] saveData = owner.saveStore.loadData();
                if (level == 31 && saveData[4] == 0) {
                    owner.message = "神的力量充盈着这里，难道神又将赐我神器？";
                    saveData[4] = 1;
                    owner.continueAvailable = true;
                    owner.newGameFlag = false;
                    owner.saveStore.saveData(saveData);
                } else if (level == 41 && saveData[5] == 0) {
                    owner.message = "又一次如此接近神。";
                    saveData[5] = 1;
                    owner.continueAvailable = true;
                    owner.newGameFlag = false;
                    owner.saveStore.saveData(saveData);
                } else {
                    owner.message = null;
                }
            }
        } else if (owner.player.swordLevel != 1) {
            if (level == 8) {
                owner.message = "看不到光明的希望。";
            } else if (level == 4) {
                owner.message = "让我很不适应。";
            } else if (level == 9) {
                owner.message = "出口应该在上方。";
            } else if (level == 10) {
                owner.message = "似乎看见出口的光明了。";
            } else if (level == 11) {
                owner.message = "四周黑暗笼罩。";
            } else if (level == 6) {
                owner.message = "黑暗浓重，我似乎走错了方向。";
            } else if (level == 12) {
                owner.message = "黑暗浓重，我应该往上爬才能找到出口。";
            } else if (level == 14) {
                owner.message = "四周黑暗笼罩。";
            } else if (level == 13) {
                owner.message = "黑暗浓重，我应该往上爬才能找到出口。";
            } else {
                owner.message = missionLoader.mission.arrivalText;
            }
        } else {
            // With swordLevel 1, levels without a special case show the mission's arrivalText.
            owner.message = missionLoader.mission.arrivalText;
        }

        owner.loadProgress = 34;
        pauseMs(40);

        // Load sprites
        final Vector reusedSprites = new Vector();
        // Sets still needed are moved to a new vector, and the rest are cleared before new images
        // load so they can be collected first. Matching is by enemySetIds[i] against SpriteSet.id.
        System.out.println("eeeeeeeeeee");
        // Example: held sets {1, 3} and a mission needing {3, 5}: 3 moves to the new vector, 1 is
        // cleared, and only 5 is loaded below.
        for (int i = 0; i < missionLoader.mission.enemySetCount; i++) {
            for (int j = 0; j < owner.spritesByType.size(); j++) {
                final SpriteSet existing = (SpriteSet)owner.spritesByType.elementAt(j);
                if (missionLoader.mission.enemySetIds[i] == existing.id) {
                    reusedSprites.addElement(existing);
                    owner.spritesByType.removeElement(existing);
                    break;
                }
            }
        }
        GameUtil.clearVector(owner.spritesByType);
        System.gc();

        // Only ids not found among the kept sets are loaded, from the mission's image and frame
        // files for that entry.
        for (int i = 0; i < missionLoader.mission.enemySetCount; i++) {
            boolean isReused = false;
            for (int j = 0; j < reusedSprites.size(); j++) {
                final SpriteSet existing = (SpriteSet)reusedSprites.elementAt(j);
                if (missionLoader.mission.enemySetIds[i] == existing.id) {
                    isReused = true;
                    break;
                }
            }
            if (!isReused) {
                Image[] spriteImages = new Image[missionLoader.mission.enemyImageCounts[i]];
                loader.loadImages(spriteImages, missionLoader.mission.enemyImageFiles[i], 0, spriteImages.length);
                Image[] spriteFlipped = new Image[spriteImages.length];
                if (missionLoader.mission.enemySetIds[i] == 3) {
                    // the first four and last five frames of this type are not mirrored
                    for (int k = 0; k < 4; k++) {
                        spriteFlipped[k] = spriteImages[k];
                    }
                    // With 12 images, indices 0 to 3 and 7 to 11 share the plain image and 4 to 6
                    // are flipped.
                    for (int k = 4; k < spriteFlipped.length - 5; k++) {
                        spriteFlipped[k] = GameUtil.makeMaskedImage(spriteImages[k], 2);
                    }
                    for (int k = spriteFlipped.length - 5; k < spriteFlipped.length; k++) {
                        spriteFlipped[k] = spriteImages[k];
                    }
                } else {
                    for (int k = 0; k < spriteFlipped.length; k++) {
                        spriteFlipped[k] = GameUtil.makeMaskedImage(spriteImages[k], 2);
                    }
                }
                // Frame records are entries 1 to enemyFrameCounts[i] of the set's frame file.
                final int[][][] spriteFrameData = new int[missionLoader.mission.enemyFrameCounts[i]][][];
                for (int k = 0; k < spriteFrameData.length; k++) {
                    spriteFrameData[k] = loader.getTiles(k + 1, missionLoader.mission.enemyFrameFiles[i]);
                }
                reusedSprites.addElement(new SpriteSet(missionLoader.mission.enemySetIds[i], spriteImages, spriteFlipped, spriteFrameData));
            }
        }
        owner.spritesByType = reusedSprites;

        owner.loadProgress = 50;
        pauseMs(40);

        // Load cached sets
        final Vector reusedCached = new Vector();
        // Projectile sets are kept or loaded by id in the same two passes.
        for (int i = 0; i < missionLoader.mission.projectileSetCount; i++) {
            for (int j = 0; j < owner.cachedSets.size(); j++) {
                final SpriteSet existing = (SpriteSet)owner.cachedSets.elementAt(j);
                if (missionLoader.mission.projectileSetIds[i] == existing.id) {
                    reusedCached.addElement(existing);
                    owner.cachedSets.removeElement(existing);
                    break;
                }
            }
        }
        GameUtil.clearVector(owner.cachedSets);
        System.gc();

        for (int i = 0; i < missionLoader.mission.projectileSetCount; i++) {
            boolean isReused = false;
            for (int j = 0; j < reusedCached.size(); j++) {
                final SpriteSet existing = (SpriteSet)reusedCached.elementAt(j);
                if (missionLoader.mission.projectileSetIds[i] == existing.id) {
                    isReused = true;
                    break;
                }
            }
            if (!isReused) {
                Image[] animImages = new Image[missionLoader.mission.projectileImageCounts[i]];
                loader.loadImages(animImages, missionLoader.mission.projectileImageFiles[i], 0, animImages.length);
                Image[] animFlipped = null;
                // Sets 2, 3 and 4 get no flipped images, so their SpriteSet holds null for them.
                if (missionLoader.mission.projectileSetIds[i] != 2 && missionLoader.mission.projectileSetIds[i] != 3 && missionLoader.mission.projectileSetIds[i] != 4) {
                    animFlipped = new Image[animImages.length];
                    for (int k = 0; k < animFlipped.length; k++) {
                        animFlipped[k] = GameUtil.makeMaskedImage(animImages[k], 2);
                    }
                }
                final int[][][] animFrameData = new int[missionLoader.mission.projectileFrameCounts[i]][][];
                for (int k = 0; k < animFrameData.length; k++) {
                    animFrameData[k] = loader.getTiles(k + 1, missionLoader.mission.projectileFrameFiles[i]);
                }
                reusedCached.addElement(new SpriteSet(missionLoader.mission.projectileSetIds[i], animImages, animFlipped, animFrameData));
            }
        }
        owner.cachedSets = reusedCached;

        owner.loadProgress = 55;
        pauseMs(40);

        // Load atlas / map tiles
        Image[] mapTileImages = null;
        // The old stage's tile images are kept only when the mission's tileSet equals its mapType;
        // the old stage itself is dropped either way.
        if (owner.map != null) {
            if (missionLoader.mission.tileSet == owner.map.mapType) {
                mapTileImages = owner.map.tileImages;
            }
            owner.map.tileImages = null;
            owner.map = null;
        }
        System.gc();

        owner.loadProgress = 64;
        pauseMs(40);

        if (mapTileImages == null) {
            mapTileImages = new Image[missionLoader.mission.tileImageCount];
            // tileSet 3 gives the file name map3.c.
            loader.loadImages(mapTileImages, new StringBuffer().append("map").append(missionLoader.mission.tileSet).append(".c").toString(), 0, mapTileImages.length);
        }

        // Position player
        if (owner.player.state == GameUtil.STATE_DEAD) {
            // A dead hero is revived facing left on level 7 and right elsewhere, with stamina 30,
            // the empty point of the bar.
            if (level == 7) {
                owner.player.setFacing(GameUtil.DIR_LEFT);
            } else {
                owner.player.setFacing(GameUtil.DIR_RIGHT);
            }
            owner.player.stamina = 30;
        }
        // The hero is placed at the mission's start position and state.
        owner.player.spawn(missionLoader.mission.heroX, missionLoader.mission.heroY, missionLoader.mission.heroState);

        int playerOffsetX;
        int playerOffsetY;

        // A fresh entry offsets the stage by 100 and 190 from the spawn point. An exit record
        // subtracts [2] and [3] instead, and when [1] is 2 it also shifts 60 pixels by facing:
        // spawn x 500, [2] 120, facing left gives 440.
        if (owner.savedLevel == null) {
            playerOffsetX = missionLoader.mission.heroX - 100;
            playerOffsetY = missionLoader.mission.heroY - 190;
        } else {
            if (owner.savedLevel[1] == 2) {
                if (owner.player.facing == GameUtil.DIR_LEFT) {
                    playerOffsetX = missionLoader.mission.heroX - owner.savedLevel[2] + 60;
                } else {
                    playerOffsetX = missionLoader.mission.heroX - owner.savedLevel[2] - 60;
                }
            } else {
                playerOffsetX = missionLoader.mission.heroX - owner.savedLevel[2];
            }
            playerOffsetY = missionLoader.mission.heroY - owner.savedLevel[3];
            // Entering level 7 or 22 through an exit saves. With no save yet, all seven slots are
            // written from the exit record, the shrine fields and the sword level; with a save,
            // slots 0 to 3 and 6 are replaced only when the level differs, keeping the shrine
            // flags.
            if (owner.savedLevel[0] == 7 || owner.savedLevel[0] == 22) {
                if (owner.saveStore.isEmpty("save")) {
                    int[] saveData = new int[7];
                    saveData[0] = owner.savedLevel[0];
                    saveData[1] = owner.savedLevel[1];
                    saveData[2] = owner.savedLevel[2];
                    saveData[3] = owner.savedLevel[3];
                    saveData[4] = owner.shrine31Done;
                    saveData[5] = owner.shrine41Done;
                    saveData[6] = owner.player.swordLevel;
                    owner.continueAvailable = true;
                    owner.newGameFlag = false;
                    owner.saveStore.saveData(saveData);
                } else {
                    int[] saveData = owner.saveStore.loadData();
                    if (owner.savedLevel[0] != saveData[0]) {
                        for (int i = 0; i < 4; i++) {
                            saveData[i] = owner.savedLevel[i];
                        }
                        saveData[6] = owner.player.swordLevel;
                        owner.continueAvailable = true;
                        owner.newGameFlag = false;
                        owner.saveStore.saveData(saveData);
                    }
                }
            }
            // The exit record is used up once the stage offset is known.
            owner.savedLevel = null;
        }

        // Create stage
        owner.map = new Stage(playerOffsetX, playerOffsetY, missionLoader.mission.tileSet, mapTileImages,
                GameCanvas.screenWidth, GameCanvas.screenHeight,
                missionLoader.mission.backMap, missionLoader.mission.midMap, missionLoader.mission.frontMap, missionLoader.mission.farMap, missionLoader.mission.nearMap, missionLoader.mission.platforms, missionLoader.mission.exits);

        // Set labels
        if ((level != 31 || owner.player.swordLevel <= 1) && (level != 41 || owner.player.swordLevel != 3)) {
            // Labels are left off on level 31 once the sword is above 1 and on level 41 once it is
            // 3; level 41 with sword 1 gets a single replacement text.
            if (level == 41 && owner.player.swordLevel == 1) {
                owner.map.setLabels(new String[]{"用黄金之剑无法打开这个箱子，我应该找其他神物来完成。"}, missionLoader.mission.labelRects, missionLoader.mission.labelImages);
            } else {
                owner.map.setLabels(missionLoader.mission.labelTexts, missionLoader.mission.labelRects, missionLoader.mission.labelImages);
            }
        }

        // Both camera scrolls run on entry, so update moves the view toward the heroViewX and
        // heroViewY lines in the first frames.
        GameCanvas.scrolling = true;
        GameCanvas.verticalScrolling = true;

        owner.loadProgress = 80;
        pauseMs(40);
        // A new missile list: the box of kind 2 is added on level 31 while the sword is 1, on
        // level 41 while it is below 3, and on level 23. Its position adds the stage scroll,
        // giving screen coordinates.
        GameCanvas.colSprite = new Vector();

        if (level == 31 && owner.player.swordLevel == 1) {
            Missile missile = new Missile(GameUtil.loadImage("box.png"), 2, 111 + Stage.scrollX, 420 + Stage.scrollY);
            GameCanvas.colSprite.addElement(missile);
        } else if (level == 41 && owner.player.swordLevel < 3) {
            Missile missile = new Missile(GameUtil.loadImage("box.png"), 2, 24 + Stage.scrollX, 260 + Stage.scrollY);
            GameCanvas.colSprite.addElement(missile);
        } else if (level == 23) {
            Missile missile = new Missile(GameUtil.loadImage("box.png"), 2, 1210 + Stage.scrollX, 192 + Stage.scrollY);
            GameCanvas.colSprite.addElement(missile);
        }

        // Levels -4 and 23 use a fixed marker count but still read exits rows, so it needs at
        // least that many. A row touching the left edge gives type 2 at x 40. One reaching
        // mapWidth - 10 gives type 3 at mapWidth - 40. Touching the top gives type 0 centred at
        // [3] + 10, and the bottom type 1 centred at [1] - 30. A row touching no edge leaves its
        // entry null.
        if (level == -4) {
            owner.exitMarkers = new int[2][];
        } else if (level == 23) {
            owner.exitMarkers = new int[1][];
        } else if (missionLoader.mission.exits != null) {
            owner.exitMarkers = new int[missionLoader.mission.exits.length][];
        }

        if (owner.exitMarkers != null) {
            // exits rows are read as a rectangle, [0] left, [1] top, [2] right and [3] bottom, and
            // tested against the left edge, right edge, top and bottom in that order.
            for (int i = 0; i < owner.exitMarkers.length; i++) {
                if (missionLoader.mission.exits[i][0] <= 0) {
                    owner.exitMarkers[i] = new int[]{2, 40, missionLoader.mission.exits[i][1]};
                } else if (missionLoader.mission.exits[i][2] >= owner.map.mapWidth - 10) {
                    owner.exitMarkers[i] = new int[]{3, owner.map.mapWidth - 40, missionLoader.mission.exits[i][1]};
                } else if (missionLoader.mission.exits[i][1] <= 0) {
                    owner.exitMarkers[i] = new int[]{0, missionLoader.mission.exits[i][0] + (missionLoader.mission.exits[i][2] - missionLoader.mission.exits[i][0]) / 2, missionLoader.mission.exits[i][3] + 10};
                } else if (missionLoader.mission.exits[i][3] >= owner.map.mapHeight) {
                    owner.exitMarkers[i] = new int[]{1, missionLoader.mission.exits[i][0] + (missionLoader.mission.exits[i][2] - missionLoader.mission.exits[i][0]) / 2, missionLoader.mission.exits[i][1] - 30};
                }
            }
        }

        owner.loadProgress = 90;
        pauseMs(40);
        // New lists: every enemy starts offscreen in map coordinates and is moved over below.
        owner.activeSprites = new Vector();
        owner.offscreenSprites = new Vector();
        // Rows are matched to sets by id. spawnIndex keeps the row index so the enemy can later be
        // reset to [1], [2].
        owner.monsterSpawns = missionLoader.mission.enemySpawns;
        if (owner.monsterSpawns != null) {
            // For each spawn row the set with the same id is looked up in spritesByType, and the
            // enemy takes its images, the row's position, the row index and the drop type.
            for (int i = 0; i < owner.monsterSpawns.length; i++) {
                SpriteSet spriteSet = null;
                for (int j = 0; j < owner.spritesByType.size(); j++) {
                    spriteSet = (SpriteSet)owner.spritesByType.elementAt(j);
                    if (owner.monsterSpawns[i][0] == spriteSet.id) {
                        break;
                    }
                }
                final Enemy2 gameSprite = new Enemy2(spriteSet.images, spriteSet.flipped, spriteSet.frames, spriteSet.id);
                gameSprite.setPosition(owner.monsterSpawns[i][1], owner.monsterSpawns[i][2]);
                gameSprite.spawnIndex = i;
                gameSprite.dropType = owner.monsterSpawns[i][3];
                owner.offscreenSprites.addElement(gameSprite);
            }
        }

        // Level 23 activates every enemy at once, converted to screen coordinates and raised 4
        // pixels.
        if (level == 23) {
            while (0 < owner.offscreenSprites.size()) {
                final Enemy2 gameSprite = (Enemy2)owner.offscreenSprites.elementAt(0);
                final int x = gameSprite.posX + Stage.scrollX;
                gameSprite.setPosition(x, gameSprite.posY + Stage.scrollY - 4);
                owner.activeSprites.addElement(gameSprite);
                owner.offscreenSprites.removeElement(gameSprite);
            }
        } else {
            // Elsewhere only enemies within 240 pixels of the hero start active; update brings in
            // the rest as the hero nears them.
            for (int i = 0; i < owner.offscreenSprites.size(); i++) {
                final Enemy2 gameSprite2 = (Enemy2)owner.offscreenSprites.elementAt(i);
                final int x = gameSprite2.posX + Stage.scrollX;
                final int y = gameSprite2.posY + Stage.scrollY;
                if (Math.abs(x - owner.player.posX) < GameCanvas.screenWidth) {
                    gameSprite2.setPosition(x, y);
                    owner.activeSprites.addElement(gameSprite2);
                    owner.offscreenSprites.removeElement(gameSprite2);
                    --i;
                }
            }
        }

        owner.loadProgress = 95;
        pauseMs(40);
        owner.activeProjectiles = new Vector();
        owner.pendingProjectiles = new Vector();
        // Projectile rows: [0] set id, [1] to [3] spawn arguments, passed to Enemy.spawn here and
        // again on each respawn.
        owner.projectileSpawns = missionLoader.mission.projectileSpawns;
        if (owner.projectileSpawns != null) {
            for (int i = 0; i < owner.projectileSpawns.length; i++) {
                SpriteSet projectileSet = null;
                for (int j = 0; j < owner.cachedSets.size(); j++) {
                    projectileSet = (SpriteSet)owner.cachedSets.elementAt(j);
                    if (owner.projectileSpawns[i][0] == projectileSet.id) {
                        break;
                    }
                }
                final Enemy enemy = new Enemy(projectileSet.images, projectileSet.flipped, projectileSet.id, projectileSet.frames);
                // spawnIndex keeps the row index for respawning from projectileSpawns.
                enemy.spawnIndex = i;
                enemy.spawn(owner.projectileSpawns[i][1], owner.projectileSpawns[i][2], owner.projectileSpawns[i][3]);
                owner.pendingProjectiles.addElement(enemy);
            }
        }

        // Off the flight levels a projectile starts active within 240 pixels of the hero; a kind 1
        // one must also be on the side its facing requires, and then enters at y 70 from x 260 or
        // -20.
        if (level != 41 && level != 31 && level != 23) {
            for (int i = 0; i < owner.pendingProjectiles.size(); i++) {
                final Enemy enemy2 = (Enemy)owner.pendingProjectiles.elementAt(i);
                final int x = enemy2.posX + Stage.scrollX;
                final int y = enemy2.posY + Stage.scrollY;
                if (Math.abs(x - owner.player.posX) < GameCanvas.screenWidth && (enemy2.kind != 1 || ((enemy2.facing != GameUtil.DIR_LEFT || x >= owner.player.posX) && (enemy2.facing != GameUtil.DIR_RIGHT || x <= owner.player.posX)))) {
                    if (enemy2.kind == 1) {
                        if (enemy2.facing == GameUtil.DIR_LEFT) {
                            enemy2.setPosition(GameCanvas.screenWidth + 20, 70);
                        } else {
                            enemy2.setPosition(-20, 70);
                        }
                    } else {
                        enemy2.setPosition(x, y);
                    }
                    owner.activeProjectiles.addElement(enemy2);
                    owner.pendingProjectiles.removeElement(enemy2);
                    --i;
                }
            }
        } else {
            // On levels 41, 31 and 23 every projectile starts active at its converted position.
            while (0 < owner.pendingProjectiles.size()) {
                final Enemy enemy2 = (Enemy)owner.pendingProjectiles.elementAt(0);
                final int x = enemy2.posX + Stage.scrollX;
                enemy2.setPosition(x, enemy2.posY + Stage.scrollY);
                owner.activeProjectiles.addElement(enemy2);
                owner.pendingProjectiles.removeElement(enemy2);
            }
        }

        // 100 marks the end of the level load; run then sets ready.
        owner.loadProgress = 100;
        pauseMs(40);
    }
}
