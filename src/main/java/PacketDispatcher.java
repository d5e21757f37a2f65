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

    public static void handleText(String raw) {
        if (raw == null || raw.length() < 2) {
            return;
        }
        String[] r = GraphicsTextUtil.splitOnDelimiter(raw.substring(0, raw.length() - 1),
                NetworkConnection.DELIMITER);
        String cmd = r[0];

        if (!loaded) {
            if (cmd.equals("PRS")) {
                // flushMessages looks every queued address up, so only known buddies are kept.
                if (Contact.findBuddy(r[2]) != null) {
                    Twogo.addRecentMessage(raw);
                }
                return;
            }
            for (int i = 0; i < QUEUED.length; i++) {
                if (cmd.equals(QUEUED[i])) {
                    Twogo.queueMessage(raw);
                    return;
                }
            }
        }

        // ---- connection, registration, login
        if (cmd.equals("CHL")) {
            Twogo.storeChallenge(r[1]);
            Twogo.instance.sendClientInfo();
        } else if (cmd.equals("CLG")) {
            if (r.length > 1 && r[1].length() > 0) {
                Twogo.storeChallenge(r[1]);
            }
            Twogo.instance.sendLoginRequest();
        } else if (cmd.equals("STG")) {
            if (r.length > 2 && r[2].length() > 0) {
                Settings.setUsername(r[2]);
            }
            Settings.setStage((byte) Integer.parseInt(r[1]));
            // The answer to the number check ends its "Checking..." state.
            MobileNumberScreen.getInstance().setLoading(false);
            Twogo.instance.showLoginPrompt();
        } else if (cmd.equals("PIN")) {
            LoginScreen.getInstance().applyPinMode((byte) Integer.parseInt(r[1]));
        } else if (cmd.equals("FLD")) {
            ValueField field = FieldRegistry.findField(r[1]);
            if (field != null) {
                field.setValue((byte) Integer.parseInt(r[2]), r[3]);
            }
        } else if (cmd.equals("RGE")) {
            // registration refused: back to the form after the dialog
            Twogo.showDialog(new MessageDialog("Chatbox", r[1], RegistrationForm.getInstance()));
        } else if (cmd.equals("LST")) {
            onList(r);
        } else if (cmd.equals("LA")) {
            Twogo.instance.startSession();
            loaded = false;
        } else if (cmd.equals("SET")) {
            Twogo.instance.onSettingsReply(r);
        } else if (cmd.equals("SUD")) {
            Settings.setChatId(Long.parseLong(r[1]));
            Settings.saveVersion();
        } else if (cmd.equals("LOK")) {
            Twogo.instance.onLoginReply(r);
        } else if (cmd.equals("LER")) {
            LoginScreen.getInstance().showWithPrompt((byte) Integer.parseInt(r[1]), r[2]);
            Twogo.showDialog(new MessageDialog("Chatbox", r[2], LoginScreen.getInstance()));
        } else if (cmd.equals("BYE")) {
            Twogo.instance.disconnectWithState((byte) Integer.parseInt(r[1]));
        } else if (cmd.equals("DLG")) {
            Twogo.showDialog(new MessageDialog(r[1], r[2]));
        } else if (cmd.equals("URL")) {
            Twogo.openUrl(r[1]);

        // ---- buddy list
        } else if (cmd.equals("CON")) {
            Twogo.instance.onContactUpdate(r);
        } else if (cmd.equals("BUD")) {
            Twogo.instance.onChatRemoved(r);
        } else if (cmd.equals("FRQ")) {
            Twogo.instance.onNoop(r[1], r[2]);
        } else if (cmd.equals("GRP")) {
            for (int i = 1; i < r.length; i++) {
                if (r[i].length() > 0) {
                    FriendGroup.getOrCreate(r[i]);
                }
            }
        } else if (cmd.equals("BLE")) {
            Twogo.chatList.load();
            Twogo.activeChats.load();
            loaded = true;
            Twogo.flushMessages();
            Twogo.mainMenu.updateFriendsLabel();
        } else if (cmd.equals("PRS")) {
            Buddy buddy = Contact.findBuddy(r[2]);
            if (buddy != null) {
                buddy.setPresence(r[1].charAt(0), true);
                Twogo.mainMenu.updateFriendsLabel();
            }
        } else if (cmd.equals("DEL")) {
            Contact.remove(r[1].toLowerCase());
        } else if (cmd.equals("STX")) {
            ChatContact chat = Contact.findChat(r[1]);
            if (chat != null) {
                chat.setStatusLocal(r[2], r[3]);
            }
        } else if (cmd.equals("PIC")) {
            ChatContact chat = Contact.findChat(r[1]);
            if (chat != null) {
                chat.setPhotoLocal(Long.parseLong(r[2]), r[3]);
            }
        } else if (cmd.equals("REL")) {
            ChatContact chat = Contact.findChat(r[1]);
            if (chat != null) {
                chat.setRelationshipStatus(Integer.parseInt(r[2]), r[3]);
            }
        } else if (cmd.equals("CRPG")) {
            Twogo.instance.addRecentMessage2(raw);

        // ---- private chat
        } else if (cmd.equals("PM")) {
            onPrivateMessage(r[1], r[2]);
        } else if (cmd.equals("OFM")) {
            if (r[2].length() > 0) {
                Twogo.instance.onChatMessage(r[1], r[2], r[3]);
            }
        } else if (cmd.equals("EMO")) {
            Twogo.instance.onChatCommand(r[1], r[2]);
        } else if (cmd.equals("TYP")) {
            Buddy buddy = Contact.findBuddy(r[1]);
            if (buddy != null) {
                buddy.setTyping(r[2].equals("1"), true);
            }

        // ---- rooms and group chats
        } else if (cmd.equals("RMS")) {
            if (r[3].length() > 0) {
                Twogo.instance.routeMessage(r[1], r[2], r[3]);
            }
        } else if (cmd.equals("INV")) {
            Twogo.instance.onRoomInvite(r[1], r[2]);
        } else if (cmd.equals("KCK")) {
            if (ChatRoom.findRoom(r[1]) != null || ChatRoom2.findByKey(r[1]) != null) {
                Twogo.instance.closeChatWindow(r[1]);
            }
        } else if (cmd.equals("IGN")) {
            Twogo.instance.onIgnoredEvent(r[1], r[2]);
        } else if (cmd.equals("CPC")) {
            ChatRoom room = ChatRoom.createMyChat(r[1]);
            room.setKickable(true);
            Twogo.activeChats.rebuild();
            Twogo.activeChats.setLoading(false);
            room.getChatScreen().closeScreen();
        } else if (cmd.equals("GCR")) {
            ChatRoom chat = ChatRoom.findRoom(r[1]);
            if (chat != null) {
                chat.rename(r[2]);
            }
        } else if (cmd.equals("JRM")) {
            ChatRoom2 room = ChatRoom2.findByKey(r[1]);
            if (room == null) {
                room = ChatRoom2.create(r[1], r[1]);
                if (r[2].equals("1")) {
                    room.setBanEnabled(true);
                }
                Twogo.activeChats.rebuild();
            }
            Twogo.sessionState.setLoading(false);
            room.getChatScreen().closeScreen();
        } else if (cmd.equals("MEM")) {
            Twogo.keyScreen.addItem(r[1], Integer.parseInt(r[2]));
        } else if (cmd.equals("MEE")) {
            Twogo.keyScreen.closeScreen();
        } else if (cmd.startsWith("CT")) {
            onCategory(cmd, r);

        // ---- profiles
        } else if (cmd.equals("PRF")) {
            Twogo.loginScreen.showBuddyProfile(r);
        } else if (cmd.equals("PST")) {
            Twogo.loginScreen.showBuddyStatus(r);
        } else if (cmd.equals("PFR")) {
            Twogo.loginScreen.showFriendRequest(r);

        // ---- transfers, pictures, assets, credits
        } else if (cmd.equals("TRQ")) {
            if (Contact.findChat(r[3]) != null) {
                TransferRequest request = new TransferRequest(r[1], r[2].charAt(0), r[3], r[4]);
                if (r[2].charAt(0) == 'F') {
                    request.setFileName(r[5]);
                }
            }
        } else if (cmd.equals("TCH")) {
            TransferRequest request = TransferRequest.findByPeer(r[1]);
            if (request != null) {
                request.appendChunk(Integer.parseInt(r[2]), Integer.parseInt(r[3]), r[4]);
            }
        } else if (cmd.equals("IMC")) {
            ImageCache.receiveTextChunk(Long.parseLong(r[1]), r[2].charAt(0),
                    Short.parseShort(r[3]), Short.parseShort(r[4]), r[5]);
        } else if (cmd.equals("AEM")) {
            AssetStore.prepareEmoticons(Long.parseLong(r[1]), Long.parseLong(r[2]), Long.parseLong(r[3]));
        } else if (cmd.equals("AIC")) {
            AssetStore.prepareIcon(Long.parseLong(r[1]));
        } else if (cmd.equals("AAP")) {
            AssetStore.applyAssets();
        } else if (cmd.equals("SPL")) {
            AssetStore.saveSplash(Base64.decode(r[3]), r[1], r[2]);
        } else if (cmd.equals("SKN")) {
            onSkin(r[1].charAt(0), Base64.decode(r[2]));
        } else if (cmd.equals("SKO")) {
            AssetStore.setSpo(r[1]);
        } else if (cmd.equals("SKX")) {
            AssetStore.setSpx(r[1]);
        } else if (cmd.equals("PIT")) {
            PendingItem.addItem(new PendingItem((byte) Integer.parseInt(r[1]), r[2], r[3], r[4], r[5]));

        // ---- server forms
        } else if (cmd.equals("FRM")) {
            ConversationForm form = ConversationForm.getInstance();
            form.startWith(r[1]);
            form.closeScreen();
        } else if (cmd.equals("FFD")) {
            ConversationForm.getInstance().addNumberField(r[1], Integer.parseInt(r[2]),
                    (byte) Integer.parseInt(r[3]));
        } else if (cmd.equals("FOP")) {
            ConversationForm.getInstance().addOption(r[1], r[2]);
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
        if (data == null || data.length == 0) {
            return;
        }
        ByteReader reader = new ByteReader(data);
        byte kind = reader.readByte();
        if (kind == 1) {
            long key = reader.readLong();
            char type = (char) reader.readByte();
            short total = reader.readShort();
            short index = reader.readShort();
            int imageLength = reader.readInt();
            ImageCache.receiveBinaryChunk(key, type, total, index, imageLength, reader.readRemaining());
        } else if (kind == 2) {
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
        if (buddy == null || text.length() == 0) {
            return;
        }
        int colour = 0;
        if (text.charAt(0) == '`') {
            try {
                colour = Integer.parseInt(text.substring(1, 2));
                text = text.substring(2);
            } catch (Exception e) {
                // not a colour prefix: the text stays as it is
            }
        }
        buddy.openChat().appendStatus(text, colour);
    }

    /**
     * LST listId kind name code name code ...: kind "A" is the full list, "R" the recent one.
     * List 1 is LocationScreen's country list.
     */
    private static void onList(String[] r) {
        int count = (r.length - 3) / 2;
        String[] names = new String[count];
        String[] codes = new String[count];
        for (int i = 0; i < count; i++) {
            names[i] = r[3 + 2 * i];
            codes[i] = r[4 + 2 * i];
        }
        if (!r[1].equals("1")) {
            return;
        }
        StringMap map = new StringMap(names, codes);
        if (r[2].equals("A")) {
            LocationScreen.getInstance().setAllItems(map);
        } else {
            LocationScreen.getInstance().setRecentItems(map);
        }
    }

    /**
     * CTx key ...: key is PATH_SEPARATOR + the first segment of the requested path.
     */
    private static void onCategory(String cmd, String[] r) {
        CategoryScreen screen = CategoryScreen.findByKey(r[1]);
        if (screen == null) {
            return;
        }
        if (cmd.equals("CTH")) {
            screen.setHeaderText(r[2]);
            screen.setDefaultName(r[3]);
        } else if (cmd.equals("CTL")) {
            screen.addLinkItem(r[2], emptyToNull(r[3]), Integer.parseInt(r[4]));
        } else if (cmd.equals("CTA")) {
            screen.addActionItem(r[2], emptyToNull(r[3]), r[4], Integer.parseInt(r[5]));
        } else if (cmd.equals("CTE")) {
            screen.hideBusy();
        } else if (cmd.equals("CTO")) {
            screen.openPath(r[2]);
        }
    }

    private static void onSkin(char part, byte[] data) {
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
        return value.length() == 0 ? null : value;
    }
}
