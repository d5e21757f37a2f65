/**
 * Routes each packet from the server to its handler; the packets are listed in README,
 * "Protocol". Text packets arrive with their one terminator character still on.
 *
 * From the login reply until the end of the buddy list, presence packets are kept with
 * Twogo.addRecentMessage and chat packets with Twogo.queueMessage; Twogo.flushMessages applies
 * them once the list is in.
 */
public final class PacketDispatcher {

    /**
     * False from the login ("LA") until the end of the buddy list ("BLE"). Set true again before
     * flushMessages, so the replayed packets are handled and not queued again.
     */
    private static boolean loaded = true;

    /**
     * Packets held back while the buddy list loads, because they need the contacts.
     */
    private static final String[] QUEUED = {
        "PM", "OFM", "EMO", "TYP", "STX", "PIC", "REL", "RMS", "INV", "TRQ"
    };

    private PacketDispatcher() {
    }

    /**
     * Cuts the trailing terminator, splits the rest on NetworkConnection.DELIMITER and branches on
     * field 0. While loaded is false, PRS and the QUEUED commands are stored before the branch
     * chain is reached. Most branches index fields and call parseInt without checking the count or
     * the format, so a packet shorter or less numeric than its branch expects throws out of this
     * method. CLG, STG and GRP check the length first.
     */
    public static void handleText(String raw) {
        // A packet of one character would leave an empty command once the terminator is cut, so
        // anything under two characters is ignored.
        if (raw == null || raw.length() < 2) {
            return;
        }
        // Only the last character is removed. The raw string, terminator included, is what
        // addRecentMessage and queueMessage store below.
        String[] fields = GraphicsTextUtil.splitOnDelimiter(raw.substring(0, raw.length() - 1),
                NetworkConnection.DELIMITER);
        String cmd = fields[0];

        // Only during loading: PRS and the ten QUEUED commands are held. Everything else,
        // including CON, BUD, GRP and BLE that build the list, falls through and is handled at
        // once.
        if (!loaded) {
            if (cmd.equals("PRS")) {
                // flushMessages looks every queued address up, so only known buddies are kept.
                if (Contact.findBuddy(fields[2]) != null) {
                    // In PRS, field 1 is the presence code and field 2 the address, the same
                    // layout the live PRS branch reads.
                    Twogo.addRecentMessage(raw);
                }
                // During loading, a PRS never reaches the live branch, whether it was kept or
                // dropped.
                return;
            }
            // A match stores the whole raw packet and stops. A command outside the list goes on to
            // the chain below.
            for (int i = 0; i < QUEUED.length; i++) {
                if (cmd.equals(QUEUED[i])) {
                    Twogo.queueMessage(raw);
                    return;
                }
            }
        }

        // ---- connection, registration, login
        if (cmd.equals("CHL")) {
            // The challenge in field 1 is stored before the client info is sent.
            Twogo.storeChallenge(fields[1]);
            Twogo.instance.sendClientInfo();
        } else if (cmd.equals("CLG")) {
            // CLG may carry no challenge or an empty one. The stored one is then kept, and the
            // login request goes out either way.
            if (fields.length > 1 && fields[1].length() > 0) {
                Twogo.storeChallenge(fields[1]);
            }
            Twogo.instance.sendLoginRequest();
        } else if (cmd.equals("STG")) {
            // A non-empty third field replaces the stored username before the stage is set.
            if (fields.length > 2 && fields[2].length() > 0) {
                Settings.setUsername(fields[2]);
            }
            // The stage is parsed as decimal text and narrowed to a byte, so 200 would become -56.
            Settings.setStage((byte) Integer.parseInt(fields[1]));
            // The answer to the number check ends its "Checking..." state.
            MobileNumberScreen.getInstance().setLoading(false);
            Twogo.instance.showLoginPrompt();
        } else if (cmd.equals("PIN")) {
            LoginScreen.getInstance().applyPinMode((byte) Integer.parseInt(fields[1]));
        } else if (cmd.equals("FLD")) {
            // FLD key state value: the key selects a field registered under FieldRegistry, for
            // example RegistrationForm's "username". An unknown key is ignored.
            ValueField field = FieldRegistry.findField(fields[1]);
            if (field != null) {
                field.setValue((byte) Integer.parseInt(fields[2]), fields[3]);
            }
        } else if (cmd.equals("RGE")) {
            // registration refused: back to the form after the dialog
            Twogo.showDialog(new MessageDialog("Chatbox", fields[1], RegistrationForm.getInstance()));
        } else if (cmd.equals("LST")) {
            onList(fields);
        } else if (cmd.equals("LA")) {
            // The session starts first. Then loaded goes false, and the holding window stays open
            // until BLE.
            Twogo.instance.startSession();
            loaded = false;
        } else if (cmd.equals("SET")) {
            Twogo.instance.onSettingsReply(fields);
        } else if (cmd.equals("SUD")) {
            // The chat id is parsed as a long and stored before saveVersion is called.
            Settings.setChatId(Long.parseLong(fields[1]));
            Settings.saveVersion();
        } else if (cmd.equals("LOK")) {
            Twogo.instance.onLoginReply(fields);
        } else if (cmd.equals("LER")) {
            // The login screen takes the prompt mode from field 1. The dialog shows field 2 and is
            // given LoginScreen as its third argument.
            LoginScreen.getInstance().showWithPrompt((byte) Integer.parseInt(fields[1]), fields[2]);
            Twogo.showDialog(new MessageDialog("Chatbox", fields[2], LoginScreen.getInstance()));
        } else if (cmd.equals("BYE")) {
            Twogo.instance.disconnectWithState((byte) Integer.parseInt(fields[1]));
        } else if (cmd.equals("DLG")) {
            Twogo.showDialog(new MessageDialog(fields[1], fields[2]));
        } else if (cmd.equals("URL")) {
            Twogo.openUrl(fields[1]);

        // ---- buddy list
        } else if (cmd.equals("CON")) {
            Twogo.instance.onContactUpdate(fields);
        } else if (cmd.equals("BUD")) {
            Twogo.instance.onBuddyAdded(fields);
        } else if (cmd.equals("FRQ")) {
            Twogo.instance.onFriendRequest(fields[1], fields[2]);
        } else if (cmd.equals("GRP")) {
            // Fields from index 1 on are group names. Empty ones are skipped.
            for (int i = 1; i < fields.length; i++) {
                if (fields[i].length() > 0) {
                    FriendGroup.getOrCreate(fields[i]);
                }
            }
        } else if (cmd.equals("BLE")) {
            // Order matters: both lists load, loaded becomes true, and only then are the held
            // packets flushed, so they run through the live branches instead of being queued
            // again. The label is updated last, after the replayed presences.
            Twogo.friendsScreen.load();
            Twogo.activeChats.load();
            loaded = true;
            Twogo.flushMessages();
            Twogo.mainMenu.updateFriendsLabel();
        } else if (cmd.equals("PRS")) {
            Buddy buddy = Contact.findBuddy(fields[2]);
            if (buddy != null) {
                // Only the first character of field 1 is used as the presence code.
                buddy.setPresence(fields[1].charAt(0), true);
                Twogo.mainMenu.updateFriendsLabel();
            }
        } else if (cmd.equals("DEL")) {
            // The address is lowercased before removal. The other lookups here pass their field
            // unchanged.
            Contact.remove(fields[1].toLowerCase());
        } else if (cmd.equals("STX")) {
            // STX, PIC and REL all drop the packet when field 1 names no known chat.
            ChatContact chat = Contact.findChat(fields[1]);
            if (chat != null) {
                chat.setStatusLocal(fields[2], fields[3]);
            }
        } else if (cmd.equals("PIC")) {
            ChatContact chat = Contact.findChat(fields[1]);
            if (chat != null) {
                // The photo id is parsed as a long.
                chat.setPhotoLocal(Long.parseLong(fields[2]), fields[3]);
            }
        } else if (cmd.equals("REL")) {
            ChatContact chat = Contact.findChat(fields[1]);
            if (chat != null) {
                chat.setRelationshipStatus(Integer.parseInt(fields[2]), fields[3]);
            }
        } else if (cmd.equals("CRPG")) {
            // CRPG is not in QUEUED, so it is stored through addRecentMessage2 during loading too.
            Twogo.instance.addRecentMessage2(raw);

        // ---- private chat
        } else if (cmd.equals("PM")) {
            onPrivateMessage(fields[1], fields[2]);
        } else if (cmd.equals("OFM")) {
            // An offline message with empty text in field 2 is dropped.
            if (fields[2].length() > 0) {
                Twogo.instance.onChatMessage(fields[1], fields[2], fields[3]);
            }
        } else if (cmd.equals("EMO")) {
            Twogo.instance.onChatCommand(fields[1], fields[2]);
        } else if (cmd.equals("TYP")) {
            Buddy buddy = Contact.findBuddy(fields[1]);
            if (buddy != null) {
                // Only "1" means typing. Any other value clears it.
                buddy.setTyping(fields[2].equals("1"), true);
            }

        // ---- rooms and group chats
        } else if (cmd.equals("RMS")) {
            // A room message with empty text in field 3 is dropped.
            if (fields[3].length() > 0) {
                Twogo.instance.routeMessage(fields[1], fields[2], fields[3]);
            }
        } else if (cmd.equals("INV")) {
            Twogo.instance.onRoomInvite(fields[1], fields[2]);
        } else if (cmd.equals("KCK")) {
            // The window is closed only when field 1 names a known chat room or room.
            if (ChatRoom.findRoom(fields[1]) != null || Room.findByKey(fields[1]) != null) {
                Twogo.instance.closeChatWindow(fields[1]);
            }
        } else if (cmd.equals("IGN")) {
            Twogo.instance.onIgnoredEvent(fields[1], fields[2]);
        } else if (cmd.equals("CPC")) {
            // The new own chat is marked kickable. Then the Active Chats list is rebuilt, its busy
            // state cleared, and the chat shown.
            ChatRoom room = ChatRoom.createMyChat(fields[1]);
            room.setKickable(true);
            Twogo.activeChats.rebuild();
            Twogo.activeChats.setLoading(false);
            room.getChatScreen().show();
        } else if (cmd.equals("GCR")) {
            ChatRoom chat = ChatRoom.findRoom(fields[1]);
            if (chat != null) {
                chat.rename(fields[2]);
            }
        } else if (cmd.equals("JRM")) {
            // JRM key banFlag: a room not yet known is created with the key as its name too. Ban
            // is enabled when the flag is "1", and the active list is rebuilt only in that case. A
            // known room is just reopened.
            Room room = Room.findByKey(fields[1]);
            if (room == null) {
                room = Room.create(fields[1], fields[1]);
                if (fields[2].equals("1")) {
                    room.setBanEnabled(true);
                }
                Twogo.activeChats.rebuild();
            }
            // The room list's busy state ends whether or not the room was new.
            Twogo.roomList.setLoading(false);
            room.getChatScreen().show();
        } else if (cmd.equals("MEM")) {
            // MEM lines add items one by one. MEE then shows the filled screen.
            Twogo.contactActionScreen.addItem(fields[1], Integer.parseInt(fields[2]));
        } else if (cmd.equals("MEE")) {
            Twogo.contactActionScreen.show();
        } else if (cmd.startsWith("CT")) {
            // This check comes after every exact CT-free command, so any command starting with CT
            // lands in onCategory. There, an unknown suffix does nothing.
            onCategory(cmd, fields);

        // ---- profiles
        } else if (cmd.equals("PRF")) {
            Twogo.profileScreen.showBuddyProfile(fields);
        } else if (cmd.equals("PST")) {
            Twogo.profileScreen.showBuddyStatus(fields);
        } else if (cmd.equals("PFR")) {
            Twogo.profileScreen.showFriendRequest(fields);

        // ---- transfers, pictures, assets, credits
        } else if (cmd.equals("TRQ")) {
            // A transfer request is built only when field 3 names a known chat. Kind 'F' also
            // carries a file name in field 5.
            if (Contact.findChat(fields[3]) != null) {
                TransferRequest request = new TransferRequest(fields[1], fields[2].charAt(0), fields[3], fields[4]);
                if (fields[2].charAt(0) == 'F') {
                    request.setFileName(fields[5]);
                }
            }
        } else if (cmd.equals("TCH")) {
            // Chunks are matched by the peer in field 1. Chunks for an unknown peer are dropped.
            TransferRequest request = TransferRequest.findByPeer(fields[1]);
            if (request != null) {
                request.appendChunk(Integer.parseInt(fields[2]), Integer.parseInt(fields[3]), fields[4]);
            }
        } else if (cmd.equals("IMC")) {
            // Same order as a binary kind-1 chunk (key, type, total, index), without the image
            // length.
            ImageCache.receiveTextChunk(Long.parseLong(fields[1]), fields[2].charAt(0),
                    Short.parseShort(fields[3]), Short.parseShort(fields[4]), fields[5]);
        } else if (cmd.equals("AEM")) {
            AssetStore.prepareEmoticons(Long.parseLong(fields[1]), Long.parseLong(fields[2]), Long.parseLong(fields[3]));
        } else if (cmd.equals("AIC")) {
            AssetStore.prepareIcon(Long.parseLong(fields[1]));
        } else if (cmd.equals("AAP")) {
            AssetStore.applyAssets();
        } else if (cmd.equals("SPL")) {
            // Field 3 is Base64 picture data. Fields 1 and 2 are passed along as they are.
            AssetStore.saveSplash(Base64.decode(fields[3]), fields[1], fields[2]);
        } else if (cmd.equals("SKN")) {
            // Field 1's first letter picks the skin part, and field 2 is its Base64 data.
            onSkin(fields[1].charAt(0), Base64.decode(fields[2]));
        } else if (cmd.equals("SKO")) {
            AssetStore.setSpo(fields[1]);
        } else if (cmd.equals("SKX")) {
            AssetStore.setSpx(fields[1]);
        } else if (cmd.equals("PIT")) {
            PendingItem.addItem(new PendingItem((byte) Integer.parseInt(fields[1]), fields[2], fields[3], fields[4], fields[5]));

        // ---- server forms
        } else if (cmd.equals("FRM")) {
            // FRM starts the shared conversation form from field 1 and shows it. FFD and FOP then
            // add to it, and FEN hides it.
            ConversationForm form = ConversationForm.getInstance();
            form.startWith(fields[1]);
            form.show();
        } else if (cmd.equals("FFD")) {
            // Both numbers are parsed as decimal, and the third is narrowed to a byte.
            ConversationForm.getInstance().addNumberField(fields[1], Integer.parseInt(fields[2]),
                    (byte) Integer.parseInt(fields[3]));
        } else if (cmd.equals("FOP")) {
            ConversationForm.getInstance().addOption(fields[1], fields[2]);
        } else if (cmd.equals("FEN")) {
            ConversationForm.getInstance().hideForm();
        }
        // "KA" and unknown commands: nothing.
    }

