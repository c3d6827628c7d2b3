/*
 * Turns the inherited items, strings and images, into LineItem rows sized to the screen, then
 * paints the visible slice, into a back buffer when one exists. layout must run before paint or
 * moveSelection, since both read lines, which layout builds; layout also sets visibleCount,
 * commandWidth and the track size they use. Text breaks at newlines and otherwise backs up to the
 * last space that fits, and text after an image starts beside it. Up and down keys move
 * scrollOffset, and taps in the bottom bar corners fire the soft-key commands.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrolling text screen that wraps items into LineItem rows and draws a window of visibleCount
 * rows starting at scrollOffset, plus a scrollbar and two soft-key labels.
 */
public abstract class PagedTextScreen extends BaseCanvas {

    /**
     * Width left for text between the left and right margins.
     */
    private int textWidth;
    /**
     * Height of the scrollbar track, from marginTop down to the bottom bar.
     */
    private int trackHeight;
    private int thumbY;
    private int itemY;
    /**
     * Count of items already turned into rows; layoutLines starts at this index, so a later layout
     * wraps only newly added items.
     */
    private int layoutCount;

    /**
     * Rows built by layoutLines; null until the first layout.
     */
    private Vector lines = null;
    /**
     * Static, so one image is shared by every screen of this type; paint centres it when set.
     */
    private static Image backgroundImage = null;

    private int marginLeft;
    private int marginTop;
    private int marginRight;

