import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * Static holder for user settings. Most getters read from settingsStore on first use when the
 * field is still null; setters write the value back.
 */
public final class Settings {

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
	public static boolean[] alertFlags = new boolean[10];
	public static boolean[] seenFlags = new boolean[6];

	private static int badgeCount = 0;

	public static String sessionKey;

	public static char selectedChar = 'A';

	public static boolean soundEnabled;
	public static boolean vibrateEnabled;
	public static boolean popupEnabled;

	private static boolean touchEnabled = AppCanvas.hasKeyboard();
	private static int styleIndex;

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
		Navigator.settingsStore.put("stage", String.valueOf(stage));
	}

	/**
	 * A stage of -1 means "not loaded yet"; a missing stored value becomes 0.
	 */
	public static byte getStage() {
		if (stage == (byte) -1) {
			String s = Navigator.settingsStore.get("stage");

			if (s == null) {
				stage = 0;
			} else {
				stage = Byte.parseByte(s);
			}
		}

		return stage;
	}

	public static String getStoredUsername() {
		return Navigator.settingsStore.get("uname");
	}

	public static String getEmail() {
		if (email == null) {
			email = Navigator.settingsStore.get("uemn");
		}

		return email;
	}

	public static void setEmail(String value) {
		email = value;
		Navigator.settingsStore.put("uemn", email);
	}

	public static void setMobileNumber(String value) {
		mobileNumber = value;
		Navigator.settingsStore.put("mn", mobileNumber);
	}

	public static String getMobileNumber() {
		if (mobileNumber == null) {
			mobileNumber = Navigator.settingsStore.get("mn");
		}

		return mobileNumber;
	}

	public static void setUsername(String username) {
		Settings.username = username;
	}

	public static void saveUsername() {
		Navigator.settingsStore.put("uname", getUsername());
	}

	public static String getUsername() {
		if (username == null) {
			username = Navigator.settingsStore.get("uname");
		}

		return username;
	}

	/**
	 * Passwords are kept in lower case; hashPassword lowercases again before computing the HMAC
	 * with the given key.
	 */
	public static void setPassword(String password) {
		Settings.password = password.toLowerCase();
	}

	public static void savePassword() {
		Navigator.settingsStore.put("pass", getPassword());
	}

	public static String getPassword() {
		if (password == null) {
			password = Navigator.settingsStore.get("pass");
		}

		return password;
	}

	public static String hashPassword(byte[] key) {
		String pass = getPassword();

		if (pass == null) {
			return null;
		}

		return String.valueOf(Base64.encode(Hmac.hmac(pass.toLowerCase().getBytes(), key)));
	}

	public static void setCountryCode(String countryCode) {
		Settings.countryCode = countryCode;
		Navigator.settingsStore.put("cc", countryCode);
	}

	public static String getCountryCode() {
		if (countryCode == null) {
			countryCode = Navigator.settingsStore.get("cc");
		}

		return countryCode;
	}

	public static void setLanguage(String language) {
		Settings.language = language;
		Navigator.settingsStore.put("lang", language);
	}

	public static String getLanguage() {
		if (language == null) {
			language = Navigator.settingsStore.get("lang");
		}

		return language;
	}

	public static String getUserKey() {
		return new StringBuffer().append(Settings.getUsername()).append(AppConstants.emptyDomain).toString();
	}

	public static Long getChatId() {
		String chatId = Navigator.settingsStore.get("ctid");

		return chatId == null ? null : new Long(Long.parseLong(chatId));
	}

	public static void setChatId(long id) {
		Navigator.settingsStore.put("ctid", String.valueOf(id));
	}

	/**
	 * Returns true unless a chat id is stored and the stored version equals the running one.
	 */
	public static boolean isVersionChanged() {
		Long chatId = Settings.getChatId();
		String version = Navigator.settingsStore.get("version");

		if (chatId != null && version != null && version.equals(Navigator.getVersionString())) {
			return false;
		}

		return true;
	}

	public static void saveVersion() {
		String version = Navigator.settingsStore.get("version");

		if (version != null && version.equals(Navigator.getVersionString()))
			return;

		Navigator.settingsStore.put("version", Navigator.getVersionString());
	}

	/**
	 * Returns an empty string for 0; otherwise the count with a backtick before it.
	 */
	public static String getBadgeText() {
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

	/**
	 * Flags are stored as "1"/"0" joined by "|". The last menu item label is kept in step with
	 * alertFlags[8].
	 */
	public static void save() {
		Navigator.settingsStore.put("alert", joinFlags(alertFlags));
		Navigator.settingsStore.put("seen", joinFlags(seenFlags));
		Navigator.settingsStore.put("theme", Config.settingsString);
		Navigator.settingsStore.put("style", String.valueOf(Config.getLoadState()));
		Navigator.settingsStore.put("vol", String.valueOf(SoundPlayer.getInstance().getVolume()));

		if (alertFlags[8]) {
			AppConstants.menuItems[AppConstants.menuItems.length - 1] = "Sound Off";
		} else {
			AppConstants.menuItems[AppConstants.menuItems.length - 1] = "Sound On";
		}
	}

	/**
	 * If the alert flags are missing or have the wrong count, all are set true except index 4. A
	 * seen value with the wrong count is ignored. The style defaults to 1 and the volume to 66.
	 */
	public static void load() {
		String[] data = GraphicsTextUtil.split(Navigator.settingsStore.get("alert"), '|');

		if (data != null && data.length == alertFlags.length) {
			splitFlags(alertFlags, data);
		} else {
			fillTrue(alertFlags);
			alertFlags[4] = false;
		}

		String value = Navigator.settingsStore.get("seen");

		if (value != null) {
			splitFlags(seenFlags, GraphicsTextUtil.split(value, '|'));
		}

		value = Navigator.settingsStore.get("theme");

		if (value != null) {
			Config.settingsString = value;
		}

		value = Navigator.settingsStore.get("style");
		int styleIndex = 1;

		if (value != null) {
			styleIndex = Integer.parseInt(value);
		}

		Config.loadSettings(styleIndex);
		value = Navigator.settingsStore.get("vol");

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
			ImageCache.requestImage(avatarId, 'T', Navigator.loginScreen);
		}

		return avatar;
	}

	public static void setAvatar(Image image) {
		avatar = image;
	}

	public static void setAvatarId(long id) {
		if (avatarId == id) {
			return;
		}

		avatarId = id;
		avatar = null;
	}

	private Settings() {
	}

	/**
	 * Each flag is followed by "|", and the final one is dropped. For {true,false} this builds
	 * "1|0|" and returns "1|0". An empty array would fail in substring.
	 */
	private static String joinFlags(boolean[] flags) {
		String result = "";

		for (int i = 0; i < flags.length; ++i) {
			result = new StringBuffer().append(result).append(flagToString(flags[i])).append("|").toString();
		}

		return result.substring(0, result.length() - 1);
	}

	private static String flagToString(boolean value) {
		return value ? "1" : "0";
	}

	private static void splitFlags(boolean[] target, String[] parts) {
		if (parts.length != target.length) {
			return;
		}

		for (int i = 0; i < target.length; ++i) {
			target[i] = parseFlag(parts[i]);
		}
	}

	private static boolean parseFlag(String value) {
		return value.equals("1");
	}

	private static void fillTrue(boolean[] target) {
		for (int i = 0; i < target.length; ++i) {
			target[i] = true;
		}
	}

	public static void setStyle(int v) {
		styleIndex = v;

		int pixelSize = AppConstants.sizeValues[styleIndex];

		Config.fontPlain = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, pixelSize);
		Config.fontItalic = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_ITALIC, pixelSize);
		Config.fontBoldAlt = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, pixelSize);
		Config.fontUnderline = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_UNDERLINED, pixelSize);
	}

	public static int getStyle() {
		return styleIndex;
	}

	/**
	 * Integer percent; progressMax must be non-zero. A value of 3 with a max of 8 gives 37.
	 */
	public static int getProgressPercent() {
		return (progressValue * 100) / progressMax;
	}

	public static boolean showAvatars = true;

	public static boolean pendingRefresh = false;

	public static boolean autoLogin = false;

	public static char defaultChar = 'S';

	/**
	 * Runs at most once for each time pendingRefresh is set.
	 */
	public static void flushPendingRefresh() {
		if (pendingRefresh) {
			pendingRefresh = false;
			Settings.selectedChar = AppConstants.adminCode;
			Navigator.connection.flushPending();
			Navigator.loginScreen.refresh();
		}
	}

	public static int getPoints() {
		return Settings.points;
	}

	public static void setPoints(int v) {
		points = v;
	}
}
