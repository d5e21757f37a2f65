/*
 * Turns a '|'-separated line of base-36 fields into static layout sizes, colours and speeds that
 * the widgets read, and falls back to a built-in line when parsing fails. loadSettings picks the
 * source: either the public settingsString, or a remote line and images from AssetStore. Both
 * parsers walk one shared token array through nextToken. Each then refreshes every group and
 * contact, copies the parsed colours into the widget-facing style fields with deriveStyle, and
 * calls ItemListScreen.layoutScreen last.
 */
import javax.microedition.lcdui.Font;

/**
 * Loads and parses UI settings
 */
public final class Config 
{

    /**
     * Input for the non-remote path. loadDefaults overwrites it with the built-in line, so after
     * any fallback a later non-remote load reparses the defaults.
     */
    public static String settingsString="";
    /**
     * One of the STYLE_ values: the path last attempted, or STYLE_DEFAULT once loadDefaults has
     * run.
     */
    private static int loadState;
    public static int getLoadState() {  return loadState; }

    /**
     * Parse cursor shared by both parsers and nextToken. It is only reached from inside the
     * synchronized loadSettings, so one parse runs at a time.
     */
    private static String[] tokens;
    private static int pos;
    /**
     * Reads the next field as a base-36 integer: "z" gives 35, "10" gives 36, and a leading '-'
     * gives a negative value. It returns 0 once tokens has been cleared. A malformed field or a
     * read past the array throws, and inside loadSettings' try blocks that leads to the defaults.
     */
    private static int nextToken() 
    {
	if(tokens==null) return 0;
	return Integer.parseInt(tokens[pos++],36);
    }
    
    public final static int 
	STYLE_DEFAULT=0,
	STYLE_COMPRESSED=1,
	STYLE_REMOTE=2;
    
    public final static int[] defaultSpeeds={13200,13200,21000,19500};
    
    // The following is CACHED values from loading config string
    
    public static int menuSpacing,
	menuPadding,
	scrollStep,
	scrollSpeed,
	marginTop,
	marginBottom,
	marginLeft,
	marginRight,
	titleHeight,
	titleOffset,
	softKeyHeight,
	softKeyOffset,
	itemPadding,
	borderWidth;
    
