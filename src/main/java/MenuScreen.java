import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Base for menu screens showing a selectable list of items
 */
public abstract class MenuScreen extends BaseCanvas {
    /** Text align: centered by the longest item */
    public static final int TEXT_ALIGN_AUTO = 0;
    /** Text align: each item centered separately */
    public static final int TEXT_ALIGN_PER_ITEM = 1;
    /** Text align: all items at the X origin */
    public static final int TEXT_ALIGN_FIXED = 2;
    /** Text align: arrangement left unchanged */
    public static final int TEXT_ALIGN_NONE = 3;

    /** Y position of first list item */
    protected int listY;
    /** X position of list */
    protected int listX;

    /** Index of currently selected list item */
    int selectedIndex;

    /** -1 for no highlight, otherwise index of highlighted list item */
    private int highlightIndex;

    /** X position of icon in current menu elements arrangement */
    private int iconX;
    /** X position of menu items text in current menu elements arrangement */
    private int textX;

    private int textAlign;

    /** Array of X coordinates of the icon per item */
    private int[] iconXs;
    /** Array of X coordinates of the item text per item */
    private int[] itemXs;

    // Shared backgrounds
    private static Image introImage = null;
    private static Image bufferImage = null;
    private static Image background = null;

    /** Icon for currently selected item in list. Same for all items in list */
    private Image icon;

    /**
     * softKeyFontType is not used here; the soft key font is always proportional, bold and small.
     */
    public MenuScreen(String title, int softKeyFontType) {
        super(title);

        icon = null;

        // If first initialization, load background image from resources
        if (introImage == null) {
            // The loaded intro image is static, so it is loaded once and shared by every menu
            // screen.
            loadImage("intro_2");
            background = introImage;
        }

        // Default arrangement; subclasses may override the origin and alignment after this
        // constructor returns.
        setOrigin(8, 52);
        setTextAlign(TEXT_ALIGN_FIXED);

        // Initialize fonts
        setItemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setTitleFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        setSoftKeyFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);

