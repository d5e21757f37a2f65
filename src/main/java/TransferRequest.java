/*
 * Tracks one transfer and acts as the MenuListener of its TransferItem row, which both
 * constructors show on the chat screen. Outgoing requests advance through setSendProgress.
 * Incoming ones get Accept and Decline, are listed for findByPeer, and collect chunks until the
 * data is decoded. Menu choices return through onItemChosen, which answers the request, shows or
 * saves data, or passes the label to the chat.
 */
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class TransferRequest implements MenuListener {

    private char kind;
    private String count;
    private String peerId;
    private String received;
    private boolean outgoing;
    private ChatContact account;
    private byte[] fileData;
    private String fileName;
    private TransferItem view;
    private static Vector requests=new Vector();

    /**
     * Linear search returning the first incoming request with this id, or null. Outgoing requests
     * are never added to the list.
     */
    public static TransferRequest findByPeer(String id) {
        for(int i=0;i<requests.size();i++) {
            TransferRequest request=(TransferRequest)requests.elementAt(i);
            if(request.getId().equals(id)) {
                return request;
            }
        }
        return null;
    }

    public TransferRequest(char kind,ChatContact account,String count) {
        this.kind=kind;
        this.count=count;
        this.account=account;
        outgoing=true;
        view=new TransferItem(count,true,kind,this);
        this.account.getScreen().showIncoming(this);
    }
	
    /**
     * Creates an incoming transfer request
     *
     * @param peer               ID of the request
     * @param kind               'I' -> Image, 'F' -> File, 'C'-> Contact, 'R'-> GoCredits, 'G'-> groupchat requests
     * @param sender             contact name used to look up the chat
     * @param count              number of chunks for images and files, otherwise the request's value
     */
    public TransferRequest(String peer,char kind,String sender,String count) 
    {
	peerId=peer;
	this.kind=kind;
	this.count=count;
	outgoing=false;
	account=Contact.findChat(sender+AppConstants.emptyDomain);
	view=new TransferItem(count,false,kind,this);
	view.addLabel("Accept");
	view.addLabel("Decline");
	account.getScreen().showIncoming(this);
	requests.addElement(this);
    }

    public String getId() { return peerId; }

    public boolean isOutgoing() {
        return outgoing;
    }

    public TransferItem getView() {
        return view;
    }

    /**
     * Updates the transfer status (increments progress)
     * 
     * @param seq    sequence number of the chunk just sent
     */
    public void setSendProgress(int seq) {
        // Example with count "3": chunks 0, 1 and 2 set values 1, 2 and 3, and chunk 2 marks the
        // row complete. count must parse as an int.
        view.setValue(seq+1);
        if(seq==Integer.parseInt(count)-1) {
            view.setState(TransferItem.STATE_COMPLETE);
            view.setText("Sending Complete");
        }
    }

    public void setFileName(String name) {
        fileName=name;
    }

    public void appendChunk(int seq,int total,String chunk) {
        // Chunks are appended in arrival order, and completion is keyed to the chunk numbered
        // total-1 rather than to how many arrived, so chunks are expected in sequence.
        if(received==null) {
            received=chunk;
        } else {
            received+=chunk;
        }
        view.setValue(seq+1);
        view.setMaxValue(total);
        if(seq==total-1) {
            fileData=Base64.decode(received);
            received=null;
            view.setState(TransferItem.STATE_COMPLETE);
            view.setText("Download Complete");
            if(kind=='I') {
                view.addLabel("View");
            }
            view.addLabel("Save");
            // After View and Save, the chat screen's own labels are added; choosing one reaches
            // account.onItemChosen through the final else.
            for(int i=0;i<account.getScreen().menuLabels.size();i++) {
                view.addLabel((String)account.getScreen().menuLabels.elementAt(i));
            }
            System.gc();
        }
    }

    public void onItemChosen(String label) {
        // Labels are compared by identity, which relies on getting back the very String objects
        // passed to addLabel. Equal string literals are one shared instance in Java.
        if(label=="Accept") {
            // Set first for every kind. Images and files then switch to the sending state, so the
            // bar shows download progress from 0 to count.
            view.setState(TransferItem.STATE_COMPLETE);
            if(kind=='C'){
                Twogo.connection.acceptTransfer(peerId);
            } else if(kind=='R'){
                Twogo.connection.acceptTransfer(peerId);
            } else if(kind=='I'){
                view.setText("Downloading Image...");
                view.setMaxValue(Integer.parseInt(count));
                view.setValue(0);
                view.setState(TransferItem.STATE_SENDING);
                System.gc();
                Twogo.connection.acceptTransfer(peerId);
            } else if(kind=='F'){
                view.setText("Downloading File...");
                view.setMaxValue(Integer.parseInt(count));
                view.setValue(0);
                view.setState(TransferItem.STATE_SENDING);
                Twogo.connection.acceptTransfer(peerId);
            } else if(kind=='G'){
                Twogo.menuScreen=Twogo.activeChats;
                AppCanvas.showGameScreen(ChatRoom.createGroupChat(count,account.getDisplayName()).getChatScreen());
                Twogo.connection.sendCommand("CPJ",count);
            }
            view.clearMenu();
        } else if(label=="Decline") {
            view.setState(TransferItem.STATE_CANCELLED);
            view.clearMenu();
            if(kind !='G'){
                Twogo.connection.declineTransfer(peerId);  
            }
        } else if(label=="View") {
            InfoAlert alert=new InfoAlert("2go","",account.getScreen());
            alert.appendItem(new ImageItem(Image.createImage(fileData,0,fileData.length)));
            Twogo.showDialog(alert);
        } else if(label=="Save") {
            // A default name comes from the id: "abc" gives "2go_abc.jpg" and "12345678" gives
            // "345678.jpg". The name is kept for later saves.
            if(fileName==null) {
                if(peerId.length()<=6) {
                    fileName="2go_"+peerId+".jpg";
                } else {
                    fileName=peerId.substring(peerId.length()-6)+".jpg";
                }
            }
            FileBrowser.startSave(account,account.getScreen(),fileName,fileData);
        } else {
            account.onItemChosen(label);
        }
    }

    public void onSelect() {
        // Otherwise the choice goes out as "Write", which falls through to account.onItemChosen.
        if(view.isActive()) {
            view.owner.openMenu();
        } else {
            onItemChosen("Write");
        }
    }

}