    /**
     * Binary packet: a kind byte, then 1 = picture chunk (long key, byte type, short total,
     * short index, int imageLength, data) or 2 = asset chunk (short assetType, long assetId,
     * int size, data).
     */
    public static void handleBinary(byte[] data) {
        // Null or empty data is ignored. A kind other than 1 or 2 is ignored once its first byte
        // is read.
        if (data == null || data.length == 0) {
            return;
        }
        ByteReader reader = new ByteReader(data);
        byte kind = reader.readByte();
        if (kind == 1) {
            // The kind-1 header is 1+8+1+2+2+4 = 18 bytes. readRemaining hands everything after it
            // over as the chunk.
            long key = reader.readLong();
            char type = (char) reader.readByte();
            short total = reader.readShort();
            short index = reader.readShort();
            int imageLength = reader.readInt();
            ImageCache.receiveBinaryChunk(key, type, total, index, imageLength, reader.readRemaining());
        } else if (kind == 2) {
            // The kind-2 header is 1+2+8+4 = 15 bytes before the data.
            short assetType = reader.readShort();
            long assetId = reader.readLong();
            int size = reader.readInt();
            AssetStore.onAssetChunk(assetType, assetId, size, reader.readRemaining());
        }
    }

    /**
     * A live private message; an optional "`N" prefix picks the colour, as in routeMessage.
     * A sender who is not a buddy is dropped.
     */
    private static void onPrivateMessage(String sender, String text) {
        Buddy buddy = Contact.findBuddy(sender);
        // Both checks come before openChat, so an unknown sender or empty text never opens a chat.
        if (buddy == null || text.length() == 0) {
            return;
        }
        int colour = 0;
        // "`3Hi" gives colour 3 and text "Hi". Only one digit is taken, so "`12ab" gives colour 1
        // and text "2ab". "`x" and a lone "`" throw inside the try, and the text stays unchanged.
        if (text.charAt(0) == '`') {
            try {
                colour = Integer.parseInt(text.substring(1, 2));
                text = text.substring(2);
            } catch (Exception e) {
                // not a colour prefix: the text stays as it is
            }
        }
        // openChat supplies the buddy's chat, which receives the line with its colour.
        buddy.openChat().appendStatus(text, colour);
    }

