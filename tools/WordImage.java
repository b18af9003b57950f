// Makes a placeholder picture for a control whose art is missing: one solid shape with the control's word on it.
// java tools/WordImage.java OUT.png WIDTH HEIGHT rect|round|oval FILL_RGB TEXT_RGB WORD
import java.awt.*;
import java.awt.geom.*;
import java.awt.image.BufferedImage;
import java.io.File;
import javax.imageio.ImageIO;

public class WordImage {
    /**
     * Arguments follow the usage line above; a missing argument or a malformed number or color
     * throws before any file is written.
     */
    public static void main(String[] args) throws Exception {
        int width = Integer.parseInt(args[1]), height = Integer.parseInt(args[2]);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        // A color longer than six hex digits is read as ARGB, so its top byte sets opacity, as in
        // 80FF0000 for half-transparent red; six digits or fewer give an opaque color.
        g.setColor(new Color(Integer.parseUnsignedInt(args[4], 16), args[4].length() > 6));
        // Any shape word other than oval or round gives a plain rectangle; round corners use arcs
        // of half the height, so 40 px high gives 20 px arcs.
        Shape shape = args[3].equals("oval") ? new Ellipse2D.Float(0, 0, width, height)
                : args[3].equals("round") ? new RoundRectangle2D.Float(0, 0, width, height, height / 2f, height / 2f)
                : new Rectangle(0, 0, width, height);
        g.fill(shape);
        g.setColor(new Color(Integer.parseUnsignedInt(args[5], 16), args[5].length() > 6));
        String word = args[6];
        // Starts at 60% of the height, 24 pt for 40 px, then drops one point at a time until the
        // word fits in 90% of the width or the size reaches 6.
        float size = height * 0.6f;
        Font font = new Font("DejaVu Sans", Font.BOLD, 1).deriveFont(size);
        FontMetrics metrics = g.getFontMetrics(font);
        while (size > 6 && metrics.stringWidth(word) > width * 0.9f) {
            font = font.deriveFont(--size);
            metrics = g.getFontMetrics(font);
        }
        g.setFont(font);
        // Centres by measured width, and vertically by placing the middle of the line box at the
        // image middle; the ascent is added because drawString takes the baseline.
        g.drawString(word, (width - metrics.stringWidth(word)) / 2f,
                (height - metrics.getHeight()) / 2f + metrics.getAscent());
        g.dispose();
        ImageIO.write(image, "png", new File(args[0]));
    }
}