    public PagedTextScreen(String message) {
        super(message);
        setItemFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        setTitleFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        setSoftKeyFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_SMALL);
        setMargins(5, 25, 5);
        // itemY is where paint draws the first visible row.
        this.thumbY = marginTop;
        this.itemY = marginTop;
        layoutCount = 0;
    }

    protected void pointerPressed(int x, int y) {
        // Taps above the bottom bar are ignored.
        if (y < screenHeight - bottomBarHeight) {
            return;
        }

        // A tap between the two command label areas hits neither soft key and is dropped.
        if (x > 1 + commandWidth && x < screenWidth - commandWidth - 1) {
            return;
        }
        // The right strip fires rightCommand when there is one; the rest of the bar fires
        // leftCommand.
        if (x > screenWidth - commandWidth - 1) {
            if (rightCommand == null) {
                return;
            }
            commandAction(rightCommand, this);
        } else {
            commandAction(leftCommand, this);
        }
    }

    public void setMargins(int left, int top, int right) {
        this.marginLeft = left;
        this.marginTop = top;
        this.marginRight = right;
    }

    private void layoutLines() {
        LineItem current = null;
        if (lines == null) {
            lines = new Vector();
        } else if (layoutCount == 0) {
            lines.removeAllElements();
        }
        // Lays out only items added since the last layout; layoutCount 0 means rebuild from
        // scratch.
        for(int i = layoutCount; i < items.size(); i++) {
            int x = marginLeft;
            // Item type 1 holds an Image; it gets its own row with empty text, so LineItem gives
            // it the larger of image and font height.
            if (this.itemType(i) == 1) {
                current = new LineItem(this, (Image) items.elementAt(i), "");
                lines.addElement(current);
                continue;
            }

            if (lines.size() > 0) {
                current = (LineItem) lines.lastElement();
                // An image row still holding the "" set above takes the next text's first chunk,
                // starting after the image's width, so that text sits beside the picture.
                if (current.image != null && current.text == "") {
                    wrapLine(i, x + current.image.getWidth(), current);
                } else {
                    wrapLine(i, x, null);
                }
            } else {
                wrapLine(i, x, null);
            }
        }
        layoutCount = items.size();
    }

    void moveSelection(int key) {
        switch (key) {
            case Canvas.UP: {
                this.scrollOffset--;
                if (this.scrollOffset < 0) {
                    this.scrollOffset = 0;
                }
                break;
            }
            case Canvas.DOWN: {
                this.scrollOffset++;
                // Clamps so the window ends at the last row; with fewer rows than visibleCount the
                // offset stays 0. Example: 30 rows and 12 visible cap scrollOffset at 18.
                if ((this.scrollOffset + this.visibleCount) > lines.size()) {
                    this.scrollOffset = lines.size() > this.visibleCount ? lines.size() - this.visibleCount : 0;
                }
                break;
            }
        }
        repaint();
    }

    void layout() {
        int w = 0;

        if (title != null) {
            titleX = MathUtil.center(screenWidth, titleFont.stringWidth(title));
        }

        itemHeight = itemFont.getHeight() + 1;
        bottomBarHeight = softKeyFont.getHeight() - 5;

        if (leftCommand != null) {
            w = softKeyFont.stringWidth(leftCommand.getLabel());
        }
        if (rightCommand != null && (softKeyFont.stringWidth(rightCommand.getLabel()) > w)) {
            w = softKeyFont.stringWidth(rightCommand.getLabel());
        }
        // commandWidth is the wider of the two labels and sets both soft-key tap zones and the
        // right label's x.
        commandWidth = w;

        textWidth = screenWidth - marginLeft - marginRight;

        trackHeight = screenHeight - marginTop - bottomBarHeight;

        layoutLines();

        // visibleCount is the rows that fit in the space left after one row's height, rounded up.
        // Example: 200 pixels of space and itemHeight 16 give h 184, and 184 / 16 is 11 with
        // remainder 8, so 12 rows.
        int h = (screenHeight - marginTop - bottomBarHeight) - itemHeight;
        visibleCount = h / itemHeight;
        visibleCount += (h % itemHeight) > 0 ? 1 : 0;

        repaint();
    }

    private void wrapLine(int itemIndex, int xPos, LineItem li) {
        String currentItem;
        int currentWidth;
        // Pixel width each chunk may fill, less xPos when text follows an image.
        int lastWidth = textWidth - xPos;
        int startIdx = 0;
        int endIdx = 0;
        LineItem l = li;
        String text;
        int sub;
        // sub is the entry length as loop bound, briefly the chunk start below, and is set back to
        // the length before each pass ends.
        for (sub = ((String) items.elementAt(itemIndex)).length(); endIdx < sub;) {
            text = ((String) items.elementAt(itemIndex)).substring(startIdx, endIdx);
            // Adds characters until the total passes lastWidth, so endIdx ends one past the
            // character that overflowed, or at the end of the entry. Example: with every character
            // 10 pixels wide and lastWidth 25, "ab cd" stops at endIdx 3 once a, b and the space
            // reach 30.
            for (currentWidth = 0; endIdx < sub && currentWidth <= lastWidth; currentWidth += itemFont.charWidth(((String) items.elementAt(itemIndex)).charAt(endIdx++))) {
            }
            currentItem = ((String) items.elementAt(itemIndex)).substring(startIdx, endIdx);
            sub = startIdx;
            int index = currentItem.indexOf("\n");
            // A newline in the chunk ends the row there; the newline itself is skipped and the
            // next chunk starts after it.
            if (index > -1) {
                startIdx = index + sub;
                String s = ((String) items.elementAt(itemIndex)).substring(sub, startIdx);
                if (l == null) {
                    l = new LineItem(this, null, s);
                } else {
                    l.text = s;
                }
                // A passed-in image row is already in lines, so contains keeps it from being added
                // twice.
                if (lines.contains(l) == false) {
                    lines.addElement(l);
                }
                // Only the first chunk reuses the image row; later chunks get new rows.
                l = null;
                endIdx = ++startIdx;
                sub = ((String) items.elementAt(itemIndex)).length();
            } else {
                int cut = endIdx;
                String s = ((String) items.elementAt(itemIndex)).substring(endIdx - 1, endIdx);
                // Backs up to the last space within the chunk so words are not split. If the chunk
                // reached the end of the entry, the loop condition is false at once and the whole
                // tail is kept; a chunk with no space is cut after the last character that fits.
                for (; endIdx > sub + 1 && endIdx < ((String) items.elementAt(itemIndex)).length();) {
                    if (s.equals(" ")) {
                        break;
                    }
                    endIdx--;
                    s = ((String) items.elementAt(itemIndex)).substring(endIdx - 1, endIdx);
                }
                if (!s.equals(" ") && endIdx < ((String) items.elementAt(itemIndex)).length()) {
                    endIdx = cut - 1;
                }
                // Continuing the example, the space at index 2 is found, so the row is "ab " with
                // its trailing space, and the next pass keeps "cd" whole because it ends the
                // entry.
                s = ((String) items.elementAt(itemIndex)).substring(sub, endIdx);
                if (l == null) {
                    l = new LineItem(this, null, s);
                } else {
                    l.text = s;
                }
                if (lines.contains(l) == false) {
                    lines.addElement(l);
                }
                l = null;
                startIdx = endIdx;
                sub = ((String) items.elementAt(itemIndex)).length();
            }
        }
    }

    public synchronized void paint(Graphics g2) {
        Graphics g = g2;
        // Draws into backBuffer when there is one, and the whole frame is copied to the screen at
        // the end.
        if (backBuffer != null) {
            g2 = backBuffer.getGraphics();
        }

        // Paint background
        g2.setColor(0xF3D991);
        g2.fillRect(0, 0, screenWidth, screenHeight);

        int x, y, w, h;

        // Render background image if available
        if (backgroundImage != null) {
            w = backgroundImage.getWidth();
            h = backgroundImage.getHeight();
            x = MathUtil.center(screenWidth, w);
            y = MathUtil.center(screenHeight, h);
            g2.drawImage(backgroundImage, x, y, g2.LEFT | g2.TOP);
        }

        // Title
        if (title != null) {
            g2.setFont(titleFont);
            g2.setColor(0x000000);
            g2.drawString(title, titleX, 1, g2.LEFT | g2.TOP);
        }

        // Paint text
        int yPosition = itemY;
        g2.setFont(itemFont);
        g2.setColor(0x000000);
        // Draws at most visibleCount rows from scrollOffset, which moveSelection keeps within
        // lines; each row moves down by its own height, so image rows can be taller.
        int endIdx = visibleCount < lines.size() ? visibleCount : lines.size();
        for (int i = 0; i < endIdx; i++) {
            LineItem l = (LineItem) lines.elementAt(i + this.scrollOffset);
            int xPosition = marginLeft;
            if (l.image != null) {
                g2.drawImage(l.image, xPosition, yPosition, g2.LEFT | g2.TOP);
                xPosition += l.image.getWidth();
            }
            if (l.text != null) {
                g2.drawString(l.text, xPosition, yPosition, g2.LEFT | g2.TOP);
            }
            yPosition += l.height;
        }
        if ((lines.size() - visibleCount) > 0) {
            // Drawn only when rows overflow the window; maps scrollOffset so the 10-pixel thumb
            // runs from the track top to its end. Example: trackHeight 210, 30 rows, 12 visible
            // and scrollOffset 9 give 9 * 200 / 18 = 100 below marginTop.
            thumbY = (this.scrollOffset) * (trackHeight - 10) / (lines.size() - visibleCount);
            thumbY = marginTop + thumbY;
            g2.setColor(0xffff00);
            g2.fillRect(screenWidth - 3, marginTop, 3, trackHeight);
            g2.setColor(0x0000ff);
            g2.fillRect(screenWidth - 3, thumbY, 3, 10);
        }

        // Softkey area
        g2.setFont(softKeyFont);
        g2.setColor(0xFED567);
        if (leftCommand != null) {
            // Each label is drawn in black one pixel down and right, then in the label colour on
            // top, giving a shadow.
            g2.setColor(0);
            g2.drawString(leftCommand.getLabel(), 2, screenHeight - bottomBarHeight - 5 + 1, g2.LEFT | g2.TOP);
            g2.setColor(0xFED567);
            g2.drawString(leftCommand.getLabel(), 1, screenHeight - bottomBarHeight - 5, g2.LEFT | g2.TOP);
        }
        if (rightCommand != null) {
            g2.setColor(0);
            g2.drawString(rightCommand.getLabel(), screenWidth - commandWidth - 1 + 1, screenHeight - bottomBarHeight - 5 + 1, g2.LEFT | g2.TOP);
            g2.setColor(0xFED567);
            g2.drawString(rightCommand.getLabel(), screenWidth - commandWidth - 1, screenHeight - bottomBarHeight - 5, g2.LEFT | g2.TOP);
        }

        // Copy the buffer into the graphics context
        if (g != g2) {
            g.drawImage(backBuffer, 0, 0, g2.LEFT | g2.TOP);
        }
    }

    void select() {
    }
}