    public final static Font
	fontSmall=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_SMALL),
	fontSmallBold=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_SMALL),
    	fontMedium=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),
	fontMediumBold=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
	fontLarge=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_LARGE),
	fontLargeBold=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_LARGE);
    
    public static int[] speeds=new int[4];
    /**
     * Same array object as speeds, so every write to speeds also changes iconHues.
     */
    public static int[] iconHues=speeds;
    
    public static final Font 
	  fontBold=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM);
    
    public static int inputWidth;
    public static Font activeFont=fontSmallBold;
    
    public static int iconSpacing;
    
    public final static Font fontBase=fontMedium;
    
    public static int 
	colorMain,
	separatorColor,
	colorAccent,
	colorText,
	colorHighlight,
	colorSelected,
	colorBorder,
	colorPanel,
	colorShadow,
	colorOnline,
	colorOffline,
	colorBackground,
	colorTitle,
	colorFocus,
	colorWarn,
	colorLink,
	scrollbarWidth,
	scrollbarHeight,
	cursorWidth,
	cursorHeight,
	cursorColor,
      caretColor;
    
    public static Font
	fontPlain=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),
	fontBoldPlain=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
	fontUnderlined=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_UNDERLINED,Font.SIZE_MEDIUM),
	fontItalic=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,Font.SIZE_MEDIUM);
    
    public final static Font fontPlainDefault=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_PLAIN,Font.SIZE_MEDIUM),
	fontBoldDefault=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_BOLD,Font.SIZE_MEDIUM),
	fontUnderlinedDefault=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_UNDERLINED,Font.SIZE_MEDIUM),
	fontItalicDefault=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,Font.SIZE_MEDIUM),
	fontSmallItalic=Font.getFont(Font.FACE_SYSTEM,Font.STYLE_ITALIC,Font.SIZE_SMALL);
    
    // Style colours the widgets read, set from the parsed values by deriveStyle.
    public static int
	titleTopStart, titleTopEnd, titleBottomStart, titleBottomEnd,
	softKeyGradientTopStart, softKeyGradientTopEnd, softKeyGradientBottomStart, softKeyGradientBottomEnd,
	cursorTopStartColor, cursorTopEndColor, cursorBottomStartColor, cursorBottomEndColor,
	focusTopStartColor, focusTopEndColor, focusBottomStartColor, focusBottomEndColor,
	selectTopStart, selectTopEnd, selectBottomStart, selectBottomEnd,
	textColor, C_ITEM_TEXT, normalTextColor, itemTextColor, listTextColor, STATUS_TEXT_COLOR,
	softKeyTextColor, selectedTextColor, focusedTextColor, focusTextColor, menuHighlightTextColor,
	titleTextColor, accentColor, statusColor,
	highlightColor, highlightTextColor, highlightedTextColor, menuArrowColor, scrollArrowColor,
	focusBorderColor, buttonBorderColor, menuHighlightColor, selectionColor,
	borderColor, menuBorderColor, ROW_BORDER, lineColor, softKeyBorderColor, overlayInnerBorder,
	shadowColor, menuShadowColor, outerBorderColor, ROW_SHADOW, overlayBorder,
	backgroundColor, menuBackgroundColor, listBackgroundColor,
	labelColor, outlineColor, disabledColor,
	gradientTopStart, gradientTopEnd, gradientBottomStart, gradientBottomEnd,
	modeIndicatorColor, onlineColor, onlineTextColor, busyColor, busyTextColor, offlineColor, offlineTextColor;
    
    
    /**
     * Loads the skin settings, falling back to the defaults on failure
     */
    public static synchronized void loadSettings(int style)
    {
	GraphicsTextUtil.resetEdgeColors();
	if(style==STYLE_REMOTE) {
	    try {
		// Set first, so that a fall back to the defaults inside the parser sets the default style.
		loadState=STYLE_REMOTE;
		parseRemoteSettings();
		return;
	    } catch(Exception ignored) {}
			
	    // Any exception from the remote parser lands here. The compressed settingsString is not
	    // tried; the built-in line is parsed instead.
	    loadDefaults();
	    return;
	} 
	try 
	{
	    loadState=STYLE_COMPRESSED;
	    // A malformed field throws and falls through to loadDefaults below, which sets loadState
	    // back to STYLE_DEFAULT.
	    parseSettings();
	    return;
	} catch(Exception ignored) {}
		  
	loadDefaults();
    }
    
    private static void loadDefaults()
    {
	loadState=STYLE_DEFAULT;
	// Must stay at exactly 61 '|'-separated fields, the count parseSettings checks. parseSettings
	// answers any other count by calling loadDefaults again, so the two would call each other
	// without end.
	settingsString="0|0|0|0|0|0|0|0|0|0|a6o|a6o|g7c|f1o|0|0|9zldr|9zldr|112FG|12HZQ|12HZQ|13XR1|1DHDV|1DHDV|1DHDV|1DHDV|9zldr|0|0|5vixi|8f6qf|9zldr|9zldr|5LXK9|5LXK9|0|0|n75q|8p6h|0|lwb7|0|9zldr|9zldr|25kqn|5LXK9|4idh3|6thap|2MUQZ|2H82U|2H82U|2MUQZ|-1|xrz|9e6g3|30zbt|1edc|0|0|0|0";
	
	parseSettings();
    }
    
    private static void parseSettings()
    {
	pos=0;
	// Fields are fixed by position. 57 of the 61 are consumed below, some through bare skipping
	// calls, and the last four are only counted by the length check.
	tokens=GraphicsTextUtil.split(settingsString,'|');		
	if(tokens==null || tokens.length!=61)
	{
	    loadDefaults();
	    return;
	}
	int i;
	for(i=0;i<10;++i) nextToken(); // skip unused tokens
	for(i=0;i<4;++i)
	{
	    speeds[i]=nextToken(); // base 36
	}
	nextToken();
	nextToken();
	inputWidth=nextToken();
	itemPadding=nextToken();
		
	marginTop=nextToken();
	marginBottom=nextToken();
	marginLeft=nextToken();
	marginRight=nextToken();
		
	titleHeight=nextToken();
	titleOffset=nextToken();
		
	softKeyHeight=nextToken();
	softKeyOffset=nextToken();
		
	iconSpacing=nextToken();
	nextToken();
	nextToken();
		
	colorMain=nextToken();
	separatorColor=nextToken();
	colorAccent=nextToken();
	colorText=nextToken();
		
	borderWidth=nextToken();
		
	colorHighlight=nextToken();
	colorSelected=nextToken();
	colorBorder=nextToken();
	colorPanel=nextToken();
	colorShadow=nextToken();
	nextToken();
		
	colorOnline=nextToken();
	colorOffline=nextToken();
	colorBackground=nextToken();
	colorTitle=nextToken();
	nextToken();
		
	colorFocus=nextToken();
	colorWarn=nextToken();
	colorLink=nextToken();
		
	menuSpacing=nextToken();
	menuPadding=nextToken();
	scrollStep=nextToken();
	scrollSpeed=nextToken();
		
	scrollbarWidth=nextToken();
	scrollbarHeight=nextToken();
	cursorWidth=nextToken();
	cursorHeight=nextToken();
		
	// Copied from the title colour rather than read, so the field position does not advance here.
	cursorColor=colorTitle;
	caretColor=nextToken();
		
	// Entry 0 of the shared colour table follows the background colour. The remote path fills the
	// whole table from its own fields instead.
	AppConstants.colorValues[0]=colorBackground;
	refreshGroups();
	refreshContacts();
	deriveStyle();
	// The groups, contacts and layout are refreshed only after every value is set.
	ItemListScreen.layoutScreen(STYLE_DEFAULT);
	// Clearing the array makes any stray nextToken call return 0.
	tokens=null;
    }
    
    /**
     * The remote line has 25 fixed fields, then one per entry of AppConstants.colorValues, so the
     * 35-field check leaves room for ten entries. A longer table would read past the array and
     * throw, which loadSettings answers with the defaults.
     */
    private static void parseRemoteSettings()
    {
	AppConstants.colorValues[0]=0xffffff;
	
	// The remote line carries no speed fields, so speeds and its alias iconHues go back to
	// defaultSpeeds.
	for(int i=0;i<4;i++)
	{
	    speeds[i]=defaultSpeeds[i];
	}
	
	// These are loaded before the field-count check, so a fallback to the defaults keeps whatever
	// these calls produced.
	Icons.sendImage=GraphicsTextUtil.createImageFromBytes(AssetStore.getSptData());
	Icons.dividerImage=GraphicsTextUtil.createImageFromBytes(AssetStore.getSpcData());
	Icons.barImage=GraphicsTextUtil.createImageFromBytes(AssetStore.getSpsData());
	Icons.bubbleImage=GraphicsTextUtil.createImageFromBytes(AssetStore.getSpbData());
		
	String line=AssetStore.getSpx();
	pos=0;
	tokens=GraphicsTextUtil.split(line,'|');
	if(tokens==null||tokens.length!=35)
	{
	    loadDefaults();
	    return;
	}
	nextToken();
	nextToken();
	
	inputWidth=nextToken();
	iconSpacing=nextToken();
	colorMain=nextToken();
	separatorColor=nextToken();
	colorAccent=nextToken();
	colorText=nextToken();
	colorHighlight=nextToken();
	colorSelected=nextToken();
	colorBorder=nextToken();
	colorPanel=nextToken();
	colorShadow=nextToken();
	colorOnline=nextToken();
	colorOffline=nextToken();
	colorBackground=nextToken();
	colorTitle=nextToken();
	colorFocus=nextToken();
	colorWarn=nextToken();
	colorLink=nextToken();
	// Not read from the line: borderWidth takes the focus colour, which deriveStyle then uses as
	// gradientBottomStart.
	borderWidth=colorFocus;
	scrollbarWidth=nextToken();
	scrollbarHeight=nextToken();
	cursorWidth=nextToken();
	cursorHeight=nextToken();
	cursorColor=11119017;
	caretColor=nextToken();
	
	for(int i=0;i<AppConstants.colorValues.length;++i) AppConstants.colorValues[i]=nextToken();
		
	// This path never sets marginTop through softKeyOffset or menuSpacing through scrollSpeed.
	// deriveStyle therefore builds those ramps from an earlier load's values, or from 0.
	refreshGroups();
	refreshContacts();
	deriveStyle();
	
	String border=AssetStore.getSpo();
	// A missing layout value discards everything parsed so far by loading the defaults. A
	// non-numeric one makes parseInt throw, with the same result through loadSettings.
	if(border==null)
	{
	    loadDefaults();
	    return;
	}
	
	ItemListScreen.layoutScreen(Integer.parseInt(border));
	tokens=null;
    }
    
    /**
     * The title, soft-key and focus bars take the three parsed gradient ramps; the other style
     * colours are the parsed colours under the names the widgets use.
     */
    private static void deriveStyle()
    {
	// The fields parsed as marginTop..marginRight hold the title ramp, and
	// titleHeight..softKeyOffset hold the soft-key ramp. menuSpacing..scrollSpeed form one ramp
	// shared by cursor, focus and selection.
	titleTopStart=marginTop; titleTopEnd=marginBottom; titleBottomStart=marginLeft; titleBottomEnd=marginRight;
	softKeyGradientTopStart=titleHeight; softKeyGradientTopEnd=titleOffset;
	softKeyGradientBottomStart=softKeyHeight; softKeyGradientBottomEnd=softKeyOffset;
	cursorTopStartColor=focusTopStartColor=selectTopStart=menuSpacing;
	cursorTopEndColor=focusTopEndColor=selectTopEnd=menuPadding;
	cursorBottomStartColor=focusBottomStartColor=selectBottomStart=scrollStep;
	cursorBottomEndColor=focusBottomEndColor=selectBottomEnd=scrollSpeed;
	textColor=C_ITEM_TEXT=normalTextColor=itemTextColor=listTextColor=STATUS_TEXT_COLOR=softKeyTextColor
	    =selectedTextColor=focusedTextColor=focusTextColor=menuHighlightTextColor=colorText;
	titleTextColor=colorTitle;
	accentColor=statusColor=colorAccent;
	highlightColor=highlightTextColor=highlightedTextColor=menuArrowColor=scrollArrowColor=colorHighlight;
	focusBorderColor=buttonBorderColor=menuHighlightColor=selectionColor=colorFocus;
	borderColor=menuBorderColor=ROW_BORDER=lineColor=softKeyBorderColor=overlayInnerBorder=colorPanel;
	shadowColor=menuShadowColor=outerBorderColor=ROW_SHADOW=overlayBorder=colorShadow;
	backgroundColor=menuBackgroundColor=listBackgroundColor=colorBorder;
	// The general gradient's bottom half takes borderWidth and colorHighlight. On the remote path
	// its bottom start is therefore the focus colour.
	labelColor=outlineColor=disabledColor=gradientTopStart=colorMain;
	gradientTopEnd=separatorColor;
	gradientBottomStart=borderWidth;
	gradientBottomEnd=colorHighlight;
	modeIndicatorColor=marginRight;
	onlineColor=onlineTextColor=scrollbarWidth;
	busyColor=busyTextColor=cursorWidth;
	offlineColor=offlineTextColor=colorWarn;
    }
    
    private final static void refreshGroups()
    {
	for(int i=0;i<FriendGroup.size();++i)
	{
	    FriendGroup.getGroupAt(i).refreshIcon();
	}
    }
    
    private final static void refreshContacts()
    {
	for(int i=0;i<Contact.size();++i)
	{
	    Contact.getContact(i).refresh();
	}
    }

}
