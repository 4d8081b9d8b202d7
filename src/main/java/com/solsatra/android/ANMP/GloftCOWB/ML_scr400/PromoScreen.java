/*
 * Runs a "more games" promo screen as a set of static fields driven by two calls per frame:
 * handleKey advances a state machine and paint draws the current state. setViewport must come
 * first: on its first call with a canvas it reads the header entry of the packed /dataIGP resource
 * and decides, from the application attributes, which pages and list rows have links. open then
 * starts a session; handleKey loads one step of /dataIGP per call (strings, font, icons, page
 * images) while paint shows a progress bar, after which left and right move between the valid
 * pages and up and down scroll the game lists. Choosing a page or row queues its link, which the
 * next paint opens through the MIDlet; back frees every loaded resource and makes handleKey return
 * true. Touch handlers only turn a point into the same command a key would give.
 */
package com.solsatra.android.ANMP.GloftCOWB.ML_scr400;

import java.io.InputStream;

/**
 * The in-game promo ("more games") screen: pages of promoted games, two game lists and an
 * operator page, all read from the /dataIGP pack, with links taken from the IGP-* and URL-*
 * application strings and opened in the browser.
 */
public class PromoScreen
{
    /**
     * Top of the highlight frame around the selected list row, worked out by paintList from the
     * selected row and the row height.
     */
    private static int highlightY;
    private static int listWidth;
    /**
     * Row height of the list as last laid out by paintList; hitTest reads it to find which row a
     * touch falls in.
     */
    private static int rowHeight;
    /**
     * The link of each page, indexed by page: the promoted games come first (0 to promoCount - 1),
     * then the custom, first list, second list, operator and ad pages at idxCustom to idxAd.
     */
    private static String pageUrls[];
    /**
     * Per-page kind: 4 for a page whose link came through loadUrlEntry (other than the custom
     * one), 5 for a custom page taken from URL-PROMO; kind 4 picks the promo button text, a
     * vertically centred button and extra line spacing on narrow screens.
     */
    private static int pageKinds[];
    /**
     * Whether each page has a usable link; the left and right commands step over pages that are
     * false here, and countValidPages counts the true ones.
     */
    private static boolean pageValid[];
    /**
     * String index of the current page's title; enterMenu sets it to the page index itself, so
     * page n is titled by string n.
     */
    private static int titleStringId;
    private static boolean buttonVisible;
    /**
     * Height below the soft-key row, set by paintSoftKeys and subtracted when placing content and
     * the button above the footer.
     */
    private static int footerH;
    /**
     * True on the two list pages (idxWn and idxBs): they draw the rows of a game list and have no
     * button.
     */
    private static boolean inSubList;
    private static int buttonTextId;
    private static int buttonWidth;
    private static int buttonHeight;
    private static int buttonX;
    private static int buttonY;
    /**
     * Which entry of languages the session uses; it picks the string block, the badge image and
     * the language code added to links.
     */
    private static int languageIndex;
    /**
     * The URL-PT text shown on the custom page: upper-cased and wrapped by layoutPromoText into at
     * most two lines, or null when it cannot be shown.
     */
    private static String ptText;
    private static String loadingText;
    private static String zvipUrl;
    /**
     * Row icons of the three lists (0 first list, 1 second list, 2 extra list), indexed by entry;
     * the last entry of each of the first two lists reuses icons[11].
     */
    private static BackBuffer listIcons[][];
    /**
     * Links of the rows that passed the filter, packed from row 0 upward; row r's link is
     * listUrls[list][r].
     */
    private static String listUrls[][];
    /**
     * Maps a packed row to its entry index in the list's entries array, which in turn picks the
     * icon and the text id.
     */
    private static int listOrder[][];
    /**
     * String id of each list entry, indexed by entry and not by row; entries that were filtered
     * out keep 0.
     */
    private static int listTextIds[][];
    /**
     * Number of accepted rows per list, copied into listItemCount when a list page is entered.
     */
    private static int listCounts[];
    private static int listIndex;
    private static int listItemCount;
    private static int listVisibleRows;
    /**
     * Index of the first row drawn; handleKey moves it by one when the selection leaves the
     * visible rows.
     */
    private static int listFirstVisible;
    /**
     * Selected row (a packed row index, not an entry index); paintList frames it and handleKey
     * state 6 opens listUrls[listIndex][listSelected].
     */
    private static int listSelected;
    private static int listSelectedRow;
    private static int listX;
    private static String moreGamesUrl;
    private static int ptLineCount;
    private static int ptTextWidth;
    private static int screenW;
    private static int screenH;
    private static int centerX;
    private static int centerY;
    // Where paintList last drew the first row and the two scroll arrows; hitTest reads them.
    private static int listTopY;
    private static int upArrowY;
    private static int downArrowY;
    /**
     * Screen state: 0 loading, 1 showing pages, 4 closing, 5 loading paused, 6 a link was chosen
     * and is being queued, 7 the second promo link was requested by close.
     */
    private static int state;
    /**
     * A link waiting to be opened; paint hands it to handlePlatformRequest, which clears it before
     * opening so it is opened once.
     */
    private static String urlPlatformRequest;
    private static TextFont loadingFont;
    private static int footerY;
    private static int margin;
    private static int midY;
    /**
     * String ids laid out by computeLayout after the fixed strings: the range of each list's entry
     * texts, then two more strings.
     */
    private static int strWnLast;
    private static int strBsFirst;
    private static int strBsLast;
    private static int strAfterLists;
    private static int strLoading;
    /**
     * Number of entries in the /dataIGP index, read by loadDataIndex; 0 after unloadData, which
     * makes readData return null for every index.
     */
    private static int entryCount;
    /**
     * Start of each /dataIGP entry, counted from the end of the index; entry i runs up to the
     * start of entry i + 1.
     */
    private static int entryOffsets[];
    /**
     * Read cursor shared by readU16, readBlock, readImage and readStringArray; each call advances
     * it past what it read, and loadStep resets it to 0 at every step.
     */
    private static int readPos;
    /**
     * Glyph records indexed by character code: x, y, width and height of the glyph in the font
     * bitmap, one byte each, or 6 bytes with 16-bit x and y when metricExtraBytes is 2.
     */
    private static byte glyphMetrics[];
    /**
     * Height of the space glyph, used as the line height of every text; it also decides
     * charSpacing.
     */
    private static int lineHeight;
    /**
     * Font bitmaps by index: 0 as stored, 5 and 2 with palette entry 1 recoloured by recolorPng;
     * fontIndex picks one.
     */
    private static BackBuffer fontImages[];
    /**
     * Which font bitmap drawTextWrapped copies glyphs from; callers set it before each text.
     */
    private static int fontIndex;
    /**
     * Width of each line from the measuring pass of drawTextWrapped; 11 slots, matching its limit
     * of 10 breaks.
     */
    private static int lineWidths[];
    /**
     * Height of the last measured text: line count times lineHeight plus the extra spacing between
     * lines.
     */
    private static int textHeight;
    private static int textWidth;
    /**
     * When set, the next drawText call only measures (textWidth, textHeight, lineWidths) and
     * clears the flag, so a null target is allowed for that call.
     */
    private static boolean measureOnly;
    /**
     * Load step that drops the /dataIGP index once every image step has run; it comes right after
     * the last image step.
     */
    private static int releaseStep;
    /**
     * Page indices after the promoted games, set in loadMetadata: idxCustom = promoCount, followed
     * by idxWn, idxBs, idxPromo and idxAd in that order.
     */
    private static int idxCustom;
    private static int idxWn;
    private static int idxBs;
    private static int idxPromo;
    private static int idxAd;
    /**
     * String ids of the fixed texts that follow the page titles, numbered one after another by
     * computeLayout.
     */
    private static int strAdHeader;
    private static int strWait;
    private static int strButton;
    private static int strButtonPromo;
    private static int strButtonAlt;
    private static int strButtonPromoAlt;
    private static int strOk;
    private static int strBack;
    private static int strButtonTouch;
    private static int strButtonPromoTouch;
    private static int strExtra;
    private static int strExtraNext;
    private static int strConfirm;
    private static int strWnFirst;
    /**
     * The game object that answers attribute lookups (localize) and opens links (openUrl); set
     * once by setViewport.
     */
    private static GameConfig midlet;
    /**
     * The command handleKey acts on: the key command passed in, or one a pointer release left for
     * it.
     */
    private static int command;
    private static int currentPage;
    /**
     * State saved while loading is paused (state 5), put back when setPaused(false) resumes.
     */
    private static int stateBeforePause;
    /**
     * Next load step, running from -1 up to loadTotal; paint also uses it as the progress-bar
     * value.
     */
    private static int loadCounter;
    /**
     * Number of load steps after step -1 (pageTotal + 4); loading is finished once loadCounter
     * reaches it.
     */
    private static int loadTotal;
    /**
     * The 15 images of the icons entry; by their use here, 4 to 7 are the left and right page
     * arrows (pressed and normal), 8 the back icon, 10 the header logo, 11 the last-row icon, 12
     * and 13 the soft key normal and pressed, 14 the corner image.
     */
    private static BackBuffer icons[];
    private static BackBuffer pageImages[];
    private static BackBuffer customBadge;
    private static BackBuffer promoTextImage;
    /**
     * The corner image decoded four times with different colours in place of its key colour; the
     * corner argument of fillRoundFrame picks one (0 plain, 1 button, 2 pressed fill, 3 pressed
     * frame).
     */
    private static BackBuffer roundCorners[];
    /**
     * Link template from URL-TEMPLATE-GAME, trimmed; findParam puts a page's value in place of its
     * XXXX.
     */
    private static String templateUrl;
    /**
     * Set when the template holds a certain redirect address; links then get a category parameter
     * (&ctg=...) and the language code.
     */
    private static boolean ctgMode;
    /**
     * True once a template link exists: links are then built from the IGP-* attribute lists with
     * findParam, otherwise each one is read from its own URL-* attribute.
     */
    private static boolean urlModeOn;
    /**
     * Screen tag from the data header; the "128x" tag picks a different colour for font 5.
     */
    private static String screenTag;
    /**
     * Entry names of the first, second and extra game lists, read from the header; the last entry
     * of the first two lists is the link to the whole list.
     */
    private static String wnEntries[];
    private static String bsEntries[];
    private static String extraEntries[];
    /**
     * Number of promoted-game pages; pageTotal is this plus four, plus one more when flagRef[0]
     * adds the ad page.
     */
    private static int promoCount;
    private static int pageTotal;
    /**
     * Texts of the chosen language by id, filled at load step 1 and re-wrapped by layoutStrings
     * once loading ends.
     */
    private static String strings[];
    private static short stringOffsets[];
    /**
     * Painted frames since a page arrow was drawn pressed; after more than 4 of them both arrows
     * go back to normal.
     */
    private static int arrowPressFrames;
    private static boolean leftArrowPressed;
    private static boolean rightArrowPressed;
    private static int buttonColor = 13568256;
    private static int softKeyRightMargin = 2;
    private static int headerBottom = 0;
    private static int charSpacing = 0;
    /**
     * One header flag; when set it adds the ad page and its load step, skips the game lists,
     * custom and operator pages, and changes some colours.
     */
    private static boolean flagRef[] = new boolean[1];
    /**
     * Load step of each flag: a set flag gets the next step after lastStep, a cleared one a
     * negative step that loading never reaches.
     */
    private static int specialSteps[] = new int[1];
    private static int lastDisabledStep = -1;
    private static int lastStep = 8;
    private static int iconCount = 15;
    /**
     * Offsets of x, y, width and height inside a glyph record; loadMetadata moves them to 0, 2, 4
     * and 5 for 6-byte records.
     */
    private static int metricX = 0;
    private static int metricY = 1;
    private static int metricWidth = 2;
    private static int metricHeight = 3;
    /**
     * Attribute keys of each list's own link when template links are off: the list key, or the key
     * plus "-" and an entry name.
     */
    private static final String LIST_URL_KEYS[] = {"URL-WN", "URL-BS", "URL"};
    private static String moreGamesUrlProperty = null;
    private static String moreGamesStatus = null;
    private static String onValue = "on";
    /**
     * Header flag: the operator page image is drawn twice, once ending at the centre and once
     * mirrored starting there, instead of once centred.
     */
    private static boolean mirrorPromoImage = true;
    private static String languages[] = new String[0];
    /**
     * True when the header was read and at least one page has a link, or when the more-games link
     * is switched on; the public entry points do nothing without it.
     */
    private static boolean dataAvailable = false;
    /**
     * True when the second promo link (zvipUrl) exists; it is turned off when the more-games link
     * replaces the screen.
     */
    private static boolean zvipAvailable = false;
    /**
     * Number of valid pages; the page arrows are drawn and the left and right commands act only
     * when it is above 1.
     */
    private static int pageCount = -1;
    /**
     * Counts the accepted promoted-game pages in order, giving each its own category tag in ctg
     * mode.
     */
    private static int ctgCounter = 0;
    /**
     * True when the screen is at least 160 pixels high; only then is the header bar with logo and
     * separator drawn.
     */
    private static boolean largeScreen = true;
    /**
     * URL-OPERATOR link when it passes the filter, trimmed; the operator page, the ad page, the
     * CATALOG row and the second promo link all start from it.
     */
    private static String operatorUrl = "";
    /**
     * Set when more_games_status is "on" (any case) and more_games_url exists: open goes straight
     * to that link and handleKey reports done at once.
     */
    private static boolean useMoreGamesUrl = false;
    // Set by resetInput and by a pointer release: the next handleKey call keeps the command as it
    // stands (cleared, or the one the release hit) and drops its key, so a key still held when the
    // screen opens or resumes does not act, and a tap acts like its key.
    private static boolean skipNextKey = false;
    // The command under a touch that is held down (0 when none): paint shows that arrow, button or
    // back key pressed until the touch is lifted.
    private static int pressedCommand = 0;
    // True from open until the screen is left; touches are ignored outside it.
    private static boolean active = false;
    // True while the second promo link (close) is being opened in place of the promo pages.
    private static boolean promoRequest = false;
    /**
     * Extra bytes per glyph record: 0 for 4-byte records, 2 for 6-byte ones with 16-bit x and y.
     */
    private static int metricExtraBytes = 0;
    /**
     * Result buffer of layoutLines, shared by every call: slot 0 holds the line count, then two
     * slots per line, so at most 24 lines fit.
     */
    private static short lineBreaks[] = new short[50];

