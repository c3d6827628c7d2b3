/*
 * Holds one display row for PagedTextScreen: an optional image and text, with the image height,
 * raised to the item font height when text is non-null and the font is taller.
 */
import javax.microedition.lcdui.Image;

class LineItem {

    public Image image;
    public String text;
    public int height;

    final PagedTextScreen screen;

    public LineItem(final PagedTextScreen p, Image img, String text) {
        this.screen = p;
        this.image = img;
        this.text = text;
        if (this.image != null) {
            height = this.image.getHeight();
        }
        if (this.text != null) {
            if (p.itemFont.getHeight() > height) {
                height = p.itemFont.getHeight();
            }
        }
    }
}
