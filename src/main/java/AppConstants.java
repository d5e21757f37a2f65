/*
 * Holds the app's shared static tables and UI commands, all filled once by the static initializer
 * when the class is first used. Parallel arrays pair by index: smileyCodes with smileyNames,
 * colorNames with colorValues, and sizeNames with sizeValues. The contacts, groups and messages
 * vectors are public mutable state that any caller can read or change. getSmileys builds its item
 * list from the smiley arrays on the first call and hands back that same list on every later call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;

public final class AppConstants
{
	// Public Variables
	public static final String[] dotFrames, helpTips, photoCaptureHints;
	public static String[] menuItems;
	public static String emptyDomain;

	public static final Character userCode, botCode, adminCode, staffCode;
	public static Vector contacts, groups, messages;
	public static final Command backCommand, sendCommand, smileysCommand, underlineCommand, italicsCommand, boldCommand,
			rainbowCommand, doneCommand;
	public static final String[] levelNames, presenceNames, relationshipStatusNames,
			relationshipTypeNames, mainMenuItems, reportReasons, sizeNames;
	public static final char[] typeCodes;
	public static String[] emailDomains;
	private static Vector smileyCache;
	public static final int[] sizeValues;
	public static final String smileyCodes[], smileyNames[];
	
	public static int[] colorValues;
	public static final String[] colorNames;

	// Static Constructor
	static
	{
		// Initialize Values
		emptyDomain = "";
		// The frames hold zero, one, two and three dots, indexed 0 to 3, with emptyDomain as the
		// first frame.
		dotFrames = new String[]{emptyDomain, ".", "..", "..."};
		// These vectors start empty; being public and non-final, any code may add to them or
		// replace them.
		contacts = new Vector();
		groups = new Vector();
		messages = new Vector();
		
		// Help Manager
		photoCaptureHints = new String[]
		{
			// Photo Capture
			emptyDomain,
			"Photo Capture: " + System.getProperty("supports.video.capture")
		};
		// Each tip text follows an emptyDomain entry, so tip texts sit at odd indices 1, 3, 5 and
		// 7; photoCaptureHints keeps the same layout, and if the capture property is absent,
		// string concatenation appends "null".
		helpTips = new String[]
		{
			// Tip #1
			emptyDomain,
			"Press *0* anywhere for shortcut menu.",
			
			// Tip #2 
			emptyDomain,
			"In the main menu use keys *1* to *9* to view the corresponding screen.",
			// Tip #3 
			emptyDomain,
			"Press *1* to highlight your next message.",
			// Tip #4 
			emptyDomain,
			"Use *3* and *9* to scroll up and down faster."
		};
		
		// Main Menu
		menuItems = new String[]{"My Profile", "Talkio Rooms", "Active Chats", "Get TalkioCredits", "Change Presence", "Sound Off"};
		
		// Create Smiley List
		smileyCodes = new String[]
		{
			":-)",";-)",":-P",":-D","=))","X_X",
			"^_^",":-(",";-(",":-e",":'(",":-S",
			"(X)",":-}","(F)",":-$","(H)",";-}",
			"(A)","<o)","8-)","}:>",":-|","|-O",
			":o(",":-O","(B)",":-/","(W)",":-#",
			":-Z","8-|","%-S","(C)","|-|","(G)",
			"(Y)","(N)","($)","(!)","(i)","(M)",
			"(*)"
		};

		// smileyNames[i] names smileyCodes[i], and getSmileys reads both arrays at the same index,
		// so a new smiley must be added to both arrays at the same position.
		smileyNames = new String[]
		{
			"Happy", "Wink", "Tongue","Big Grin","Laughing","Can't Look",
			"Cute","Sad","Tear","Angry","Crying","Confused",
			"Kiss","In Love","Rose","Embarrassed","Heart","Pretty",
			"Angel","Party","Cool","Naughty",
			"Disappointed","Bored","Sick","Surprised","Broken Heart","Eh",
			"Wilted Rose","Not Saying","Sleepy","Nerdy","Dizzy","Coffee",
			"Unimpressed","Gift","Thumbs Up","Thumbs Down","Money","Exclaim",
			"Idea","Phone","Star"
		};
		
		// Color Tables
		colorNames = new String[]
		{
			"Default", "Red", "Green", "Blue", "Pink", "Maroon", "Yellow", "Purple", "Orange"
		};
		// Each entry is a 0xRRGGBB value read by index alongside colorNames; for example, index 1,
		// "Red", maps to 0xFF0000.
		colorValues = new int[]
		{
			0xFFFFFF, 0xFF0000, 0xB800, 0x0000FF, 0xFF00FF, 0xA50000, 0xB5A200, 0xCA00DC, 0xD78300, 0x999999
		};
		
		// Commands
		backCommand = new Command("Back", Command.BACK, 1);
		// In MIDP a lower priority number means higher importance, so Send and Done rank first and
		// the formatting commands follow in the order 1 to 5.
		sendCommand = new Command("Send", Command.OK, 0);
		smileysCommand = new Command("Smileys", Command.OK, 1);
		underlineCommand = new Command("Underline Word", Command.OK, 2);
		italicsCommand = new Command("Italics Word", Command.OK, 3);
		boldCommand = new Command("Bold Word", Command.OK, 4);
		rainbowCommand = new Command("Rainbow Word", Command.OK, 5);
		doneCommand = new Command("Done", Command.OK, 0);
		levelNames = new String[]
		{
			"Novice", "Amateur", "Senior", "Enthusiast", "Professional", "Expert",
			"Leader", "Veteran", "Master", "Ultimate", "Talkio Staff"
		};
		typeCodes = new char[]{'A','B','U'};

		// Character wrappers let these codes be compared with equals or stored in collections such
		// as Vector.
		userCode = new Character('U');
		botCode = new Character('B');
		adminCode = new Character('A');
		staffCode = new Character('S');
		
		// Relationship Settings
		presenceNames = new String[] { "Online", "Away", "Offline" };
		relationshipStatusNames = new String[]
		{
			"None", "Single", "Dating", "Engaged", "Married", "It's Complicated"
		};
		relationshipTypeNames = new String[]
		{
			"None", "Friendship", "Flirting", "Relationship"
		};
		
		// Moderator Reports
		reportReasons = new String[]
		{
			"Abuse",
			"Advertising",
			"Female in male room",
			"Fighting",
			"Hit and run",
			"Improper nickname",
			"Insulting",
			"Male in female room",
			"Nickname cloning",
			"Profanity",
			"Racism",
			"Sex talk",
			"Spamming",
			"Spamming reports",
			"Test",
			"Too old for room",
			"Underage",
			"Upsetting room",
			"Vulgarity",
			"Wrong language",
			"Other"
		};
		
		// Font Sizes
		sizeNames = new String[] { "Small", "Medium", "Large" };
		// sizeValues[i] is the Font size constant for sizeNames[i], so "Small" maps to
		// Font.SIZE_SMALL.
		sizeValues = new int[] { Font.SIZE_SMALL, Font.SIZE_MEDIUM, Font.SIZE_LARGE };
		mainMenuItems = new String[]{"Friends", "Add Friends", "Talkio Rooms", "Active Chats", "My Profile", "Talkio News", "Get TalkioCredits", "Settings"};
		emailDomains = new String[]{emptyDomain, "@mxit.co.za", "@msn.talkio.example", "@gmail.com", "" };
	}
	
	/**
	 * Creates and store the list of emoticons;
	 * This method is thread-safe.
	 */
	public final static synchronized Vector getSmileys()
	{
		// Because the method is synchronized, two threads cannot both see null here and build two
		// lists.
		if(smileyCache == null)
		{
			// The capacity equals the number of smileys, so the vector does not grow while it is
			// being filled.
			smileyCache = new Vector(AppConstants.smileyCodes.length);
			for(int i = 0; i < AppConstants.smileyCodes.length; i ++)
			{
				String n = AppConstants.smileyNames[i];
				String c = AppConstants.smileyCodes[i];
				// Each CheckItem gets the icon index for the code, the display name, the code
				// itself and its position i.
				smileyCache.addElement(new CheckItem(Icons.emoticonIndex(c), n, c, i));
			}
		}
		
		// Callers receive the shared Vector itself, so any change one caller makes is seen by
		// every later caller.
		return smileyCache;
	}
}
