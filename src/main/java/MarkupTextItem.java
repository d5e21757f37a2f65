import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single wrapped line of chat text with emoticons, markup and an optional name tag.
 */
public class MarkupTextItem extends CachedSizeItem {
    public static final char[] markupChars = {'*', '/', '_', '~'};
    public static final Character TAG_IMAGE = new Character('\u0001');
    public static final Character TAG_COLOR_START = new Character('\u0002');
    public static final Character TAG_NAME_START = new Character('\u0003');
    public static final Character TAG_NAME_END = new Character('\u0004');
    public static final Character BOLD_MARK = new Character('*');
    public static final Character ITALIC_MARK = new Character('/');
    public static final Character UNDERLINE_MARK = new Character('_');
    public static final Character STRIKE_MARK = new Character('~');

    private Vector items;
    // -1 means the default color
    private final int textColor;
    protected int baseLine;
    protected int textY;
    private String nameText;

    public static MarkupTextItem[] layoutLines(String markerName,
                                               String rawDisplayName, String line,
                                               ItemListScreen listScreen,
                                               Font menuFont, int textColor, int prefixWidth,
                                               int margin) {
        line = GraphicsTextUtil.replace(line, ":)", ":-)");
        line = GraphicsTextUtil.replace(line, ":(", ":-(");
        line = GraphicsTextUtil.replace(line, ";)", ";-)");
        line = GraphicsTextUtil.replace(line, ":D", ":-D");
        line = GraphicsTextUtil.replace(line, ":P", ":-P");
        if (markerName != null) {
            prefixWidth += Config.fontBoldPlain.stringWidth(markerName);
        }
        if (rawDisplayName != null) {
            prefixWidth += Config.fontBoldPlain.stringWidth(rawDisplayName);
            prefixWidth += 2 + 3 + 2 + 2;
        }
        String[] lines = GraphicsTextUtil.wrapTextIndented(line, menuFont, prefixWidth, margin,
            ItemListScreen.viewWidth);
        MarkupTextItem[] results = new MarkupTextItem[lines.length];
        for (int i = 0; i < lines.length; i++) {
            if (i == 0) {
                results[i] = new MarkupTextItem(markerName, rawDisplayName, lines[i],
                    textColor, listScreen);
            } else {
                results[i] = new MarkupTextItem(lines[i], textColor, listScreen);
            }
        }
        return results;
    }

    protected MarkupTextItem(String markerName, String rawDisplayName, String line,
                             int textColor, ItemListScreen listScreen) {
        this.items = new Vector();
        if (markerName != null) {
            addItem(TAG_COLOR_START);
            addItem(markerName);
        }
        if (rawDisplayName != null) {
            addItem(TAG_NAME_START);
            addItem(rawDisplayName);
            addItem(TAG_NAME_END);
            this.nameText = rawDisplayName;
        }

        StringBuffer accum = new StringBuffer();
        char[] chars = new char[3];
        String[] tokens = GraphicsTextUtil.splitKeepDelimiter(line, ' ', true);
        for (int i = 0; i < tokens.length; i++) {
            if (tokens[i].length() >= 3) {
                chars[1] = tokens[i].charAt(0);
                chars[2] = tokens[i].charAt(1);

                for (int a = 2; a < tokens[i].length(); a++) {
                    chars[0] = chars[1];
                    chars[1] = chars[2];
                    chars[2] = tokens[i].charAt(a);
                    if (Icons.emoticonIndex(String.valueOf(chars)) != -1) {
                        // Leading text
                        addItem(accum.toString());
                        // Icon marker
                        addItem(TAG_IMAGE);
                        // Reset text accumulator
                        accum = new StringBuffer();
                        // Icon text
                        addItem(String.valueOf(chars));
                        // Text after the leading text and the icon text
                        tokens[i] = tokens[i].substring(a + 1);
                        // Reset i as we will restart this loop until we parse this token out completely
                        i--;
                        break;
                    } else {
                        accum.append(chars[0]);
                    }

                    if (a == tokens[i].length() - 1) {
                        // We have reached the end of this token
                        // Transfer the remaining characters as is in the accumulator before going to the next
                        // token
                        accum.append(chars[1]);
                        accum.append(chars[2]);

                        // Look for markup characters
                        parseToken(accum);

                        // Reset text accumulator
                        accum = new StringBuffer();
                    }
                }
            } else {
                addItem(tokens[i]);
            }
        }

        if (textColor == 0) {
            this.textColor = -1;
        } else {
            this.textColor = AppConstants.colorValues[textColor];
        }
    }

    protected MarkupTextItem(String line, int textColor, ItemListScreen listScreen) {
        this(null, null, line, textColor, listScreen);
    }

    protected int computeHeight() {
        int imageOffset = 0;
        int fontHeight = Config.fontPlain.getHeight();
        if (fontHeight % 2 != 0) { fontHeight++; }
        int lineHeight;
        if (hasImage()) {
            if (Config.fontPlain.getHeight() > Icons.getMarkerHeight()) {
                lineHeight = fontHeight;
            } else {
                lineHeight = Icons.getMarkerHeight();
                imageOffset = lineHeight - fontHeight;
            }
        } else {
            lineHeight = fontHeight;
        }
        lineHeight += 2;
        if (lineHeight % 2 != 0) { lineHeight++; }
        baseLine = lineHeight >> 1;
        textY = ((lineHeight - imageOffset) >> 1) - (fontHeight >> 1);
        return lineHeight;
    }