    /**
     * LST listId kind name code name code ...: kind "A" is the full list, "R" the recent one.
     * List 1 is LocationScreen's country list.
     */
    private static void onList(String[] fields) {
        // Name/code pairs start at field 3. "LST 1 A SA 27 UK 44" has 7 fields, so count = 2. An
        // odd leftover field is ignored.
        int count = (fields.length - 3) / 2;
        String[] names = new String[count];
        String[] codes = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = fields[3 + 2 * i];
            codes[i] = fields[4 + 2 * i];
        }
        // The pairs are built before the list id is checked. Lists other than 1 are discarded.
        if (!fields[1].equals("1")) {
            return;
        }
        StringMap map = new StringMap(names, codes);
        // Any kind other than "A", not only "R", fills the recent list.
        if (fields[2].equals("A")) {
            LocationScreen.getInstance().setAllItems(map);
        } else {
            LocationScreen.getInstance().setRecentItems(map);
        }
    }

    /**
     * CTx key ...: key is PATH_SEPARATOR + the first segment of the requested path.
     */
    private static void onCategory(String cmd, String[] fields) {
        // Packets for an unknown key are dropped.
        CategoryScreen screen = CategoryScreen.findByKey(fields[1]);
        if (screen == null) {
            return;
        }
        if (cmd.equals("CTH")) {
            screen.setHeaderText(fields[2]);
            screen.setDefaultName(fields[3]);
        } else if (cmd.equals("CTL")) {
            // An empty field 3 reaches the screen as null.
            screen.addLinkItem(fields[2], emptyToNull(fields[3]), Integer.parseInt(fields[4]));
        } else if (cmd.equals("CTA")) {
            screen.addActionItem(fields[2], emptyToNull(fields[3]), fields[4], Integer.parseInt(fields[5]));
        } else if (cmd.equals("CTE")) {
            screen.hideBusy();
        } else if (cmd.equals("CTO")) {
            screen.openPath(fields[2]);
        }
    }

    private static void onSkin(char part, byte[] data) {
        // Only the letters T, C, S and B store data. Other parts are ignored.
        switch (part) {
            case 'T':
                AssetStore.setSptData(data);
                break;
            case 'C':
                AssetStore.setSpcData(data);
                break;
            case 'S':
                AssetStore.setSpsData(data);
                break;
            case 'B':
                AssetStore.setSpbData(data);
                break;
            default:
                break;
        }
    }

    private static String emptyToNull(String value) {
        // "" becomes null. Any other text is returned unchanged.
        return value.length() == 0 ? null : value;
    }
}