    /**
     * Drops the loaded images; with releaseAll also the index, font, icons, strings and the arrays
     * that hold them, so the next open must run every load step again (step -1 makes the arrays
     * anew).
     */
    private static void releaseResources(boolean releaseAll)
    {
        for(int i = 0; i < listIcons.length; i++)
        {
            if(listIcons[i] == null)
                continue;
            for(int j = 0; j < listIcons[i].length; j++)
                listIcons[i][j] = null;

        }

        for(int i = 0; i < pageImages.length; i++)
            pageImages[i] = null;

        customBadge = null;
        promoTextImage = null;
        if(releaseAll)
        {
            unloadData();
            glyphMetrics = null;
            fontImages = null;
            for(int k = 0; k < iconCount; k++)
                icons[k] = null;

            icons = null;
            stringOffsets = null;
            strings = null;
            lineWidths = null;
            loadingText = null;
            pageImages = null;
            listIcons = (BackBuffer[][])null;
        }
        System.gc();
    }

    /**
     * Pausing acts only while loading; a pause in any other state just clears input so a key held
     * across the pause does not act.
     */
    public static void setPaused(boolean paused)
    {
        if(paused)
        {
            // Only loading is paused; state 5 keeps the earlier state so it can be restored.
            if(state == 0)
            {
                stateBeforePause = state;
                state = 5;
            }
            resetInput();
        } else
        if(state == 5)
        {
            // Resuming restarts loading from step -1, so every step runs again from the start.
            state = stateBeforePause;
            loadCounter = -1;
        }
    }

    private static InputStream resourceStream(String resource)
    {
        return GameContext.getResourceAsStream(resource);
    }

    /**
     * Removes the '|' break marks that processText added, after wrapText has used them to place
     * line breaks.
     */
    private static String stripBars(String text)
    {
        char txt[] = text.toCharArray();
        String result = "";
        for(int i = 0; i < text.length(); i++)
            if(txt[i] != '|')
                result = result + txt[i];

        return result;
    }

    private static void paintMenu(ClipTarget g)
    {
        // The button must be measured and placed before paint draws it with paintCursor, and
        // hitTest uses the same bounds.
        layoutSelection();
        g.setColor(0xffffff);
        if(flagRef[0])
            g.setColor(0);
        // Background from black at the top to the end colour at the bottom, over the whole screen.
        drawGradientBar(g, 0, 0, screenW, screenH, 0, 7247016);
        paintSoftKeys(g);
        // Space left above the soft-key row and the footer, used to centre text on the custom and
        // game pages.
        int bottomAreaH = screenH - icons[12].getHeight() - footerH;
        if(inSubList)
        {
            paintList(g);
        } else
        if(currentPage == idxAd)
        {
            int x = screenW / 2;
            int y = margin;
            drawImageAligned(g, pageImages[idxAd], x, y, 17);
            if(flagRef[0])
                fontIndex = 0;
            // Centred on the screen, with a width that leaves room for two page arrows and their
            // padding on each side.
            drawText(getString(strWait), g, screenW - (icons[4].getWidth() + 8) * 2, screenW >> 1, screenH >> 1, 3);
        } else
        if(currentPage == idxCustom)
        {
            boolean hasPtText = ptText != null && ptText.length() > 0;
            int y;
            if(largeScreen)
            {
                drawHeaderBar(g, false);
                y = icons[10].getHeight() + margin * 2 + 1;
            } else
            {
                y = 0;
            }
            // A short vertical line above the image, longer and wider for wider images (20, 11 or
            // 10 pixels high for widths above 220, 140 or 100); y then moves past it.
            if(pageImages[idxCustom].getWidth() > 220)
            {
                g.setColor(13421772);
                g.fillRect(centerX + 14, y, 3, 20);
                y += 20;
            } else
            if(pageImages[idxCustom].getWidth() > 140)
            {
                g.setColor(14145495);
                g.fillRect(centerX + 8, y, 2, 11);
                y += 11;
            } else
            if(pageImages[idxCustom].getWidth() > 100)
            {
                g.setColor(13487565);
                g.fillRect(centerX + 6, y, 1, 10);
                y += 10;
            }
            // y becomes the bottom of the image: it is drawn bottom-centred and the badge's
            // bottom-right corner sits one pixel right of the image's right edge.
            y += pageImages[idxCustom].getHeight() - 1;
            drawImageAligned(g, pageImages[idxCustom], centerX, y, 33);
            drawImageAligned(g, customBadge, centerX + (pageImages[idxCustom].getWidth() >> 1) + 1, y, 40);
            if(hasPtText)
            {
                fontIndex = 0;
                int space = bottomAreaH - y;
                int textY;
                // If two lines do not fit below the image the text starts a third of a line under
                // it; otherwise it is centred in the space, e.g. space 100, lineHeight 13 and 2
                // lines give y + 37.
                if(lineHeight * 2 > space)
                    textY = y + lineHeight / 3;
                else
                    textY = y + (space - lineHeight * ptLineCount) / 2;
                g.setColor(0);
                // A black rounded frame behind the text, padded by 2% of the screen height above
                // and below.
                fillRoundFrame(g, centerX - ptTextWidth / 2, textY - screenH * 2 / 100, ptTextWidth, 2 * screenH * 2 / 100 + ptLineCount * lineHeight, 0);
                drawText(ptText, g, screenW, centerX, textY, 17);
            }
        } else
        if(currentPage == idxPromo)
        {
            if(largeScreen)
                drawHeaderBar(g, false);
            // The operator page image is centred between the header separator and the footer.
            int y = (footerY + headerBottom) / 2;
            if(mirrorPromoImage)
            {
                g.drawBitmapRegion(pageImages[currentPage], 0, 0, pageImages[currentPage].getWidth(), pageImages[currentPage].getHeight(), 0, centerX, y, 10);
                g.drawBitmapRegion(pageImages[currentPage], 0, 0, pageImages[currentPage].getWidth(), pageImages[currentPage].getHeight(), 2, centerX, y, 6);
            } else
            {
                drawImageAligned(g, pageImages[currentPage], centerX, y, 3);
            }
            // Without a text image the title is measured first, so textY = y - textHeight / 2
            // centres it on the image, and it wraps within half the image width.
            if(promoTextImage == null)
            {
                measureOnly = true;
                drawText(getString(titleStringId), null, 0, 0, 0, 0);
                int textY = y - textHeight / 2;
                int oldFont = fontIndex;
                fontIndex = 0;
                drawText(getString(titleStringId), g, pageImages[currentPage].getWidth() / 2, centerX, textY, 17);
                fontIndex = oldFont;
            } else
            {
                drawImageAligned(g, promoTextImage, centerX, screenH / 2, 3);
            }
        } else
        {
            // Promoted game page: the title is measured and the logo placed a third of the spare
            // height down, e.g. a 240-high screen, 26-high title and 100-high logo leave 114, so
            // the logo starts at 38.
            measureOnly = true;
            drawText(getString(titleStringId), g, 0, 0, 0, 0);
            int logoH = pageImages[currentPage].getHeight();
            int promoTextH = 0;
            // A title wider than the screen less two soft keys and 4 pixels reserves one soft-key
            // height in the layout.
            int maxTextWidth = screenW - (2 + 2) - icons[12].getWidth() * 2;
            if(textWidth > maxTextWidth)
                promoTextH = icons[12].getHeight();
            int totalH = textHeight + logoH + promoTextH;
            int leftover = Math.max(0, screenH - totalH);
            int extra;
            if(screenW <= 176)
                extra = 2;
            else
                extra = 0;
            // A title of more than two lines, with room to spare, places the logo as if the title
            // had only two lines, which lowers it.
            if(textHeight > lineHeight * 2 + extra && leftover / 3 > (lineHeight + extra) / 2)
            {
                int reducedH = lineHeight * 2 + logoH + promoTextH;
                leftover = Math.max(0, screenH - reducedH);
            }
            int logoY1 = leftover / 3;
            int logoY2;
            if(promoTextH > 0)
            {
                int limit = screenH - icons[12].getHeight();
                int area = textHeight + logoH;
                int leftover2 = Math.max(0, screenH - area);
                if(textHeight > lineHeight * 2 + extra && leftover2 / 3 > textHeight - (extra + lineHeight) * 2)
                {
                    int reducedArea = logoH + lineHeight * 2;
                    leftover2 = Math.max(0, screenH - reducedArea);
                }
                logoY2 = leftover2 / 3;
                // If that lower position would push logo and title past the soft-key row, the
                // first position is used.
                if(logoY2 * 2 + textHeight + pageImages[currentPage].getHeight() >= limit)
                    logoY2 = logoY1;
            } else
            {
                logoY2 = logoY1;
            }
            drawImageAligned(g, pageImages[currentPage], centerX, logoY2, 17);
            // The title is centred between the logo's bottom and the space above the soft keys.
            int textY = (logoY2 + pageImages[currentPage].getHeight() + bottomAreaH - textHeight) / 2;
            fontIndex = 0;
            drawText(getString(titleStringId), g, 0, centerX, textY, 17);
        }
        if(pageCount > 1)
        {
            // The arrows bob in and out: (time / 80) mod 8 minus 4, made positive, runs 4, 3, 2,
            // 1, 0, 1, 2, 3 over 640 ms, and the increment below gives offsets of 1 to 5 pixels.
            int offset = Math.abs((int)((System.currentTimeMillis() / 80L) % 8L) - 4);
            int side = 5;
            int sideEnd = 7;
            // An arrow shows pressed after its key (the flag set by handleKey) or while a touch
            // holds it; each painted pressed frame counts toward resetting it.
            if(leftArrowPressed || pressedCommand == 23)
            {
                side = 4;
                arrowPressFrames++;
            }
            if(rightArrowPressed || pressedCommand == 24)
            {
                sideEnd = 6;
                arrowPressFrames++;
            }
            offset++;
            // The left arrow's right edge and the right arrow's left edge are placed
            // symmetrically, at offset + arrow width from each screen side.
            int leftX = offset + icons[side].getWidth();
            drawImageAligned(g, icons[side], leftX, centerY, 10);
            drawImageAligned(g, icons[sideEnd], screenW - leftX, centerY, 6);
            if(arrowPressFrames > 4)
            {
                leftArrowPressed = false;
                rightArrowPressed = false;
                arrowPressFrames = 0;
            }
        }
    }

    private static void paintList(ClipTarget g)
    {
        // Below the header on large screens (logo height plus margin), otherwise just below the
        // top margin.
        int y = margin;
        if(largeScreen)
        {
            drawHeaderBar(g, true);
            y += pageImages[currentPage].getHeight();
        }
        int bottomH = icons[13].getHeight() + footerH;
        int y1 = y + margin;
        int areaH = screenH - y1 - bottomH;
        int iconH = listIcons[listIndex][listOrder[listIndex][0]].getHeight();
        // Row height is the larger of the list's longest text (at least 2 lines) and 1.25 icon
        // heights, e.g. lineHeight 13 and icon 24 give max(26, 30) = 30.
        int rowH = Math.max(maxLineCount(listIndex) * lineHeight, iconH + iconH / 4);
        int arrowW = icons[5].getWidth();
        int visible = areaH / rowH;
        // When the rows plus 4% padding overflow the area, 1.5 arrow widths are taken off above
        // and below for the scroll arrows, e.g. area 180, arrow 10 and row 30 leave 150, so 5 rows
        // show.
        if(listItemCount * rowH + (screenH * 2 * 2) / 100 > areaH)
        {
            areaH -= ((arrowW >> 1) + arrowW) * 2;
            visible = areaH / rowH;
            y1 += (arrowW >> 1) + arrowW;
        }
        int rows;
        if(listItemCount < visible)
            rows = listItemCount;
        else
            rows = visible;
        // The shown rows are centred vertically in what is left of the area.
        int listY = y1 + ((areaH >> 1) - (rows * rowH >> 1));
        int frameH = rowH * rows + (screenH * 2 * 2) / 100;
        listVisibleRows = rows;
        if(visible < listItemCount)
        {
            // A scroll arrow held by a touch is drawn in the highlight colour.
            if(listSelected > 0)
            {
                int arrowColor1 = pressedCommand == 21 ? 16545540 : 0xffffff;
                drawArrow(g, centerX, listY - arrowW, arrowW, arrowColor1, true, false);
                // Kept for hitTest, which centres each arrow's touch band on these positions; the
                // down value is the bottom of the last row, not the arrow's tip.
                upArrowY = listY - arrowW;
            }
            if(listSelected != listItemCount - 1)
            {
                int arrowColor2 = pressedCommand == 32 ? 16545540 : 0xffffff;
                drawArrow(g, centerX, listVisibleRows * rowH + listY + arrowW, arrowW, arrowColor2, true, true);
                downArrowY = listVisibleRows * rowH + listY;
            }
        }
        // Vertical centre of the first row, one pixel down; rows are drawn with vertical-centre
        // anchors.
        int itemY = rowH / 2 + listY + 1;
        // List width is the screen less two arrow widths, a quarter arrow width and 8 pixels, and
        // half an arrow width more in landscape; layoutStrings wraps list texts to the same width.
        listWidth = screenW - (icons[5].getWidth() * 2 + icons[5].getWidth() / 4 + 8);
        if(screenW > screenH)
            listWidth -= icons[5].getWidth() / 2;
        listX = (screenW >> 1) - (listWidth >> 1);
        int itemMargin = (screenW * 2) / 100;
        int iconX = listX + itemMargin;
        // Text starts after the width of the list's first icon plus a 2% margin on each side of
        // it.
        int textX = listIcons[listIndex][0].getWidth() + iconX + itemMargin;
        int textW = listWidth - itemMargin - listIcons[listIndex][0].getWidth();
        g.setColor(0);
        fillRoundFrame(g, listX - (screenW * 2) / 100, listY - (screenH * 2) / 100, listWidth + (screenW * 2 * 2) / 100, frameH, 0);
        int i = listFirstVisible;
        while(i < listFirstVisible + rows)
        {
            int item = listOrder[listIndex][i];
            drawImageAligned(g, listIcons[listIndex][item], iconX, itemY, 6);
            fontIndex = 5;
            // Font 2 for the extra list and for each list's last entry (the link to the whole
            // list); font 5 for the others.
            if(listIndex == 2 || item == listTextIds[listIndex].length - 1)
                fontIndex = 2;
            drawTextWrapped(getString(listTextIds[listIndex][item]), g, textW, textX, itemY, 6, 2);
            i++;
            itemY += rowH;
        }
        // The highlight frame goes round the selected row, counted from the first visible one.
        listSelectedRow = listSelected - listFirstVisible;
        highlightY = listSelectedRow * rowH + listY;
        rowHeight = rowH;
        listTopY = listY;
        g.setColor(16545540);
        g.drawRoundRect(listX, highlightY, listWidth, rowHeight, (screenW * 5) / 100, (screenH * 5) / 100);
    }

