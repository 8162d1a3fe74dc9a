package unnamed;

import Engine.Midlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainMenuScreen extends BaseScreen {
    // Entries parsed from the SMS-Intro application properties
    private Vector introEntries = new Vector();
    /**
     * Number of SMS-Intro properties read by init. It is incremented before the line is split, so
     * a line that fails to split is still counted. Reset to 0 at the start of each parse.
     */
    private byte introCount = 0;

    // ── Popup sub-menu states ────────────────────────────────
    private static byte popupMode = 0;
    private byte popupCursor;   // cursor within the artifact action popup
    private byte popupSelect;   // left/right choice in the artifact upgrade popup
    /**
     * Set by keyPressed to scrollOffset + cursorRow - itemList.size() when a row past the item
     * entries is confirmed; with 3 items, row 4 gives slot 1. Either this or a non-null
     * selectedItem switches the upgrade page to its detail view.
     */
    private int subSlot;        // selected technique slot on the upgrade page, -1 when none

    /**
     * Besides the six pages chosen from mainMenuIndex, state 6 shows a single message, 12 is the
     * settings page and 13 the exit confirmation (both entered from page 5), states 10 and 11 draw
     * only the shared header, and 14-17 pass paint and update on to game.subScreen.
     */
    private byte menuState = 0;  // 0=artifacts, 1=equipment, 2=bag, 3=upgrades, 4=tasks, 5=system
    /**
     * Screen centre of the 240x320 canvas; every animation point and box used below is an offset
     * added to originX/originY.
     */
    private int originX = 120;
    private int originY = 160;
    /**
     * Tab under the highlight, moved 0-5 with wrap-around by left and right in the menu bar. A
     * change only sets redrawNeeded; update then maps the index to menuState and rebuilds that
     * page. drawTabs places the highlight at animation point mainMenuIndex + 1.
     */
    private int mainMenuIndex = 0;
    /**
     * Index into gameState.members and into characterAnimations; left and right wrap it between 0
     * and members.size() - 1 on the pages that allow switching members.
     */
    private int selectedMember = 0;
    /**
     * Meaning depends on the page. On the equipment page, -1 means the slot column has focus;
     * otherwise it holds the chosen slot index. On the bag page it is the category tab 0-2. On
     * page 4 it is the category 0-4 into game.items.categoryEntries.
     */
    private int selectedCategory = 0;
    /**
     * Index of the first visible list row, so the highlighted entry is scrollOffset + cursorRow.
     * On the system page it serves as the cursor itself, 0-4, and cursorRow is not moved there.
     */
    private int scrollOffset = 0;
    /**
     * Row of the cursor inside the visible window, from 0 up to the visible row count minus 1.
     * Moving past the top scrolls, returns focus to the menu bar or clamps, depending on the page.
     */
    private int cursorRow = 0;
    /**
     * Track that was playing when init ran; the settings page restarts it with savedLoop when
     * sound is turned back on from a muted state.
     */
    private int savedTrack = 0;
    /**
     * savedLoop is only passed back to player.play together with savedTrack.
     */
    private int savedLoop = -1;
    /**
     * On the equipment page, the highlighted candidate whose attributes update compares with the
     * equipped item. On the bag page, the item being used. On the upgrade page, a non-null value
     * opens the detail view for that technique item.
     */
    private InventoryItem selectedItem = null;
    /**
     * Holds the layout: action 0 draws the frame and tab bar, action 1 the character panel,
     * actions 2-6 the five list pages and action 7 the system and settings pages. Points and boxes
     * are read for whichever action is current, so each caller sets its action before reading
     * them.
     */
    private SpriteAnimation mainAnimation = null;
    /**
     * Moving cursor drawn at list rows and popup options; update advances it only while the menu
     * bar does not have focus.
     */
    private SpriteAnimation cursorAnimation = null;
    /**
     * One animation per party member, filled in init from each member's animName. Only three slots
     * exist, so the party must not exceed three members.
     */
    private SpriteAnimation[] characterAnimations = new SpriteAnimation[3];
    /**
     * Fill strips for the strength and spirit bars; drawCharacterPanel clips each one to the
     * current/max fraction of its width.
     */
    private Image imgStrengthBar = null;
    private Image imgSpiritBar = null;
    private Image imgBarFrame = null;
    /**
     * Glyph strip of 14 equal cells; callers pass getWidth() / 14 as the cell width when drawing
     * numbers and marks with it.
     */
    private Image imgFontDigits = null;
    /**
     * Ten-cell digit strip for levels, with a cell width of getWidth() / 10.
     */
    private Image imgLevelNumbers = null;
    private Image imgStatDigits = null;
    /**
     * Ten-cell digit strip for the two header counters drawn on every page.
     */
    private Image imgCounterDigits = null;
    private Image imgExpBar = null;
    private Image imgExpBarFrame = null;
    /**
     * Four arrow frames side by side. Frames 2 and 3, each arrowWidth wide, are the member-switch
     * arrows; the up and down list arrows cut square cells of the image's height from its left
     * end.
     */
    private Image imgArrow = null;
    /**
     * Thirteen name frames stacked vertically. Frame N is chosen by shifting the image up N frame
     * heights inside a one-frame clip; frame 12 is used for rows whose stateFlags entry is not 1.
     */
    private Image imgNameLabel1 = null;
    /**
     * Twelve kind icons side by side, picked with extraKinds as the column index.
     */
    private Image imgNameLabel2 = null;
    /**
     * Mark drawn at the lower right of any list row that a role slot in skillTable.slotOwners
     * points to.
     */
    private Image imgLinkMark = null;
    private Image imgRoleName = null;
    /**
     * Six label frames stacked vertically: the first page uses frames 0-3, and drawCharacterPanel
     * uses frames 0, 1, 4 and 5.
     */
    private Image imgStatusBox = null;
    /**
     * Two label frames stacked vertically: frame 0 beside money gain values, frame 1 beside
     * experience gain values.
     */
    private Image imgCStatus = null;
    /**
     * Eight icon cells side by side; drawTabs uses cells 1-6 for the six tabs.
     */
    private Image imgSeIcon = null;
    /**
     * Tab highlight drawn at the point of mainMenuIndex; its size is used to centre the icons.
     */
    private Image imgSeBarBack = null;
    /**
     * Highlight under the selected bag category; its size is used to centre the category names.
     */
    private Image imgSeBarFront = null;
    /**
     * Three category-name frames stacked vertically, one per bag category.
     */
    private Image imgBagName = null;
    /**
     * Rows of the current page, rebuilt by update on a tab change and by keyPressed when the slot,
     * category or member changes. On the equipment page, element 0 is a one-String array for the
     * unequip row and the rest are InventoryItem; on the other pages every element is an
     * InventoryItem.
     */
    private Vector itemList = null;
    /**
     * Pixel offset shared by the description boxes. paint increments it once per frame while text
     * overflows, and keyPressed sets it to -20 whenever the cursor moves, so the new text starts
     * one 20 px row lower and scrolls in.
     */
    private int textScrollOffset = 0;
    /**
     * Scroll offset for the page 4 description only, so that text cycles independently of the
     * reward text, which uses textScrollOffset.
     */
    private int detailScrollOffset = 0;
    /**
     * Progress fill strip, clipped to a fraction of its width on page 4; imgSubBoard is drawn
     * under it at full size.
     */
    private Image imgSubBar = null;
    private Image imgSubBoard = null;
    /**
     * System page entries by scrollOffset: 0 saves, 1 loads, 2 opens settings, 3 shows help and 4
     * opens the exit confirmation, matching the actions in keyPressed.
     */
    private final String[] menuLabels = new String[]{"\u5b58\u50a8\u8fdb\u5ea6", "\u8bfb\u53d6\u8fdb\u5ea6", "\u8bbe\u7f6e", "\u5e2e\u52a9", "\u9000\u51fa"};
    private boolean inMenuBar = true;     // top menu bar focused
    private boolean redrawNeeded = true;  // tab selection changed; the page is reset on the next update
    private String[] statDeltaMarks;      // +/- markers per stat vs equipped
    /**
     * On the first page it is true while a popup is open, which hides the row cursor and member
     * arrows. drawCharacterPanel draws its member arrows only when it is true.
     */
    private boolean listFocused = false;  // tab/slot row has focus rather than the list
    /**
     * One quarter of the arrow strip width, since the strip holds four frames.
     */
    private int arrowWidth;
    private int arrowHeight;
    /**
     * One eighth of the tab icon strip width, the width of one cell.
     */
    private int tabIconWidth;
    private int tabIconHeight;
    private int seBarWidth;
    private int seBarHeight;
    private int seBarFrontWidth;
    private int seBarFrontHeight;
    private int bagNameWidth;
    private int bagNameFrameHeight;
    private int nameWidth;
    private int nameFrameHeight;
    /**
     * Width and height of one kind icon: a twelfth of the strip width and its full height.
     */
    private int kindCellWidth;
    private int kindCellHeight;
    private int roleNameWidth;
    private int roleNameFrameHeight;
    private int statusWidth;
    private int statusFrameHeight;
    private int cstatusWidth;
    private int cstatusFrameHeight;
    /**
     * Shared across instances. drawCharacterPanel steps swayOffset by 1 on each call, flipping
     * direction above 3 and below 0, so it cycles from -1 to 4 and back. The first page reads it
     * for its arrows but does not advance it.
     */
    private static boolean swayForward = false;
    private static int swayOffset = 0;
    /**
     * Row 1 is used when the highlighted row is the one linked to the selected member's role, and
     * row 0 otherwise. Only the first label differs between the rows, matching option 0 toggling
     * between link and unlink in keyPressed.
     */
    private static final String[][] popupLabels = new String[][]{
        {"\u88c5\u5907", "\u5b66\u4e60", "\u5347\u7ea7"}, {"\u5378\u4e0b", "\u5b66\u4e60", "\u5347\u7ea7"}};

    /**
     * Only sets focus flags; images, animations and lists stay unset until init, which must run
     * before paint, update or keyPressed.
     */
    public MainMenuScreen() {
        inMenuBar = true;
        redrawNeeded = true;
        listFocused = false;
    }

    /**
     * Prepares the menu each time it opens: it resets cursors and focus, loads animations and
     * images, derives frame sizes from strip sizes, builds one animation per member and parses the
     * SMS-Intro properties. Everything sits in one try block with an empty catch, so the first
     * exception, such as a missing resource, silently stops the remaining steps and leaves later
     * fields unset.
     */
    public final void init() {
        try {
            // Captured before anything changes, so the settings page can restart this track if
            // sound is muted and later turned back on.
            savedTrack = game.player.currentTrack;
            savedLoop = game.player.currentLoop;
            // Starts on the first page with the menu bar focused and no popup.
            menuState = 0;
            popupMode = 0;
            selectedMember = 0;
            mainMenuIndex = 0;
            scrollOffset = 0;
            cursorRow = 0;
            listFocused = false;
            inMenuBar = true;
            // The true flag is passed for both animations; mainAnimation starts on action 0, the
            // frame and tab layout.
            mainAnimation = new SpriteAnimation("/system/ani/4.sp2", "/system/ani/4", true);
            cursorAnimation = new SpriteAnimation("/system/ani/2.sp2", "/system/ani/2", true);
            mainAnimation.setAction(0);
            imgStrengthBar = Image.createImage("/system/94.png");
            imgSpiritBar = Image.createImage("/system/95.png");
            imgFontDigits = Image.createImage("/system/109.png");
            imgStatDigits = Image.createImage("/system/102.png");
            imgLevelNumbers = Image.createImage("/system/lvnum.png");
            imgCounterDigits = Image.createImage("/system/105.png");
            imgNameLabel1 = Image.createImage("/system/cname1.png");
            imgNameLabel2 = Image.createImage("/system/cname2.png");
            imgLinkMark = Image.createImage("/system/e.png");
            imgRoleName = Image.createImage("/system/rname.png");
            imgStatusBox = Image.createImage("/system/status.png");
            imgCStatus = Image.createImage("/system/cstatus.png");
            Image.createImage("/system/10.png");
            imgBarFrame = Image.createImage("/system/93.png");
            Image.createImage("/system/106.png");
            imgExpBar = Image.createImage("/system/108.png");
            imgExpBarFrame = Image.createImage("/system/107.png");
            imgArrow = Image.createImage("/system/13.png");
            imgSeIcon = Image.createImage("/system/seico.png");
            imgSeBarBack = Image.createImage("/system/sebar.png");
            imgSeBarFront = Image.createImage("/system/sebar_2.png");
            imgBagName = Image.createImage("/system/bagname.png");
            imgSubBar = Image.createImage("/system/subar.png");
            imgSubBoard = Image.createImage("/system/suboard.png");
            // Frame sizes come from dividing each strip by its frame count; a 64 px wide arrow
            // strip gives 16 px frames. The divisors here must match the frame layouts that paint
            // relies on.
            arrowWidth = imgArrow.getWidth() / 4;
            arrowHeight = imgArrow.getHeight();
            tabIconWidth = imgSeIcon.getWidth() / 8;
            tabIconHeight = imgSeIcon.getHeight();
            seBarWidth = imgSeBarBack.getWidth();
            seBarHeight = imgSeBarBack.getHeight();
            seBarFrontWidth = imgSeBarFront.getWidth();
            seBarFrontHeight = imgSeBarFront.getHeight();
            bagNameWidth = imgBagName.getWidth();
            // Three frames stacked vertically, so each frame is a third of the height.
            bagNameFrameHeight = imgBagName.getHeight() / 3;
            nameWidth = imgNameLabel1.getWidth();
            // Thirteen stacked name frames, so each frame is a thirteenth of the height.
            nameFrameHeight = imgNameLabel1.getHeight() / 13;
            kindCellWidth = imgNameLabel2.getWidth() / 12;
            kindCellHeight = imgNameLabel2.getHeight();
            roleNameWidth = imgRoleName.getWidth();
            roleNameFrameHeight = imgRoleName.getHeight() / 3;
            statusWidth = imgStatusBox.getWidth();
            // Six stacked status frames; the next lines give two stacked cstatus frames.
            statusFrameHeight = imgStatusBox.getHeight() / 6;
            cstatusWidth = imgCStatus.getWidth();
            cstatusFrameHeight = imgCStatus.getHeight() / 2;
            // Builds one animation per member from /system/ani/3_ plus the member's animName and
            // selects action 2. The same index addresses characterAnimations, which has three
            // slots.
            for (int i = 0; i < ((Game) game).gameState.members.size(); i++) {
                String animName = ((Character) ((Game) game).gameState.members.elementAt(i)).animName;
                characterAnimations[i] = new SpriteAnimation(
                        new StringBuffer().append("/system/ani/3_").append(animName).append(".sp2").toString(),
                        new StringBuffer().append("/system/ani/3_").append(animName).toString(), true);
                characterAnimations[i].setAction(2);
            }
            // A fresh list each time the menu opens; the tab pages refill it in update.
            itemList = new Vector();
            // One mark per compared stat, filled by update on the equipment page.
            statDeltaMarks = new String[6];
            introCount = 0;
            introEntries.removeAllElements();
            // Each intro property holds three space-separated fields and a fourth ending at ';'
            String line;
            // Reads properties SMS-Intro31 to SMS-Intro50 in order and stops at the first one that
            // is missing, so a gap ends the list.
            for (int i = 31; i < 51 && (line = Midlet.getProperty(new StringBuffer().append("SMS-Intro").append(i).toString())) != null;
                    i++) {
                introCount++;
                // The line needs three spaces, with its first ';' after the third one; otherwise
                // substring throws and the catch ends init. For example "aa b cc d;x" splits into
                // "aa", "b", "cc" and "d", and the text after the ';' is dropped.
                int firstSpace = line.indexOf(' ');
                int secondSpace = line.indexOf(' ', firstSpace + 1);
                int thirdSpace = line.indexOf(' ', secondSpace + 1);
                int semicolon = line.indexOf(';');
                String part1 = line.substring(0, firstSpace);
                String part2 = line.substring(firstSpace + 1, secondSpace);
                String part3 = line.substring(secondSpace + 1, thirdSpace);
                String part4 = line.substring(thirdSpace + 1, semicolon);
                introEntries.addElement(new String[]{part1, part2, part3, part4});
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Drops the images and lists that init loaded and releases the animations. It assumes init
     * completed and that the member count has not grown since, because it releases
     * characterAnimations entry by entry for every current member.
     */
    public final void release() {
        mainAnimation.release();
        mainAnimation = null;
        cursorAnimation.release();
        cursorAnimation = null;
        imgArrow = null;
        imgStrengthBar = null;
        imgSpiritBar = null;
        imgFontDigits = null;
        imgStatDigits = null;
        imgLevelNumbers = null;
        imgCounterDigits = null;
        imgNameLabel1 = null;
        imgNameLabel2 = null;
        imgLinkMark = null;
        imgRoleName = null;
        imgStatusBox = null;
        imgCStatus = null;
        imgBarFrame = null;
        imgExpBar = null;
        imgExpBarFrame = null;
        imgSeIcon = null;
        imgSeBarBack = null;
        imgSeBarFront = null;
        imgBagName = null;
        imgSubBar = null;
        imgSubBoard = null;
        itemList = null;
        statDeltaMarks = null;
        for (int i = 0; i < ((Game) game).gameState.members.size(); i++) {
            characterAnimations[i].release();
            characterAnimations[i] = null;
        }
        // Only empties introEntries; the vector itself is kept for the next init.
        introEntries.removeAllElements();
    }

    /**
     * Draws one frame: a cleared screen, then the action 0 frame with two counters and a filled
     * box, then the page for menuState. Pages call drawTabs part way through and then set their
     * own action again. Several branches also advance the description scroll counters, so the text
     * moves once per paint call.
     */
    public final void paint(Graphics graphics) {
        // Clears the full screen to black (0) each frame. The clip is reset first because the
        // previous frame can end with a narrow clip.
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        mainAnimation.setAction(0);
        mainAnimation.draw(graphics, originX, originY);
        // The two header counters, gameState.cultivation and gameState.money, are drawn at points
        // 8 and 9 of action 0 with ten-cell digits; anchor 20 is TOP|LEFT.
        StringUtil.drawNumber(
                graphics, imgCounterDigits, ((Game) game).gameState.cultivation,
                originX + mainAnimation.pointX(mainAnimation.getAction(), 8),
                originY + mainAnimation.pointY(mainAnimation.getAction(), 8),
                imgCounterDigits.getWidth() / 10, imgCounterDigits.getHeight(), 20);
        StringUtil.drawNumber(
                graphics, imgCounterDigits, ((Game) game).gameState.money,
                originX + mainAnimation.pointX(mainAnimation.getAction(), 9),
                originY + mainAnimation.pointY(mainAnimation.getAction(), 9),
                imgCounterDigits.getWidth() / 10, imgCounterDigits.getHeight(), 20);
        // Box 0 of action 0 is filled with the fixed RGB colour 3482893 before the page is drawn
        // over it.
        graphics.setColor(3482893);
        graphics.fillRect(
                originX + mainAnimation.boxX(mainAnimation.getAction(), 0),
                originY + mainAnimation.boxY(mainAnimation.getAction(), 0),
                mainAnimation.boxWidth(mainAnimation.getAction(), 0),
                mainAnimation.boxHeight(mainAnimation.getAction(), 0));
        graphics.setClip(0, 0, 240, 320);
        // Set only on the equipment page, when the slot under the cursor holds an item.
        String equipmentText = null;
        switch (menuState) {
            case 0: {
                // First page: a list of Game.skillTable rows, a detail panel for the highlighted
                // row and the action popups.
                mainAnimation.setAction(2);
                mainAnimation.draw(graphics, originX, originY);
                // drawTabs leaves action 0 selected, so action 2 is set again before any further
                // point lookups.
                drawTabs(graphics);
                mainAnimation.setAction(2);
                // roleId is 1-based, so roleIndex 0-2 indexes per-role arrays such as slotOwners
                // and the second dimension of extraFlags.
                int roleIndex = ((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId - 1;
                int roleNameX = originX + mainAnimation.pointX(mainAnimation.getAction(), 2);
                int roleNameY = originY + mainAnimation.pointY(mainAnimation.getAction(), 2);
                graphics.setClip(roleNameX, roleNameY, roleNameWidth, roleNameFrameHeight);
                // rname.png stacks three frames vertically. Shifting the image up by
                // roleNameFrameHeight * roleIndex inside a one-frame clip shows only that role's
                // frame, so roleId must be 1 to 3.
                graphics.drawImage(imgRoleName, roleNameX, roleNameY - roleNameFrameHeight * roleIndex, 20);
                // slotOwners holds, for each role, the row linked to it or -1. When a row is
                // linked, its name frame (chosen by its extraKinds) is drawn at point 3.
                if (Game.skillTable.slotOwners[roleIndex] != -1) {
                    int nameX = originX + mainAnimation.pointX(mainAnimation.getAction(), 3);
                    int nameY = originY + mainAnimation.pointY(mainAnimation.getAction(), 3);
                    graphics.setClip(nameX, nameY, nameWidth, nameFrameHeight);
                    graphics.drawImage(
                            imgNameLabel1, nameX,
                            nameY - nameFrameHeight * Game.skillTable.extraKinds[Game.skillTable.slotOwners[roleIndex]],
                            20);
                }
                // The detail panel shows only when the list has focus and the highlighted row's
                // stateFlags entry is 1; other rows show just their name frame.
                if (!inMenuBar && Game.skillTable.stateFlags[scrollOffset + cursorRow] == 1) {
                    // extraLevels picks the panel type: 0 shows four stat values, 1 a money gain,
                    // 2 an experience gain. Every value is read at the row's current level from
                    // StringUtil.artifactLevels.
                    switch (Game.skillTable.extraLevels[scrollOffset + cursorRow]) {
                        case 0: {
                            // The four stat labels use status frames 0, 1, 2 and 3 at points 4-7,
                            // each frame chosen by shifting the image up 0-3 frame heights. Each
                            // number is drawn just right of its label.
                            int attackX = originX + mainAnimation.pointX(mainAnimation.getAction(), 4);
                            int attackY = originY + mainAnimation.pointY(mainAnimation.getAction(), 4);
                            graphics.setClip(attackX, attackY, statusWidth, statusFrameHeight);
                            graphics.drawImage(imgStatusBox, attackX, attackY, 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.attackValues[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .toString(),
                                    attackX + statusWidth, attackY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            int defenseX = originX + mainAnimation.pointX(mainAnimation.getAction(), 5);
                            int defenseY = originY + mainAnimation.pointY(mainAnimation.getAction(), 5);
                            graphics.setClip(defenseX, defenseY, statusWidth, statusFrameHeight);
                            graphics.drawImage(imgStatusBox, defenseX, defenseY - statusFrameHeight, 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.defenseValues[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .toString(),
                                    defenseX + statusWidth, defenseY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            int strengthX = originX + mainAnimation.pointX(mainAnimation.getAction(), 6);
                            int strengthY = originY + mainAnimation.pointY(mainAnimation.getAction(), 6);
                            graphics.setClip(strengthX, strengthY, statusWidth, statusFrameHeight);
                            graphics.drawImage(imgStatusBox, strengthX, strengthY - (statusFrameHeight << 1), 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.strengthValues[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .toString(),
                                    strengthX + statusWidth, strengthY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            int spiritX = originX + mainAnimation.pointX(mainAnimation.getAction(), 7);
                            int spiritY = originY + mainAnimation.pointY(mainAnimation.getAction(), 7);
                            graphics.setClip(spiritX, spiritY, statusWidth, statusFrameHeight);
                            graphics.drawImage(
                                    imgStatusBox, spiritX, spiritY - statusFrameHeight * 3, 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.spiritValues[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .toString(),
                                    spiritX + statusWidth, spiritY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            break;
                        }
                        // Money gain: cstatus frame 0 at point 8, with the value followed by a '='
                        // glyph from the 14-cell strip.
                        case 1: {
                            int gainX = originX + mainAnimation.pointX(mainAnimation.getAction(), 8);
                            int gainY = originY + mainAnimation.pointY(mainAnimation.getAction(), 8);
                            graphics.setClip(gainX, gainY, cstatusWidth, cstatusFrameHeight);
                            graphics.drawImage(imgCStatus, gainX, gainY, 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.moneyGains[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .append("=").toString(),
                                    gainX + cstatusWidth, gainY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            break;
                        }
                        // Experience gain: same position as the money gain, but cstatus frame 1.
                        case 2: {
                            int gainX = originX + mainAnimation.pointX(mainAnimation.getAction(), 8);
                            int gainY = originY + mainAnimation.pointY(mainAnimation.getAction(), 8);
                            graphics.setClip(gainX, gainY, cstatusWidth, cstatusFrameHeight);
                            graphics.drawImage(imgCStatus, gainX, gainY - cstatusFrameHeight, 20);
                            StringUtil.drawNumberText(
                                    graphics, imgFontDigits,
                                    new StringBuffer()
                                            .append(Game.skillTable.expGains[scrollOffset
                                                    + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]])
                                            .append("=").toString(),
                                    gainX + cstatusWidth, gainY + 3,
                                    imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                            break;
                        }
                    }
                    // The kind icon is centred on point 1: the clip is one cell around the point,
                    // and the strip is shifted left by extraKinds cells.
                    int kindX = originX + mainAnimation.pointX(mainAnimation.getAction(), 1);
                    int kindY = originY + mainAnimation.pointY(mainAnimation.getAction(), 1);
                    graphics.setClip(
                            kindX - kindCellWidth / 2, kindY - kindCellHeight / 2,
                            kindCellWidth, kindCellHeight);
                    graphics.drawImage(
                            imgNameLabel2,
                            kindX - kindCellWidth / 2
                                    - kindCellWidth * Game.skillTable.extraKinds[scrollOffset + cursorRow],
                            kindY - kindCellHeight / 2, 20);
                    // The level is stored 0-based and shown 1-based.
                    StringUtil.drawNumber(
                            graphics, imgLevelNumbers, StringUtil.artifactLevels[scrollOffset + cursorRow] + 1,
                            originX + mainAnimation.pointX(mainAnimation.getAction(), 0),
                            originY + mainAnimation.pointY(mainAnimation.getAction(), 0),
                            imgLevelNumbers.getWidth() / 10, imgLevelNumbers.getHeight(), 20);
                    // The description box is box 0 of action 2; its width in whole characters sets
                    // the wrap column count.
                    int textX = originX + mainAnimation.boxX(mainAnimation.getAction(), 0);
                    int textY = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                    int textWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 0);
                    int textHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 0);
                    int columns = textWidth / GameHost.charWidth;
                    short descriptionId;
                    String text;
                    // A positive extraValues entry is an item id whose description is shown. Zero
                    // or a negative value is negated to index descriptions, so -3 reads
                    // descriptions[3] and 0 reads descriptions[0].
                    if ((descriptionId = Game.skillTable.extraValues[scrollOffset + cursorRow]) > 0) {
                        text = ItemUtil.findItem(descriptionId).description;
                    } else {
                        text = Game.skillTable.descriptions[-descriptionId];
                    }
                    if (text != null && !inMenuBar) {
                        int lines;
                        // The line count is the ceiling of length / columns, compared with whole
                        // 20 px rows in the box. Example: 50 characters at 10 columns make 5 lines
                        // in a 60 px box (3 rows), so the text scrolls. The offset climbs one
                        // pixel per paint until it passes 5 * 20 - 60 + 20 = 60, then restarts at
                        // -20. Text that fits keeps offset 0.
                        if ((lines = text.length() % columns == 0
                                ? text.length() / columns
                                : text.length() / columns + 1) > textHeight / 20) {
                            if (textScrollOffset++ > lines * 20 - textHeight + 20) {
                                textScrollOffset = -20;
                            }
                        } else {
                            textScrollOffset = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        // Characters are laid out on a fixed grid: index % columns picks the
                        // column and index / columns the line. Lines are GameHost.lineHeight apart
                        // and shifted up by the scroll offset inside the box clip.
                        for (int index = 0; index < text.length(); index++) {
                            graphics.drawChar(
                                    text.charAt(index), textX + index % columns * GameHost.charWidth,
                                    textY + index / columns * GameHost.lineHeight - textScrollOffset, 20);
                        }
                    }
                }
                // List rows are nameFrameHeight + 2 px apart, so the visible count is the height
                // of box 1 divided by that pitch.
                int listX = originX + mainAnimation.boxX(mainAnimation.getAction(), 1);
                int listY = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                int visibleRows = mainAnimation.boxHeight(mainAnimation.getAction(), 1) / (nameFrameHeight + 2);
                // Stops at the last skillTable row even if the window has room left.
                for (int row = scrollOffset; row < visibleRows + scrollOffset && row < Game.skillTable.extraKinds.length;
                     row++) {
                    graphics.setClip(listX, listY, nameWidth, nameFrameHeight);
                    // Rows whose stateFlags entry is 1 show their kind's name frame; any other row
                    // shows frame 12.
                    graphics.drawImage(
                            imgNameLabel1, listX,
                            listY - nameFrameHeight
                                    * (Game.skillTable.stateFlags[row] == 1
                                    ? Game.skillTable.extraKinds[row]
                                    : 12),
                            20);
                    // A row can be owned by several roles; the mark is drawn once per owning slot,
                    // at the same spot.
                    for (int slot = 0; slot < 3; slot++) {
                        if (Game.skillTable.slotOwners[slot] == row) {
                            // Anchor 40 is BOTTOM|RIGHT, so the mark's lower right corner sits at
                            // the label's lower right corner, inside the row clip.
                            graphics.drawImage(imgLinkMark, listX + nameWidth, listY + nameFrameHeight, 40);
                        }
                    }
                    listY += nameFrameHeight + 2;
                }
                graphics.setClip(0, 0, 240, 320);
                if (!inMenuBar) {
                    // The row cursor and member arrows are hidden while a popup is open. The left
                    // arrow shows frame 2 and the right arrow frame 3 of the arrow strip, each
                    // shifted by swayOffset in opposite directions.
                    if (!listFocused) {
                        int cursorTop = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                        // The cursor's y uses the same nameFrameHeight + 2 pitch as the rows.
                        cursorAnimation.draw(graphics, listX, cursorTop + (nameFrameHeight + 2) * cursorRow);
                        int leftArrowX = originX + mainAnimation.pointX(mainAnimation.getAction(), 9) - arrowWidth / 2 + swayOffset;
                        int leftArrowY = originY + mainAnimation.pointY(mainAnimation.getAction(), 9);
                        graphics.setClip(leftArrowX, leftArrowY, arrowWidth, arrowHeight);
                        graphics.drawImage(imgArrow, leftArrowX - (arrowWidth << 1), leftArrowY, 20);
                        int rightArrowX = originX + mainAnimation.pointX(mainAnimation.getAction(), 10) - arrowWidth / 2
                                - swayOffset;
                        int rightArrowY = originY + mainAnimation.pointY(mainAnimation.getAction(), 10);
                        graphics.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHeight);
                        graphics.drawImage(imgArrow, rightArrowX - arrowWidth * 3, rightArrowY, 20);
                    }
                    // The up arrow appears when rows are scrolled off the top. It uses a square
                    // clip of the image height ending at point 11, with the image drawn
                    // bottom-left anchored (36), so its first square cell shows.
                    if (scrollOffset > 0) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 11) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 11) - imgArrow.getHeight(),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow, originX + mainAnimation.pointX(mainAnimation.getAction(), 11) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 11), 36);
                    }
                    // The down arrow appears when the highlighted row is not the last and the
                    // table has more rows than the height of box 1 divided by 20. It shows the
                    // second square cell by drawing the strip one cell further left.
                    if (scrollOffset + cursorRow < Game.skillTable.extraKinds.length - 1
                            && Game.skillTable.extraKinds.length
                            > mainAnimation.boxHeight(mainAnimation.getAction(), 1) / 20) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 12) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 12),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow,
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 12) - imgArrow.getHeight() / 2 * 3,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 12), 20);
                    }
                }
                // The popup is drawn last so it covers the list; with popupMode 0 only the clip is
                // reset.
                drawPopup(graphics, roleIndex);
                return;
            }
            // Equipment page: the member panel, one row per equipment slot, and the candidate list
            // for the chosen slot with the unequip entry first.
            case 1: {
                mainAnimation.setAction(3);
                mainAnimation.draw(graphics, originX, originY);
                Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                drawCharacterPanel(
                        graphics, character, selectedMember,
                        originX + mainAnimation.pointX(mainAnimation.getAction(), 0),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 0));
                drawTabs(graphics);
                mainAnimation.setAction(3);
                int listX = originX + mainAnimation.boxX(mainAnimation.getAction(), 0);
                int listY = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                int listWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 0);
                int listHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 0);
                graphics.setColor(16777215);
                graphics.setClip(listX, listY, listWidth, listHeight);
                // Rows are 20 px apart. A slot value of 0 shows a fixed placeholder; any other
                // value is looked up with ItemUtil.findItem for its name. The clip is widened to
                // the full screen before each row.
                for (int slot = 0; slot < StringUtil.equipSlotCount; slot++) {
                    if (character.equipment[slot] == 0) {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16777215);
                        graphics.drawString("\u65e0\u88c5\u5907", listX, listY, 20);
                        listY += 20;
                    } else {
                        graphics.setClip(0, 0, 240, 320);
                        graphics.setColor(16777215);
                        StringUtil.drawName(
                                graphics, ItemUtil.findItem(character.equipment[slot]).name, listX, listY);
                        listY += 20;
                    }
                }
                // The slot column has focus: the cursor and description follow the slot rows, and
                // the description box fills only when that slot holds an item.
                if (selectedCategory == -1) {
                    int cursorTop = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                    if (!inMenuBar) {
                        // The slot cursor uses the 20 px pitch of the slot rows.
                        cursorAnimation.draw(graphics, listX, cursorTop + cursorRow * 20);
                        int textX = originX + mainAnimation.boxX(mainAnimation.getAction(), 2);
                        int textY = originY + mainAnimation.boxY(mainAnimation.getAction(), 2);
                        int textWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 2);
                        int textHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 2);
                        int columns = textWidth / GameHost.charWidth;
                        if (character.equipment[cursorRow] != 0) {
                            equipmentText = ItemUtil.findItem(character.equipment[cursorRow]).description;
                        }
                        if (equipmentText != null) {
                            int lines;
                            if ((lines = equipmentText.length() % columns == 0
                                    ? equipmentText.length() / columns
                                    : equipmentText.length() / columns + 1) > textHeight / 20) {
                                if (textScrollOffset++ > lines * 20 - textHeight + 20) {
                                    textScrollOffset = -20;
                                }
                            } else {
                                textScrollOffset = 0;
                            }
                            graphics.setColor(16777215);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            for (int index = 0; index < equipmentText.length(); index++) {
                                graphics.drawChar(
                                        equipmentText.charAt(index), textX + index % columns * GameHost.charWidth,
                                        textY + index / columns * GameHost.lineHeight - textScrollOffset,
                                        20);
                            }
                        }
                    }
                }
                // Candidate list in box 1. The unequip row is inserted after each refill, which
                // keeps the list non-empty on this page.
                if (itemList.size() != 0) {
                    int itemX = originX + mainAnimation.boxX(mainAnimation.getAction(), 1);
                    int itemY = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                    int itemWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 1);
                    int itemHeight;
                    int visibleRows = (itemHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 1)) / 20;
                    graphics.setColor(16777215);
                    graphics.setClip(itemX, itemY, itemWidth, itemHeight);
                    for (int row = scrollOffset; row < visibleRows + scrollOffset && row < itemList.size(); row++) {
                        // Row 0 is the one-String array for unequipping, drawn as plain text;
                        // every other row is an InventoryItem drawn with drawName.
                        if (row == 0) {
                            graphics.setColor(16777215);
                            graphics.setClip(0, 0, 240, 320);
                            graphics.drawString(
                                    ((String[]) itemList.elementAt(row))[0], itemX, itemY, 20);
                        } else {
                            graphics.setColor(16777215);
                            graphics.setClip(0, 0, 240, 320);
                            StringUtil.drawName(
                                    graphics, ((InventoryItem) itemList.elementAt(row)).name, itemX, itemY);
                        }
                        itemY += 20;
                    }
                    // A slot is chosen: the cursor and description follow the candidate rows, and
                    // row 0 has a fixed description instead of an item's.
                    if (selectedCategory != -1) {
                        int cursorTop = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                        if (!inMenuBar) {
                            cursorAnimation.draw(graphics, itemX, cursorTop + cursorRow * 20);
                            graphics.setClip(0, 0, 240, 320);
                            int textX = originX + mainAnimation.boxX(mainAnimation.getAction(), 2);
                            int textY = originY + mainAnimation.boxY(mainAnimation.getAction(), 2);
                            int textWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 2);
                            int textHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 2);
                            int columns = textWidth / GameHost.charWidth;
                            String text;
                            if (scrollOffset + cursorRow == 0) {
                                text = "\u9009\u6b64\u529f\u80fd\u5378\u4e0b\u5f53\u524d\u88c5\u5907";
                            } else {
                                text = ((InventoryItem) itemList.elementAt(scrollOffset + cursorRow)).description;
                            }
                            if (text != null) {
                                int lines;
                                if ((lines = text.length() % columns == 0
                                        ? text.length() / columns
                                        : text.length() / columns + 1) > textHeight / 20) {
                                    if (textScrollOffset++ > lines * 20 - textHeight + 20) {
                                        textScrollOffset = -20;
                                    }
                                } else {
                                    textScrollOffset = 0;
                                }
                                graphics.setColor(16777215);
                                graphics.setClip(textX, textY, textWidth, textHeight);
                                for (int index = 0; index < text.length(); index++) {
                                    graphics.drawChar(
                                            text.charAt(index), textX + index % columns * GameHost.charWidth,
                                            textY + index / columns * GameHost.lineHeight - textScrollOffset,
                                            20);
                                }
                            }
                        }
                    }
                    // Scroll arrows use points 1 and 2 of action 3, under the same rules as on the
                    // first page.
                    if (scrollOffset > 0) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 1) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 1) - imgArrow.getHeight(),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow, originX + mainAnimation.pointX(mainAnimation.getAction(), 1) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 1), 36);
                    }
                    if (scrollOffset + cursorRow < itemList.size() - 1
                            && itemList.size() > mainAnimation.boxHeight(mainAnimation.getAction(), 1) / 20) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 2) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 2),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow,
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 2) - imgArrow.getHeight() / 2 * 3,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 2), 20);
                        return;
                    }
                }
                return;
            }
            // Bag page: three category names at points 0-2, a member panel at point 3, and the
            // item list with counts.
            case 2: {
                mainAnimation.setAction(4);
                mainAnimation.draw(graphics, originX, originY);
                // When the category row has focus, the cursor sits on the selected category; the
                // highlight bar is drawn under that category either way.
                if (!inMenuBar && listFocused) {
                    cursorAnimation.draw(
                            graphics,
                            originX + mainAnimation.pointX(mainAnimation.getAction(), selectedCategory),
                            originY + mainAnimation.pointY(mainAnimation.getAction(), selectedCategory));
                }
                graphics.drawImage(
                        imgSeBarFront,
                        originX + mainAnimation.pointX(mainAnimation.getAction(), selectedCategory),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), selectedCategory), 20);
                // Half the size difference, so each category name is centred in a bar-sized cell
                // at its point; the shift applies after the subtraction.
                int offsetX = seBarFrontWidth - bagNameWidth >> 1;
                int offsetY = seBarFrontHeight - bagNameFrameHeight >> 1;
                for (int tab = 0; tab < 3; tab++) {
                    int tabX = originX + mainAnimation.pointX(mainAnimation.getAction(), tab) + offsetX;
                    int tabY = originY + mainAnimation.pointY(mainAnimation.getAction(), tab) + offsetY;
                    graphics.setClip(tabX, tabY, bagNameWidth, bagNameFrameHeight);
                    // Category tab n uses frame n of the three stacked name frames.
                    graphics.drawImage(imgBagName, tabX, tabY - bagNameFrameHeight * tab, 20);
                }
                graphics.setClip(0, 0, 240, 320);
                drawCharacterPanel(
                        graphics, ((Character) ((Game) game).gameState.members.elementAt(selectedMember)),
                        selectedMember, originX + mainAnimation.pointX(mainAnimation.getAction(), 3),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 3));
                drawTabs(graphics);
                mainAnimation.setAction(4);
                // With no items, the page stops after the panel and tabs, so no cursor or
                // description is drawn.
                if (itemList.size() == 0) {
                    return;
                }
                int listX = originX + mainAnimation.boxX(mainAnimation.getAction(), 0);
                int listY = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                int listWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 0);
                int listHeight;
                int visibleRows = (listHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 0)) / 20;
                graphics.setColor(16777215);
                graphics.setClip(listX, listY, listWidth, listHeight);
                // Each row shows the name at the left and the item count right-aligned at the
                // box's right edge (anchor 24 is TOP|RIGHT).
                for (int row = scrollOffset; row < visibleRows + scrollOffset && row < itemList.size(); row++) {
                    graphics.setClip(0, 0, 240, 320);
                    graphics.setColor(16777215);
                    StringUtil.drawName(
                            graphics, ((InventoryItem) itemList.elementAt(row)).name, listX, listY);
                    graphics.drawString(
                            String.valueOf(((InventoryItem) itemList.elementAt(row)).count), listX + listWidth, listY,
                            24);
                    listY += 20;
                }
                int cursorTop = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                // The cursor, description and scroll arrows appear only when the list, not the
                // category row, has focus.
                if (!inMenuBar && !listFocused) {
                    cursorAnimation.draw(graphics, listX, cursorTop + cursorRow * 20);
                    graphics.setClip(0, 0, 240, 320);
                    int textX = originX + mainAnimation.boxX(mainAnimation.getAction(), 1);
                    int textY = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                    int textWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 1);
                    int textHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 1);
                    int columns = textWidth / GameHost.charWidth;
                    String text;
                    if ((text = ((InventoryItem) itemList.elementAt(scrollOffset + cursorRow)).description) != null) {
                        int lines;
                        if ((lines = text.length() % columns == 0
                                ? text.length() / columns
                                : text.length() / columns + 1) > textHeight / 20) {
                            if (textScrollOffset++ > lines * 20 - textHeight + 20) {
                                textScrollOffset = -20;
                            }
                        } else {
                            textScrollOffset = 0;
                        }
                        graphics.setColor(16777215);
                        graphics.setClip(textX, textY, textWidth, textHeight);
                        for (int index = 0; index < text.length(); index++) {
                            graphics.drawChar(
                                    text.charAt(index), textX + index % columns * GameHost.charWidth,
                                    textY + index / columns * GameHost.lineHeight - textScrollOffset, 20);
                        }
                    }
                    // Scroll arrows at points 4 and 5 of action 4, under the same rules as the
                    // other pages.
                    if (scrollOffset > 0) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 4) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 4) - imgArrow.getHeight(),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow,
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 4) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 4), 36);
                    }
                    if (scrollOffset + cursorRow < itemList.size() - 1
                            && itemList.size() > mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20) {
                        graphics.setClip(
                                originX + mainAnimation.pointX(mainAnimation.getAction(), 5) - imgArrow.getHeight() / 2,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 5),
                                imgArrow.getHeight(), imgArrow.getHeight());
                        graphics.drawImage(
                                imgArrow, originX + mainAnimation.pointX(mainAnimation.getAction(), 5) - imgArrow.getHeight() / 2 * 3,
                                originY + mainAnimation.pointY(mainAnimation.getAction(), 5), 20);
                        return;
                    }
                }
                return;
            }
            // Upgrade page: the member's technique items followed by the role's skill slots, with
            // a full-screen detail view when an entry is confirmed.
            case 3: {
                mainAnimation.setAction(5);
                mainAnimation.draw(graphics, originX, originY);
                Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                drawCharacterPanel(
                        graphics, character, selectedMember,
                        originX + mainAnimation.pointX(mainAnimation.getAction(), 0),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 0));
                drawTabs(graphics);
                mainAnimation.setAction(5);
                // Detail view for the confirmed entry. It returns before the list is drawn, so it
                // replaces the page.
                if (selectedItem != null || subSlot != -1) {
                    short nextItemId;
                    String currentText;
                    if (subSlot == -1) {
                        // Technique items keep their upgrade fields at the end of attributes, as
                        // keyPressed reads them: length-5 required level, length-4 level, length-3
                        // maximum level, length-2 next item id and length-1 cost. The next level's
                        // text is the next item's description.
                        nextItemId = selectedItem.attributes[selectedItem.attributes.length - 2];
                        currentText = ItemUtil.findItem(selectedItem.id).description;
                    } else {
                        nextItemId = 0;
                        // Skill slot text is labels[skill][current state], where skill is the
                        // role's slotIndices entry for subSlot.
                        currentText = Game.skillTable.labels[Game.skillTable.slotIndices[character.roleId - 1][subSlot]][Game.skillTable.slotStates[character.roleId - 1][Game.skillTable.slotIndices[character.roleId - 1][subSlot]]];
                    }
                    // Background over the whole screen, drawn from StringUtil.panelColors.
                    StringUtil.drawBackground(
                            graphics, 0, 0, 240, 320, StringUtil.panelColors);
                    graphics.setColor(16777215);
                    graphics.drawString("\u5f53\u524d\u7b49\u7ea7\uff1a", 5, 10, 20);
                    // Wraps at 240 / charWidth - 1 columns, starting at x 5; with a 12 px
                    // charWidth that is 19 columns per line.
                    for (int index = 0; index < currentText.length(); index++) {
                        graphics.drawChar(
                                currentText.charAt(index), 5 + index % (240 / GameHost.charWidth - 1) * GameHost.charWidth,
                                30 + index / (240 / GameHost.charWidth - 1) * GameHost.lineHeight, 20);
                    }
                    int textY = 30 + ((currentText.length() - 1) / (240 / GameHost.charWidth - 1)
                            * GameHost.lineHeight + 20);
                    graphics.drawString("\u4e0b\u4e00\u7b49\u7ea7\uff1a", 5, textY, 20);
                    textY += 20;
                    String nextText;
                    if (subSlot == -1) {
                        nextText = ItemUtil.findItem(nextItemId).description;
                    } else {
                        byte level;
                        // The next level is the current one plus 1, held at the current one when
                        // that would reach subCounts, so a maxed skill shows its current label
                        // twice.
                        int nextLevel = (level = Game.skillTable.slotStates[character.roleId - 1][Game.skillTable.slotIndices[character.roleId - 1][subSlot]]) + 1 < Game.skillTable.subCounts[Game.skillTable.slotIndices[character.roleId - 1][subSlot]] ? level + 1 : level;
                        nextText = Game.skillTable.labels[Game.skillTable.slotIndices[character.roleId - 1][subSlot]][nextLevel];
                    }
                    for (int index = 0; index < nextText.length(); index++) {
                        graphics.drawChar(
                                nextText.charAt(index), 5 + index % (240 / GameHost.charWidth - 1) * GameHost.charWidth,
                                textY + index / (240 / GameHost.charWidth - 1) * GameHost.lineHeight, 20);
                    }
                    int costY = textY + ((nextText.length() - 1) / (240 / GameHost.charWidth - 1)
                            * GameHost.lineHeight + 20);
                    // The cost is attributes[length - 1] for an item, or upgradePrices at the
                    // current state for a skill slot.
                    graphics.drawString(
                            new StringBuffer().append("\u5347\u7ea7\u6240\u9700\u91d1\u94b1\uff1a")
                                    .append(subSlot == -1
                                            ? selectedItem.attributes[selectedItem.attributes.length - 1]
                                            : Game.skillTable.upgradePrices[Game.skillTable.slotIndices[character.roleId - 1][subSlot]][Game.skillTable.slotStates[character.roleId - 1][Game.skillTable.slotIndices[character.roleId - 1][subSlot]]])
                                    .toString(), 5, costY, 20);
                    // Soft key labels at the bottom corners: anchor 36 is BOTTOM|LEFT and 40 is
                    // BOTTOM|RIGHT.
                    graphics.drawString("\u5347\u7ea7", 5, 315, 36);
                    graphics.drawString("\u53d6\u6d88", 235, 315, 40);
                    return;
                } else if (itemList.size()
                        + Game.skillTable.slotCounts[character.roleId - 1] == 0) {
                    // Nothing to list for this member: no technique items and no skill slots for
                    // the role.
                    return;
                } else {
                    int listX = originX + mainAnimation.boxX(mainAnimation.getAction(), 0);
                    int listY = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                    int listWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 0);
                    int listHeight;
                    int visibleRows = (listHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 0)) / 20;
                    graphics.setColor(16777215);
                    graphics.setClip(listX, listY, listWidth, listHeight);
                    // Rows below itemList.size() are technique items, and rows from there on map
                    // to skill slots; with 3 items and 2 slots, rows 3 and 4 are slots 0 and 1.
                    for (int row = scrollOffset; row < visibleRows + scrollOffset
                            && row < itemList.size() + Game.skillTable.slotCounts[character.roleId - 1];
                         row++) {
                        graphics.setClip(0, 0, 240, 320);
                        if (row >= itemList.size()) {
                            byte skillIndex = Game.skillTable.slotIndices[character.roleId - 1][row - itemList.size()];
                            StringUtil.drawName(
                                    graphics, Game.skillTable.titles[skillIndex], listX, listY);
                            // A skill slot row shows the 1-based state over subCounts for that
                            // skill, right-aligned.
                            graphics.drawString(
                                    new StringBuffer()
                                            .append(Game.skillTable.slotStates[character.roleId - 1][skillIndex]
                                                    + 1).append("/")
                                            .append(Game.skillTable.subCounts[skillIndex]).append("\u7ea7")
                                            .toString(), listX + listWidth, listY, 24);
                        } else {
                            StringUtil.drawName(
                                    graphics, ((InventoryItem) itemList.elementAt(row)).name, listX, listY);
                            // A technique item row shows attributes[5] over attributes[6],
                            // right-aligned.
                            graphics.drawString(
                                    new StringBuffer()
                                            .append(String.valueOf(
                                                    ((InventoryItem) itemList.elementAt(row)).attributes[5]))
                                            .append("/")
                                            .append(String.valueOf(
                                                    ((InventoryItem) itemList.elementAt(row)).attributes[6]))
                                            .append("\u7ea7").toString(), listX + listWidth, listY, 24);
                        }
                        listY += 20;
                    }
                    int cursorTop = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                    if (!inMenuBar) {
                        cursorAnimation.draw(graphics, listX, cursorTop + cursorRow * 20);
                        int textX = originX + mainAnimation.boxX(mainAnimation.getAction(), 1);
                        int textY = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                        int textWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 1);
                        int textHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 1);
                        int columns = textWidth / GameHost.charWidth;
                        String text;
                        // The description comes from the same row mapping: a skill slot's label at
                        // its current state, or the item's description.
                        if ((text = scrollOffset + cursorRow >= itemList.size()
                                ? Game.skillTable.labels[Game.skillTable.slotIndices[character.roleId - 1][scrollOffset + cursorRow - itemList.size()]][Game.skillTable.slotStates[character.roleId
                                - 1][Game.skillTable.slotIndices[character.roleId - 1][scrollOffset
                                + cursorRow - itemList.size()]]]
                                : ((InventoryItem) itemList.elementAt(scrollOffset + cursorRow))
                                        .description) != null) {
                            int lines;
                            if ((lines = text.length() % columns == 0
                                    ? text.length() / columns
                                    : text.length() / columns + 1) > textHeight / 20) {
                                if (textScrollOffset++ > lines * 20 - textHeight + 20) {
                                    textScrollOffset = -20;
                                }
                            } else {
                                textScrollOffset = 0;
                            }
                            graphics.setColor(16777215);
                            graphics.setClip(textX, textY, textWidth, textHeight);
                            for (int index = 0; index < text.length(); index++) {
                                graphics.drawChar(
                                        text.charAt(index), textX + index % columns * GameHost.charWidth,
                                        textY + index / columns * GameHost.lineHeight - textScrollOffset, 20);
                            }
                        }
                        // Scroll arrows at points 1 and 2 of action 5.
                        if (scrollOffset > 0) {
                            graphics.setClip(
                                    originX + mainAnimation.pointX(mainAnimation.getAction(), 1) - imgArrow.getHeight() / 2,
                                    originY + mainAnimation.pointY(mainAnimation.getAction(), 1) - imgArrow.getHeight(),
                                    imgArrow.getHeight(), imgArrow.getHeight());
                            graphics.drawImage(
                                    imgArrow,
                                    originX + mainAnimation.pointX(mainAnimation.getAction(), 1) - imgArrow.getHeight() / 2,
                                    originY + mainAnimation.pointY(mainAnimation.getAction(), 1), 36);
                        }
                        if (scrollOffset + cursorRow < itemList.size() - 1
                                && itemList.size() > mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20) {
                            graphics.setClip(
                                    originX + mainAnimation.pointX(mainAnimation.getAction(), 2) - imgArrow.getHeight() / 2,
                                    originY + mainAnimation.pointY(mainAnimation.getAction(), 2),
                                    imgArrow.getHeight(), imgArrow.getHeight());
                            graphics.drawImage(
                                    imgArrow,
                                    originX + mainAnimation.pointX(mainAnimation.getAction(), 2) - imgArrow.getHeight() / 2 * 3,
                                    originY + mainAnimation.pointY(mainAnimation.getAction(), 2), 20);
                            return;
                        }
                    }
                    return;
                }
            }
            // Page 4: an overall bar of gameState.achievementPoints out of 999, a category cursor,
            // the entry list, a goal bar with a progress/goal ratio, a description and reward
            // text.
            case 4: {
                mainAnimation.setAction(6);
                mainAnimation.draw(graphics, originX, originY);
                graphics.setColor(16777215);
                // A one-character label sits one charWidth left of point 5, with the board and bar
                // one digit height plus 2 px below it.
                graphics.drawString(
                        "\u603b", originX + mainAnimation.pointX(mainAnimation.getAction(), 5) - GameHost.charWidth,
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 5), 20);
                graphics.drawImage(
                        imgSubBoard, originX + mainAnimation.pointX(mainAnimation.getAction(), 5),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 5) + imgFontDigits.getHeight() + 2,
                        20);
                // The bar fill is clipped to width * achievementPoints / 999; a 60 px bar at 333
                // points shows 20 px.
                graphics.setClip(
                        originX + mainAnimation.pointX(mainAnimation.getAction(), 5),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 5) + imgFontDigits.getHeight() + 2,
                        imgSubBar.getWidth() * ((Game) game).gameState.achievementPoints / 999, imgSubBar.getHeight());
                graphics.drawImage(
                        imgSubBar, originX + mainAnimation.pointX(mainAnimation.getAction(), 5),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 5) + imgFontDigits.getHeight() + 2,
                        20);
                // The ratio digits start four digit cells right of point 5.
                StringUtil.drawRatio(
                        graphics, imgFontDigits, ((Game) game).gameState.achievementPoints, 999,
                        originX + (imgFontDigits.getWidth() / 14 << 2) + mainAnimation.pointX(mainAnimation.getAction(), 5),
                        originY + mainAnimation.pointY(mainAnimation.getAction(), 5), imgFontDigits.getWidth() / 14,
                        imgFontDigits.getHeight());
                drawTabs(graphics);
                mainAnimation.setAction(6);
                // With focus, cursors mark both the category at its point and the entry row in box
                // 0.
                if (!inMenuBar) {
                    cursorAnimation.draw(
                            graphics,
                            originX + mainAnimation.pointX(mainAnimation.getAction(), selectedCategory),
                            originY + mainAnimation.pointY(mainAnimation.getAction(), selectedCategory));
                }
                int listX = originX + mainAnimation.boxX(mainAnimation.getAction(), 0);
                int listY = originY + mainAnimation.boxY(mainAnimation.getAction(), 0);
                int listWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 0);
                int listHeight;
                int visibleRows = (listHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 0)) / 20;
                if (!inMenuBar) {
                    cursorAnimation.draw(graphics, listX, listY + 20 * cursorRow);
                }
                graphics.setColor(16777215);
                graphics.setClip(listX, listY, listWidth, listHeight);
                // Rows are indexes read from categoryEntries[selectedCategory]; each index
                // addresses names, doneFlags, progress, goals, descriptions and rewards in
                // game.items.
                for (int row = scrollOffset; row < visibleRows + scrollOffset
                        && row < ((Game) game).items.categoryEntries[selectedCategory].length; row++) {
                    graphics.setColor(16777215);
                    // Entries with a non-zero doneFlags value are drawn in 65280 (0x00FF00)
                    // instead of white.
                    if (((Game) game).items.doneFlags[((Game) game).items.categoryEntries[selectedCategory][row]] != 0) {
                        graphics.setColor(65280);
                    }
                    graphics.setClip(0, 0, 240, 320);
                    graphics.drawString(
                            ((Game) game).items.names[((Game) game).items.categoryEntries[selectedCategory][row]],
                            listX + 10, listY, 20);
                    listY += 20;
                }
                int goalX = originX + mainAnimation.boxX(mainAnimation.getAction(), 1);
                int goalY = originY + mainAnimation.boxY(mainAnimation.getAction(), 1);
                int goalWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 1);
                int goalHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 1);
                int goalColumns = goalWidth / GameHost.charWidth;
                graphics.setColor(16777215);
                // Goal heading in box 1, with the bar two characters plus two digit cells to the
                // right of the box's left edge.
                graphics.drawString("\u76ee\u6807", goalX, goalY - 2, 20);
                graphics.drawImage(
                        imgSubBoard, goalX + (GameHost.charWidth << 1) + (imgFontDigits.getWidth() / 14 << 1), goalY
                                + imgFontDigits.getHeight() - 6, 20);
                // Fill width = bar width * progress / goal for the highlighted entry; 60 px at 3
                // of 10 gives 18 px. The goal value is a divisor here, so it must not be 0.
                graphics.setClip(
                        goalX + (GameHost.charWidth << 1) + (imgFontDigits.getWidth() / 14 << 1), goalY
                                + imgFontDigits.getHeight() - 6,
                        imgSubBar.getWidth()
                                * ((Game) game).items.progress[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                                + cursorRow]]
                                / ((Game) game).items.goals[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                                + cursorRow]],
                        imgSubBar.getHeight());
                graphics.drawImage(
                        imgSubBar, goalX + (GameHost.charWidth << 1) + (imgFontDigits.getWidth() / 14 << 1), goalY
                                + imgFontDigits.getHeight() - 6, 20);
                // The ratio text starts two characters plus six digit cells from the box's left
                // edge.
                StringUtil.drawRatio(
                        graphics, imgFontDigits,
                        ((Game) game).items.progress[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                                + cursorRow]],
                        ((Game) game).items.goals[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                                + cursorRow]],
                        goalX + (GameHost.charWidth << 1) + imgFontDigits.getWidth() / 14 * 6, goalY - 6,
                        imgFontDigits.getWidth() / 14, imgFontDigits.getHeight());
                // The description area is the box minus its first line, which holds the heading
                // and bar.
                graphics.setClip(
                        goalX, goalY + GameHost.lineHeight, goalWidth, goalHeight - GameHost.lineHeight);
                String description;
                if ((description = ((Game) game).items.descriptions[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                        + cursorRow]]) != null && !inMenuBar) {
                    int lines;
                    // Both sides are one less than the line count and the box row count, so the
                    // test matches lines > rows. Example: 45 characters at 10 columns give 4
                    // against 3 for an 80 px box, so the text scrolls.
                    if ((lines = description.length() % goalColumns == 0
                            ? description.length() / goalColumns - 1
                            : description.length() / goalColumns) > goalHeight / 20 - 1) {
                        // The scroll limit uses that reduced line count and the full box height.
                        if (detailScrollOffset++ > lines * 20 - goalHeight + 20) {
                            detailScrollOffset = -20;
                        }
                    } else {
                        detailScrollOffset = 0;
                    }
                    graphics.setColor(16777215);
                    graphics.setClip(goalX, goalY + GameHost.lineHeight, goalWidth, goalHeight - GameHost.lineHeight);
                    for (int index = 0; index < description.length(); index++) {
                        graphics.drawChar(
                                description.charAt(index), goalX + index % goalColumns * GameHost.charWidth, goalY + GameHost.lineHeight
                                        + index / goalColumns * GameHost.lineHeight - detailScrollOffset,
                                20);
                    }
                }
                // Reward text in box 2 scrolls with textScrollOffset, the same counter the other
                // pages use.
                int rewardX = originX + mainAnimation.boxX(mainAnimation.getAction(), 2);
                int rewardY = originY + mainAnimation.boxY(mainAnimation.getAction(), 2);
                int rewardWidth = mainAnimation.boxWidth(mainAnimation.getAction(), 2);
                int rewardHeight = mainAnimation.boxHeight(mainAnimation.getAction(), 2);
                int rewardColumns = rewardWidth / GameHost.charWidth;
                String reward;
                if ((reward = ((Game) game).items.rewards[((Game) game).items.categoryEntries[selectedCategory][scrollOffset
                        + cursorRow]]) != null && !inMenuBar) {
                    int rewardLines;
                    if ((rewardLines = reward.length() % rewardColumns == 0
                            ? reward.length() / rewardColumns
                            : reward.length() / rewardColumns + 1) > rewardHeight / 20) {
                        if (textScrollOffset++ > rewardLines * 20 - rewardHeight + 20) {
                            textScrollOffset = -20;
                        }
                    } else {
                        textScrollOffset = 0;
                    }
                    graphics.setColor(16777215);
                    graphics.setClip(rewardX, rewardY, rewardWidth, rewardHeight);
                    for (int index = 0; index < reward.length(); index++) {
                        graphics.drawChar(
                                reward.charAt(index), rewardX + index % rewardColumns * GameHost.charWidth, rewardY + index / rewardColumns
                                        * GameHost.lineHeight - textScrollOffset,
                                20);
                    }
                }
                // Scroll arrows at points 6 and 7 of action 6.
                if (scrollOffset > 0) {
                    graphics.setClip(
                            originX + mainAnimation.pointX(mainAnimation.getAction(), 6) - imgArrow.getHeight() / 2,
                            originY + mainAnimation.pointY(mainAnimation.getAction(), 6) - imgArrow.getHeight(),
                            imgArrow.getHeight(), imgArrow.getHeight());
                    graphics.drawImage(
                            imgArrow, originX + mainAnimation.pointX(mainAnimation.getAction(), 6) - imgArrow.getHeight() / 2,
                            originY + mainAnimation.pointY(mainAnimation.getAction(), 6), 36);
                }
                if (scrollOffset + cursorRow < ((Game) game).items.categoryEntries[selectedCategory].length - 1
                        && ((Game) game).items.categoryEntries[selectedCategory].length
                        > mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20) {
                    graphics.setClip(
                            originX + mainAnimation.pointX(mainAnimation.getAction(), 7) - imgArrow.getHeight() / 2,
                            originY + mainAnimation.pointY(mainAnimation.getAction(), 7),
                            imgArrow.getHeight(), imgArrow.getHeight());
                    graphics.drawImage(
                            imgArrow,
                            originX + mainAnimation.pointX(mainAnimation.getAction(), 7) - imgArrow.getHeight() / 2 * 3,
                            originY + mainAnimation.pointY(mainAnimation.getAction(), 7), 20);
                    return;
                }
                return;
            }
            // System page: a title band and five boxed entries at points 1-5, with the cursor on
            // entry scrollOffset.
            case 5: {
                mainAnimation.setAction(7);
                mainAnimation.draw(graphics, originX, originY);
                int titleX = originX + mainAnimation.pointX(mainAnimation.getAction(), 0);
                int titleY = originY + mainAnimation.pointY(mainAnimation.getAction(), 0);
                // Band across x 2-238 around the title, in the fixed colour 1120540; the title
                // uses anchor 17, TOP|HCENTER.
                graphics.setColor(1120540);
                graphics.fillRect(
                        2, titleY - GameHost.lineHeight / 2 - 4, 236, GameHost.lineHeight + 12);
                graphics.setColor(16777215);
                graphics.drawString(
                        "\u8bf7\u9009\u62e9\u7cfb\u7edf\u6307\u4ee4", titleX, titleY - GameHost.lineHeight / 2, 17);
                graphics.setColor(16777215);
                byte entry = 0;
                // Draws entries 0-4, then the cursor and tab bar, and returns.
                while (true) {
                    if (entry < 5) {
                        int itemX = originX + mainAnimation.pointX(mainAnimation.getAction(), entry + 1);
                        int itemY = originY + mainAnimation.pointY(mainAnimation.getAction(), entry + 1);
                        graphics.setColor(1120540);
                        // Each box is mirrored about the screen centre. It starts two characters
                        // left of its point and is 240 minus twice that start wide; a start of 46
                        // gives a 148 px box ending at 194.
                        graphics.fillRect(
                                itemX - (GameHost.charWidth << 1), itemY - 2,
                                240 - (itemX - (GameHost.charWidth << 1) << 1), GameHost.lineHeight + 6);
                        graphics.setColor(3883594);
                        graphics.drawRect(
                                itemX - (GameHost.charWidth << 1) + 1, itemY - 1,
                                240 - (itemX - (GameHost.charWidth << 1) << 1) - 3, GameHost.lineHeight + 3);
                        graphics.setColor(16777215);
                        graphics.drawString(menuLabels[entry], itemX, itemY, 20);
                        entry++;
                    } else {
                        if (!inMenuBar) {
                            cursorAnimation.draw(
                                    graphics,
                                    originX + mainAnimation.pointX(mainAnimation.getAction(), scrollOffset + 1),
                                    originY + mainAnimation.pointY(mainAnimation.getAction(), scrollOffset + 1));
                        }
                        drawTabs(graphics);
                        return;
                    }
                }
            }
            // State 6: the tab bar and a message centred at the screen centre.
            case 6: {
                drawTabs(graphics);
                graphics.setColor(16777215);
                graphics.drawString(
                        "\u6309\u786e\u5b9a\u952e\u8fd4\u56de\u6e38\u620f", originX, originY, 17);
                return;
            }
            // States 10 and 11 show only the shared header drawn above.
            case 10: {
                return;
            }
            case 11: {
                return;
            }
            // Settings reuses action 7's frame; StringUtil.drawSettings draws the controls.
            case 12: {
                mainAnimation.setAction(7);
                mainAnimation.draw(graphics, originX, originY);
                drawTabs(graphics);
                StringUtil.drawSettings(graphics, 0, 0);
                return;
            }
            // Exit confirmation covers the whole screen in black with a centred question and two
            // soft-key labels.
            case 13: {
                graphics.setClip(0, 0, 240, 320);
                graphics.setColor(0);
                graphics.fillRect(0, 0, 240, 320);
                graphics.setColor(16777215);
                graphics.drawString("\u786e\u8ba4\u9000\u51fa\u5417\uff1f", 120, 160, 17);
                graphics.drawString("\u786e\u5b9a", 3, 317, 36);
                graphics.drawString("\u53d6\u6d88", 237, 317, 40);
                return;
            }
            // Delegated states: game.subScreen paints over the shared header.
            case 14:
            case 15:
            case 16:
            case 17:
                ((Game) game).subScreen.paint(graphics);
                break;
        }
    }

    /**
     * Per-tick logic: advances the cursor animation, rebuilds the page when a tab change is
     * pending, and on the equipment page recomputes the comparison marks every tick.
     */
    public final void update() {
        if (!inMenuBar) {
            cursorAnimation.update();
        }
        // A tab change starts the new page at its first row; each case sets menuState and fills
        // itemList for that page.
        if (redrawNeeded) {
            redrawNeeded = false;
            scrollOffset = 0;
            cursorRow = 0;
            switch (mainMenuIndex) {
                case 0:
                    menuState = 0;
                    popupMode = 0;
                    listFocused = false;
                    break;
                case 1:
                    menuState = 1;
                    selectedItem = null;
                    selectedCategory = -1;
                    // The equipment page starts on slot 0, whose list uses item type 10, with the
                    // unequip row inserted at index 0. Focus starts in the slot column
                    // (selectedCategory -1).
                    ItemUtil.fillList(new short[]{10}, itemList);
                    itemList.insertElementAt(new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                    listFocused = true;
                    break;
                case 2:
                    menuState = 2;
                    selectedItem = null;
                    selectedCategory = 0;
                    // The bag starts on category 0: item types 0-7, sorted.
                    ItemUtil.fillSorted(new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                    listFocused = true;
                    break;
                case 3:
                    // The upgrade page lists the selected member's technique ids; subSlot -1 and a
                    // null selectedItem keep it in list view.
                    ItemUtil.fillFromIds(((Character) ((Game) game).gameState.members.elementAt(selectedMember)).techniques, itemList, 0);
                    selectedItem = null;
                    selectedCategory = -1;
                    subSlot = -1;
                    menuState = 3;
                    listFocused = true;
                    break;
                case 4:
                    // Page 4 starts on category 0.
                    selectedCategory = 0;
                    menuState = 4;
                    break;
                case 5:
                    menuState = 5;
                    break;
                case 6:
                    // Stores the volume for state 6, in the same way the settings entry does.
                    StringUtil.savedVolume = StringUtil.volume;
                    menuState = 6;
                    break;
                default:
                    break;
            }
        }
        switch (menuState) {
            case 0:
                return;
            case 1:
                // Marks apply only while a candidate item row (not the unequip row) is
                // highlighted; otherwise all six are cleared.
                if (selectedCategory != -1 && scrollOffset + cursorRow != 0) {
                    // First six entries: highlighted item, last six: currently equipped item
                    int[] compare = new int[12];
                    // The highlighted candidate is re-read every tick, so the marks follow the
                    // cursor.
                    selectedItem = ((InventoryItem) itemList.elementAt(scrollOffset + cursorRow));
                    short[] attributes = selectedItem.attributes;
                    // Attributes from index 2 are read as (code, value, third) triples, stopping
                    // before the five trailing fields. Codes 2, 4, 6, 7, 8 and 9 go to
                    // compare[0]-[5]; a triple 6, 15 stores 15 in compare[2]. Other codes are
                    // skipped, and stats that are not present stay 0.
                    for (int i = 2; attributes != null && i < attributes.length - 5; i += 3) {
                        switch (attributes[i]) {
                            case 2:
                                compare[0] = attributes[i + 1];
                                break;
                            case 4:
                                compare[1] = attributes[i + 1];
                                break;
                            case 6:
                                compare[2] = attributes[i + 1];
                                break;
                            case 7:
                                compare[3] = attributes[i + 1];
                                break;
                            case 8:
                                compare[4] = attributes[i + 1];
                                break;
                            case 9:
                                compare[5] = attributes[i + 1];
                                break;
                        }
                    }
                    Character character;
                    // The slot index is the item type minus 10, so types 10-14 map to slots 0-4.
                    // An empty slot (0) leaves the equipped half at 0.
                    if ((character =
                            ((Character) ((Game) game).gameState.members.elementAt(selectedMember))).equipment[selectedItem.type - 10] > 0) {
                        short[] equippedAttributes = ItemUtil.findItem(
                                character.equipment[selectedItem.type - 10]).attributes;
                        for (int i = 2; equippedAttributes != null && i < equippedAttributes.length - 5; i += 3) {
                            switch (equippedAttributes[i]) {
                                case 2:
                                    compare[6] = equippedAttributes[i + 1];
                                    break;
                                case 4:
                                    compare[7] = equippedAttributes[i + 1];
                                    break;
                                case 6:
                                    compare[8] = equippedAttributes[i + 1];
                                    break;
                                case 7:
                                    compare[9] = equippedAttributes[i + 1];
                                    break;
                                case 8:
                                    compare[10] = equippedAttributes[i + 1];
                                    break;
                                case 9:
                                    compare[11] = equippedAttributes[i + 1];
                                    break;
                            }
                        }
                    }
                    // The mark is ';' when the candidate's value is higher, '<' when lower, and
                    // empty when equal; with 15 against 10 in compare[2] and compare[8], mark 2
                    // becomes ';'. drawCharacterPanel appends mark i to the stat with the same
                    // code.
                    for (int i = 0; i < 6; i++) {
                        statDeltaMarks[i] = "";
                        if (compare[i] != compare[i + 6]) {
                            if (compare[i] > compare[i + 6]) {
                                statDeltaMarks[i] = ";";
                            } else {
                                statDeltaMarks[i] = "<";
                            }
                        }
                    }
                    break;
                } else {
                    for (int i = 0; i < 6; i++) {
                        statDeltaMarks[i] = "";
                    }
                    break;
                }
            case 2:
                return;
            case 3:
                return;
            case 4:
                return;
            case 5:
                return;
            case 6:
                return;
            case 10:
                return;
            case 11:
                return;
            case 12:
                return;
            case 13:
                return;
            // Delegated states hand the tick to game.subScreen.
            case 14:
            case 15:
            case 16:
            case 17:
                ((Game) game).subScreen.update();
        }
    }

    /**
     * Handles one key; nothing happens while gameState.busy is set or a dialog is pending. The key
     * is mapped to an action code. In the menu bar it moves between tabs; otherwise it is routed
     * by menuState, and on the first page also by popupMode. As used below, action 1 moves up, 6
     * down, 2 left, 5 right, -6 and 8 confirm, and -7 goes back.
     */
    public final void keyPressed(int keyCode) {
        if (!((Game) game).gameState.busy && ((Game) game).gameState.script.dialog.pending <= 0) {
            int action = mapKey(keyCode);
            // Menu bar: left and right change the tab, confirm or down enters the page, and -7
            // runs the stage command.
            if (inMenuBar) {
                switch (action) {
                    // Back from the menu bar issues runCommand stage 4 0 with false; the menu
                    // changes none of its own fields here.
                    case -7: {
                        ((Game) game).gameState.runCommand(
                                new String[]{"stage", "4", "0"}, false);
                        break;
                    }
                    case -6:
                    case 8:
                        // Tab index 7 runs the same stage command instead of entering a page.
                        if (mainMenuIndex == 7) {
                            ((Game) game).gameState.runCommand(
                                    new String[]{"stage", "4", "0"}, false);
                            return;
                        }
                        if (mainMenuIndex != 7) {
                            inMenuBar = false;
                            return;
                        }
                        break;
                    // Left and right wrap across the six tabs; the page is rebuilt on the next
                    // update.
                    case 2:
                        if (--mainMenuIndex < 0) {
                            mainMenuIndex = 5;
                        }
                        redrawNeeded = true;
                        return;
                    case 5:
                        if (++mainMenuIndex > 5) {
                            mainMenuIndex = 0;
                        }
                        redrawNeeded = true;
                        return;
                    case 6:
                        if (mainMenuIndex != 7) {
                            inMenuBar = false;
                            return;
                        }
                        break;
                }
                return;
            }
            // This label lets popup branches leave the whole menuState switch with break
            // menuSwitch.
            menuSwitch:
            switch (menuState) {
                case 0:
                    switch (popupMode) {
                        case 0:
                            switch (action) {
                                case -7:
                                    inMenuBar = true;
                                    break;
                                case -6:
                                case 8:
                                    // Only rows whose stateFlags entry is 1 open the action popup,
                                    // starting on option 0; listFocused marks the popup as open.
                                    if (Game.skillTable.stateFlags[scrollOffset + cursorRow] == 1) {
                                        listFocused = true;
                                        popupCursor = 0;
                                        popupMode = 1;
                                        return;
                                    }
                                    break;
                                case 1:
                                    // Up scrolls when the cursor is at the top of a scrolled
                                    // window, and otherwise moves the cursor; moving above row 0
                                    // returns focus to the menu bar.
                                    if (cursorRow == 0 && scrollOffset > 0) {
                                        scrollOffset--;
                                    } else if (--cursorRow < 0) {
                                        inMenuBar = true;
                                        cursorRow = 0;
                                    }
                                    textScrollOffset = -20;
                                    return;
                                case 2:
                                    // Switching member changes roleIndex in paint, so the linked
                                    // row and popup labels follow the new member.
                                    if (--selectedMember < 0) {
                                        selectedMember = ((Game) game).gameState.members.size() - 1;
                                        return;
                                    }
                                    break;
                                case 5:
                                    if (++selectedMember > ((Game) game).gameState.members.size() - 1) {
                                        selectedMember = 0;
                                        return;
                                    }
                                    break;
                                case 6: {
                                    // lastRow is the last visible row for the nameFrameHeight + 2
                                    // pitch. At lastRow with more rows below, the window scrolls;
                                    // otherwise the cursor moves, clamped to lastRow, or to the
                                    // last table row if the table is shorter. With 4 visible rows
                                    // and 10 table rows, scrolling stops when scrollOffset is 6,
                                    // since 6 + 3 is row 9.
                                    int lastRow = mainAnimation.boxHeight(mainAnimation.getAction(), 1) / (
                                            nameFrameHeight + 2) - 1;
                                    if (cursorRow == lastRow
                                            && scrollOffset + cursorRow < Game.skillTable.extraKinds.length - 1) {
                                        scrollOffset++;
                                    } else if (Game.skillTable.extraKinds.length > lastRow) {
                                        cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                                    } else {
                                        cursorRow = ++cursorRow > Game.skillTable.extraKinds.length - 1
                                                ? Game.skillTable.extraKinds.length - 1
                                                : cursorRow;
                                    }
                                    textScrollOffset = -20;
                                    return;
                                }
                            }
                            return;
                        // Action popup: up and down clamp the option to 0-2 without wrap, and back
                        // closes the popup.
                        case 1:
                            switch (action) {
                                case -7:
                                    listFocused = false;
                                    popupMode = 0;
                                    break;
                                case -6:
                                case 8:
                                    switch (popupCursor) {
                                        case 0:
                                            // Option 0 opens the link confirmation when the row is
                                            // not linked to this member's role. If it already is,
                                            // the unlink happens at once and the popup closes.
                                            if (Game.skillTable.slotOwners[((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId - 1] != scrollOffset + cursorRow) {
                                                popupMode = 2;
                                                // break menuSwitch leaves the outer menuState switch,
                                                // skipping the return paths of the inner switches.
                                                break menuSwitch;
                                            }
                                            Game.skillTable.unlink(
                                                    scrollOffset + cursorRow,
                                                    ((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId);
                                            listFocused = false;
                                            popupMode = 0;
                                            break;
                                        case 1:
                                            // Option 1 opens the learn prompt only when extraFlags
                                            // for this row and role is -1; otherwise an info
                                            // message is run and the action popup stays open.
                                            if (Game.skillTable.extraFlags[scrollOffset + cursorRow][((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId - 1] == -1) {
                                                popupMode = 3;
                                                break menuSwitch;
                                            }
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u4eba\u7269\u5df2\u4e60\u5f97\u6b64\u4ed9\u672f", "20", "1"},
                                                    false);
                                            break menuSwitch;
                                        case 2:
                                            // Option 2 opens the upgrade prompt, starting on
                                            // choice 0, while the level is below levelCounts - 1;
                                            // at that level an info message is run instead.
                                            if (StringUtil.artifactLevels[scrollOffset + cursorRow] < Game.skillTable.levelCounts[scrollOffset + cursorRow] - 1) {
                                                popupSelect = 0;
                                                popupMode = 4;
                                                break menuSwitch;
                                            }
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u6cd5\u5b9d\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7", "20", "1"},
                                                    false);
                                            break menuSwitch;
                                    }
                                    return;
                                case 1:
                                    if (--popupCursor < 0) {
                                        popupCursor = 0;
                                        return;
                                    }
                                    return;
                                case 6:
                                    if (++popupCursor > 2) {
                                        popupCursor = 2;
                                        return;
                                    }
                                    return;
                            }
                            return;
                        // Link confirmation: back returns to the action popup, and confirm links
                        // the row to the role and closes everything.
                        case 2:
                            switch (action) {
                                case -7:
                                    popupMode = 1;
                                    break;
                                case -6:
                                case 8:
                                    Game.skillTable.link(
                                            scrollOffset + cursorRow,
                                            ((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId);
                                    listFocused = false;
                                    popupMode = 0;
                                    return;
                            }
                            return;
                        // Learn prompt: back returns to the action popup, and confirm calls
                        // buyItem with the row and the member.
                        case 3:
                            switch (action) {
                                case -7:
                                    popupMode = 1;
                                    break;
                                case -6:
                                case 8:
                                    // buyItem result 0, 1 or 2 selects which info message is
                                    // shown. The popup closes whatever the result.
                                    switch (Game.skillTable.buyItem(
                                            scrollOffset + cursorRow, ((Character) ((Game) game).gameState.members.elementAt(selectedMember)))) {
                                        case 0: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u4eba\u7269\u5df2\u4e60\u5f97\u6b64\u4ed9\u672f", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 1: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u4fee\u4e3a\u4e0d\u8db3\uff01", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 2: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u4eba\u7269\u4e60\u5f97\u4ed9\u672f\u6210\u529f", "20", "1"},
                                                    false);
                                            break;
                                        }
                                    }
                                    // listFocused and popupMode are reset so the list cursor and
                                    // arrows return.
                                    listFocused = false;
                                    popupMode = 0;
                                    return;
                            }
                            return;
                        // Upgrade prompt: left picks choice 0 and right picks choice 1; confirm
                        // passes the choice to checkUpgrade.
                        case 4:
                            switch (action) {
                                case -7:
                                    popupMode = 1;
                                    return;
                                case -6:
                                case 8:
                                    // Each result 0-5 runs its own fixed info message; result 2's
                                    // message begins with one of two strings chosen by
                                    // popupSelect. The prompt closes for any result.
                                    switch (Game.skillTable.checkUpgrade(
                                            scrollOffset + cursorRow, popupSelect)) {
                                        case 0: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u6cd5\u5b9d\u672a\u83b7\u5f97", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 1: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u4fee\u4e3a\u4e0d\u8db3\uff01", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 2: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        new StringBuffer().append(
                                                                popupSelect == 0
                                                                        ? "\u7384\u7389\u7ed3\u6676"
                                                                        : "\u7384\u7389\u788e\u7247")
                                                                .append("\u4e0d\u8db3").toString(),
                                                        "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 3: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u6cd5\u5b9d\u5df2\u5347\u81f3\u6700\u9ad8\u7ea7", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 4: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u6cd5\u5b9d\u5347\u7ea7\u5931\u8d25", "20", "1"},
                                                    false);
                                            break;
                                        }
                                        case 5: {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u5f53\u524d\u6cd5\u5b9d\u5347\u7ea7\u6210\u529f", "20", "1"},
                                                    false);
                                            break;
                                        }
                                    }
                                    listFocused = false;
                                    popupMode = 0;
                                    return;
                                case 2:
                                    popupSelect = 0;
                                    return;
                                case 5:
                                    popupSelect = 1;
                                    return;
                            }
                    }
                    return;
                // Equipment page: with selectedCategory -1, keys move between slots; otherwise
                // they move between candidates for slot selectedCategory.
                case 1: {
                    // Slot i lists item type 10 + i, the inverse of the type - 10 slot index used
                    // when comparing and equipping.
                    short[][] slotTypes = new short[][]{
                        {10}, {11}, {12}, {13}, {14}};
                    if (selectedCategory == -1) {
                        switch (action) {
                            case -7:
                                selectedItem = null;
                                inMenuBar = true;
                                return;
                            case -6:
                            case 8:
                                // Confirming a slot makes it the selected one; itemList already
                                // holds that slot's candidates from the last cursor move.
                                selectedCategory = cursorRow;
                                cursorRow = 0;
                                break;
                            case 1:
                                // Each move refills itemList for the new slot and puts the unequip
                                // row back at index 0; moving above slot 0 returns focus to the
                                // menu bar.
                                if (--cursorRow < 0) {
                                    cursorRow = 0;
                                    selectedItem = null;
                                    inMenuBar = true;
                                    return;
                                }
                                ItemUtil.fillList(slotTypes[cursorRow], itemList);
                                itemList.insertElementAt(
                                        new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                return;
                            case 2:
                                if (--selectedMember < 0) {
                                    selectedMember = ((Game) game).gameState.members.size() - 1;
                                    return;
                                }
                                break;
                            case 5:
                                if (++selectedMember > ((Game) game).gameState.members.size() - 1) {
                                    selectedMember = 0;
                                    return;
                                }
                                break;
                            case 6:
                                // Clamped at equipSlotCount - 1, which has to stay within the five
                                // rows of slotTypes.
                                if (++cursorRow > StringUtil.equipSlotCount - 1) {
                                    cursorRow = StringUtil.equipSlotCount - 1;
                                }
                                ItemUtil.fillList(slotTypes[cursorRow], itemList);
                                itemList.insertElementAt(
                                        new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                return;
                        }
                        return;
                    }
                    switch (action) {
                        // Back returns to the slot column at slot 0 and reloads slot 0's
                        // candidates.
                        case -7:
                            selectedCategory = -1;
                            scrollOffset = 0;
                            cursorRow = 0;
                            selectedItem = null;
                            ItemUtil.fillList(slotTypes[cursorRow], itemList);
                            itemList.insertElementAt(
                                    new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                            return;
                        case -6:
                        case 8: {
                            Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                            // Row 0 unequips: equip is called with false for the worn item, and
                            // the slot is then cleared. An empty slot does nothing; otherwise
                            // focus returns to slot 0.
                            if (scrollOffset + cursorRow == 0) {
                                if (character.equipment[selectedCategory] != 0) {
                                    selectedItem = ItemUtil.findItem(
                                            character.equipment[selectedCategory]);
                                    character.equip(selectedItem, false);
                                    character.equipment[selectedCategory] = 0;
                                    selectedCategory = -1;
                                    scrollOffset = 0;
                                    cursorRow = 0;
                                    ItemUtil.fillList(slotTypes[cursorRow], itemList);
                                    itemList.insertElementAt(
                                            new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                    return;
                                }
                                break;
                            } else {
                                selectedItem = ((InventoryItem) itemList.elementAt(
                                        scrollOffset + cursorRow));
                                // attributes[1] must match the member's job unless it is 0, which
                                // any job can equip.
                                if (selectedItem.attributes[1] != character.job
                                        && selectedItem.attributes[1] != 0) {
                                    ((Game) game).gameState.runCommand(
                                            new String[]{
                                                "info",
                                                "\u804c\u4e1a\u9519\u8bef\uff0c\u65e0\u6cd5\u88c5\u5907", "20", "1"},
                                            false);
                                    return;
                                }
                                // The required level at attributes[length - 5] is compared with
                                // getAttribute(0, 0).
                                if (selectedItem.attributes[selectedItem.attributes.length - 5] > character.getAttribute(0, 0)) {
                                    ((Game) game).gameState.runCommand(
                                            new String[]{
                                                "info",
                                                "\u7b49\u7ea7\u4e0d\u8db3\uff0c\u65e0\u6cd5\u88c5\u5907", "20", "1"},
                                            false);
                                    return;
                                }
                                // After equipping, focus returns to the slot column at slot 0 with
                                // its candidates reloaded.
                                character.equip(selectedItem, true);
                                selectedCategory = -1;
                                scrollOffset = 0;
                                cursorRow = 0;
                                ItemUtil.fillList(slotTypes[cursorRow], itemList);
                                itemList.insertElementAt(
                                        new String[]{"\u5378\u4e0b\u88c5\u5907"}, 0);
                                break;
                            }
                        }
                        // Up stops at row 0 without leaving the candidate list.
                        case 1:
                            if (cursorRow == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else {
                                cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                            }
                            textScrollOffset = -20;
                            return;
                        // Down uses the 20 px row pitch of box 1, with the same scroll-or-clamp
                        // rule as the first page.
                        case 6: {
                            int lastRow = mainAnimation.boxHeight(mainAnimation.getAction(), 1) / 20 - 1;
                            if (cursorRow == lastRow
                                    && scrollOffset + cursorRow < itemList.size() - 1) {
                                scrollOffset++;
                            } else if (itemList.size() > lastRow) {
                                cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            } else {
                                cursorRow = ++cursorRow > itemList.size() - 1
                                        ? itemList.size() - 1
                                        : cursorRow;
                            }
                            textScrollOffset = -20;
                            return;
                        }
                    }
                    return;
                }
                // Bag page: listFocused means the category row has focus; otherwise keys act on
                // the item list.
                case 2: {
                    // Item types for the three categories, in the same order as the bag name
                    // frames.
                    short[][] categoryTypes = new short[][]{
                        {0, 1, 2, 3, 4, 5, 6, 7}, {10, 11, 12, 13, 14}, {30, 31}};
                    if (listFocused) {
                        switch (action) {
                            // Back returns to the menu bar with the bag tab highlighted.
                            case -7:
                                inMenuBar = true;
                                mainMenuIndex = 2;
                                break;
                            case -6:
                            case 8:
                                // Confirm moves focus into the list only when the category has
                                // items.
                                if (itemList.size() > 0) {
                                    listFocused = false;
                                    return;
                                }
                                break;
                            // Up changes category and reloads it from the top; going above
                            // category 0 keeps 0 and returns focus to the menu bar.
                            case 1:
                                if (--selectedCategory < 0) {
                                    selectedCategory = 0;
                                    inMenuBar = true;
                                }
                                scrollOffset = 0;
                                cursorRow = 0;
                                textScrollOffset = -20;
                                ItemUtil.fillSorted(categoryTypes[selectedCategory], itemList, 0);
                                return;
                            case 2:
                                if (--selectedMember < 0) {
                                    selectedMember = ((Game) game).gameState.members.size() - 1;
                                    return;
                                }
                                break;
                            case 5:
                                if (++selectedMember > ((Game) game).gameState.members.size() - 1) {
                                    selectedMember = 0;
                                    return;
                                }
                                break;
                            // Down moves to the next category, clamped at 2, and reloads it from
                            // the top.
                            case 6:
                                if (++selectedCategory > 2) {
                                    selectedCategory = 2;
                                }
                                scrollOffset = 0;
                                cursorRow = 0;
                                textScrollOffset = -20;
                                ItemUtil.fillSorted(categoryTypes[selectedCategory], itemList, 0);
                                return;
                        }
                        return;
                    }
                    switch (action) {
                        // Back or left returns focus to the category row.
                        case -7:
                        case 2:
                            listFocused = true;
                            break;
                        case -6:
                        case 8:
                            // Category 0 items are used: types 0 and 2 on the selected member,
                            // types 1, 3 and 6 on every member; other types do nothing.
                            if (selectedCategory == 0 && itemList.size() > 0) {
                                selectedItem = ((InventoryItem) itemList.elementAt(
                                        scrollOffset + cursorRow));
                                switch (selectedItem.type) {
                                    case 0:
                                    case 2: {
                                        Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                                        // Type 2 requires character.specialForm to be set, and
                                        // other types require it to be clear.
                                        if (selectedItem.type == 2 && !character.specialForm) {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u65e0\u6cd5\u4f7f\u7528\uff01", "20", "1"},
                                                    false);
                                            return;
                                        }
                                        if (character.specialForm && selectedItem.type != 2) {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u65e0\u6cd5\u4f7f\u7528\uff01", "20", "1"},
                                                    false);
                                            return;
                                        }
                                        // A type 0 item with only attributes[2] non-zero is
                                        // refused when getAttribute(3, 0) has reached
                                        // getStat(character, 2, 3). The next check does the same
                                        // for attributes[3] with attribute 5 and stat 4, and the
                                        // third refuses an item with both set when both values
                                        // have reached their limits.
                                        if (character.getAttribute(3, 0) >= Game.skillTable.getStat(
                                                character, 2, 3) && selectedItem.attributes[2] != 0
                                                && selectedItem.attributes[3] == 0 && selectedItem.type == 0) {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u65e0\u6cd5\u4f7f\u7528\uff01", "20", "1"},
                                                    false);
                                            return;
                                        }
                                        if (character.getAttribute(5, 0) >= Game.skillTable.getStat(
                                                character, 4, 3) && selectedItem.attributes[2] == 0
                                                && selectedItem.attributes[3] != 0 && selectedItem.type == 0) {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u65e0\u6cd5\u4f7f\u7528\uff01", "20", "1"},
                                                    false);
                                            return;
                                        }
                                        if (character.getAttribute(5, 0) >= Game.skillTable.getStat(
                                                character, 4, 3) && character.getAttribute(3, 0) >= Game.skillTable.getStat(
                                                character, 2, 3) && selectedItem.attributes[2] != 0
                                                && selectedItem.attributes[3] != 0 && selectedItem.type == 0) {
                                            ((Game) game).gameState.runCommand(
                                                    new String[]{
                                                        "info",
                                                        "\u65e0\u6cd5\u4f7f\u7528\uff01", "20", "1"},
                                                    false);
                                            return;
                                        }
                                        // useItem applies the item, ItemUtil.removeItem is called
                                        // with its id and -1, and the list is rebuilt.
                                        character.useItem(selectedItem);
                                        ItemUtil.removeItem(selectedItem.id, -1);
                                        selectedItem = null;
                                        ItemUtil.fillSorted(
                                                new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                                        // If the rebuilt list no longer reaches the highlighted
                                        // row, the window scrolls up one when scrolled, and
                                        // otherwise the cursor steps up; a 4-row list shrinking to
                                        // 3 with the cursor on row 3 moves the cursor to row 2.
                                        if (itemList.size() <= cursorRow + scrollOffset) {
                                            if (scrollOffset != 0) {
                                                scrollOffset--;
                                                return;
                                            }
                                            cursorRow--;
                                        }
                                        break;
                                    }
                                    case 1:
                                    case 3:
                                    // Party items call useItem for each member in order, then the
                                    // cursor resets to the top.
                                    case 6: {
                                        for (int member = 0; member < ((Game) game).gameState.members.size(); member++) {
                                            ((Character) ((Game) game).gameState.members.elementAt(
                                                    member)).useItem(selectedItem);
                                        }
                                        ItemUtil.removeItem(selectedItem.id, -1);
                                        selectedItem = null;
                                        ItemUtil.fillSorted(
                                                new short[]{0, 1, 2, 3, 4, 5, 6, 7}, itemList, 0);
                                        scrollOffset = 0;
                                        cursorRow = 0;
                                        return;
                                    }
                                }
                                return;
                            }
                            // Category 2 items of type 31 whose effect[0] is 64 run a trigger
                            // command with effect[1], passing true.
                            if (selectedCategory == 2 && itemList.size() > 0) {
                                selectedItem = ((InventoryItem) itemList.elementAt(
                                        scrollOffset + cursorRow));
                                if (selectedItem.type == 31 && selectedItem.effect[0] == 64) {
                                    ((Game) game).gameState.runCommand(
                                            new String[]{
                                                "trigger",
                                                String.valueOf(selectedItem.effect[1])},
                                            true);
                                    return;
                                }
                            }
                            break;
                        // Up above row 0 returns focus to the category row.
                        case 1:
                            if (cursorRow == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else if (--cursorRow < 0) {
                                listFocused = false;
                                cursorRow = 0;
                            }
                            textScrollOffset = -20;
                            return;
                        // Down uses the 20 px pitch of box 0.
                        case 6: {
                            int lastRow = mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20 - 1;
                            if (cursorRow == lastRow
                                    && scrollOffset + cursorRow < itemList.size() - 1) {
                                scrollOffset++;
                            } else if (itemList.size() > lastRow) {
                                cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            } else {
                                cursorRow = ++cursorRow > itemList.size() - 1 ? itemList.size() - 1 : cursorRow;
                            }
                            textScrollOffset = -20;
                            return;
                        }
                    }
                    return;
                }
                // Upgrade page: list view while neither selectedItem nor subSlot is set, and
                // detail view otherwise.
                case 3:
                    if (selectedItem == null && subSlot == -1) {
                        switch (action) {
                            case -7:
                                inMenuBar = true;
                                return;
                            case -6:
                            case 8:
                                // Confirm does nothing when the member has no items and no skill
                                // slots.
                                if (itemList.size()
                                        + Game.skillTable.slotCounts[((Character) ((Game) game).gameState.members.elementAt(selectedMember)).roleId - 1] == 0) {
                                    return;
                                }
                                // A skill row opens the detail view through subSlot, and an item
                                // row through selectedItem.
                                if (scrollOffset + cursorRow >= itemList.size()) {
                                    subSlot = scrollOffset + cursorRow - itemList.size();
                                    return;
                                }
                                selectedItem = ((InventoryItem) itemList.elementAt(
                                        scrollOffset + cursorRow));
                                break;
                            case 1:
                                if (cursorRow == 0 && scrollOffset > 0) {
                                    scrollOffset--;
                                } else if (--cursorRow < 0) {
                                    inMenuBar = true;
                                    cursorRow = 0;
                                }
                                textScrollOffset = -20;
                                return;
                            // Changing member reloads that member's technique ids and starts at
                            // the top.
                            case 2:
                                if (--selectedMember < 0) {
                                    selectedMember = ((Game) game).gameState.members.size() - 1;
                                }
                                ItemUtil.fillFromIds(((Character) ((Game) game).gameState.members.elementAt(selectedMember)).techniques, itemList, 0);
                                cursorRow = 0;
                                scrollOffset = 0;
                                textScrollOffset = -20;
                                return;
                            case 5:
                                if (++selectedMember > ((Game) game).gameState.members.size() - 1) {
                                    selectedMember = 0;
                                }
                                ItemUtil.fillFromIds(((Character) ((Game) game).gameState.members.elementAt(selectedMember)).techniques, itemList, 0);
                                cursorRow = 0;
                                scrollOffset = 0;
                                textScrollOffset = -20;
                                return;
                            // Down counts items plus the role's skill slots as the list length.
                            case 6: {
                                int lastRow = mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20 - 1;
                                Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                                if (cursorRow == lastRow
                                        && scrollOffset + cursorRow < itemList.size() - 1
                                        + Game.skillTable.slotCounts[character.roleId - 1]) {
                                    scrollOffset++;
                                } else if (itemList.size()
                                        + Game.skillTable.slotCounts[character.roleId - 1] > lastRow) {
                                    cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                                } else {
                                    cursorRow = ++cursorRow > itemList.size() - 1
                                            + Game.skillTable.slotCounts[character.roleId - 1]
                                            ? itemList.size() - 1
                                            + Game.skillTable.slotCounts[character.roleId - 1]
                                            : cursorRow;
                                }
                                textScrollOffset = -20;
                                return;
                            }
                        }
                        return;
                    }
                    // Detail view: back closes it, and confirm tries to buy the next level.
                    switch (action) {
                        case -7:
                            selectedItem = null;
                            subSlot = -1;
                            return;
                        case -6:
                        case 8: {
                            Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                            short level;
                            int maxLevel;
                            short nextId;
                            short cost;
                            // The row under the cursor tells an item from a skill slot; the cursor
                            // does not move in detail view, so this matches how the view was
                            // opened.
                            if (scrollOffset + cursorRow <= itemList.size() - 1) {
                                // The required level is read from the next level's item, not the
                                // current one.
                                short requiredLevel = ItemUtil.findItem(
                                        selectedItem.attributes[selectedItem.attributes.length - 2]).attributes[ItemUtil.findItem(
                                        selectedItem.attributes[selectedItem.attributes.length - 2]).attributes.length - 5];
                                level = selectedItem.attributes[selectedItem.attributes.length - 4];
                                maxLevel = selectedItem.attributes[selectedItem.attributes.length - 3];
                                nextId = selectedItem.attributes[selectedItem.attributes.length - 2];
                                cost = selectedItem.attributes[selectedItem.attributes.length - 1];
                                if (requiredLevel > character.getAttribute(0, 0)) {
                                    ((Game) game).gameState.runCommand(
                                            new String[]{
                                                "info",
                                                new StringBuffer().append(
                                                        "\u7b49\u7ea7\u4e0d\u8db3\uff01\\n\u9700\u8981").append(
                                                        requiredLevel).append("\u7ea7").toString(), "20", "1"},
                                            false);
                                    return;
                                }
                            } else {
                                // Skill slots use slotStates as the level, subCounts - 1 as the
                                // maximum, and upgradePrices at the current level as the cost.
                                byte skillIndex = Game.skillTable.slotIndices[character.roleId - 1][subSlot];
                                level = Game.skillTable.slotStates[character.roleId - 1][skillIndex];
                                maxLevel = Game.skillTable.subCounts[skillIndex] - 1;
                                nextId = 0;
                                cost = Game.skillTable.upgradePrices[skillIndex][level];
                            }
                            // A maximum level or too little money each runs an info message and
                            // leaves the view open; otherwise the cost is taken from
                            // gameState.money.
                            if (level == maxLevel) {
                                ((Game) game).gameState.runCommand(
                                        new String[]{
                                            "info", "\u5df2\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7\uff01", "20",
                                            "1"}, false);
                                return;
                            }
                            if (cost > ((Game) game).gameState.money) {
                                ((Game) game).gameState.runCommand(
                                        new String[]{"info", "\u91d1\u94b1\u4e0d\u8db3\uff01", "20", "1"},
                                        false);
                                return;
                            }
                            ((Game) game).gameState.money -= cost;
                            // An item upgrade replaces the first matching id in techniques with
                            // the next item id, scanning until a 0 entry, and then reloads the
                            // list.
                            if (scrollOffset + cursorRow <= itemList.size() - 1) {
                                for (int slot = 0; slot < character.techniques.length && character.techniques[slot] != 0; slot++) {
                                    if (character.techniques[slot] == selectedItem.id) {
                                        character.techniques[slot] = nextId;
                                        ItemUtil.fillFromIds(character.techniques, itemList, 0);
                                        break;
                                    }
                                }
                            } else {
                                // A skill upgrade raises slotStates by one and passes the new
                                // level's four bonuses to modifyAttribute for attribute codes 2,
                                // 4, 6 and 7.
                                int role = character.roleId - 1;
                                byte skillIndex = Game.skillTable.slotIndices[role][scrollOffset + cursorRow
                                        - itemList.size()];
                                Game.skillTable.slotStates[role][skillIndex]++;
                                character.modifyAttribute(2, 3, Game.skillTable.strengthBonuses[skillIndex][Game.skillTable.slotStates[role][skillIndex]], false);
                                character.modifyAttribute(4, 3, Game.skillTable.spiritBonuses[skillIndex][Game.skillTable.slotStates[role][skillIndex]], false);
                                character.modifyAttribute(6, 0, Game.skillTable.attackBonuses[skillIndex][Game.skillTable.slotStates[role][skillIndex]], false);
                                character.modifyAttribute(7, 0, Game.skillTable.defenseBonuses[skillIndex][Game.skillTable.slotStates[role][skillIndex]], false);
                            }
                            // Success closes the detail view and returns to the list.
                            selectedItem = null;
                            subSlot = -1;
                            break;
                        }
                    }
                    return;
                // Page 4: left and right cycle the five categories with wrap and reset the list to
                // the top.
                case 4:
                    switch (action) {
                        case -7:
                            inMenuBar = true;
                            break;
                        case 1:
                            if (cursorRow == 0 && scrollOffset > 0) {
                                scrollOffset--;
                            } else if (--cursorRow < 0) {
                                inMenuBar = true;
                                cursorRow = 0;
                            }
                            textScrollOffset = -20;
                            return;
                        case 2:
                            selectedCategory--;
                            if (selectedCategory < 0) {
                                selectedCategory = 4;
                            }
                            scrollOffset = 0;
                            cursorRow = 0;
                            return;
                        case 5:
                            selectedCategory++;
                            if (selectedCategory >= 5) {
                                selectedCategory = 0;
                            }
                            scrollOffset = 0;
                            cursorRow = 0;
                            return;
                        // Down scrolls or clamps against the category's entry count.
                        case 6: {
                            int lastRow = mainAnimation.boxHeight(mainAnimation.getAction(), 0) / 20 - 1;
                            if (cursorRow == lastRow
                                    && scrollOffset + cursorRow < ((Game) game).items.categoryEntries[selectedCategory].length - 1) {
                                scrollOffset++;
                            } else if (((Game) game).items.categoryEntries[selectedCategory].length > lastRow) {
                                cursorRow = ++cursorRow > lastRow ? lastRow : cursorRow;
                            } else {
                                cursorRow = ++cursorRow > ((Game) game).items.categoryEntries[selectedCategory].length - 1
                                        ? ((Game) game).items.categoryEntries[selectedCategory].length - 1
                                        : cursorRow;
                            }
                            textScrollOffset = -20;
                            return;
                        }
                    }
                    return;
                // System page: scrollOffset is the entry index 0-4.
                case 5:
                    switch (action) {
                        case -7:
                            inMenuBar = true;
                            break;
                        case -6:
                        case 8:
                            switch (scrollOffset) {
                                case 0: {
                                    // Save writes slot 1 with game.saveData.payload and reports
                                    // success or failure with an info message.
                                    if (((Game) game).gameState.saveGame(
                                            1, ((Game) game).saveData.payload)) {
                                        ((Game) game).gameState.runCommand(
                                                new String[]{
                                                    "info",
                                                    "\u5b58\u6863\u6210\u529f", "20", "1"},
                                                false);
                                        return;
                                    }
                                    ((Game) game).gameState.runCommand(
                                            new String[]{
                                                "info",
                                                "\u65e0\u6cd5\u5b58\u6863", "20", "1"},
                                            false);
                                    return;
                                }
                                // Load runs trigger 2 and then loadGame(1), in that order.
                                case 1: {
                                    ((Game) game).gameState.runCommand(
                                            new String[]{"trigger", "2"}, false);
                                    ((Game) game).gameState.loadGame(1);
                                    return;
                                }
                                // Settings stores the current volume first, so back can restore
                                // it.
                                case 2:
                                    StringUtil.savedVolume = StringUtil.volume;
                                    menuState = 12;
                                    return;
                                case 3:
                                    game.showHelp(true);
                                    return;
                                case 4:
                                    menuState = 13;
                                    break;
                            }
                            return;
                        // Up above entry 0 returns to the menu bar; down stops at entry 4.
                        case 1:
                            scrollOffset--;
                            if (scrollOffset < 0) {
                                inMenuBar = true;
                                scrollOffset = 0;
                                return;
                            }
                            break;
                        case 6:
                            scrollOffset++;
                            if (scrollOffset >= 5) {
                                scrollOffset = 4;
                                return;
                            }
                            break;
                    }
                    return;
                case 10:
                    return;
                case 11:
                    return;
                // Settings: left and right change StringUtil.volume within 0-9 and set the player
                // volume to ten times that; confirm keeps the new value and back restores the
                // saved one, and both return to the system page.
                case 12:
                    switch (action) {
                        // Back restores the saved volume. If the player was muted and the saved
                        // volume is above 0, music restarts with the track captured in init; if
                        // the volume is 0, the player is muted and stopped.
                        case -7:
                            StringUtil.volume = StringUtil.savedVolume;
                            game.player.setVolume(StringUtil.savedVolume * 10);
                            if (game.player.isMuted() && StringUtil.savedVolume > 0) {
                                game.player.setMuted(false);
                                game.player.play(savedTrack, savedLoop);
                            } else if (StringUtil.volume <= 0) {
                                game.player.setMuted(true);
                                game.player.stop();
                            }
                            menuState = 5;
                            return;
                        // Confirm passes 0 to applySettings when the volume is 0, and 1 otherwise.
                        case -6:
                        case 8:
                            if (StringUtil.volume == 0) {
                                StringUtil.applySettings(true, game, 0);
                            } else {
                                StringUtil.applySettings(true, game, 1);
                            }
                            menuState = 5;
                            break;
                        // Reaching 0 while unmuted mutes and pauses the player.
                        case 2:
                            if (StringUtil.volume > 0) {
                                StringUtil.volume--;
                                game.player.setVolume(StringUtil.volume * 10);
                            }
                            if (StringUtil.volume <= 0 && !game.player.isMuted()) {
                                game.player.setMuted(true);
                                game.player.pause();
                                return;
                            }
                            break;
                        // Any press while muted unmutes and restarts the track saved in init, even
                        // at the cap of 9.
                        case 5:
                            if (StringUtil.volume < 9) {
                                StringUtil.volume++;
                                game.player.setVolume(StringUtil.volume * 10);
                            }
                            if (game.player.isMuted()) {
                                game.player.setMuted(false);
                                game.player.play(savedTrack, savedLoop);
                                return;
                            }
                            break;
                    }
                    return;
                // Exit confirmation: back returns to the system page, and only -6, not 8, exits.
                case 13:
                    switch (action) {
                        case -7:
                            menuState = 5;
                            return;
                        case -6:
                            ((Game) game).exitGame();
                            break;
                        default:
                            return;
                    }
                    break;
            }
        }
    }

    /**
     * Key releases are ignored.
     */
    public final void keyReleased(int keyCode) {
    }

    /**
     * Draws a member's panel at (x, y) with action 1: the portrait, level, strength, spirit and
     * experience bars with their numbers, and four stat boxes. Marks from statDeltaMarks are
     * appended only on the equipment page, and member arrows are drawn while listFocused is set
     * outside the menu bar.
     */
    private void drawCharacterPanel(Graphics graphics, Character character, int index, int x, int y) {
        mainAnimation.setAction(1);
        mainAnimation.draw(graphics, x, y);
        // Maxima come from skillTable.getStat and current values from getAttribute; attribute 0 is
        // the level that indexes the experience thresholds.
        int maxStrength = Game.skillTable.getStat(character, 2, 3);
        int strength = character.getAttribute(3, 0);
        int maxSpirit = Game.skillTable.getStat(character, 4, 3);
        int spirit = character.getAttribute(5, 0);
        int nextExp = ExperienceTable.thresholds[character.getAttribute(0, 0)];
        int exp = character.getAttribute(1, 0);
        // Bar width goes through an integer percentage first: 37 of 50 is 74%, which on a 60 px
        // bar gives 44 px. The maximum is a divisor here, so it must not be 0.
        int strengthWidth = strength * 100 / maxStrength * imgStrengthBar.getWidth() / 100;
        int spiritWidth = spirit * 100 / maxSpirit * imgSpiritBar.getWidth() / 100;
        // nextExp comes from ExperienceTable.thresholds indexed by the current level, so the level
        // must be a valid index into that table.
        int expWidth = exp * 100 / nextExp * imgExpBar.getWidth() / 100;
        // Portrait animation for this member at point 0.
        characterAnimations[index].draw(graphics, x + mainAnimation.pointX(mainAnimation.getAction(), 0), y + mainAnimation.pointY(mainAnimation.getAction(), 0));
        StringUtil.drawNumber(
                graphics, imgLevelNumbers, character.getAttribute(0, 0),
                x + mainAnimation.pointX(mainAnimation.getAction(), 1), y + mainAnimation.pointY(mainAnimation.getAction(), 1),
                imgLevelNumbers.getWidth() / 10, imgLevelNumbers.getHeight(), 20);
        // The frames are drawn at full size, then the fill strips are clipped to the computed
        // widths.
        graphics.drawImage(imgBarFrame, x + mainAnimation.pointX(mainAnimation.getAction(), 2), y + mainAnimation.pointY(mainAnimation.getAction(), 2), 20);
        graphics.drawImage(imgBarFrame, x + mainAnimation.pointX(mainAnimation.getAction(), 3), y + mainAnimation.pointY(mainAnimation.getAction(), 3), 20);
        graphics.drawImage(imgExpBarFrame, x + mainAnimation.pointX(mainAnimation.getAction(), 6), y + mainAnimation.pointY(mainAnimation.getAction(), 6), 20);
        graphics.setClip(x + mainAnimation.pointX(mainAnimation.getAction(), 2), y + mainAnimation.pointY(mainAnimation.getAction(), 2), strengthWidth, imgStrengthBar.getHeight());
        graphics.drawImage(imgStrengthBar, x + mainAnimation.pointX(mainAnimation.getAction(), 2), y + mainAnimation.pointY(mainAnimation.getAction(), 2), 20);
        graphics.setClip(x + mainAnimation.pointX(mainAnimation.getAction(), 3), y + mainAnimation.pointY(mainAnimation.getAction(), 3), spiritWidth, imgSpiritBar.getHeight());
        graphics.drawImage(imgSpiritBar, x + mainAnimation.pointX(mainAnimation.getAction(), 3), y + mainAnimation.pointY(mainAnimation.getAction(), 3), 20);
        graphics.setClip(x + mainAnimation.pointX(mainAnimation.getAction(), 6), y + mainAnimation.pointY(mainAnimation.getAction(), 6), expWidth, imgExpBar.getHeight());
        graphics.drawImage(imgExpBar, x + mainAnimation.pointX(mainAnimation.getAction(), 6), y + mainAnimation.pointY(mainAnimation.getAction(), 6), 20);
        // Strength and spirit show current over maximum; on the equipment page the mark for that
        // stat is appended to the maximum.
        StringUtil.drawFraction(
                graphics, imgStatDigits, Integer.toString(strength),
                new StringBuffer().append(Integer.toString(maxStrength))
                        .append(menuState == 1 ? statDeltaMarks[0] : "").toString(),
                x + mainAnimation.pointX(mainAnimation.getAction(), 4),
                y + mainAnimation.pointY(mainAnimation.getAction(), 4),
                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight());
        StringUtil.drawFraction(
                graphics, imgStatDigits, Integer.toString(spirit),
                new StringBuffer().append(Integer.toString(maxSpirit))
                        .append(menuState == 1 ? statDeltaMarks[1] : "").toString(),
                x + mainAnimation.pointX(mainAnimation.getAction(), 5),
                y + mainAnimation.pointY(mainAnimation.getAction(), 5),
                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight());
        // Experience is shown over the next threshold.
        StringUtil.drawRatio(
                graphics, imgStatDigits, exp, nextExp,
                x + mainAnimation.pointX(mainAnimation.getAction(), 7),
                y + mainAnimation.pointY(mainAnimation.getAction(), 7),
                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight());
        // Stat boxes use status frames 0, 1, 4 and 5 at points 8-11. The first two add
        // getStat(..., 3) to the base attribute, and the last two add getAttribute(..., 3).
        int firstX = x + mainAnimation.pointX(mainAnimation.getAction(), 8);
        int firstY = y + mainAnimation.pointY(mainAnimation.getAction(), 8);
        graphics.setClip(firstX, firstY, statusWidth, statusFrameHeight);
        graphics.drawImage(imgStatusBox, firstX, firstY, 20);
        StringUtil.drawNumberText(
                graphics, imgFontDigits,
                new StringBuffer()
                        .append(character.getAttribute(6, 0) + Game.skillTable.getStat(character, 6, 3))
                        .append(menuState == 1 ? statDeltaMarks[2] : "").toString(),
                firstX + statusWidth, firstY + 3, imgFontDigits.getWidth() / 14,
                imgFontDigits.getHeight(), 20);
        int secondX = x + mainAnimation.pointX(mainAnimation.getAction(), 9);
        int secondY = y + mainAnimation.pointY(mainAnimation.getAction(), 9);
        graphics.setClip(secondX, secondY, statusWidth, statusFrameHeight);
        graphics.drawImage(imgStatusBox, secondX, secondY - statusFrameHeight, 20);
        StringUtil.drawNumberText(
                graphics, imgFontDigits,
                new StringBuffer()
                        .append(character.getAttribute(7, 0) + Game.skillTable.getStat(character, 7, 3))
                        .append(menuState == 1 ? statDeltaMarks[3] : "").toString(),
                secondX + statusWidth, secondY + 3, imgFontDigits.getWidth() / 14,
                imgFontDigits.getHeight(), 20);
        int thirdX = x + mainAnimation.pointX(mainAnimation.getAction(), 10);
        int thirdY = y + mainAnimation.pointY(mainAnimation.getAction(), 10);
        graphics.setClip(thirdX, thirdY, statusWidth, statusFrameHeight);
        graphics.drawImage(
                imgStatusBox, thirdX, thirdY - (statusFrameHeight << 2), 20);
        StringUtil.drawNumberText(
                graphics, imgFontDigits,
                new StringBuffer()
                        .append(character.getAttribute(8, 0) + character.getAttribute(8, 3))
                        .append(menuState == 1 ? statDeltaMarks[4] : "").toString(),
                thirdX + statusWidth, thirdY + 3, imgFontDigits.getWidth() / 14,
                imgFontDigits.getHeight(), 20);
        int fourthX = x + mainAnimation.pointX(mainAnimation.getAction(), 11);
        int fourthY = y + mainAnimation.pointY(mainAnimation.getAction(), 11);
        graphics.setClip(fourthX, fourthY, statusWidth, statusFrameHeight);
        graphics.drawImage(
                imgStatusBox, fourthX, fourthY - statusFrameHeight * 5, 20);
        StringUtil.drawNumberText(
                graphics, imgFontDigits,
                new StringBuffer()
                        .append(character.getAttribute(9, 0) + character.getAttribute(9, 3))
                        .append(menuState == 1 ? statDeltaMarks[5] : "").toString(),
                fourthX + statusWidth, fourthY + 3, imgFontDigits.getWidth() / 14,
                imgFontDigits.getHeight(), 20);
        // Member arrows sway only here, one step per call, and use arrow frames 2 and 3 at points
        // 12 and 13.
        if (listFocused && !inMenuBar) {
            // The member-switch arrows sway back and forth by a few pixels
            if ((swayOffset += swayForward ? 1 : -1) > 3) {
                swayForward = false;
            } else if (swayOffset < 0) {
                swayForward = true;
            }
            int leftArrowX = x + mainAnimation.pointX(mainAnimation.getAction(), 12) - arrowWidth / 2 + swayOffset;
            int leftArrowY = y + mainAnimation.pointY(mainAnimation.getAction(), 12);
            graphics.setClip(leftArrowX, leftArrowY, arrowWidth, arrowHeight);
            graphics.drawImage(imgArrow, leftArrowX - (arrowWidth << 1), leftArrowY, 20);
            int rightArrowX = x + mainAnimation.pointX(mainAnimation.getAction(), 13) - arrowWidth / 2
                    - swayOffset;
            int rightArrowY = y + mainAnimation.pointY(mainAnimation.getAction(), 13);
            graphics.setClip(rightArrowX, rightArrowY, arrowWidth, arrowHeight);
            graphics.drawImage(imgArrow, rightArrowX - arrowWidth * 3, rightArrowY, 20);
        }
    }

    /**
     * Draws the popup for popupMode over the first page. Each box is centred near the screen
     * centre and sized in character and line units, and the clip is reset at the end.
     */
    private void drawPopup(Graphics graphics, int roleIndex) {
        switch (popupMode) {
            case 1: {
                // Action list box: 4 characters wide and 4 line pitches (lineHeight + 2) tall,
                // around the origin; | 0xff000000 sets the top byte of the panel colour.
                int boxX = originX - (GameHost.charWidth << 1);
                int boxY = originY - (GameHost.lineHeight + 2 << 1);
                StringUtil.drawPanel(
                        graphics, boxX, boxY, GameHost.charWidth << 2,
                        GameHost.lineHeight + 2 << 2, StringUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                for (int option = 0; option < 3; option++) {
                    // Options sit at one half, one and a half and two and a half pitches; with a
                    // 16 px pitch that is 8, 24 and 40 px below the box top. The cursor uses the
                    // same formula with popupCursor.
                    graphics.drawString(
                            popupLabels[Game.skillTable.slotOwners[roleIndex] == (scrollOffset + cursorRow)
                                    ? 1
                                    : 0][option],
                            boxX + GameHost.charWidth * 3 / 2, boxY + (GameHost.lineHeight + 2) * (1
                            + (option << 1)) / 2,
                            20);
                }
                cursorAnimation.draw(
                        graphics,
                        boxX + GameHost.charWidth * 3 / 2,
                        boxY + (GameHost.lineHeight + 2) * (1 + (popupCursor << 1)) / 2);
                break;
            }
            // Link confirmation: the member name centred, then the change each stat would undergo.
            // The change is the highlighted row's value minus that of the row already linked to
            // the role, or the raw value when none is linked.
            case 2: {
                int boxWidth = GameHost.charWidth * 7;
                int boxHeight = (GameHost.lineHeight + 2) * 7;
                int boxX = originX - boxWidth / 2;
                int boxY = originY - boxHeight / 2;
                StringUtil.drawPanel(
                        graphics, boxX, boxY, boxWidth, boxHeight, StringUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                Character character = ((Character) ((Game) game).gameState.members.elementAt(selectedMember));
                graphics.drawString(
                        character.name, originX - character.name.length() * GameHost.charWidth / 2,
                        boxY + (GameHost.lineHeight + 2) / 2, 20);
                switch (Game.skillTable.extraLevels[scrollOffset + cursorRow]) {
                    case 0: {
                        // Example: 30 for the highlighted row against 22 for the linked row gives
                        // 8, drawn as ';8'; zero and negative values get '<'.
                        int attackDelta = Game.skillTable.attackValues[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        if (Game.skillTable.slotOwners[roleIndex] != -1) {
                            attackDelta -= Game.skillTable.attackValues[Game.skillTable.slotOwners[roleIndex]][StringUtil.artifactLevels[Game.skillTable.slotOwners[roleIndex]]];
                        }
                        graphics.drawString(
                                "\u653b\u51fb:", boxX + GameHost.charWidth / 2,
                                boxY + (GameHost.lineHeight + 2) * 3 / 2, 20);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(attackDelta > 0 ? ";" : "<").append(attackDelta).toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2 << 2) / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        int defenseDelta = Game.skillTable.defenseValues[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        if (Game.skillTable.slotOwners[roleIndex] != -1) {
                            defenseDelta -= Game.skillTable.defenseValues[Game.skillTable.slotOwners[roleIndex]][StringUtil.artifactLevels[Game.skillTable.slotOwners[roleIndex]]];
                        }
                        graphics.drawString(
                                "\u9632\u5fa1:", boxX + GameHost.charWidth / 2,
                                boxY + (GameHost.lineHeight + 2) * 5 / 2, 20);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(defenseDelta > 0 ? ";" : "<").append(defenseDelta).toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2) * 6 / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        int strengthDelta = Game.skillTable.strengthValues[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        if (Game.skillTable.slotOwners[roleIndex] != -1) {
                            strengthDelta -= Game.skillTable.strengthValues[Game.skillTable.slotOwners[roleIndex]][StringUtil.artifactLevels[Game.skillTable.slotOwners[roleIndex]]];
                        }
                        graphics.drawString(
                                "\u4f53\u529b:", boxX + GameHost.charWidth / 2,
                                boxY + (GameHost.lineHeight + 2) * 7 / 2, 20);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(strengthDelta > 0 ? ";" : "<").append(strengthDelta).toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2 << 3) / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        int spiritDelta = Game.skillTable.spiritValues[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        if (Game.skillTable.slotOwners[roleIndex] != -1) {
                            spiritDelta -= Game.skillTable.spiritValues[Game.skillTable.slotOwners[roleIndex]][StringUtil.artifactLevels[Game.skillTable.slotOwners[roleIndex]]];
                        }
                        graphics.drawString(
                                "\u5185\u529b:", boxX + GameHost.charWidth / 2,
                                boxY + (GameHost.lineHeight + 2) * 9 / 2, 20);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(spiritDelta > 0 ? ";" : "<").append(spiritDelta).toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2) * 10 / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    // A money gain is prefixed with ';' only when positive and is followed by a
                    // '='.
                    case 1: {
                        short gain = Game.skillTable.moneyGains[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        graphics.drawString(
                                "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0:", originX,
                                boxY + (GameHost.lineHeight + 2) * 3 / 2, 17);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(gain > 0 ? ";" : "").append(gain).append("=").toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2) * 6 / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    case 2: {
                        short gain = Game.skillTable.expGains[scrollOffset
                                + cursorRow][StringUtil.artifactLevels[scrollOffset + cursorRow]];
                        graphics.drawString(
                                "\u83b7\u5f97\u7ecf\u9a8c\u589e\u52a0:", originX,
                                boxY + (GameHost.lineHeight + 2) * 3 / 2, 17);
                        StringUtil.drawNumberText(
                                graphics, imgFontDigits,
                                new StringBuffer().append(gain > 0 ? ";" : "").append(gain).append("=").toString(),
                                boxX + GameHost.charWidth * 3,
                                boxY + (GameHost.lineHeight + 2) * 6 / 2,
                                imgFontDigits.getWidth() / 14, imgFontDigits.getHeight(), 20);
                        graphics.setClip(0, 0, 240, 320);
                        return;
                    }
                    // Other extraLevels values show only the member name.
                    default:
                        graphics.setClip(0, 0, 240, 320);
                        return;
                }
            }
            // Learn prompt: the cost from extraCosts and two answer labels at the bottom corners
            // of the box.
            case 3: {
                int boxWidth = GameHost.charWidth * 9;
                int boxHeight = (GameHost.lineHeight + 2) * 5;
                int boxX = originX - boxWidth / 2;
                int boxY = originY - boxHeight / 2;
                StringUtil.drawPanel(
                        graphics, boxX, boxY, boxWidth, boxHeight, StringUtil.panelColors[1] | 0xff000000);
                graphics.setColor(16777215);
                graphics.drawString(
                        "\u5b66\u4e60\u4ed9\u672f\u9700\uff1a", originX,
                        boxY + (GameHost.lineHeight + 2) / 2, 17);
                graphics.drawString(
                        new StringBuffer()
                                .append("\u4fee\u4e3a")
                                .append(Game.skillTable.extraCosts[scrollOffset + cursorRow])
                                .toString(), originX, boxY + (GameHost.lineHeight + 2) * 3 / 2, 17);
                graphics.drawString(
                        "\u662f\u5426\u5b66\u4e60\uff1f", originX, boxY + (GameHost.lineHeight + 2) * 5 / 2,
                        17);
                graphics.drawString(
                        "\u662f", boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2) * 7
                                / 2, 20);
                graphics.drawString(
                        "\u5426", boxX + boxWidth - GameHost.charWidth * 3 / 2, boxY
                                + (GameHost.lineHeight + 2) * 7 / 2, 20);
                break;
            }
            // Upgrade prompt: level n+1 to n+2 (1-based), the cost from upgradeCosts at the
            // current level, and per-type values before and after. Reading index level + 1 relies
            // on the popup opening only below levelCounts - 1.
            case 4: {
                int boxWidth = GameHost.charWidth * 9;
                int boxHeight = (GameHost.lineHeight + 2) * 9;
                int boxX = originX - boxWidth / 2;
                int boxY = originY - boxHeight / 2;
                StringUtil.drawPanel(
                        graphics, boxX, boxY, boxWidth, boxHeight, StringUtil.panelColors[1] | 0xff000000);
                // The warning heading and the left choice label are drawn in 16711680 (0xFF0000),
                // and the rest in white.
                graphics.setColor(16711680);
                graphics.drawString(
                        "\u666e\u901a\u5347\u7ea7\u53ef\u80fd\u5931\u8d25", originX,
                        boxY + (GameHost.lineHeight + 2) / 2, 17);
                graphics.drawString(
                        "\u8d85\u7ea7", boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight
                                + 2) * 15 / 2, 20);
                graphics.setColor(16777215);
                int artifact = scrollOffset + cursorRow;
                byte level = StringUtil.artifactLevels[artifact];
                graphics.drawString(
                        new StringBuffer().append("\u6cd5\u5b9d\u7b49\u7ea7\uff1a").append(level + 1).append("->").append(
                                level + 2).toString(),
                        boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2) * 3
                                / 2, 20);
                graphics.drawString(
                        new StringBuffer()
                                .append("\u9700\u8981\u4fee\u4e3a\uff1a")
                                .append(Game.skillTable.upgradeCosts[artifact][level])
                                .toString(), boxX + GameHost.charWidth / 2, boxY
                                + (GameHost.lineHeight + 2) * 5 / 2, 20);
                // Type 0 lists four stats; types 1 and 2 list a percentage pair.
                switch (Game.skillTable.extraLevels[artifact]) {
                    case 0:
                        graphics.drawString(
                                new StringBuffer()
                                        .append("\u4f53\u529b\uff1a")
                                        .append(Game.skillTable.strengthValues[artifact][level])
                                        .append("->")
                                        .append(Game.skillTable.strengthValues[artifact][level + 1]).toString(),
                                boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2)
                                        * 7 / 2, 20);
                        graphics.drawString(
                                new StringBuffer()
                                        .append("\u5185\u529b\uff1a")
                                        .append(Game.skillTable.spiritValues[artifact][level])
                                        .append("->")
                                        .append(Game.skillTable.spiritValues[artifact][level + 1]).toString(),
                                boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2)
                                        * 9 / 2, 20);
                        graphics.drawString(
                                new StringBuffer()
                                        .append("\u653b\u51fb\uff1a")
                                        .append(Game.skillTable.attackValues[artifact][level])
                                        .append("->")
                                        .append(Game.skillTable.attackValues[artifact][level + 1]).toString(),
                                boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2)
                                        * 11 / 2, 20);
                        graphics.drawString(
                                new StringBuffer()
                                        .append("\u9632\u5fa1\uff1a")
                                        .append(Game.skillTable.defenseValues[artifact][level])
                                        .append("->")
                                        .append(Game.skillTable.defenseValues[artifact][level + 1]).toString(),
                                boxX + GameHost.charWidth / 2, boxY + (GameHost.lineHeight + 2)
                                        * 13 / 2, 20);
                        break;
                    case 1:
                        graphics.drawString(
                                "\u83b7\u5f97\u91d1\u94b1\u589e\u52a0", originX, boxY
                                        + (GameHost.lineHeight + 2) * 9 / 2, 17);
                        graphics.drawString(
                                new StringBuffer()
                                        .append(Game.skillTable.moneyGains[artifact][level])
                                        .append("% ->")
                                        .append(Game.skillTable.moneyGains[artifact][level + 1])
                                        .append("%").toString(), originX, boxY + (GameHost.lineHeight + 2)
                                        * 11 / 2, 17);
                        break;
                    case 2:
                        graphics.drawString(
                                "\u83b7\u5f97\u7ecf\u9a8c\u589e\u52a0", originX, boxY
                                        + (GameHost.lineHeight + 2) * 9 / 2, 17);
                        graphics.drawString(
                                new StringBuffer()
                                        .append(Game.skillTable.expGains[artifact][level])
                                        .append("% ->")
                                        .append(Game.skillTable.expGains[artifact][level + 1])
                                        .append("%").toString(), originX, boxY + (GameHost.lineHeight + 2)
                                        * 11 / 2, 17);
                        break;
                }
                graphics.drawString(
                        "\u666e\u901a", boxX + boxWidth - GameHost.charWidth * 5 / 2, boxY + (GameHost.lineHeight
                        + 2) * 15 / 2, 20);
                // The cursor marks choice 0 at the left label or choice 1 at the right label.
                cursorAnimation.draw(
                        graphics,
                        boxX + (popupSelect == 0 ? GameHost.charWidth / 2 : boxWidth
                                - GameHost.charWidth * 5
                                / 2),
                        boxY + (GameHost.lineHeight + 2) * 15 / 2);
                break;
            }
        }
        graphics.setClip(0, 0, 240, 320);
    }

    /**
     * Draws the tab bar with action 0: the highlight at point mainMenuIndex + 1 and six icons at
     * points 1-6, each icon centred in a highlight-sized cell. It leaves action 0 selected and the
     * clip at full screen, so callers select their action again afterwards.
     */
    private void drawTabs(Graphics graphics) {
        mainAnimation.setAction(0);
        graphics.setClip(0, 0, 240, 320);
        graphics.drawImage(
                imgSeBarBack,
                originX + mainAnimation.pointX(mainAnimation.getAction(), mainMenuIndex + 1),
                originY + mainAnimation.pointY(mainAnimation.getAction(), mainMenuIndex + 1), 20);
        int offsetX = seBarWidth - tabIconWidth >> 1;
        int offsetY = seBarHeight - tabIconHeight >> 1;
        // Tab n uses icon cell n + 1 of the eight-cell strip.
        for (int tab = 0; tab < 6; tab++) {
            int frame = tab + 1;
            int iconX = originX + mainAnimation.pointX(mainAnimation.getAction(), frame) + offsetX;
            int iconY = originY + mainAnimation.pointY(mainAnimation.getAction(), frame) + offsetY;
            graphics.setClip(iconX, iconY, tabIconWidth, tabIconHeight);
            graphics.drawImage(
                    imgSeIcon, iconX - tabIconWidth * frame, iconY, 20);
        }
        graphics.setClip(0, 0, 240, 320);
    }
}
