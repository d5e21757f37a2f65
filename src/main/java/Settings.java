/*
 * Static holder for the signed-in user's account data and preferences. Most account values are
 * read lazily from the key-value settings store on first use and cached. Some setters write
 * through at once, while username and password stay in memory until saveUsername or savePassword.
 * save and load move the alert and seen flags, theme, style and volume to and from the store. load
 * also pushes them into Config and the sound player.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class Settings {

	/**
	 * -1 marks "not yet read". getStage then loads it from the store.
	 */
	private static byte stage = -1;
	private static String username, password, countryCode, language;
	private static String email = null;
	public static boolean loggedIn;
	private static int points = 0;
	public static int progressStart = -1, progressValue = -1, progressMax = -1;
	public static String progressLabel = "...";
	private static long avatarId = 0;
	private static Image avatar = null;
	public static String statusText = "...", nameText = "...";
	private static String mobileNumber = null;
	public static String footerText = "...", aboutText = "...";
	public static int loginCount = 0, retryCount = 0;
	public static boolean firstRun = false;
	/**
	 * Ten flags, stored as a pipe-joined string of "1" and "0". Index 8 decides the last menu
	 * label in save and is toggled by shortcut key 6.
	 */
	public static boolean[] alertFlags = new boolean[10];
	public static boolean[] seenFlags = new boolean[6];

	private static int badgeCount = 0;

	public static boolean showMsgTimes, startOnFriends, showOffline, extendedLists;
	public static String roomsNickname, fullName, location, gender = "";
	public static int genderCode, age, friendLimit, roomLimit, goCredits, relationshipStatus, lookingFor;

	public static String sessionKey;

	public static char selectedChar = 'A';

	public static boolean soundEnabled;
	public static boolean vibrateEnabled;
	public static boolean popupEnabled;

	/**
	 * Starts from AppCanvas.hasKeyboard(). setTouchEnabled can change it only when the touch-only
	 * mode is 1.
	 */
	private static boolean touchEnabled = AppCanvas.hasKeyboard();
	private static int textSizeIndex;

	public static final void setTouchEnabled(boolean flag) {
		if (AppCanvas.getTouchOnlyMode() == 1) {
			Settings.touchEnabled = flag;
		}
	}

	public static final boolean isTouchEnabled() {
		return Settings.touchEnabled;
	}

	public static void setStage(byte newStage) {
		stage = newStage;
		Twogo.settingsStore.putString("stage", String.valueOf(stage));
	}

	public static byte getStage() {
		if (stage == (byte) -1) {
			String s = Twogo.settingsStore.getString("stage");

			// A missing entry gives stage 0. A stored value that is not a number makes
			// Byte.parseByte throw NumberFormatException.
			if (s == null) {
				stage = 0;
			} else {
				stage = Byte.parseByte(s);
			}
		}

		return stage;
	}

	public static String getStoredUsername() {
		return Twogo.settingsStore.getString("uname");
	}

	public static String getEmail() {
		// A null result is not cached, so the store is read again on each call until a value
		// exists.
		if (email == null) {
			email = Twogo.settingsStore.getString("uemn");
		}

		return email;
	}

	public static void setEmail(String value) {
		email = value;
		Twogo.settingsStore.putString("uemn", email);
	}

	public static void setMobileNumber(String value) {
		mobileNumber = value;
		Twogo.settingsStore.putString("mn", mobileNumber);
	}

	public static String getMobileNumber() {
		if (mobileNumber == null) {
			mobileNumber = Twogo.settingsStore.getString("mn");
		}

		return mobileNumber;
	}

	public static void setUsername(String username) {
		// Only the cached value changes here. saveUsername writes it to the store.
		Settings.username = username;
	}

	public static void saveUsername() {
		Twogo.settingsStore.putString("uname", getUsername());
	}

	public static String getUsername() {
		if (username == null) {
			username = Twogo.settingsStore.getString("uname");
		}

		return username;
	}

	public static void setPassword(String password) {
		// Stored lower-cased. A null argument throws NullPointerException.
		Settings.password = password.toLowerCase();
	}

	public static void savePassword() {
		Twogo.settingsStore.putString("pass", getPassword());
	}

	public static String getPassword() {
		if (password == null) {
			password = Twogo.settingsStore.getString("pass");
		}

		return password;
	}

	public static String hashPassword(byte[] key) {
		String pass = getPassword();

		if (pass == null) {
			return null;
		}

		// Computes an HMAC from the lower-cased password bytes (platform default encoding) and the
		// given key, then Base64-encodes it. Without a password the result is null.
		return String.valueOf(Base64.encode(Hmac.hmac(pass.toLowerCase().getBytes(), key)));
	}

	public static void setCountryCode(String countryCode) {
		Settings.countryCode = countryCode;
		Twogo.settingsStore.putString("cc", countryCode);
	}

	public static String getCountryCode() {
		if (countryCode == null) {
			countryCode = Twogo.settingsStore.getString("cc");
		}

		return countryCode;
	}

	public static void setLanguage(String language) {
		Settings.language = language;
		Twogo.settingsStore.putString("lang", language);
	}

	public static String getLanguage() {
		if (language == null) {
			language = Twogo.settingsStore.getString("lang");
		}

		return language;
	}

	public static String getUserKey() {
		// StringBuffer appends a null username as "null", so the key always ends with
		// AppConstants.emptyDomain.
		return new StringBuffer().append(Settings.getUsername()).append(AppConstants.emptyDomain).toString();
	}

	public static String getClientId() {
		return Twogo.settingsStore.getString("ctid");
	}

	public static String getDeviceKey() {
		return Twogo.settingsStore.getString("dkey");
	}

	public static String getDeviceToken() {
		return Twogo.settingsStore.getString("dtok");
	}

	/**
	 * Sent with the handshake: the username stored by an earlier login, null on a new install.
	 */
	public static String getHandshakeData() {
		return getStoredUsername();
	}

	public static Long getChatId() {
		String chatId = Twogo.settingsStore.getString("ctid");

		// Reads the same "ctid" entry as getClientId, parsed as a long. A non-numeric value throws
		// NumberFormatException.
		return chatId == null ? null : new Long(Long.parseLong(chatId));
	}

	public static void setChatId(long id) {
		Twogo.settingsStore.putString("ctid", String.valueOf(id));
	}

	public static boolean isVersionChanged() {
		Long chatId = Settings.getChatId();
		String version = Twogo.settingsStore.getString("version");

		// Counts as unchanged only when a chat id is stored and the stored version equals the
		// running one. A fresh install therefore reports a change.
		if (chatId != null && version != null && version.equals(Twogo.getVersionString())) {
			return false;
		}

		return true;
	}

	public static void saveVersion() {
		String version = Twogo.settingsStore.getString("version");

		// Writes only when the stored version differs from the running one.
		if (version != null && version.equals(Twogo.getVersionString()))
			return;

		Twogo.settingsStore.putString("version", Twogo.getVersionString());
	}

	public static String getBadgeText() {
		// Zero gives an empty string. Otherwise the count is prefixed with a backtick, so 3 gives
		// "`3".
		return badgeCount == 0 ? "" : new StringBuffer().append("`").append(badgeCount).toString();
	}

	public static void setBadgeCount(int value) {
		if (value < 0) {
			throw new IllegalArgumentException();
		}

		badgeCount = value;
	}

	public static int getBadgeCount() {
		return badgeCount;
	}

	public static void save() {
		Twogo.settingsStore.putString("alert", joinFlags(alertFlags));
		Twogo.settingsStore.putString("seen", joinFlags(seenFlags));
		Twogo.settingsStore.putString("theme", Config.settingsString);
		Twogo.settingsStore.putString("style", String.valueOf(Config.getLoadState()));
		Twogo.settingsStore.putString("vol", String.valueOf(SoundPlayer.getInstance().getVolume()));

		// The last menu entry is relabelled here, so it follows alert flag 8 after each save.
		if (alertFlags[8]) {
			AppConstants.menuItems[AppConstants.menuItems.length - 1] = "Sound Off";
		} else {
			AppConstants.menuItems[AppConstants.menuItems.length - 1] = "Sound On";
		}
	}

	public static void load() {
		String[] data = GraphicsTextUtil.split(Twogo.settingsStore.getString("alert"), '|');

		// Alert flags are taken only when the stored string splits into exactly ten parts.
		// Otherwise every flag defaults to true except index 4.
		if (data != null && data.length == alertFlags.length) {
			splitFlags(alertFlags, data);
		} else {
			fillTrue(alertFlags);
			alertFlags[4] = false;
		}

		String value = Twogo.settingsStore.getString("seen");

		if (value != null) {
			splitFlags(seenFlags, GraphicsTextUtil.split(value, '|'));
		}

		value = Twogo.settingsStore.getString("theme");

		if (value != null) {
			Config.settingsString = value;
		}

		value = Twogo.settingsStore.getString("style");
		// Style defaults to 1 and volume to 66 when nothing is stored.
		int styleIndex = 1;

		if (value != null) {
			styleIndex = Integer.parseInt(value);
		}

		Config.loadSettings(styleIndex);
		value = Twogo.settingsStore.getString("vol");

		if (value == null) {
			SoundPlayer.getInstance().setVolume(66);
		} else {
			SoundPlayer.getInstance().setVolume(Integer.parseInt(value));
		}

		FriendGroup.loadGroups();
	}

	public static long getAvatarId() {
		return avatarId;
	}

	public static Image getAvatar() {
		if (avatar == null) {
			// With no cached image, a 'T' image request for avatarId is made with the profile
			// screen as receiver. The current value, null until setAvatar runs, is still returned.
			ImageCache.requestImage(avatarId, 'T', Twogo.profileScreen);
		}

		return avatar;
	}

	public static void setAvatar(Image image) {
		avatar = image;
	}

	public static void setAvatarId(long id) {
		// A new id drops the cached image, so the next getAvatar requests it again. The same id
		// keeps the cached image.
		if (avatarId == id) {
			return;
		}

		avatarId = id;
		avatar = null;
	}

	private Settings() {
	}

	private static String joinFlags(boolean[] flags) {
		String result = "";

		for (int i = 0; i < flags.length; ++i) {
			result = new StringBuffer().append(result).append(flagToString(flags[i])).append("|").toString();
		}

		// Drops the trailing "|", so {true, false, true} gives "1|0|1". An empty array would make
		// substring throw.
		return result.substring(0, result.length() - 1);
	}

	private static String flagToString(boolean value) {
		return value ? "1" : "0";
	}

	private static void splitFlags(boolean[] target, String[] parts) {
		// A part count that differs from the target's length leaves the target unchanged.
		if (parts.length != target.length) {
			return;
		}

		for (int i = 0; i < target.length; ++i) {
			target[i] = parseFlag(parts[i]);
		}
	}

	private static boolean parseFlag(String value) {
		// Only "1" reads as true. Any other text reads as false.
		return value.equals("1");
	}

	private static void fillTrue(boolean[] target) {
		for (int i = 0; i < target.length; ++i) {
			target[i] = true;
		}
	}

	public static void setStyle(int sizeIndex) {
		textSizeIndex = sizeIndex;

		// The index selects a font size from AppConstants.sizeValues, applied to all four
		// proportional fonts.
		int fontSize = AppConstants.sizeValues[textSizeIndex];

		Config.fontPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, fontSize);
		Config.fontItalic = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, fontSize);
		Config.fontBoldPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, fontSize);
		Config.fontUnderlined = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, fontSize);
	}

	public static int getStyle() {
		return textSizeIndex;
	}

	public static int getProgressPercent() {
		// Integer percent: 45 of 60 gives 75. A progressMax of 0 throws ArithmeticException.
		return (progressValue * 100) / progressMax;
	}

	public static boolean showAvatars = true;

	public static boolean pendingRefresh = false;

	public static boolean autoLogin = false;

	public static char defaultChar = 'S';

	public static void flushPendingRefresh() {
		// Cleared before acting, so each pending refresh runs once. It resets the selected
		// character to the admin code, sends presence and reshows the profile.
		if (pendingRefresh) {
			pendingRefresh = false;
			Settings.selectedChar = AppConstants.adminCode;
			Twogo.connection.sendPresence();
			Twogo.profileScreen.showProfile();
		}
	}

	public static int getPoints() {
		return Settings.points;
	}

	public static void setPoints(int v) {
		points = v;
	}
}