    private static void paintCursor(ClipTarget g)
    {
        if(buttonVisible)
        {
            g.setColor(buttonColor);
            // Widens the button by half a corner image on each side and one pixel in height;
            // layoutSelection recomputes the bounds in every paintMenu call, so this does not add
            // up across frames.
            int extraW = roundCorners[0].getWidth() / 2;
            buttonX -= extraW;
            buttonWidth = extraW * 2 + buttonWidth;
            buttonHeight++;
            if(flagRef[0])
                g.setColor(16744192);
            // A touch held on the button draws the pressed frame and fill colours.
            if(pressedCommand == 27)
            {
                g.setColor(14588928);
                fillRoundFrame(g, buttonX - 2, buttonY - 2, buttonWidth + 4, buttonHeight + 4, 3);
                g.setColor(5767410);
                fillRoundFrame(g, buttonX, buttonY, buttonWidth, buttonHeight, 2);
            } else
            {
                fillRoundFrame(g, buttonX, buttonY, buttonWidth, buttonHeight, 1);
            }
            fontIndex = 0;
            drawStringId(buttonTextId, g, centerX, buttonY + (buttonHeight >> 1), 3);
        }
    }

    /**
     * Only the right soft key (back) is shown: its background in the bottom right corner (the
     * pressed one while a touch holds it), then the back icon centred on it.
     */
    private static void paintSoftKeys(ClipTarget g)
    {
        int y1 = screenH - 2;
        int x2 = screenW - softKeyRightMargin;
        footerY = y1 - icons[9].getHeight();
        // The footer height covers the soft-key row, and is used to place the page content above
        // it.
        footerH = screenH - y1;
        drawImageAligned(g, pressedCommand == 26 ? icons[13] : icons[12], x2, y1, 40);
        // Moves from the soft key's bottom-right corner to the point where the back icon's
        // bottom-right must sit so the icon is centred on the key.
        x2 = -icons[12].getWidth() / 2 + icons[8].getWidth() / 2 + x2;
        y1 = -icons[12].getHeight() / 2 + icons[9].getHeight() / 2 + y1;
        drawImageAligned(g, icons[8], x2, y1, 40);
    }

    /**
     * Linear search for a four-character chunk tag; returns the index of the first match or -1.
     */
    private static int indexOfTag(byte buff[], int offset, int limit, String id)
    {
        char tag[] = id.toCharArray();
        for(int i = offset; i < limit - 4; i++)
            if((buff[i] & 0xff) == tag[0] && (buff[i + 1] & 0xff) == tag[1] && (buff[i + 2] & 0xff) == tag[2] && (buff[i + 3] & 0xff) == tag[3])
                return i;

        return -1;
    }

    // Decodes a paletted PNG after temporarily replacing the palette entries of keyColor with replaceColor.
    private static BackBuffer decodePng(byte data[], int offset, int length, int keyColor, int replaceColor)
    {
        int remIndex[] = new int[10];
        int remValue[] = new int[10];
        for(int i = 0; i < remIndex.length; i++)
        {
            remIndex[i] = -1;
            remValue[i] = -1;
        }

        int plte = indexOfTag(data, offset, length, "PLTE");
        int trns = indexOfTag(data, offset, length, "tRNS");
        // Only a palette image with a transparency chunk is handled; any other image gives null.
        if(plte > 0 && trns > 0)
        {
            // The palette length is the big-endian 4-byte chunk length just before the tag; the
            // palette has plteLength / 3 entries of three bytes.
            int plteLength = ((data[plte - 4] << 24) & 0xff000000) + ((data[plte - 3] << 16) & 0xff0000) + ((data[plte - 2] << 8) & 0xff00) + ((data[plte - 1] << 0) & 0xff);
            int trnsLength = readUInt(data, trns - 4, 4);
            boolean hasExtremes = false;
            for(int i = 0; i < plteLength / 3; i++)
            {
                // Entries whose tRNS alpha is 0 are fully transparent and are skipped, so only
                // visible colours count when deciding whether the palette already uses 0 or 255
                // channels. Entries past the end of tRNS are opaque.
                if(i < trnsLength && data[trns + 4 + i] == 0)
                    continue;
                int r = data[plte + 4 + i * 3] & 0xff;
                int g = data[plte + 4 + i * 3 + 1] & 0xff;
                int b = data[plte + 4 + i * 3 + 2] & 0xff;
                if(r == 255 || g == 255 || b == 255)
                {
                    hasExtremes = true;
                    break;
                }
                if(r == 0 || g == 0 || b == 0)
                {
                    hasExtremes = true;
                    break;
                }
            }

            // When no visible palette entry uses a 0 or 255 channel, each channel of the key
            // colour is moved into 1 to 254, e.g. a black key becomes 1, 1, 1.
            if(!hasExtremes)
            {
                int red = (0xff0000 & keyColor) >> 16 & 0xff;
                int green = (0xff00 & keyColor) >> 8 & 0xff;
                int blue = keyColor & 0xff;
                if(red == 255)
                    red = 254;
                if(green == 255)
                    green = 254;
                if(blue == 255)
                    blue = 254;
                keyColor = (blue == 0 ? 1 : blue) & 0xff | (((red == 0 ? 1 : red) & 0xff) << 16 | ((green == 0 ? 1 : green) & 0xff) << 8);
            }
            // Every visible entry equal to the key colour gets the replacement colour, and its
            // index and old value are saved (up to 10 entries).
            int count = 0;
            for(int i = 0; i < plteLength / 3; i++)
                if((i >= trnsLength || data[trns + 4 + i] != 0) && (data[plte + 4 + i * 3] & 0xff) == ((0xff0000 & keyColor) >> 16 & 0xff) && (data[plte + 4 + i * 3 + 1] & 0xff) == ((0xff00 & keyColor) >> 8 & 0xff) && (data[plte + 4 + i * 3 + 2] & 0xff) == (keyColor & 0xff))
                {
                    remIndex[count] = i;
                    int oldValue = readUInt(data, plte + 4 + i * 3, 3);
                    writeBytes(data, plte + 4 + i * 3, 3, replaceColor);
                    remValue[count] = oldValue;
                    count++;
                }

            // The palette checksum covers the tag and its data (plteLength + 4 bytes from the
            // tag); it is rewritten so the changed chunk decodes, then the entries and the old
            // checksum are put back so the same buffer can be decoded again with another colour.
            int oldCrc = readUInt(data, plte + 4 + plteLength, 4);
            writeBytes(data, plte + 4 + plteLength, 4, chunkCrc(data, plte, plteLength + 4));
            System.gc();
            BackBuffer ret = BackBuffer.fromBytes(data, offset, length);
            for(int ix = 0; ix < count; ix++)
                writeBytes(data, remIndex[ix] * 3 + (plte + 4), 3, remValue[ix]);

            writeBytes(data, plte + 4 + plteLength, 4, oldCrc);
            return ret;
        }
        return null;
    }

    /**
     * The PNG chunk checksum (CRC-32, reflected, polynomial 0xEDB88320, register starting at all
     * ones and complemented at the end) of length bytes from offset: the chunk tag and its data.
     */
    private static int chunkCrc(byte data[], int offset, int length)
    {
        // The 256-entry table is rebuilt on every call.
        long crcTable[] = new long[256];
        for(int n = 0; n < 256; n++)
        {
            long c = n;
            for(int k = 0; k < 8; k++)
                if((1L & c) == 1L)
                    c = c >> 1 ^ 0xedb88320L;
                else
                    c >>= 1;

            crcTable[n] = c;
        }

        long crc = 4294967295L;
        for(int n = offset; n < offset + length; n++)
            crc = crc >> 8 ^ crcTable[(int)(data[n] ^ crc) & 0xff];

        return (int)(0xffffffffL ^ crc);
    }

    private static void drawStringId(int id, ClipTarget g, int x, int y, int anchor)
    {
        drawText(getString(id), g, screenW, x, y, anchor);
    }

    private static void loadUrlEntry(int index, String suffix, int paramsMask, String entry, String defaultURL)
    {
        try
        {
            // With template links the suffix is looked up in the localized list entry and put into
            // the default link; otherwise the link is the URL-suffix attribute.
            String url;
            if(urlModeOn)
                url = findParam(localize(entry), suffix, defaultURL);
            else
                url = localize((new StringBuffer()).append("URL-").append(suffix).toString());
            if(checkFilter(url, paramsMask))
            {
                pageValid[index] = true;
                pageUrls[index] = url;
                if(index != idxCustom)
                {
                    // Accepted pages other than the custom one count in order, and in ctg mode get
                    // a two-digit tag, e.g. the third one gets "&ctg=SC03".
                    ctgCounter++;
                    pageKinds[index] = 4;
                    if(ctgMode)
                        pageUrls[index] += "&ctg=SC" + (ctgCounter < 10 ? "0" : "") + ctgCounter;
                }
            }
        }
        catch(Exception ex) { }
    }

    private static void loadMenuEntries(int menuIx, String entries[], int lastId, String entry)
    {
        int length = entries.length;
        listUrls[menuIx] = new String[length];
        listOrder[menuIx] = new int[length];
        listTextIds[menuIx] = new int[length];
        // With flagRef[0] set the lists are skipped, so both list pages stay invalid.
        if(!flagRef[0])
        {
            String urlDefMoreGames = "";
            String mainMenuUrl;
            if(urlModeOn)
            {
                try
                {
                    // In template mode the list's attribute holds "NAME=value;" pairs looked up
                    // per entry; the first two lists fall back to the game template and the extra
                    // list to the operator link.
                    entry = localize(entry);
                    if(menuIx != 2)
                        urlDefMoreGames = templateUrl;
                    else
                    if(operatorUrl.length() > 0 && ctgMode)
                        urlDefMoreGames = operatorUrl + "&ctg=XXXX";
                    else
                    if(operatorUrl.length() > 0)
                        urlDefMoreGames = operatorUrl;
                    mainMenuUrl = entry;
                }
                catch(Exception ex)
                {
                    mainMenuUrl = entry;
                }
            } else
            {
                mainMenuUrl = entry;
                urlDefMoreGames = "";
            }
            int menuItemsCount = 0;
            for(int z = 0; z < entries.length; z++)
                try
                {
                    String url = "";
                    // The last entry of the first two lists is the link to the whole list: its own
                    // attribute, or a category from IGP-CATEGORIES filled into the operator link.
                    if(menuIx != 2 && z == length - 1)
                    {
                        if(!urlModeOn)
                            url = localize(LIST_URL_KEYS[menuIx]);
                        else
                        if(operatorUrl.length() > 0)
                            url = findParam(localize("IGP-CATEGORIES"), entries[z], operatorUrl + (ctgMode ? "&ctg=XXXX" : ""));
                    } else
                    if(urlModeOn)
                    {
                        // GLDT entries use the game template and CATALOG entries the operator link
                        // as is; the rest fill the list's fallback link.
                        if(entries[z].compareTo("GLDT") == 0)
                            url = findParam(mainMenuUrl, entries[z], templateUrl);
                        else
                        if(entries[z].compareTo("CATALOG") == 0)
                            url = operatorUrl;
                        else
                            url = findParam(mainMenuUrl, entries[z], urlDefMoreGames);
                    } else
                    {
                        url = localize(LIST_URL_KEYS[menuIx] + "-" + entries[z]);
                    }
                    // Accepted rows are packed from 0 while text ids are kept by entry: the
                    // entries take consecutive ids ending at lastId, e.g. lastId 40 and 4 entries
                    // give 37 to 40.
                    if(checkFilter(url, 7))
                    {
                        listUrls[menuIx][menuItemsCount] = url;
                        listOrder[menuIx][menuItemsCount] = z;
                        listTextIds[menuIx][z] = (lastId - (entries.length - 1)) + z;
                        menuItemsCount++;
                    }
                }
                catch(Exception e) { }

            // A list page becomes valid only if at least one row was accepted.
            if(menuItemsCount > 0)
            {
                pageValid[idxWn + menuIx] = true;
                listCounts[menuIx] = menuItemsCount;
            }
        }
    }