    private void addItem(Object obj) {
        if (items.size() > 0 && obj instanceof String &&
            items.lastElement() instanceof String) {
            if (items.size() > 1 && items.elementAt(items.size() - 2) instanceof String) {
                String last = (String) items.lastElement();
                items.removeElementAt(items.size() - 1);
                items.addElement(last + (String) obj);
            } else {
                items.addElement(obj);
            }
        } else {
            items.addElement(obj);
        }
    }

    protected boolean hasImage() {
        for (int i = 0; i < items.size(); i++) {
            if (items.elementAt(i) instanceof Character &&
                items.elementAt(i) == TAG_IMAGE) {
                return true;
            }
        }
        return false;
    }

    private static Character markFor(char ch) {
        switch (ch) {
            case '*': return BOLD_MARK;
            case '/': return ITALIC_MARK;
            case '_': return UNDERLINE_MARK;
            case '~': return STRIKE_MARK;
            default:  return null;
        }
    }

    private void parseToken(StringBuffer tokenAccumulator) {
        for (int j = 0; j < markupChars.length; j++) {
            if (tokenAccumulator.charAt(0) == markupChars[j]) {
                int endMark = tokenAccumulator.toString().indexOf(markupChars[j], 1);
                if (endMark != -1) {
                    tokenAccumulator.deleteCharAt(endMark);
                    tokenAccumulator.deleteCharAt(0);
                    addItem(markFor(markupChars[j]));
                    addItem(tokenAccumulator.toString());
                    return;
                }
            }
        }
        addItem(tokenAccumulator.toString());
    }

    private int drawColoredText(String string, Graphics g, int x) {
        int index = 0;
        for (int i = 0; i < string.length(); i++) {
            index = (index + 1) % AppConstants.colorValues.length;
            g.setColor(AppConstants.colorValues[index]);
            g.drawChar(string.charAt(i), x, textY, 0);
            x += g.getFont().charWidth(string.charAt(i));
        }
        applyColor(g);
        return x;
    }

    private void applyColor(Graphics g) {
        if (textColor == -1) {
            g.setColor(AppConstants.colorValues[0]);
        } else {
            g.setColor(textColor);
        }
    }

    public void paint(Graphics g, int width, int height) {
        paintItems(g, width, height, null);
    }

    public void paintItems(Graphics g, int width, int height, Font font) {
        int x = 0;
        applyColor(g);
        if (!(this instanceof ChoiceItem) && !(owner instanceof Alert)) {
            if (font == null) {
                g.setFont(Config.fontPlain);
            } else {
                g.setFont(font);
            }
        } else {
            g.setFont(Config.fontPlainDefault);
        }
        boolean hasName = false;
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            if (item instanceof String) {
                if (hasName) {
                    g.setFont(Config.fontBoldPlain);
                }
                g.drawString((String) item, x, textY - 1,
                    Graphics.TOP | Graphics.LEFT);
                x += g.getFont().stringWidth((String) item);
                if (!(this instanceof ChoiceItem) && !(owner instanceof Alert)) {
                    if (font == null) {
                        g.setFont(Config.fontPlain);
                    } else {
                        g.setFont(font);
                    }
                } else {
                    g.setFont(Config.fontPlainDefault);
                }
                applyColor(g);
            } else if (item instanceof Character) {
                if (item == TAG_IMAGE && !hasName) {
                    Object iconText = items.elementAt(++i);
                    x += 1;
                    Icons.drawMarker(g, Icons.emoticonIndex((String) iconText), x, baseLine,
                        Graphics.VCENTER | Graphics.LEFT);
                    x += Icons.getMarkerHeight() + 1;
                } else if (item == TAG_COLOR_START) {
                    g.setColor(AppConstants.colorValues[9]);
                } else if (item == BOLD_MARK) {
                    if (!(this instanceof ChoiceItem) && !(owner instanceof Alert)) {
                        g.setFont(Config.fontBoldPlain);
                    } else {
                        g.setFont(Config.fontBoldDefault);
                    }
                } else if (item == ITALIC_MARK) {
                    if (!(this instanceof ChoiceItem) && !(owner instanceof Alert)) {
                        g.setFont(Config.fontItalic);
                    } else {
                        g.setFont(Config.fontItalicDefault);
                    }
                } else if (item == UNDERLINE_MARK) {
                    if (!(this instanceof ChoiceItem) && !(owner instanceof Alert)) {
                        g.setFont(Config.fontUnderlined);
                    } else {
                        g.setFont(Config.fontUnderlinedDefault);
                    }
                } else if (item == STRIKE_MARK) {
                    x = drawColoredText((String) items.elementAt(++i), g, x);
                } else if (item == TAG_NAME_START) {
                    int nameWidth = nameWidth(i + 1);
                    int layoutOffset = 0;
                    hasName = true;
                    x += 1;
                    int previousColor = g.getColor();
                    g.setColor(0x333333);
                    GraphicsTextUtil.fillRoundedBox(g, x, layoutOffset, 3 + nameWidth + 2 +
                        1, 1 + Config.fontPlain.getHeight() + 0 + 1, 2, 2);
                    g.setColor(Config.borderColor);
                    GraphicsTextUtil.drawRoundRectOutline(g, x, layoutOffset, 3 + nameWidth + 2 +
                        1, 1 + Config.fontPlain.getHeight() + 0 + 1, 2, 2);
                    x += 3;
                    g.setColor(previousColor);
                } else if (item == TAG_NAME_END) {
                    hasName = false;
                    x += 5;
                }
            }
        }
    }

    private int nameWidth(int nameIndex) {
        return Config.fontBoldPlain.stringWidth(nameText);
    }

    public void sizeChanged(int width, int height) {
    }
}