        selectedIndex = 0;
        // -1 means no item is highlighted; paint skips highlighting for any negative value.
        highlightIndex = -1;
    }

    /**
     * Taps map to list rows or to the soft keys. Each flag is set when the tap is outside that
     * area, so a true flag means "not there".
     */
    protected void pointerPressed(int x, int y) {
        boolean softKeysPressed = false, listPressed = false;
        // Only the rows that are actually drawn can be hit.
        int itemsCount = visibleCount < items.size() ? visibleCount : items.size();

        if (y < listY + itemsTop || y >= listY + itemsTop + itemsCount * itemHeight)
            listPressed = true;

        // The tap is outside the soft keys if it is above the bottom bar or in the middle strip
        // between the two command labels.
        if (y < screenHeight - bottomBarHeight || x > 1 + commandWidth && x < screenWidth - commandWidth - 1)
            softKeysPressed = true;

        // Return if event occurs outside of list items and soft keys area
        if (listPressed && softKeysPressed)
            return;

        // If list item pressed
        if (!listPressed) {
            // Converts the tap to a row and adds scrollOffset to get the item index, e.g. y =
            // listY + itemsTop + 2.5 * itemHeight with scrollOffset 4 gives item 6.
            int newIndex = (y - listY - itemsTop) / itemHeight + scrollOffset;

            // If pressed at current selected item - same as pressing SELECT
            if (newIndex == selectedIndex) {
                // A tap on the item that is already selected confirms it, so selecting takes two
                // taps.
                select();
            } else {
                // Move selection
                selectedIndex = newIndex;
                repaint();
            }
        } else {
            // If left or right soft key command pressed
            if (x > screenWidth - commandWidth - 1)
                commandAction(rightCommand, this);
            else
                commandAction(leftCommand, this);
        }
    }

    protected void pointerReleased(int x, int y) {
        // Not used
    }

    /**
     * Stores into the shared introImage. On failure the previous image, or null, is kept.
     */
    protected void loadImage(String name) {
        try {
            introImage = ResourceLoader.readImage(name);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Only the drawable path builds a new buffer; the image path reuses the loaded intro image.
     */
    protected void prepareBackground(boolean loadImage, Drawable drawable) {
        if (loadImage) {
            // From image
            background = introImage;
        } else {
            // From drawable (draw only once)
            bufferImage = Image.createImage(Drawable.screenWidth, Drawable.screenHeight);
            // The drawable is drawn once into an offscreen image, so paint only has to blit it.
            drawable.renderWorld(bufferImage.getGraphics());
            background = bufferImage;
        }
    }

    /**
     * Sets origin point of menu element arrangement (top left corner of first item text, title is relative to that)
     * @param x X coordinate of menu elements top left corner
     * @param y Y coordinate of menu elements top left corner
     */
    public void setOrigin(int x, int y) {
        listX = x;
        listY = y;
    }
    
    /**
     * Gets string for specified index in list.
     * @param index index to get string
     * @return string for requested index
     */
    public String getItem(int index) {
        return (String)items.elementAt(index);
    }

    /**
     * Gets index of selected item.
     * @return index of selected item
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Moves selection to next or previous item in list. Takes care about scrolling.
     * @param direction direction for moving selection (one of UP or DOWN)
     */
    public void moveSelection(int direction) {
        // Selection wraps around at both ends. scrollOffset stays within visibleCount rows of the
        // selection.
        switch (direction) {
            case UP:
                // If first element - jump to the last one
                if (selectedIndex > 0) {
                    selectedIndex--;

                    // Scrolls up one row when the selection moves above the first visible row.
                    if (selectedIndex < scrollOffset)
                        scrollOffset--;
                } else {
                    selectedIndex = items.size() - 1;
                    // After wrapping to the last item, scrolls so that item sits on the bottom
                    // row, e.g. 10 items with 4 visible gives offset 6. Fewer items than rows
                    // gives a negative value, which is clamped to 0.
                    scrollOffset = selectedIndex - (visibleCount-1);

                    if (scrollOffset < 0)
                        scrollOffset = 0;
                }
                break;
            case DOWN:
                // If last element - jump to the first one
                if (selectedIndex < items.size()-1) {
                    selectedIndex++;

                    // Scrolls down one row when the selection moves below the last visible row.
                    if (selectedIndex - scrollOffset > visibleCount-1)
                        scrollOffset++;
                } else {
                    selectedIndex = 0;
                    scrollOffset = 0;
                }
                break;
        }

        repaint();
    }

    /**
     * Sets text align of menu items. Accepts the TEXT_ALIGN_ constants.
     * @param align new text align for menu items
     */
    public void setTextAlign(int align) {
        // Unknown values fall back to AUTO after printing a message, so textAlign always holds one
        // of the four constants.
        switch (align) {
            case TEXT_ALIGN_AUTO:
                textAlign = TEXT_ALIGN_AUTO;
                break;
            case TEXT_ALIGN_PER_ITEM:
                textAlign = TEXT_ALIGN_PER_ITEM;
                break;
            case TEXT_ALIGN_FIXED:
                textAlign = TEXT_ALIGN_FIXED;
                break;
            case TEXT_ALIGN_NONE:
                textAlign = TEXT_ALIGN_NONE;
                break;
            default:
                textAlign = TEXT_ALIGN_AUTO;
                System.err.println("Invalid value of text align!");
                break;
        }
    }

    private void layoutByAlign(int align) {
        switch (align) {
            case TEXT_ALIGN_AUTO:
                layoutAuto();
                break;
            case TEXT_ALIGN_PER_ITEM:
                layoutPerItem();
                break;
            case TEXT_ALIGN_FIXED:
                layoutFixed();
                break;
            case TEXT_ALIGN_NONE:
                layoutNone();
                break;
            default:
                layoutAuto();
                break;
        }
    }

    /**
     * Aligns menu items depending on largest string in list.
     * Sets iconX and textX to be used later.
     */
    private void layoutAuto() {
        // Find longest item to calculate width of list
        int maxWidth = itemWidth(0);

        for (int i = 1; i < items.size(); i++) {
            int iW = itemWidth(i);

            if (iW > maxWidth)
                maxWidth = iW;
        }

        if (icon != null) {
            // Centers the widest item together with the icon and a 3 px gap, so all text starts at
            // one shared X.
            iconX = MathUtil.center(screenWidth, maxWidth + 3 + icon.getWidth());
            textX = iconX + icon.getWidth() + 3;
        } else {
            iconX = 0;
            textX = MathUtil.center(screenWidth, maxWidth);
        }
    }

    /**
     * Aligns menu items in center for each separately.
     * Fills iconXs[] and itemXs[] to be used later.
     */
    private void layoutPerItem() {
        // The arrays are rebuilt on every measure, so their size always equals the current item
        // count.
        iconXs = null;
        itemXs = null;

        iconXs = new int[items.size()];
        itemXs = new int[items.size()];

        if (icon != null) {
            for (int i = 0; i < items.size(); i++) {
                itemXs[i] = MathUtil.center(screenWidth, itemWidth(i));
                // The icon sits left of each item's own start, with a 3 px gap.
                iconXs[i] = itemXs[i] - icon.getWidth() - 3;
            }
        } else {
            for (int i = 0; i < items.size(); i++) {
                itemXs[i] = MathUtil.center(screenWidth, itemWidth(i));
                // With no icon, the icon X equals the text X and is unused by paint.
                iconXs[i] = itemXs[i];
            }
        }
    }

    /**
     * Aligns all the menu items on left origin.
     * Sets iconX and textX to be used later.
     */
    private void layoutFixed() {
        if (icon != null) {
            iconX = listX;
            textX = iconX + icon.getWidth() + 3;
        } else {
            // iconX is unused when there is no icon.
            iconX = 0;
            textX = listX;
        }
    }

    /**
     * Leaves the current arrangement unchanged.
     */
    private void layoutNone() {
    }

    /**
     * Fires SELECT COMMAND to listener.
     */
    public void select() {
        // Fire SELECT_COMMAND for listener
        commandAction(List.SELECT_COMMAND, this);
    }

    /**
     * Prepares input list items to be drawn on screen.
     * Measures title, items and soft key commands and lays out the items.
     */
    protected void layout() {
        // If title was set
        if (title != null) {
            titleX = MathUtil.center(screenWidth, this.titleFont.stringWidth(title));
            // Items start directly below the title height.
            itemsTop = this.titleFont.getHeight();
        }

        itemHeight = itemFont.getHeight();

        // Height of soft key bar
        bottomBarHeight = softKeyFont.getHeight() - 5;

        // Set maximum width of commands names
        int commandW = 0;

        if (leftCommand != null)
            commandW = softKeyFont.stringWidth(leftCommand.getLabel());

        // Both soft keys use the width of the wider label, so the right label starts at the same
        // distance from the edge either way.
        if (rightCommand != null && softKeyFont.stringWidth(rightCommand.getLabel()) > commandW)
            commandW = softKeyFont.stringWidth(rightCommand.getLabel());

        commandWidth = commandW;

        // Set how much items can be visible at once
        int listHeight = screenHeight - listY - itemsTop - bottomBarHeight - itemHeight;
        visibleCount = listHeight / itemHeight;
        // Was cut?
        visibleCount += listHeight % itemHeight > 0 ? 1 : 0;

        // If not empty
        if (items.size() > 0) {
            // Layout logic depending on text align settings
            layoutByAlign(textAlign);
        }

        // Repaint whole list
        repaint();
    }

    /**
     * Everything is drawn to the back buffer when one exists, then copied to the screen in a
     * single blit at the end.
     */
    public synchronized void paint(Graphics graphics) {
        Graphics realGraphics = null;

        // If canvas doesn't support double buffering, use in-class backbuffer
        if (backBuffer != null) {
            // Keep real graphics for the final blit
            realGraphics = graphics;

            // Use backbuffer graphics
            graphics = backBuffer.getGraphics();
        }

        // If real background should be drawn
        if (background != null) {
            // The background is centered, so an image larger than the screen is cropped evenly on
            // all sides.
            int bW = background.getWidth(), bH = background.getHeight();
            graphics.drawImage(background, MathUtil.center(screenWidth, bW), MathUtil.center(screenHeight, bH), Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(0xf3d991);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
        }

        // If title was set (not null) draw it before list
        if (title != null) {
            graphics.setFont(titleFont);

            graphics.setColor(0x000000);
            // Each text is drawn twice: a black copy offset by 1 px makes a shadow under the
            // colored copy.
            graphics.drawString(title, titleX+1, listY+1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfed567);
            graphics.drawString(title, titleX, listY, Graphics.TOP | Graphics.LEFT);
        }

        // Select last available item to draw
        int itemsCount = visibleCount < items.size() ? visibleCount : items.size();

        // Set list font
        graphics.setFont(itemFont);

        // Draw all the list items until list height ends
        for (int i = 0; i < itemsCount; i++) {
            // If aligned per item, drawing with different X coordinates per item
            if (textAlign == TEXT_ALIGN_PER_ITEM) {
                graphics.setColor(0x000000);
                graphics.drawString((String)items.elementAt(scrollOffset + i), itemXs[i + scrollOffset] + 1, listY + itemsTop + i * itemHeight + 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
                graphics.drawString((String)items.elementAt(scrollOffset + i), itemXs[i + scrollOffset], listY + itemsTop + i * itemHeight, Graphics.TOP | Graphics.LEFT);
            } else {
                graphics.setColor(0x000000);
                graphics.drawString((String)items.elementAt(scrollOffset + i), textX + 1, listY + itemsTop + i * itemHeight + 1, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
                graphics.drawString((String)items.elementAt(scrollOffset + i), textX, listY + itemsTop + i * itemHeight, Graphics.TOP | Graphics.LEFT);
            }
        }

        // If some item has to be highlighted
        if (highlightIndex > -1) {
            graphics.setColor(0xff0000);

            // If aligned per item, drawing with different X coordinates per item
            if (textAlign == TEXT_ALIGN_PER_ITEM) {
                // highlightIndex is a visible-row index, so scrollOffset is added to find the
                // item.
                graphics.drawString((String)items.elementAt(scrollOffset + highlightIndex), itemXs[highlightIndex + scrollOffset], listY + itemsTop + highlightIndex * itemHeight, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
            } else {
                graphics.drawString((String)items.elementAt(scrollOffset + highlightIndex), textX, listY + itemsTop + highlightIndex * itemHeight, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
            }
        }

        // If icon present for selected item - use it
        if (icon != null) {
            // If aligned per item, drawing with different X coordinates per item
            if (textAlign == TEXT_ALIGN_PER_ITEM)
                graphics.drawImage(icon, iconXs[selectedIndex], (selectedIndex - scrollOffset) * itemHeight + listY + itemsTop - 2, Graphics.TOP | Graphics.LEFT);
            else
                graphics.drawImage(icon, iconX, (selectedIndex - scrollOffset) * itemHeight + listY + itemsTop - 2, Graphics.TOP | Graphics.LEFT);
        } else {
            graphics.setColor(0xff0000);
            // If aligned per item, drawing with different X coordinates per item
            if (textAlign == TEXT_ALIGN_PER_ITEM) {
                // With no icon, the selected item is marked by redrawing its text in red over the
                // white copy.
                graphics.drawString((String)items.elementAt(selectedIndex), itemXs[selectedIndex], listY + itemsTop + (selectedIndex - scrollOffset) * itemHeight, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
            }
            else {
                graphics.drawString((String)items.elementAt(selectedIndex), textX, listY + itemsTop + (selectedIndex - scrollOffset) * itemHeight, Graphics.TOP | Graphics.LEFT);
                graphics.setColor(0xffffff);
            }
        }

        graphics.setFont(softKeyFont);

        // If left command was set
        if (leftCommand != null) {
            graphics.setColor(0x000000);
            graphics.drawString(leftCommand.getLabel(), 2, screenHeight - bottomBarHeight - 5 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfed567);
            graphics.drawString(leftCommand.getLabel(), 1, screenHeight - bottomBarHeight - 5, Graphics.TOP | Graphics.LEFT);
        }

        // If right command was set
        if (rightCommand != null) {
            graphics.setColor(0x000000);
            // The right label is placed by the shared commandWidth, so a shorter label does not
            // reach the right edge.
            graphics.drawString(rightCommand.getLabel(), screenWidth - commandWidth - 1 + 1, screenHeight - bottomBarHeight - 5 + 1, Graphics.TOP | Graphics.LEFT);
            graphics.setColor(0xfed567);
            graphics.drawString(rightCommand.getLabel(), screenWidth - commandWidth - 1, screenHeight - bottomBarHeight - 5, Graphics.TOP | Graphics.LEFT);
        }

        // If backbuffer was used, last drawing should be image onto real graphics
        if (realGraphics != null)
            realGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    }
}