    private static void drawGradientBar(ClipTarget g, int x, int y, int width, int height, int startColor, int endColor)
    {
        // The bar is cut to the screen before the per-row loop.
        if(y + height > screenH)
            height = screenH - y;
        if(x + width > screenW)
            width = screenW - x;
        int startRed = startColor >> 16;
        int startGreen = startColor >> 8 & 0xff;
        int startBlue = startColor & 0xff;
        int deltaRed = (endColor >> 16) - startRed;
        int deltaGreen = (endColor >> 8 & 0xff) - startGreen;
        int deltaBlue = (endColor & 0xff) - startBlue;
        // One line per row, its colour moving evenly from the start colour at the top to the end
        // colour at the bottom.
        for(int r = y; r < y + height; r++)
        {
            // Each channel moves by its share of the difference per row, e.g. from 0 to 200 over
            // 100 rows gives 100 at row 50.
            g.setRgb(startRed + (((r - y) * deltaRed) / height), startGreen + (((r - y) * deltaGreen) / height), startBlue + (((r - y) * deltaBlue) / height));
            g.drawLine(x, r, x + width, r);
        }
    }

    private static void drawArrow(ClipTarget g, int x, int y, int width, int color, boolean dimension, boolean direction)
    {
        // Direction true flips the triangle: with dimension true the base lies above the tip and
        // it points down, otherwise it points up; dimension false draws it pointing left or right.
        int degree = direction ? -1 : 1;
        // An odd width gives the triangle a single centre pixel at its tip.
        if(width % 2 == 0)
            width--;
        g.setColor(16545540);
        if(dimension)
            g.fillTriangle(x, y, x - (width >> 1), y + (width >> 1) * degree, (x + (width >> 1)), y + (width >> 1) * degree);
        else
            g.fillTriangle(x, y, x - (width >> 1) * degree, y - (width >> 1), x - (width >> 1) * degree, y + (width >> 1));
        // The inner triangle, one pixel in from the tip and two from the base corners, leaves an
        // outline in the fixed colour.
        g.setColor(color);
        if(dimension)
            g.fillTriangle(x, y + degree, x - (width >> 1) + 2, y + (width >> 1) * degree - degree, (x + (width >> 1)) - 2, y + (width >> 1) * degree - degree);
        else
            g.fillTriangle(x - degree, y, x - (width >> 1) * degree + degree, y - (width >> 1) + 2, x - (width >> 1) * degree + degree, y + (width >> 1) - 2);
    }

    private static void drawImageAligned(ClipTarget g, BackBuffer image, int x, int y, int anchor)
    {
        g.drawImage(image, x, y, anchor);
    }

    private static void drawImageRegion(ClipTarget g, BackBuffer image, int srcX, int srcY, int width, int height, int x, int y)
    {
        // Copies a region of the image with no transform, its top-left corner at x, y.
        g.drawBitmapRegion(image, srcX, srcY, width, height, 0, x, y, 20);
    }

    private static void drawHeaderBar(ClipTarget g, boolean drawTitle)
    {
        int x = (screenW * 3) / 100;
        int y = margin;
        int lineY = icons[10].getHeight() + y + margin;
        int w = screenW;
        // Screens at least 400 pixels high get a two-pixel separator.
        int numberOfLines = screenH >= 400 ? 2 : 1;
        drawImageAligned(g, icons[10], x, y, 20);
        if(drawTitle)
        {
            fontIndex = 0;
            // The title is drawn right-aligned at the screen's right edge, its bottom just above
            // the separator.
            drawStringId(titleStringId, g, w, lineY - margin + 3, 40);
        }
        g.setColor(10862283);
        int i;
        for(i = 0; i < numberOfLines; i++)
            g.drawLine(0, lineY + i, w, lineY + i);

        // headerBottom is the first row below the separator; the operator page centres its image
        // between it and the footer.
        headerBottom = i + lineY;
    }

    /**
     * Takes the screen size on every call; the first call with a canvas also keeps the MIDlet
     * (strings and links) and reads what /dataIGP and the strings offer.
     */
    public static void setViewport(GameConfig midlet, BaseCanvas canvas, int screenWidth, int screenHeight)
    {
        screenW = screenWidth;
        screenH = screenHeight;
        centerX = screenW >> 1;
        centerY = screenH >> 1;
        footerY = screenH;
        // Sizes are worked out on every call, so a resize keeps them current, while the data is
        // read only once.
        largeScreen = screenH >= 160;
        margin = (screenH * 2) / 100;
        midY = screenH / 2;
        if(PromoScreen.midlet != null)
            return;
        if(canvas == null)
            return;
        PromoScreen.midlet = midlet;
        loadMetadata();
        zvipAvailable = checkZvip();
        // The more-games link replaces the promo screen, so the second promo link is dropped with
        // it.
        if(zvipAvailable && useMoreGamesUrl)
            zvipAvailable = false;
    }

    private static void drawText(String newText, ClipTarget g, int width, int x, int y, int anchor)
    {
        drawTextWrapped(newText, g, width, x, y, anchor, 10);
    }

    private static void drawTextWrapped(String newText, ClipTarget g, int width, int x, int y, int anchor, int lhadd)
    {
        char text[] = newText.toCharArray();
        lineWidths[0] = 0;
        textWidth = 0;
        int text_len = newText.length();
        int addY;
        // Kind-4 pages on screens 176 or fewer pixels wide get 2 extra pixels between lines.
        if(screenW <= 176 && pageKinds[currentPage] == 4)
            addY = 0 + 2;
        else
            addY = 0;
        int i = 0;
        // The first pass only measures: each line's width goes into lineWidths and the widest goes
        // into textWidth, with at most 11 lines, one slot each in the lineWidths array of 11.
        for(int z = 0; z < text_len; z++)
        {
            char a = text[z];
            boolean cond1 = i < 10;
            boolean cond2 = a == '\n';
            boolean cond3 = a == '\\';
            boolean cond4 = z == text_len - 1 ? false : text[z + 1] == 'N';
            boolean cond5 = z == text_len - 1 ? false : text[z + 1] == 'n';
            // A break is a newline or a backslash followed by n or N (the pair counts as one
            // break); after 10 breaks the rest stays on the last line.
            if(cond1 && (cond2 || (cond3 && (cond4 || cond5))))
            {
                if(cond3 && (cond4 || cond5))
                    z++;
                lineWidths[i] -= charSpacing;
                if(lineWidths[i] > textWidth)
                    textWidth = lineWidths[i];
                i++;
                lineWidths[i] = 0;
                continue;
            }
            // Characters 0 and 1 add no width; each other glyph adds its width plus charSpacing,
            // and one charSpacing is taken off at each line end.
            if(a != 0 && a != '\001')
                lineWidths[i] = glyphMetric(a, metricWidth) + charSpacing + lineWidths[i];
        }

        lineWidths[i] -= charSpacing;
        if(lineWidths[i] > textWidth)
            textWidth = lineWidths[i];
        // E.g. three lines with lineHeight 13 and no extra spacing give a height of 39.
        textHeight = (i + 1) * lineHeight + (addY + 0) * i;
        if(measureOnly)
        {
            measureOnly = false;
            return;
        }
        // Anchor bit 0x20 makes y the bottom of the text and bit 2 its vertical centre; otherwise
        // y is the top.
        y += ((addY + 0) * i) / 2;
        if((anchor & 0x20) != 0)
            y -= textHeight;
        else
        if((anchor & 2) != 0)
            y -= textHeight >> 1;
        boolean new_line = true;
        clipRegion(g, 0, 0, screenW, screenH);
        int line_number = 0;
        boolean afterBreak = false;
        int next_x = x;
        for(int x1 = 0; x1 < text_len; x1++)
        {
            char a = text[x1];
            if(new_line)
            {
                // Each line is placed by its own measured width: bit 8 makes x its right end, bit
                // 1 its centre, otherwise its left end.
                if((anchor & 8) != 0)
                    next_x = x - lineWidths[line_number];
                else
                if((anchor & 1) != 0)
                    next_x = x - (lineWidths[line_number] >> 1);
                else
                    next_x = x;
                new_line = false;
            }
            boolean cond1 = line_number < 10;
            boolean cond2 = a == '\n';
            boolean cond3 = a == '\\';
            boolean cond4 = x1 == text_len - 1 ? false : text[x1 + 1] == 'N';
            boolean cond5 = x1 == text_len - 1 ? false : text[x1 + 1] == 'n';
            if(cond1 && (cond2 || (cond3 && (cond4 || cond5))))
            {
                if(cond3 && (cond4 || cond5))
                    x1++;
                y = lineHeight + 0 + addY - 1 + y;
                new_line = true;
                line_number++;
                afterBreak = true;
                continue;
            }
            // Right after a break, a space two characters back shifts the pen left by half a
            // space, and a space starting the new line shifts it right by half a space and is not
            // drawn.
            if(afterBreak)
            {
                afterBreak = false;
                char c0 = text[x1 - 2];
                if(c0 == ' ')
                    next_x -= (glyphMetric(c0, metricWidth) + charSpacing) >> 1;
                if(a == ' ')
                {
                    next_x += (glyphMetric(a, metricWidth) + charSpacing) >> 1;
                    continue;
                }
            }
            // Each glyph is clipped to its own cell so only its region of the font bitmap is
            // copied; the clip is reset to the screen afterwards.
            clipRegion(g, next_x, y, glyphMetric(a, metricWidth), glyphMetric(a, metricHeight));
            drawImageRegion(g, fontImages[fontIndex], glyphMetric(a, metricX), glyphMetric(a, metricY), glyphMetric(a, metricWidth), glyphMetric(a, metricHeight), next_x, y);
            next_x = glyphMetric(a, metricWidth) + charSpacing + next_x;
        }

        clipRegion(g, 0, 0, screenW, screenH);
    }

    private static void computeLayout(String optionsMainMenu[])
    {
        int i;
        // Strings 0 to the last page title come first, so the fixed strings start 5 past the last
        // promo index, e.g. 3 promos give strAdHeader 7, strWait 8 and strConfirm 19.
        if(optionsMainMenu.length - 1 > 0)
            i = optionsMainMenu.length - 1;
        else
            i = 0;
        i += 4;
        strAdHeader = i + 1;
        strWait = strAdHeader + 1;
        strButton = strWait + 1;
        strButtonPromo = strButton + 1;
        strButtonAlt = strButtonPromo + 1;
        strButtonPromoAlt = strButtonAlt + 1;
        strOk = strButtonPromoAlt + 1;
        strBack = strOk + 1;
        strButtonTouch = strBack + 1;
        strButtonPromoTouch = strButtonTouch + 1;
        strExtra = strButtonPromoTouch + 1;
        strExtraNext = strExtra + 1;
        strConfirm = strExtraNext + 1;
        int next = strConfirm;
        // A list with two or more entries gets one id per entry, e.g. 4 entries after strConfirm
        // 19 give 20 to 23; with one or none a single slot is reserved and the First index keeps
        // its earlier value.
        if(wnEntries.length > 1)
        {
            next++;
            strWnFirst = next;
            strWnLast = strWnFirst + (wnEntries.length - 1);
        } else
        {
            next++;
            strWnLast = next;
        }
        next = strWnLast;
        if(bsEntries.length > 1)
        {
            next++;
            strBsFirst = next;
            strBsLast = strBsFirst + (bsEntries.length - 1);
        } else
        {
            next++;
            strBsLast = next;
        }
        strAfterLists = strBsLast + 1;
        strLoading = strAfterLists + 1;
    }

    private static int glyphMetric(int a, int metric)
    {
        int res;
        // 6-byte records keep x and y as 16-bit little-endian values and width and height as
        // single bytes, e.g. code 65 has its width at byte 394; 4-byte records put code 65's width
        // at byte 262.
        if(metricExtraBytes != 0)
        {
            if(metric != metricX && metric != metricY)
                res = glyphMetrics[a * 6 + metric] & 0xff;
            else
                res = glyphMetrics[a * 6 + metric] & 0xff | (glyphMetrics[a * 6 + metric + 1] & 0xff) << 8;
        } else
        {
            res = glyphMetrics[(a << 2) + metric] & 0xff;
        }
        return res;
    }

