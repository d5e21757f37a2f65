/*
 * Provides a date input made of day, month and year buttons, with the label above them and a
 * status icon to the right. Day and year change through digit keys, either edited in place when
 * touch is enabled or through a numeric TextBox shared by every instance, whose Done command
 * copies the text back. The month is picked from a menu of month names through onItemChosen. Each
 * edit sets status to -1, and ClockTask calls run, which validates once two ticks pass while the
 * owner is shown. validate reports failures through setValue and reports success to the listener.
 * The row's height grows while focused to include the message lines.
 */
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

/**
 * A date selection field. It consists of three text based buttons for day, month and a year.
 */
public class DateEntryField extends Cell implements MenuListener, InputHandler,
        PointerListener, ValueField, Runnable, CommandListener {
    private static final Font font = Config.fontSmallBold;
    private static final String[] monthNames =
            {"Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"};
    /**
     * Month numbers are 1-based here, matching the month + 1 passed to isValidDate.
     */
    private static final int[] daysInLongMonths = {1, 3, 5, 7, 8, 10, 12};

    /**
     * The width of a two-digit sample in the field font plus 8 pixels of padding; onPointer's hit
     * bounds reuse this and the two widths below.
     */
    private static final int dayWidth =
            4 + font.stringWidth("88") + 2 + 2;

    private static final int monthWidth =
            4 + font.stringWidth("XXX") + 2 + 2;

    private static final int yearWidth =
            4 + font.stringWidth("8888") + 2 + 2;

    /**
     * -1 until computeHeights runs; getHeight and getPreferredHeight both compute lazily, and
     * setValue recomputes after the messages change.
     */
    private int itemHeight = -1;
    private int fieldPadding;
    private String label;
    private String fieldName;
    private FieldListener listener;
    private StringBuffer dayText;
    private byte monthIndex;
    private StringBuffer yearText;
    /**
     * 0 is day, 1 is month and 2 is year; paint, handleKey, onPointer and commandAction all branch
     * on it.
     */
    private byte focusedPart;
    /**
     * While true, the next digit or clear replaces the whole text instead of editing it. onFocus
     * sets it back to true.
     */
    private boolean dayFresh;
    /**
     * Plays the same role for the year text that dayFresh plays for the day.
     */
    private boolean yearFresh;
    /**
     * Static, so every DateEntryField uses one box; each opener sets the listener again so that
     * Done reaches the field that opened it.
     */
    private static TextBox inputBox;
    /**
     * Filled once with the month names and handed to each field as its menu labels.
     */
    private static final Vector monthList = new Vector();
    private String[] errorLines;
    // -3 not checked yet, -2 checking, -1 edited, 0 invalid, 1 valid
    private byte status;
    private int expandedHeight = -1;
    private int idleTicks;

    /**
     * Linear search by exact text; gives -1 when the label matches no month name.
     */
    private static byte monthIndexOf(String string) {
        for (byte i = 0; i < monthNames.length; i++) {
            if (string.equals(monthNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Example: day 31 in month 4 fails, because April is not in daysInLongMonths and the day is
     * above 30.
     */
    private static boolean isValidDate(int day, int month, int year) {
        // Todo: Handle feb differently of leap year
        if (day < 1) {
            return false;
        } else if (month > 0 && month < 13) {
            if (month == 2 && day > 29) {
                return false;
            }
            if (GraphicsTextUtil.containsInt(daysInLongMonths, month)) {
                if (day > 31) {
                    return false;
                }
            } else if (day > 30) {
                return false;
            }
        } else if (day > 31) {
            return false;
        }
        return true;
    }

    private static boolean isValidMonth(int month) {
        if (month < 1) {
            return false;
        } else if (month > 12) {
            return false;
        }
        return true;
    }

    /**
     * The accepted range runs from 1900 to the current calendar year, both ends included.
     */
    private static boolean isValidYear(int year) {
        if (year < 1900) {
            return false;
        } else if (year > Calendar.getInstance().get(Calendar.YEAR)) {
            return false;
        }
        return true;
    }

    /**
     * The year starts as the placeholder "YYYY", which fails Integer.parseInt, so validation
     * reports "Invalid year" until digits are entered.
     */
    public DateEntryField(String fieldName, String label, FieldListener listener) {
        if (inputBox == null) {
            // Created at a size of 4 for the year; the day path lowers the size to 2 before
            // showing the box.
            inputBox = new TextBox("", "", 4, javax.microedition.lcdui.TextField.NUMERIC);
            inputBox.addCommand(AppConstants.doneCommand);
            inputBox.addCommand(AppConstants.backCommand);
        }
        if (monthList.size() == 0) {
            for (int i = 0; i < monthNames.length; i++) {
                monthList.addElement(monthNames[i]);
            }
        }

        status = -3;

        this.fieldName = fieldName;
        this.label = label;
        this.dayText = new StringBuffer("1");
        this.monthIndex = 0;
        this.yearText = new StringBuffer("YYYY");
        this.focusedPart = 0;
        this.dayFresh = true;
        this.yearFresh = true;
        this.listener = listener;
        // The month names become the menu entries, and the entry chosen comes back through
        // onItemChosen.
        labels = monthList;
        menuTitle = "Edit";

        FieldRegistry.register(this);

        ClockTask.addListener(this);
    }

    /**
     * Example with a font height of 12: itemHeight = (2 + 12 + 2) + (8 + 12) = 36. With two
     * message lines, expandedHeight = 36 + 24 + 2 + 2 = 64.
     */
    private void computeHeights() {
        itemHeight = 0;
        // Label
        itemHeight += 2 + font.getHeight() + 2;
        // Border
        fieldPadding = 8;
        itemHeight += fieldPadding + font.getHeight();
        expandedHeight = itemHeight;
        if (errorLines != null) {
            expandedHeight += font.getHeight() * errorLines.length;
            // Padding between lines
            expandedHeight += 2 * (errorLines.length - 1);

            // Padding
            expandedHeight += 2;
        }
    }

    /**
     * This is the collapsed height, without message lines, used while the field is not focused.
     */
    public int getHeight() {
        if (itemHeight == -1) { computeHeights(); }
        return itemHeight;
    }

    /**
     * Includes the message lines, which paint draws only while focused.
     */
    public int getPreferredHeight() {
        if (expandedHeight == -1) { computeHeights(); }
        return expandedHeight;
    }

    public int getWidth() {
        return -1;
    }

    /**
     * Draws top to bottom: the label, then the messages, then the button row. The x offset
     * advances by each button's width plus a 2-pixel gap, which is what onPointer's bounds assume.
     */
    public void paint(Graphics graphics, int width, int height, boolean focused) {
        int xOffset = 0;
        int yOffset = 0;
        xOffset += 2;
        yOffset += 2;
        graphics.setColor(Config.labelColor);
        graphics.drawString(label, xOffset, yOffset, Graphics.LEFT | Graphics.TOP);

        yOffset += 2 + font.getHeight();

        // Messages are drawn only while focused and only for the final statuses 0 and 1, matching
        // the expanded height that onFocus and setValue give a focused row.
        if (focused && errorLines != null &&
                (status == 0 || status == 1)) {
            if (status == 1) {
                graphics.setColor(0xB9E4A9);
            } else {
                graphics.setColor(0xFF0000);
            }
            for (int i = 0; i < errorLines.length; i++) {
                graphics.drawString(errorLines[i], xOffset, yOffset, Graphics.LEFT | Graphics.TOP);
                yOffset += font.getHeight();
                if (i < errorLines.length - 1) {
                    yOffset += 2;
                }
            }
            yOffset += 2;
        }

        String dayString = String.valueOf(dayText);
        GraphicsTextUtil.drawButton(graphics, focused && focusedPart == 0, true, 0x333333,
                xOffset, yOffset, dayWidth, font.getHeight() + fieldPadding, font, dayString);
        xOffset += dayWidth + 2;

        GraphicsTextUtil.drawButton(graphics, focused && focusedPart == 1, true, 0x333333,
                xOffset, yOffset, monthWidth, font.getHeight() + fieldPadding, font,
                monthNames[monthIndex]);
        xOffset += monthWidth + 2;

        // Status -3 draws no icon, -2 and -1 share index 28, 0 uses 19 and 1 uses 18.
        int iconIndex = -1;
        switch (status) {
            case -3:
                iconIndex = -1;
                break;
            case -2:
                iconIndex = 28;
                break;
            case -1:
                iconIndex = 28;
                break;
            case 0:
                iconIndex = 19;
                break;
            case 1:
                iconIndex = 18;
                break;
            default:
                break;
        }
        if (iconIndex != -1) {
            // The vertical centre of the button row, whose height is fieldPadding plus the font
            // height.
            int refY = yOffset + ((fieldPadding + font.getHeight()) >> 1);
            // The icon is placed one year width plus 2 pixels beyond the current x, so it sits
            // just right of the year button that is drawn next.
            Icons.drawIcon(graphics, iconIndex, xOffset + yearWidth + 2, refY,
                    Graphics.VCENTER | Graphics.LEFT);
        }

        String yearString = String.valueOf(yearText);
        GraphicsTextUtil.drawButton(graphics, focused && focusedPart == 2, true, 0x333333,
                xOffset, yOffset, yearWidth, font.getHeight() + fieldPadding, font, yearString);
    }

    /**
     * Resetting the fresh flags makes the first digit or clear after focusing replace the whole
     * text. The row then grows from the collapsed height to the expanded one.
     */
    public void onFocus() {
        super.onFocus();
        dayFresh = true;
        yearFresh = true;
        owner.setCommandListener(this);
        owner.updateItemHeight(this, getHeight(), getPreferredHeight());
    }

    /**
     * Does the reverse of onFocus and shrinks the row back to the collapsed height.
     */
    public void onBlur() {
        super.onBlur();
        owner.updateItemHeight(this, getPreferredHeight(), getHeight());
    }

    public void onPointer(int x, int y) {
        // Taps in the label band, the top 2 + font height + 2 pixels, are ignored.
        if (y <= 2 + font.getHeight() + 2) {
            return;
        }

        // These x bounds follow paint's button widths and 2-pixel gaps. Anything right of the
        // month button, including the icon, selects the year.
        if (x <= dayWidth) {
            focusedPart = 0;
            inputBox.setTitle("Select Day");
            inputBox.setMaxSize(2);
            inputBox.setString(String.valueOf(dayText));
            inputBox.setCommandListener(this);
            AppCanvas.setDisplayable(inputBox);
            return;
        }

        if (x <= dayWidth + 2 + monthWidth) {
            focusedPart = 1;
            owner.openMenu();
            repaint();
            return;
        }

        focusedPart = 2;
        inputBox.setTitle("Select Year");
        inputBox.setMaxSize(4);
        // The "YYYY" placeholder is not all digits, so the box opens empty in that case.
        String initialValue = GraphicsTextUtil.isAllDigits(yearText.toString()) ?
            yearText.toString() : "";
        inputBox.setString(initialValue);
        inputBox.setCommandListener(this);
        AppCanvas.setDisplayable(inputBox);
        repaint();
    }

    /**
     * The checks run in order: clear keys, then LEFT and RIGHT, then any other key on the month
     * part opens the menu, then digits for day and year. A key is only treated as a digit if none
     * of the earlier checks consumed it.
     */
    public boolean handleKey(int keyCode, int gameAction) {
        // 8 is the backspace key code
        if (keyCode == AppCanvas.rightSoftKey || keyCode == AppCanvas.clearKey || keyCode == 8) {
            if (focusedPart == 0) {
                // Example: the day is "12". A clear right after focusing empties it to "", while a
                // later clear leaves "1".
                if (dayFresh) {
                    dayFresh = false;
                    dayText.delete(0, dayText.length());
                } else if (dayText.length() > 0) {
                    dayText.deleteCharAt(dayText.length() - 1);
                }
                status = -1;
                repaint();
                return true;
            } else if (focusedPart == 2) {
                if (yearFresh) {
                    yearFresh = false;
                    yearText.delete(0, yearText.length());
                } else if (yearText.length() > 0) {
                    yearText.deleteCharAt(yearText.length() - 1);
                }
                status = -1;
                repaint();
                return true;
            }
        }
        // LEFT and RIGHT move between the parts and stop at day and year, with no wrap-around.
        if (AppCanvas.isGameActionKey(keyCode, gameAction)) {
            switch (gameAction) {
                case Canvas.LEFT:
                    focusedPart--;
                    if (focusedPart < 0) {
                        focusedPart = 0;
                    }
                    repaint();
                    return true;
                case Canvas.RIGHT:
                    focusedPart++;
                    if (focusedPart > 2) {
                        focusedPart = 2;
                    }
                    repaint();
                    return true;
            }
        }
        if (focusedPart == 1) {
            owner.openMenu();
            return true;
        }

        // With touch enabled, digits are edited in place. Example for the day: fresh, then 3 gives
        // "3", 1 gives "31", and 5 finds a full length of 2, so the text restarts as "5".
        if (Settings.isTouchEnabled()) {
            char numeric = AppCanvas.toNumericKey(keyCode);
            if (AppCanvas.isDigitKey(numeric)) {
                int value = Integer.parseInt(String.valueOf(numeric));
                if (focusedPart == 0) {
                    if (dayFresh || dayText.length() >= 2) {
                        dayFresh = false;
                        dayText.delete(0, dayText.length());
                        dayText.append(value);
                    } else {
                        dayText.append(value);
                    }
                    status = -1;
                } else if (focusedPart == 2) {
                    if (yearFresh || yearText.length() >= 4) {
                        yearFresh = false;
                        yearText.delete(0, yearText.length());
                        yearText.append(value);
                    } else {
                        yearText.append(value);
                    }
                    status = -1;
                }
                repaint();
                return true;
            }
        } else {
            // Without touch, the key is applied first, then the box opens prefilled, and the final
            // text arrives later through commandAction.
            char numeric = AppCanvas.toNumericKey(keyCode);
            int value = -1;
            if (AppCanvas.isDigitKey(numeric)) {
                value = Integer.parseInt(String.valueOf(numeric));
            }

            if (focusedPart == 0) {
                inputBox.setTitle("Select Day");
                inputBox.setMaxSize(2);
                if (dayFresh && GraphicsTextUtil.isAllDigits(String.valueOf(value))) {
                    dayFresh = false;
                    dayText.delete(0, dayText.length());
                    if (value > -1) {
                        dayText.append(value);
                    }
                } else if (dayText.length() < 2 && GraphicsTextUtil.isAllDigits(String.valueOf(value)) && value > -1) {
                    dayText.append(value);
                }
                inputBox.setString(dayText.toString());
                inputBox.setCommandListener(this);
                AppCanvas.setDisplayable(inputBox);
                return true;
            } else if (focusedPart == 2) {
                inputBox.setTitle("Select Year");
                inputBox.setMaxSize(4);
                if (yearFresh && GraphicsTextUtil.isAllDigits(String.valueOf(value))) {
                    yearFresh = false;
                    yearText.delete(0, yearText.length());
                    yearText.append(value);
                } else if (yearText.length() < 4 && GraphicsTextUtil.isAllDigits(String.valueOf(value))) {
                    yearText.append(value);
                }
                // The year box starts with the year text if it is all digits, otherwise with the
                // key's digit if that is all digits, otherwise empty.
                String initialValue = GraphicsTextUtil.isAllDigits(yearText.toString()) ?
                    yearText.toString() : GraphicsTextUtil.isAllDigits(String.valueOf(value)) ?
                        String.valueOf(value) : "";
                inputBox.setString(initialValue);
                inputBox.setCommandListener(this);
                AppCanvas.setDisplayable(inputBox);
                return true;
            }
        }
        return false;
    }

    public boolean pressKey(int keyCode, int gameAction) {
        return false;
    }

    public String getLeftLabel() {
        return "Edit";
    }

    public String getRightLabel() {
        return "Clear";
    }

    /**
     * Validates at once instead of waiting for clock ticks, since a menu choice is a complete
     * edit.
     */
    public void onItemChosen(String label) {
        monthIndex = monthIndexOf(label);
        validate();
        repaint();
    }

    /**
     * Passes through handleKey as FIRE with key code 0. On the month part this opens the menu; on
     * day and year it takes the key path for a non-digit key.
     */
    public void onSelect() {
        handleKey(0, Canvas.FIRE);
    }

    /**
     * Done replaces the focused part's text with the box contents after filterAlphanumeric and
     * marks the field edited. Done and Back both empty the shared box and show the owner again.
     */
    public void commandAction(Command comm, Displayable disp) {
        if (comm == AppConstants.doneCommand) {
            if (focusedPart == 0) {
                dayText.delete(0, dayText.length());
                dayText.append(GraphicsTextUtil.filterAlphanumeric(inputBox.getString()));
                status = -1;
            } else if (focusedPart == 2) {
                yearText.delete(0, yearText.length());
                yearText.append(GraphicsTextUtil.filterAlphanumeric(inputBox.getString()));
                status = -1;
            }
        }
        if (comm == AppConstants.doneCommand || comm == AppConstants.backCommand) {
            inputBox.setString("");
            AppCanvas.showGameScreen(owner);
        }
    }

    /**
     * The checks run year, then month, then day, and the first failure sets status 0 with its
     * message. On success the status stays -2 and the listener's onFieldUpdated is called.
     * Example: day "31", monthIndex 3, year "2020" gives "Invalid day".
     */
    private void validate() {
        status = -2;
        int year = -1;
        try {
            year = Integer.parseInt(yearText.toString());
        } catch (NumberFormatException ex) {
            setValue((byte) 0, "Invalid year");
            return;
        }
        if (!isValidYear(year)) {
            setValue((byte) 0, "Invalid year");
            return;
        }
        // monthIndex is 0-based, so 1 is added for the 1-based checks.
        if (!isValidMonth(monthIndex + 1)) {
            setValue((byte) 0, "Invalid month");
            return;
        }
        int day = -1;
        try {
            day = Integer.parseInt(dayText.toString());
        } catch (NumberFormatException ex) {
            setValue((byte) 0, "Invalid day");
            return;
        }
        if (!isValidDate(day, monthIndex + 1, year)) {
            setValue((byte) 0, "Invalid day");
            return;
        }
        listener.onFieldUpdated(this);
    }

    /**
     * Called on each ClockTask tick. A field without an owner still counts ticks; a field whose
     * owner is hidden does not.
     */
    public void run() {
        if (owner != null && !owner.isShown()) {
            return;
        }

        idleTicks++;
        if (idleTicks >= 2 && status == -1) {
            idleTicks = 0;
            validate();
        }
    }

    public String getKey() {
        return fieldName;
    }

    /**
     * Heights are measured before and after the messages change. The expanded height is used when
     * this is the owner's current item, since only then are messages drawn, so the owner's layout
     * shifts by the right amount.
     */
    public void setValue(byte status, String statusMessage) {
        this.status = status;

        if (statusMessage == null || statusMessage.equals("")) {
            errorLines = null;
        } else {
            // Lines are wrapped to the screen width minus 2, the left inset paint uses.
            errorLines = GraphicsTextUtil.wrapText(statusMessage, font, 2, AppCanvas.screenWidth - 2);
        }
        boolean selected = owner.getCurrentItem() == this;
        int oldHeight = selected ? getPreferredHeight() : getHeight();
        computeHeights();
        int newHeight = selected ? getPreferredHeight() : getHeight();
        owner.updateItemHeight(this, oldHeight, newHeight);
        listener.onFieldStateChanged(this, isValid());
        repaint();
    }

    public boolean isValid() {
        return status == 1;
    }

    /**
     * Gives year-month-day with an unpadded month and the day as typed. Example: year "2020",
     * monthIndex 3 and day "07" give "2020-4-07".
     */
    public String getValue() {
        return new StringBuffer().append(yearText).append("-").append(monthIndex + 1).append("-").append(dayText).toString();
    }

    public void sizeChanged(int width, int height) {
        // Do nothing
    }
}