    private static BackBuffer recolorPng(byte imgData[], int offset, int length, int ind, int paletteColor)
    {
        int PLTEoffset = 0;
        // Finds the palette chunk by its tag bytes and reads its big-endian length from the four
        // bytes before it.
        for(int i = offset; PLTEoffset == 0 && i < offset + length; i++)
            if((imgData[i] & 0xff) == 80 && (imgData[i + 1] & 0xff) == 76 && (imgData[i + 2] & 0xff) == 84 && (imgData[i + 3] & 0xff) == 69)
                PLTEoffset = i;

        int PLTEprop = ((imgData[PLTEoffset - 4] << 24) & 0xff000000) + ((imgData[PLTEoffset - 3] << 16) & 0xff0000) + ((imgData[PLTEoffset - 2] << 8) & 0xff00) + ((imgData[PLTEoffset - 1] << 0) & 0xff);
        // Palette entry ind gets the three channels of paletteColor; calls in a row on the same
        // copy each overwrite this entry, so each image gets only its own colour.
        imgData[PLTEoffset + 4 + ind * 3] = (byte)((0xff0000 & paletteColor) >> 16);
        imgData[PLTEoffset + 4 + ind * 3 + 1] = (byte)((0xff00 & paletteColor) >> 8);
        imgData[ind * 3 + (PLTEoffset + 4) + 2] = (byte)(paletteColor & 0xff);
        // The CRC is written big-endian in the four bytes right after the palette data.
        writeBytes(imgData, PLTEoffset + 4 + PLTEprop, 4, chunkCrc(imgData, PLTEoffset, PLTEprop + 4));
        System.gc();
        // The image is decoded straight from imgData, which is why the caller hands in a copy of
        // the font data and not the original buffer.
        return BackBuffer.fromBytes(imgData, offset, length);
    }

    private static String wrapText(String sText, int wrapWidth, int maxLines, boolean flagIsBarVisible)
    {
        String txtIn;
        // processText first turns punctuation and special marks into '|' break points, which
        // layoutLines then honours.
        if(flagIsBarVisible)
            txtIn = processText(sText);
        else
            txtIn = sText;
        short res[] = layoutLines(txtIn, wrapWidth, flagIsBarVisible);
        char txt[] = txtIn.toCharArray();
        int lineCounter = 0;
        int from = 0;
        String newString = "";
        // Lines are joined with newlines and each joined part trimmed; once maxLines lines are
        // there the rest is dropped, e.g. three lines with maxLines 2 keep the first two.
        for(int i = 0; i < res[0]; i++)
        {
            if(from != 0)
            {
                lineCounter++;
                newString = newString.trim();
                if(lineCounter >= maxLines)
                    return newString;
                newString += "\n";
            }
            newString += txtIn.substring(from, res[(i << 1) + 1]);
            from = res[(i << 1) + 1];
            // A newline that ended a line is skipped so it does not start the next one.
            if(txtIn.length() != from && txt[res[(i << 1) + 1]] == '\n')
                from++;
        }

        return newString;
    }

    private static String findParam(String plain, String param, String urlParams)
    {
        String posParam;
        try
        {
            if(urlParams == null || plain == null || param == null)
                return "";
            // plain is a list of "KEY=value;" pairs; the value runs from after "KEY=" to the next
            // ';' or the end.
            int ix = plain.indexOf((new StringBuffer()).append(param).append("=").toString());
            String tmpParam = urlParams.trim();
            if(ix < 0 || tmpParam.length() <= 0)
                return "";
            int index = ix + (param.length() + 1);
            int whereComma = plain.indexOf(";", index);
            whereComma = whereComma >= 0 ? whereComma : plain.length();
            posParam = plain.substring(index, whereComma).trim();
            // A missing key, an empty template or a value that is empty, "0" or "NO" gives "".
            if(posParam.length() == 0 || posParam.compareTo("0") == 0 || posParam.toUpperCase().compareTo("NO") == 0)
                return "";
            // "DEL" and any value of OP are returned as they are; otherwise the value replaces
            // XXXX in the template, e.g. value 12 in "p?c=XXXX" gives "p?c=12", and a template
            // without XXXX is returned whole.
            if(posParam.toUpperCase().compareTo("DEL") == 0 || param.compareTo("OP") == 0)
                return posParam;
            int idx = tmpParam.indexOf("XXXX");
            if(idx < 0)
                return tmpParam;
            String url = tmpParam.substring(0, idx);
            url += posParam;
            url += tmpParam.substring(idx + "XXXX".length());
            return url;
        }
        catch(Exception ex)
        {
            posParam = "";
        }
        return posParam;
    }

    private static void clipRegion(ClipTarget g, int x, int y, int w, int h)
    {
        // Negative x and y are moved to 0 and width and height capped at the screen size.
        g.setClip(Math.max(x, 0), Math.max(y, 0), Math.min(w, screenW), Math.min(h, screenH));
    }

    // Computes line breaks; result[0] is the line count, followed by (end index, width) pairs.
    private static short[] layoutLines(String string, int lineWidth, boolean splitBars)
    {
        int length = string.length();
        char string_chars[] = string.toCharArray();
        short line_width = 0;
        int lastBreak = 0;
        boolean canBreak = false;
        short wordWidth = 0;
        // pos starts at 1 and each line adds an end index and a width, so after n lines pos is 2n
        // + 1 and lineBreaks[0] = pos / 2 = n.
        short pos = 1;
        for(int i = 0; i < length; i++)
        {
            char c = string_chars[i];
            // A space adds its width and is a break point; once the line passes lineWidth it ends
            // at the last break, with the width of its trailing spaces taken off.
            if(c == ' ')
            {
                line_width = (short)(glyphMetric(c, metricWidth) + line_width);
                short spaceIx = (short)i;
                int breakIx;
                if(spaceIx == length - 2 && glyphMetric(string_chars[spaceIx + 1], metricWidth) + line_width > lineWidth)
                {
                    short next = (short)(pos + 1);
                    lineBreaks[pos] = (short)(lastBreak + 1);
                    lineBreaks[next] = (short)(line_width - 0);
                    pos = (short)(next + 1);
                    line_width = 0;
                    breakIx = lastBreak;
                } else
                {
                    breakIx = spaceIx;
                }
                boolean needs_nextline = line_width > lineWidth;
                if(needs_nextline)
                {
                    int j = breakIx;
                    while(j >= 0 && string_chars[j] == ' ')
                    {
                        j--;
                        line_width -= glyphMetric(32, metricWidth);
                    }
                    int x_skipped_spaces = 0;
                    while(breakIx < length && string_chars[breakIx] == ' ')
                    {
                        breakIx++;
                        breakIx = (short)breakIx;
                        x_skipped_spaces++;
                    }
                    if(x_skipped_spaces == 1 && i == length - 2)
                    {
                        canBreak = false;
                    } else
                    {
                        i = (short)(breakIx - 1);
                        canBreak = false;
                        lastBreak = i;
                    }
                } else
                {
                    lastBreak = breakIx;
                    canBreak = true;
                }
                if(needs_nextline)
                {
                    short next = (short)(pos + 1);
                    lineBreaks[pos] = (short)(lastBreak + 1);
                    lineBreaks[next] = (short)(line_width - 0);
                    pos = (short)(next + 1);
                    line_width = 0;
                    wordWidth = 0;
                } else
                {
                    wordWidth = 0;
                }
            } else
            if(c == '|')
            {
                // Without splitBars the scan stops at the first '|'; with it a bar is a break
                // point like a space.
                if(!splitBars)
                    break;
                line_width = (short)(glyphMetric(c, metricWidth) + line_width);
                short barIx = (short)i;
                if(line_width > lineWidth)
                {
                    int j = barIx;
                    while(j >= 0 && string_chars[j] == ' ')
                    {
                        j--;
                        line_width -= glyphMetric(32, metricWidth);
                    }
                    int k;
                    for(k = barIx; k < length && string_chars[k] == ' '; k++, k = (short)k) { }
                    short breakAt = (short)(k - 1);
                    short next = (short)(pos + 1);
                    lineBreaks[pos] = (short)(breakAt + 1);
                    pos = (short)(next + 1);
                    lineBreaks[next] = (short)(line_width - 0);
                    lastBreak = breakAt;
                    line_width = 0;
                    canBreak = false;
                    i = breakAt;
                    wordWidth = 0;
                } else
                {
                    wordWidth = 0;
                    canBreak = true;
                    lastBreak = barIx;
                }
            } else
            if(c == '\n')
            {
                // A newline always ends the line at its own index.
                short next = (short)(pos + 1);
                lineBreaks[pos] = (short)i;
                pos = (short)(next + 1);
                lineBreaks[next] = line_width;
                line_width = 0;
                wordWidth = 0;
            } else
            {
                int x_with_spaces = glyphMetric(c, metricWidth) + charSpacing;
                wordWidth += x_with_spaces;
                line_width += x_with_spaces;
                // A character that overflows a line with a break point sends the scan back to that
                // point, so the whole word is measured again on the next line.
                if(line_width > lineWidth && canBreak)
                {
                    int j = lastBreak;
                    while(j >= 0 && string_chars[j] == ' ')
                    {
                        j--;
                        line_width -= glyphMetric(32, metricHeight);
                    }
                    short next = (short)(pos + 1);
                    lineBreaks[pos] = (short)(lastBreak + 1);
                    pos = (short)(next + 1);
                    lineBreaks[next] = (short)(line_width - wordWidth);
                    line_width = 0;
                    canBreak = false;
                    i = lastBreak;
                }
            }
        }

        // The last line, if it has any width, ends at the text length.
        if(line_width != 0)
        {
            short next = (short)(pos + 1);
            lineBreaks[pos] = (short)length;
            lineBreaks[next] = line_width;
            pos = (short)(next + 1);
        }
        lineBreaks[0] = (short)(pos / 2);
        return lineBreaks;
    }

    private static void fillRoundFrame(ClipTarget g, int x, int y, int width, int height, int corner)
    {
        // Two overlapping rectangles fill all but the corners, then the corner image is drawn at
        // each corner with a different transform (0, 5, 3, 6), the bottom ones anchored by their
        // bottom edge.
        BackBuffer image = roundCorners[corner];
        g.fillRect(image.getWidth() + x, y, width - image.getWidth() * 2, height);
        g.fillRect(x, image.getHeight() + y, width, (height - image.getHeight() * 2) + 1);
        g.drawBitmapRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x, y, 20);
        g.drawBitmapRegion(image, 0, 0, image.getWidth(), image.getHeight(), 5, (x + width) - image.getWidth(), y, 20);
        g.drawBitmapRegion(image, 0, 0, image.getWidth(), image.getHeight(), 3, (width + x) - image.getWidth(), y + height, 36);
        g.drawBitmapRegion(image, 0, 0, image.getWidth(), image.getHeight(), 6, x, y + height, 36);
    }

    private static void writeBytes(byte buff[], int offset, int length, int value)
    {
        // Writes value big-endian in length bytes, most significant first, e.g. 0x01020304 over 4
        // bytes gives 01 02 03 04.
        for(int i = length - 1; i >= 0; i--)
        {
            int tmp = 255 << i * 8 & value;
            int ret = tmp >> i * 8;
            buff[offset + length - 1 - i] = (byte)ret;
        }

    }

    private static byte[] readData(int index)
    {
        byte data[];
        // The last index entry only marks the end of the one before, so entries 0 to entryCount -
        // 2 can be read; any other index, an empty entry or a failed read gives null.
        if(index >= 0 && index < entryCount - 1)
        {
            int dataLength = entryOffsets[index + 1] - entryOffsets[index];
            if(dataLength == 0)
            {
                data = null;
            } else
            {
                data = null;
                try
                {
                    InputStream st = resourceStream("/dataIGP");
                    // Data starts after the 2-byte count and the 4-byte offsets, e.g. 12 entries
                    // give a 50-byte header, and the stream is opened again for each entry.
                    st.skip(entryCount * 4 + 2 + entryOffsets[index]);
                    data = new byte[dataLength];
                    int left = data.length;
                    while(left > 0)
                    {
                        // read may return fewer bytes than asked, so it loops until the entry is
                        // full or the stream ends.
                        int read = st.read(data, data.length - left, left);
                        if(read < 0)
                            break;
                        left -= read;
                    }
                    st.close();
                }
                catch(Exception e) { }
            }
        } else
        {
            data = null;
        }
        return data;
    }

    private static void loadStep(int step)
    {
        // Steps -1 and 0 make the arrays and read the index; steps 1 to 8 read the /dataIGP entry
        // with their own number; later steps are the flag steps and the release step.
        readPos = 0;
        switch(step)
        {
        case -1:
        {
            icons = new BackBuffer[iconCount];
            pageImages = new BackBuffer[pageTotal];
            listIcons = new BackBuffer[3][];
            listIcons[0] = new BackBuffer[wnEntries.length];
            listIcons[1] = new BackBuffer[bsEntries.length];
            listIcons[2] = new BackBuffer[extraEntries.length];
            break;
        }

        case 0:
        {
            loadDataIndex();
            break;
        }

        case 1:
        {
            byte strData[] = readData(step);
            // The chosen language's block is reached by skipping each earlier block by the 16-bit
            // size in front of it.
            for(int i = 0; i < languageIndex; i++)
                readPos = readU16(strData) + readPos;

            readU16(strData);
            int len = readU16(strData);
            strings = new String[len];
            byte sourceBuff[] = new byte[len];
            System.arraycopy(strData, readPos, sourceBuff, 0, len);
            readPos += len;
            readU16(strData);
            // count ends follow, the last one being the text length, and each string runs from the
            // previous end, e.g. ends 5, 12 and 20 give ranges 0-5, 5-12 and 12-20; empty strings
            // stay null.
            int count = strData[readPos++] & 0xff | (strData[readPos++] & 0xff) << 8;
            stringOffsets = new short[count];
            for(int i = 0; i < count - 1; i++)
                stringOffsets[i] = (short)((strData[readPos++] & 0xff) + ((strData[readPos++] & 0xff) << 8));

            stringOffsets[count - 1] = (short)len;
            for(int i = 0; i < count; i++)
            {
                int begin;
                if(i == 0)
                    begin = 0;
                else
                    begin = stringOffsets[i - 1] & 0xffff;
                int length = (stringOffsets[i] & 0xffff) - begin;
                if(length != 0)
                    try
                    {
                        strings[i] = new String(sourceBuff, begin, length, "UTF-8");
                    }
                    catch(Exception e) { }
            }

            break;
        }

        case 2:
        {
            fontImages = new BackBuffer[7];
            byte metricsData[] = readData(step);
            // recolorPng changes the buffer it decodes, so the recoloured fonts are made from this
            // copy and the original keeps the stored colours.
            byte metricsCopy[] = new byte[metricsData.length];
            System.arraycopy(metricsData, 0, metricsCopy, 0, metricsData.length);
            int desc_len = readU16(metricsData);
            readPos = 0;
            fontImages[0] = readImage(metricsData);
            if(screenTag.equals("128x"))
                fontImages[5] = recolorPng(metricsCopy, 2, desc_len, 1, 4084831);
            else
                fontImages[5] = recolorPng(metricsCopy, 2, desc_len, 1, 8956605);
            fontImages[2] = recolorPng(metricsCopy, 2, desc_len, 1, 0xff0000);
            int metrics_len = readU16(metricsData);
            // The count read here is the highest character code, so the array holds one record per
            // code up to it; each stored glyph is a 16-bit code followed by its record, hence
            // metrics_len / (extra + 6) glyphs.
            glyphMetrics = new byte[(readU16(metricsData) + 1) * (metricExtraBytes + 4)];
            int glyphCount = metrics_len / (metricExtraBytes + 6);
            for(int z = 0; z < glyphCount; z++)
            {
                int index = readU16(metricsData) * (metricExtraBytes + 4);
                System.arraycopy(metricsData, readPos, glyphMetrics, index, metricExtraBytes + 4);
                readPos += metricExtraBytes + 4;
            }

            lineHeight = glyphMetrics[(metricExtraBytes + 4) * 32 + metricHeight];
            // The space glyph's height is the line height; a 13-pixel font is drawn with no
            // spacing, any other overlaps glyphs by one pixel.
            charSpacing = lineHeight == 13 ? 0 : -1;
            // The promo text is wrapped here because it needs the glyph widths just read.
            layoutPromoText();
            break;
        }

        case 3:
        {
            byte data[] = readData(step);
            for(int j = 0; j < iconCount; j++)
            {
                // The last icon is the corner image, decoded in four colours for the round frames.
                if(j == 14)
                {
                    roundCorners = new BackBuffer[4];
                    byte tmpBuff[] = readBlock(data);
                    roundCorners[0] = decodePng(tmpBuff, 0, tmpBuff.length, 0, 0);
                    roundCorners[1] = decodePng(tmpBuff, 0, tmpBuff.length, 0, flagRef[0] ? 16744192 : 13568256);
                    roundCorners[2] = decodePng(tmpBuff, 0, tmpBuff.length, 0, 5767410);
                    roundCorners[3] = decodePng(tmpBuff, 0, tmpBuff.length, 0, 14588928);
                    icons[j] = roundCorners[0];
                } else
                {
                    icons[j] = readImage(data);
                }
            }

            break;
        }

        case 4:
        {
            // Each pass reads the entry again while readPos carries on, so pass j takes the j-th
            // image block of the entry.
            for(int j = 0; j < promoCount; j++)
                pageImages[j] = readImage(readData(step));

            break;
        }

        case 5:
        {
            byte bgData[] = readData(step);
            byte tmpBuff[] = readBlock(bgData);
            pageImages[idxCustom] = BackBuffer.fromBytes(tmpBuff, 0, tmpBuff.length);
            // The badges are stored one per language; those of earlier languages are read and
            // dropped.
            for(int i = 0; i < languageIndex; i++)
                readImage(bgData);

            customBadge = readImage(bgData);
            break;
        }

        case 6:
        case 7:
        {
            // Every entry but the last gets its own icon; the last (the link to the whole list)
            // uses icons[11], and the list page's header image is the logo.
            int length = (step == 6 ? wnEntries.length : bsEntries.length) - 1;
            int pos;
            if(step == 6)
                pos = 0;
            else
                pos = 1;
            byte textures[] = readData(step);
            int i;
            for(i = 0; i < length; i++)
                listIcons[pos][i] = readImage(textures);

            listIcons[pos][i] = icons[11];
            pageImages[step == 6 ? idxWn : idxBs] = icons[10];
            break;
        }

        case 8:
        {
            byte data_[] = readData(step);
            pageImages[idxPromo] = readImage(data_);
            // For JP and DOCOMO a second image, the page text as a picture, is read and drawn
            // instead of font text.
            if(!languages[languageIndex].equals("JP") && !languages[languageIndex].equals("DOCOMO") || promoTextImage != null)
                break;
            promoTextImage = readImage(data_);
            break;
        }

        default:
        {
            // A set flag's step reads the ad page image; the release step drops the index once
            // every image step has run.
            if(step == specialSteps[0])
            {
                byte data_[] = readData(step);
                pageImages[idxAd] = readImage(data_);
                break;
            }
            if(step == releaseStep)
                unloadData();
            break;
        }
        }
    }

    /**
     * Runs one frame of the promo screen with the command of the key held (21 up, 32 down, 23
     * left, 24 right, 25 select, 26 back, 0 none). Returns true once the screen is done.
     */
    /**
     * Touch down (MenuTouchController hands every touch to the promo screen in stage 23): a command left
     * from an earlier touch is cleared, and the one under the point is held as pressed.
     */
    public static void pointerPressed(int x, int y)
    {
        // A command left over from an earlier touch is cleared so it cannot fire when this touch
        // is released.
        command = 0;
        pressedCommand = 0;
        pointerDragged(x, y);
    }

    /**
     * Touch moved: the command under the point, if any, becomes the pressed one; off every
     * target the last one stays pressed.
     */
    public static void pointerDragged(int x, int y)
    {
        int cmd = hitTest(x, y);
        if(cmd != 0)
            pressedCommand = cmd;
    }

    /**
     * Touch lifted: the command under the point is handed to the next handleKey call in place of
     * its key, so a tap does what that key does, and the pressed look ends.
     */
    public static void pointerReleased(int x, int y)
    {
        int cmd = hitTest(x, y);
        if(cmd != 0)
        {
            command = cmd;
            skipNextKey = true;
        }
        pressedCommand = 0;
    }

    /**
     * Returns the key command under the point, or 0: 21 and 32 the list scroll arrows, 23 and 24
     * the page arrows, 25 the selected list row, 27 the button, 26 the back soft key. Touches
     * count only on the pages, once loading is over and until the screen is left.
     */
    private static int hitTest(int x, int y)
    {
        // Only states 1, 4, 6 and 7 with the screen active take touches; loading (0) and a pause
        // during loading (5) do not.
        if(x < 1 || y < 1 || state == 0 || !active)
            return 0;
        if(inSubList)
        {
            // The arrow touch bands are as tall as the arrow span (5% of the height, one pixel and
            // an arrow width) plus an icon width and 1% of the width.
            int arrowSpan = (screenH * 5) / 100 + 1 + icons[5].getWidth();
            int offset = screenW * 1 / 100;
            int hitH = arrowSpan + listIcons[listIndex][0].getWidth() + offset;
            int inset = offset * 3;
            boolean inColumn = x > listX + inset && x < listX + listWidth - inset;
            // Touches inside the list column, inset by 3% of the width, pick a row: a row not yet
            // selected becomes selected and gives 0, the selected one gives 25.
            for(int i = listFirstVisible; i < listFirstVisible + listVisibleRows; i++)
                if(inColumn && y > listTopY + rowHeight * (i - listFirstVisible) && y < listTopY + rowHeight * (i - listFirstVisible) + rowHeight)
                {
                    if(listSelected == i)
                        return 25;
                    listSelected = i;
                    return 0;
                }

            // The scroll arrows answer only between the soft-key widths on each side, and only
            // when the list scrolls.
            if(inColumn)
                inColumn = x > (icons[12].getWidth() * 3) / 2 + 2 && x < screenW - ((icons[12].getWidth() * 3) / 2 - 2);
            if(listVisibleRows < listItemCount && inColumn)
            {
                if(listSelected > 0 && y > upArrowY - (hitH - 2) / 2 && y < upArrowY + (hitH - 2))
                    return 21;
                if(listSelected < listItemCount - 1 && y > downArrowY - (hitH - 2) / 2 && y < (hitH - 2) + downArrowY)
                    return 32;
            }
        } else
        if(x > buttonX && x < buttonX + buttonWidth && y > buttonY && y < buttonY + buttonHeight)
        {
            return 27;
        }
        // Each page arrow's band is two arrow heights tall, centred on the screen; the left one
        // spans two arrow widths from the edge, the right one from half an arrow width before its
        // place to past the edge.
        int x_right = screenW - icons[7].getWidth();
        int y2 = (screenH >> 1) - icons[7].getHeight();
        int height = icons[7].getHeight() * 2;
        int width = icons[7].getWidth() * 2;
        if(y > y2 && y < y2 + height)
        {
            if(x > 0 && x < 0 + width)
                return 23;
            if(x > x_right - width / 2 && x < x_right + width)
                return 24;
        }
        // Only the right soft-key area, back, answers a touch.
        if(y >= screenH - icons[13].getHeight() && y <= screenH && x > screenW - softKeyRightMargin - icons[13].getWidth() && x < screenW - softKeyRightMargin)
            return 26;
        return 0;
    }

    /**
     * Returns true once the screen is done: at once with the more-games link or no data, after the
     * close in promo-request mode, or when state 4 has freed everything.
     */
    public static boolean handleKey(int cmd)
    {
        boolean finished;
        // The more-games link was opened by open, so nothing is left to run.
        if(useMoreGamesUrl)
        {
            finished = true;
        } else
        if(promoRequest)
        {
            // In promo-request mode the call counts as finished once the request moved to state 4,
            // or at once if no second link is available.
            finished = !zvipAvailable ? true : state == 4;
        } else
        if(!dataAvailable)
        {
            // Without data there is nothing to show, so the caller can leave at once.
            finished = true;
        } else
        {
            // A command set by a pointer release (or cleared by resetInput) is kept for one call
            // instead of being overwritten by the key code passed in.
            if(skipNextKey)
                skipNextKey = false;
            else
                command = cmd;
            stateSwitch:
            switch(state)
            {
            case 0:
                // Loading runs one step per call, starting at step -1, so each frame can repaint
                // the progress bar; loadTotal is pageTotal + 4.
                if(loadCounter >= loadTotal)
                {
                    // Once the last step has run, strings are wrapped for the screen and the first
                    // page entered.
                    layoutStrings();
                    state = 1;
                    enterMenu();
                } else
                {
                    loadStep(loadCounter);
                }
                loadCounter++;
                break;

            case 1:
                switch(command)
                {
                // Moving the selection above the first visible row scrolls the list up by one.
                case 21:
                    if(inSubList && listSelected > 0)
                    {
                        listSelected--;
                        if(listSelected - listFirstVisible < 0)
                            listFirstVisible--;
                    }
                    break stateSwitch;

                case 23:
                    // Steps back, wrapping from the first page to the last and passing over
                    // invalid pages, then uses the shared code below with leftArrowPressed set.
                    if(pageCount > 1)
                    {
                        if(currentPage == 0)
                            currentPage = pageTotal - 1;
                        else
                            currentPage--;
                        while(!pageValid[currentPage])
                        {
                            if(currentPage == 0)
                            {
                                currentPage = pageTotal - 1;
                                continue;
                            }
                            currentPage--;
                        }
                        leftArrowPressed = true;
                        break;
                    }
                    break stateSwitch;

                case 24:
                    // Clearing leftArrowPressed makes the shared code below step forward.
                    leftArrowPressed = false;
                    break;

                case 25:
                case 27:
                    // Select and the button both move to state 6, which queues the page's or the
                    // row's link.
                    state = 6;
                    break stateSwitch;

                case 26:
                    state = 4;
                    break stateSwitch;

                case 32:
                    if(inSubList && listSelected < listItemCount - 1)
                    {
                        listSelected++;
                        if(listSelected - listFirstVisible >= listVisibleRows)
                            listFirstVisible++;
                    }
                    break stateSwitch;

                default:
                    break stateSwitch;
                }
                // Shared by left and right: only right moves forward here (wrapping to page 0 and
                // skipping invalid pages); both reset the list and enter the new page.
                if(pageCount > 1)
                {
                    if(!leftArrowPressed)
                    {
                        if(currentPage == pageTotal - 1)
                            currentPage = 0;
                        else
                            currentPage++;
                        while(!pageValid[currentPage])
                        {
                            if(currentPage == pageTotal - 1)
                            {
                                currentPage = 0;
                                continue;
                            }
                            currentPage++;
                        }
                        rightArrowPressed = true;
                    }
                    listFirstVisible = 0;
                    listSelected = 0;
                    enterMenu();
                }
                break;

            // Closing frees every resource and returns true to say the promo is done.
            case 4:
                // Everything is freed, so a later open loads all steps again.
                releaseResources(true);
                active = false;
                return true;

            // The link of the page, or of the selected list row, is queued; paint opens it on its
            // next call and goes back to state 1.
            case 6:
            {
                String url = pageUrls[currentPage];
                if(inSubList)
                    url = listUrls[listIndex][listSelected];
                if(url != null && url.length() > 0)
                {
                    // In ctg mode the session's language code is added, or replaces the two
                    // characters after an existing "&lg=", e.g. "&lg=EN&x=1" with FR gives
                    // "&lg=FR&x=1".
                    if(ctgMode)
                    {
                        int idxlg = url.indexOf("&lg=");
                        if(idxlg == -1)
                            url += "&lg=" + languages[languageIndex];
                        else
                            url = url.substring(0, idxlg) + "&lg=" + languages[languageIndex] + url.substring((idxlg + "&lg=".length()) + 2);
                    }
                    urlPlatformRequest = url;
                }
                break;
            }

            default:
                break;
            }
            finished = false;
        }
        return finished;
    }

    private static boolean checkFilter(String url, int filter)
    {
        // Bit 1 rejects null and empty, bit 2 "DEL", bit 4 "NO" and "0", all on the trimmed text
        // and ignoring case, e.g. filter 7 rejects " no "; null passes when bit 1 is clear.
        if(url == null)
            return (filter & 1) == 0;
        String tmp = url.trim();
        if((filter & 1) != 0 && tmp.length() == 0 || (filter & 2) != 0 && tmp.toUpperCase().compareTo("DEL") == 0 || (filter & 4) != 0 && (tmp.toUpperCase().compareTo("NO") == 0 || tmp.toUpperCase().compareTo("0") == 0))
            return false;
        else
            return true;
    }

    /**
     * Largest number of lines among the list's entry texts, counting newlines, and never below 2.
     */
    private static int maxLineCount(int menuId)
    {
        int words = 0;
        for(int i = 0; i < listTextIds[listIndex].length; i++)
        {
            int words_tmp = 1;
            int lastIndexOf = 0;
            while(getString(listTextIds[menuId][i]).indexOf("\n", lastIndexOf) != -1)
            {
                lastIndexOf = getString(listTextIds[menuId][i]).indexOf("\n", lastIndexOf) + 1;
                words_tmp++;
            }
            if(words_tmp > words)
                words = words_tmp;
        }

        return Math.max(2, words);
    }

    private static int readU16(byte data[])
    {
        // Little-endian 16-bit value at readPos, which moves past it, e.g. bytes 0x34, 0x12 give
        // 0x1234.
        int length = data[readPos++] & 0xff;
        length += (data[readPos++] & 0xff) << 8;
        return length;
    }

    private static int readUInt(byte buff[], int offset, int length)
    {
        // Big-endian value of length bytes at offset; readPos is not used or moved.
        int ret = 0;
        for(int i = length - 1; i >= 0; i--)
        {
            int tmp = buff[offset + length - 1 - i] << i * 8 & 255 << i * 8;
            ret += tmp;
        }

        return ret;
    }

    /**
     * Opens the promo screen: loading starts with the next handleKey call, and waitingString is
     * shown under the progress bar. With the more-games link switched on, that link is opened
     * instead.
     */
    public static void open(String waitingString, int idxLang)
    {
        if(useMoreGamesUrl)
        {
            // The link is opened at once and no session starts.
            urlPlatformRequest = moreGamesUrl;
            handlePlatformRequest();
        } else
        {
            resetInput();
            promoRequest = false;
            initSession(waitingString, idxLang);
            loadTotal = pageTotal + 4;
            // The session starts on the first valid page, or -1 when none is valid.
            currentPage = firstValidPage();
        }
        // Ensures the record store igp19 exists; it is opened, created if needed, and closed with
        // nothing written.
        saveCacheRecord();
    }

    private static String getString(int index)
    {
        String s = "";
        // Appending to an empty string makes the result non-null whatever the table holds.
        s += strings[index];
        return s;
    }

    private static void initSession(String waitingString, int idxLang)
    {
        // An index outside the language list leaves the session as it was, so loading does not
        // start.
        if(idxLang < 0 || idxLang >= languages.length)
        {
            return;
        } else
        {
            languageIndex = idxLang <= languages.length ? idxLang : 0;
            loadingText = waitingString;
            loadCounter = -1;
            state = 0;
            stateBeforePause = -1;
            currentPage = 0;
            listFirstVisible = 0;
            listSelected = 0;
            // One slot per line for drawTextWrapped, which allows 10 breaks.
            lineWidths = new int[11];
            active = true;
            loadingFont = TextFont.create(0, 0, 8);
            return;
        }
    }

    private static byte[] readBlock(byte data[])
    {
        // A block is a 16-bit little-endian length followed by that many bytes; readPos moves past
        // both.
        int dataLength = readU16(data);
        byte tmpBuff[] = new byte[dataLength];
        System.arraycopy(data, readPos, tmpBuff, 0, dataLength);
        readPos += dataLength;
        return tmpBuff;
    }

    private static BackBuffer readImage(byte data[])
    {
        byte tmpBuff[] = readBlock(data);
        return BackBuffer.fromBytes(tmpBuff, 0, tmpBuff.length);
    }

    public static boolean isAvailable()
    {
        return dataAvailable;
    }

    private static String processText(String text)
    {
        String result = "";
        char str[] = text.toCharArray();
        for(int i = 0; i < text.length(); i++)
        {
            char c = str[i];
            // Full-width comma, exclamation mark, question mark, semicolon and colon keep their
            // place and are followed by a '|' break point.
            if(c == '\uFF0C' || c == '\uFF01' || c == '\uFF1F' || c == '\uFF1B' || c == '\uFF1A')
            {
                result += c;
                result += '|';
                continue;
            }
            // A backspace becomes a break point and a newline a space, so breaks come from
            // layoutLines.
            if(str[i] == '\b')
                result += '|';
            else
            if(str[i] == '\n')
                result += ' ';
            else
                result += str[i];
        }

        // A ZH-TW text of more than 5 characters with no break point and no space gets one in the
        // middle, e.g. 8 characters break after 4.
        if(languages[languageIndex].equals("ZH-TW") && result.indexOf('|') == -1 && result.indexOf(' ') == -1 && result.length() > 5)
            result = result.substring(0, result.length() >> 1) + "|" + result.substring(result.length() >> 1, result.length());
        return result;
    }

    private static String[] readStringArray(byte data[])
    {
        // A 16-bit count, then each string as a 16-bit length and its bytes in the platform's
        // default charset.
        String strArray[] = new String[readU16(data)];
        for(int i = 0; i < strArray.length; i++)
        {
            int length = readU16(data);
            strArray[i] = new String(data, readPos, length);
            readPos += length;
        }

        return strArray;
    }

    private static void drawProgress(ClipTarget g, int y, int w, int value, int maxvalue)
    {
        int num_bars = value > maxvalue ? maxvalue : value;
        int x = (screenW - w) / 2;
        g.setClip(x, 0, w + 2, screenH);
        g.setColor(0xffffff);
        g.drawRect(x, y, w, 6);
        // The bar fills value / maxvalue of the inner width plus one pixel, with value capped at
        // maxvalue, e.g. width 300, value 5 and maximum 11 give 135 pixels.
        int barWidth = (num_bars * (w - 2 - 2)) / maxvalue + 1;
        g.setColor(0xff0000);
        g.fillRect(x + 1 + 1, y + 1 + 1, barWidth, 3);
    }

    private static boolean loadDataIndex()
    {
        unloadData();
        boolean success = false;
        try
        {
            InputStream st = resourceStream("/dataIGP");
            // The index is a 16-bit little-endian entry count followed by one 4-byte little-endian
            // start offset per entry; any earlier index is dropped first.
            entryCount = st.read() & 0xff;
            entryCount += (st.read() & 0xff) << 8;
            entryOffsets = new int[entryCount];
            for(int j = 0; j < entryCount; j++)
            {
                entryOffsets[j] = st.read() & 0xff;
                entryOffsets[j] += (st.read() & 0xff) << 8;
                entryOffsets[j] += (st.read() & 0xff) << 16;
                entryOffsets[j] += (st.read() & 0xff) << 24;
            }

            st.close();
            success = true;
        }
        catch(Exception e) { }
        return success;
    }

    private static void unloadData()
    {
        entryOffsets = null;
        entryCount = 0;
        System.gc();
    }

    private static void loadMetadata()
    {
        String promoMainMenu[];
        try
        {
            if(!loadDataIndex())
            {
                // No /dataIGP: the promo screen stays unavailable.
                dataAvailable = false;
                return;
            }
            // Entry 0 is the header: names, the screen tag, flags and the entry lists of each
            // menu.
            byte buffer[] = readData(0);
            readU16(buffer);
            // Four header strings come first; they are skipped.
            for(int i = 0; i < 4; i++)
            {
                int len = readU16(buffer);
                readPos += len;
            }
            int len = readU16(buffer);
            screenTag = new String(buffer, readPos, len);
            readPos += len;
            // Two header flags are skipped.
            readU16(buffer);
            readU16(buffer);
            mirrorPromoImage = readU16(buffer) == 1;
            languages = readStringArray(buffer);
            promoMainMenu = readStringArray(buffer);
            wnEntries = readStringArray(buffer);
            bsEntries = readStringArray(buffer);
            extraEntries = readStringArray(buffer);
            for(int i = 0; i < flagRef.length; i++)
                flagRef[i] = readU16(buffer) == 1;

            try
            {
                len = readU16(buffer);
                String dataVersion = new String(buffer, readPos, len);
                // The "2.2z" data format uses 6-byte glyph records with 16-bit x and y.
                if(dataVersion.equals("2.2z"))
                {
                    metricExtraBytes = 2;
                    metricY = 2;
                    metricWidth = 4;
                    metricHeight = 5;
                }
            }
            catch(Exception e)
            {
                dataAvailable = false;
            }
            unloadData();
        }
        catch(Exception e)
        {
            dataAvailable = false;
            return;
        }
        computeLayout(promoMainMenu);
        promoCount = promoMainMenu.length;
        // Page count: the promoted games plus custom, two list pages and the operator page, plus
        // the ad page when flagRef[0] is set.
        pageTotal = promoCount + 1 + 1 + 1 + 1 + (flagRef[0] ? 1 : 0);
        for(int i = 0; i < flagRef.length; i++)
            if(flagRef[i])
                specialSteps[i] = ++lastStep;
            else
                specialSteps[i] = --lastDisabledStep;

        // The release step follows the last flag step, so it runs after every image has been read.
        releaseStep = ++lastStep;
        pageUrls = new String[pageTotal];
        pageValid = new boolean[pageTotal];
        pageKinds = new int[pageTotal];
        for(int i = 0; i < pageValid.length; i++)
            pageValid[i] = false;

        idxCustom = promoCount;
        idxWn = idxCustom + 1;
        idxBs = idxWn + 1;
        idxPromo = idxBs + 1;
        idxAd = idxPromo + 1;
        listUrls = new String[3][];
        listOrder = new int[3][];
        listTextIds = new int[3][];
        listCounts = new int[3];
        moreGamesUrlProperty = localize("more_games_url");
        moreGamesStatus = localize("more_games_status");
        // A switched-on more-games link bypasses the pages: data counts as available and no page
        // link is read.
        if(moreGamesUrlProperty != null && moreGamesStatus != null && moreGamesStatus.toLowerCase().equals(onValue.toLowerCase()))
        {
            moreGamesUrl = moreGamesUrlProperty;
            useMoreGamesUrl = true;
            dataAvailable = true;
        } else
        {
            try
            {
                templateUrl = localize("URL-TEMPLATE-GAME");
                if(templateUrl != null)
                {
                    templateUrl = templateUrl.trim();
                    urlModeOn = true;
                    // Only a template with this redirect address turns on category tags and
                    // language codes.
                    if(templateUrl.indexOf("promo-redirect.example/r") != -1)
                        ctgMode = true;
                }
            }
            catch(Exception e) { }
            // Each promoted page gets its link by its name from the IGP-PROMOS list and the
            // template.
            for(int i = 0; i < promoCount; i++)
                loadUrlEntry(i, promoMainMenu[i], 7, "IGP-PROMOS", templateUrl);

            try
            {
                String tryDefaultOperatorUrl = localize("URL-OPERATOR");
                if(checkFilter(tryDefaultOperatorUrl, 7))
                    operatorUrl = tryDefaultOperatorUrl.trim();
                ptText = localize("URL-PT");
            }
            catch(Exception ex) { }
            // Without flagRef[0] the custom page is built: from the IGP-CATEGORIES PROMO entry in
            // template mode, otherwise from URL-PROMO as a kind-5 page.
            if(!flagRef[0])
                if(urlModeOn)
                {
                    if(checkFilter(operatorUrl, 7))
                        loadUrlEntry(promoCount, "PROMO", 7, "IGP-CATEGORIES", operatorUrl + (ctgMode ? "&ctg=XXXX" : ""));
                } else
                {
                    String tmp = localize("URL-PROMO");
                    if(tmp != null)
                    {
                        if(checkFilter(localize("URL-PROMO"), 7))
                        {
                            pageUrls[idxCustom] = tmp;
                            pageValid[idxCustom] = true;
                            pageKinds[idxCustom] = 5;
                        }
                    }
                }
            loadMenuEntries(0, wnEntries, strWnLast, "IGP-WN");
            loadMenuEntries(1, bsEntries, strBsLast, "IGP-BS");
            // The operator page needs a usable operator link and, in template mode, an OP entry in
            // IGP-CATEGORIES that passes the filter.
            if(!flagRef[0])
            {
                if(urlModeOn)
                {
                    if(checkFilter(findParam(localize("IGP-CATEGORIES"), "OP", operatorUrl), 7))
                    {
                        if(checkFilter(operatorUrl, 7))
                            pageValid[idxPromo] = true;
                        pageUrls[idxPromo] = operatorUrl;
                    }
                } else
                if(checkFilter(operatorUrl, 7))
                {
                    pageUrls[idxPromo] = operatorUrl;
                    pageValid[idxPromo] = true;
                }
                if(pageValid[idxPromo] && ctgMode)
                    pageUrls[idxPromo] += "&ctg=CCTL";
            }
            // With flagRef[0] the ad page uses the operator link.
            if(flagRef[0])
                try
                {
                    if(checkFilter(operatorUrl, 7))
                    {
                        pageUrls[idxAd] = operatorUrl;
                        pageValid[idxAd] = true;
                    }
                }
                catch(Exception e) { }
            // The screen counts as available only if at least one page is valid.
            pageCount = countValidPages();
            if(pageCount > 0)
                dataAvailable = true;
        }
    }

    /**
     * Opens the second promo link (the ZVIP category of the operator) in place of the promo
     * pages, when there is one; handleKey then reports the screen done once it is opened.
     */
    public static void close()
    {
        promoRequest = true;
        if(isOpen())
        {
            state = 7;
            urlPlatformRequest = zvipUrl;
        }
    }

    /**
     * Whether the second promo link is there (the main menu then holds its own entry, 48, and
     * uses the menu frames 21).
     */
    public static boolean isOpen()
    {
        return zvipAvailable;
    }

    private static boolean checkZvip()
    {
        // The second link exists only when SP is among the languages.
        boolean flag = false;
        for(int i = 0; i < languages.length; i++)
            if(languages[i].equals("SP"))
                flag = true;

        if(!flag)
            return false;
        try
        {
            String categories = localize("IGP-CATEGORIES");
            if(categories != null && categories.indexOf("ZVIP") != -1)
            {
                // An IGP-CATEGORIES list must have ZVIP again after "ZVIP" and one separator
                // character; the link is then the operator link, with category ZVIP in ctg mode,
                // and an empty result counts as none.
                int ZvipIx1 = categories.indexOf("ZVIP") + "ZVIP".length() + 1;
                int ZvipIx2 = ZvipIx1 + "ZVIP".length();
                if(ZvipIx2 > categories.length())
                    return false;
                String zip = categories.substring(ZvipIx1, ZvipIx2);
                if(!zip.equals("ZVIP"))
                {
                    return false;
                } else
                {
                    zvipUrl = operatorUrl;
                    if(ctgMode)
                    {
                        zvipUrl += "&ctg=XXXX";
                        int indexBetweenXes = zvipUrl.indexOf("XXXX");
                        if(indexBetweenXes >= 0)
                            zvipUrl = zvipUrl.substring(0, indexBetweenXes) + "ZVIP" + zvipUrl.substring(indexBetweenXes + "XXXX".length());
                    }
                    if(zvipUrl.length() == 0)
                        return false;
                    return true;
                }
            }
            // Without a ZVIP category the URL-ZVIP attribute is used, if there is one.
            zvipUrl = localize("URL-ZVIP");
            return zvipUrl != null;
        }
        catch(Exception e) { }
        return false;
    }

    private static int countValidPages()
    {
        int cont = 0;
        for(int i = 0; i < pageValid.length; i++)
            if(pageValid[i])
                cont++;

        return cont;
    }

    private static int firstValidPage()
    {
        for(int i = 0; i < pageValid.length; i++)
            if(pageValid[i])
                return i;

        return -1;
    }

    private static void layoutPromoText()
    {
        if(ptText != null)
        {
            int ptTextLength = ptText.length();
            if(ptTextLength > 0)
            {
                int widthAtSpace = 0;
                ptTextWidth = 0;
                // The text is upper-cased first, so the glyph widths below are those of the
                // capitals.
                ptText = ptText.toUpperCase();
                char ptTextAsList[] = ptText.toCharArray();
                boolean containsEnters = false;
                int textWidth = 0;
                int nextLine = 1;
                String tmpText = "";
                int j = 0;
                for(int i = 0; i < ptTextLength; i++)
                {
                    char c = ptTextAsList[i];
                    // Only characters from space to 'z', '\202' and newlines are allowed; any
                    // other makes the text unusable (null).
                    if((c < ' ' || c > 'z') && c != '\202' && c != '\n')
                    {
                        tmpText = null;
                        break;
                    }
                    if(c == '\n')
                    {
                        containsEnters = true;
                    } else
                    if(i < ptTextLength - 1 && c == '\\' && (ptTextAsList[i + 1] == 'n' || ptTextAsList[i + 1] == 'N'))
                    {
                        containsEnters = true;
                        i++;
                    }
                    // A newline or a backslash-n ends a line; a third line makes the text
                    // unusable.
                    if(containsEnters)
                    {
                        if(tmpText.length() > 0)
                        {
                            if(++nextLine == 3)
                            {
                                tmpText = null;
                                break;
                            }
                            tmpText += '\n';
                            if(textWidth > ptTextWidth)
                                ptTextWidth = textWidth;
                            textWidth = 0;
                        }
                        containsEnters = false;
                    } else
                    {
                        tmpText += c;
                        textWidth += glyphMetric(c, metricWidth);
                        if(c == ' ')
                        {
                            j = tmpText.length() - 1;
                            widthAtSpace = textWidth;
                        }
                    }
                    // Once a line reaches the screen width it breaks at the last space, a line
                    // with no space makes the text unusable, and a third line does too.
                    if(textWidth >= screenW)
                    {
                        if(nextLine >= 3)
                        {
                            tmpText = null;
                            break;
                        }
                        if(j == i)
                        {
                            tmpText += "\n";
                            textWidth = 0;
                        } else
                        {
                            if(j == 0)
                            {
                                tmpText = null;
                                break;
                            }
                            tmpText = tmpText.substring(0, j) + "\n" + tmpText.substring(j + 1, tmpText.length());
                            textWidth -= widthAtSpace;
                            if(widthAtSpace > ptTextWidth)
                                ptTextWidth = widthAtSpace;
                        }
                        nextLine++;
                    }
                }

                // A text that fails the filter is dropped; the frame width is the widest line plus
                // twice the width of glyph 79 as padding.
                ptText = tmpText != null && !checkFilter(tmpText, 7) ? null : tmpText;
                ptLineCount = nextLine;
                if(textWidth > ptTextWidth)
                    ptTextWidth = textWidth;
                ptTextWidth += glyphMetric(79, metricWidth) * 2;
                return;
            }
            ptText = null;
        }
    }

    private static void resetInput()
    {
        command = 0;
        pressedCommand = 0;
        // The next handleKey then keeps command 0 and drops its key, so a key held when the screen
        // opens or pauses does nothing.
        skipNextKey = true;
    }

    private static void enterMenu()
    {
        // Entering a page resets the list and works out the button from the page's link.
        titleStringId = currentPage;
        listSelected = 0;
        listItemCount = 0;
        listFirstVisible = 0;
        inSubList = false;
        // The button shows when the page has a link that is not "DEL"; list pages never show it,
        // the operator and ad pages always do.
        buttonVisible = pageUrls[currentPage] != null && pageUrls[currentPage].length() > 0 && pageUrls[currentPage].compareTo("DEL") != 0;
        if(currentPage == idxWn)
        {
            listIndex = 0;
            inSubList = true;
            buttonVisible = false;
        }
        if(currentPage == idxBs)
        {
            listIndex = 1;
            inSubList = true;
            buttonVisible = false;
        }
        if(currentPage == idxPromo || currentPage == idxAd)
            buttonVisible = true;
        buttonTextId = strButtonTouch;
        // Kind-4 pages take the promo touch label, the others the plain touch label.
        if(pageKinds[currentPage] == 4)
            buttonTextId = strButtonPromoTouch;
        if(inSubList)
            listItemCount = listCounts[listIndex];
    }

    private static void layoutSelection()
    {
        // Measures the button label so the button fits it plus half a space width and a third of a
        // space height.
        measureOnly = true;
        drawStringId(buttonTextId, null, 0, 0, 3);
        int aux_w = glyphMetric(32, metricWidth) / 2;
        int aux_h = glyphMetric(32, metricHeight) / 3;
        buttonWidth = aux_w + textWidth;
        buttonHeight = textHeight + aux_h;
        // Adds one pixel when needed so textHeight and buttonHeight have the same parity and the
        // label sits evenly inside.
        if((textHeight + buttonHeight) % 2 != 0)
            buttonHeight++;
        buttonX = centerX - buttonWidth / 2;
        // Kind-4 pages centre the button vertically; custom, operator and ad pages put it just
        // above the soft-key row; other pages keep the last position.
        if(pageKinds[currentPage] == 4)
        {
            buttonY = midY - buttonHeight / 2;
        } else
        if(currentPage == idxCustom || currentPage == idxPromo || currentPage == idxAd)
            buttonY = screenH - icons[12].getHeight() - footerH - buttonHeight;
        // With flagRef[0] the ad page button sits at 75% of the screen height.
        if(flagRef[0] && currentPage == idxAd)
            buttonY = (screenH * 75) / 100;
    }

    private static void saveCacheRecord()
    {
        RecordStore igpRecordStore = null;
        try
        {
            igpRecordStore = RecordStore.openRecordStore("igp19", false);
        }
        catch(Exception e2)
        {
            try
            {
                igpRecordStore = RecordStore.openRecordStore("igp19", true);
            }
            catch(Exception e1) { }
        }
        if(igpRecordStore != null)
        {
            try
            {
                igpRecordStore.closeRecordStore();
            }
            catch(Exception e) { }
        }
    }

    private static void handlePlatformRequest()
    {
        if(urlPlatformRequest == null || urlPlatformRequest.length() <= 0)
            return;
        String url = urlPlatformRequest;
        // The link is cleared before it is opened, so the next paint does not open it again even
        // if openUrl fails.
        urlPlatformRequest = null;
        try
        {
            midlet.openUrl(url);
            // A 200 ms pause after the request, on the calling thread.
            Thread.sleep(200L);
        }
        catch(Exception e) { }
        // A page link goes back to the pages; the second promo link ends in state 4, which
        // handleKey then reports as done.
        if(!promoRequest)
            state = 1;
        else
            state = 4;
    }

    private static void layoutStrings()
    {
        // The same list width as paintList, so list texts wrap to the space paintList gives them.
        int listW = screenW - (icons[5].getWidth() * 2 + icons[5].getWidth() / 4 + 8);
        if(screenW > screenH)
            listW -= icons[5].getWidth() / 2;
        int itemMargin = (screenW * 2) / 100;
        int innerW = listW - itemMargin * 2;
        int iconW = icons[11].getWidth();
        try
        {
            int itemTextW = innerW - iconW;
            for(int i = 0; i < strings.length; i++)
            {
                // Only labels, list items and the wait text are re-wrapped here; strAdHeader - 1
                // is given a width based on the promo image.
                if(strings[i] != null && (i == strButton || i == strButtonAlt || i == strButtonTouch || i == strWait || i < strAdHeader || i >= strWnFirst && i < strBsFirst + bsEntries.length))
                {
                    // Titles wrap to the screen less 4 pixels in 3 lines, list texts and the wait
                    // text to the row text width (the wait text in 4 lines), and button labels to
                    // the screen less two soft keys in 2 lines.
                    int maxWidth = screenW - 4;
                    int maxLines;
                    if(i == strWait)
                        maxLines = 4;
                    else
                        maxLines = 3;
                    if(wnEntries.length > 1 && i >= strWnFirst && i < strWnFirst + wnEntries.length || bsEntries.length > 1 && i >= strBsFirst && i < strBsFirst + bsEntries.length || i == strWait)
                    {
                        maxWidth = itemTextW;
                    } else
                    if(i != strButton && i != strButtonAlt && i != strButtonTouch)
                    {
                        if(i == strAdHeader - 1)
                            maxWidth = pageImages[idxPromo] != null ? pageImages[idxPromo].getWidth() >> 1 : screenW;
                    } else
                    {
                        maxLines = 2;
                        maxWidth = screenW - icons[12].getWidth() * 2;
                    }
                    strings[i] = wrapText(strings[i], maxWidth, maxLines, true);
                    strings[i] = stripBars(strings[i]);
                }
            }

        }
        catch(Exception e) { }
    }

    private static final String localize(String key)
    {
        // Texts and links come from the MIDlet's application attributes; a missing key gives null.
        return midlet.getAttribute(key);
    }

    /**
     * Draws the screen: the progress bar while loading, then the current page. A queued link
     * is opened here instead, and that frame draws nothing else.
     */
    public static void paint(ClipTarget g)
    {
        // The more-games link has no screen of its own.
        if(useMoreGamesUrl)
            return;
        if(!dataAvailable && !promoRequest)
            return;
        // A queued link is opened on this frame's paint call.
        if(urlPlatformRequest != null)
        {
            handlePlatformRequest();
            return;
        }
        // In promo-request mode the pages are not drawn.
        if(promoRequest)
            return;
        clipRegion(g, 0, 0, screenW, screenH);
        switch(state)
        {
        case 0:
            g.setColor(0);
            g.fillRect(0, 0, screenW, screenH);
            // The progress bar goes from the first step to loadTotal, with the loading text above
            // it.
            drawProgress(g, centerY, (screenW * 3) / 4, loadCounter, loadTotal);
            if(loadingText != null && !loadingText.trim().equals(""))
            {
                g.setColor(0xffffff);
                g.setFont(loadingFont);
                g.drawString(loadingText, centerX, centerY - 5, 33);
            }
            break;

        case 1:
            paintMenu(g);
            // The button blinks, showing only in the second half of each second, unless a touch
            // holds it.
            if(System.currentTimeMillis() % 1000L <= 500L && pressedCommand != 27)
                break;
            paintCursor(g);
            break;

        default:
            break;
        }
    }
}
