/*
 * Menu row showing one transfer's progress. The constructor picks an icon index and a text from
 * the kind letter and the direction; any other letter keeps the values set by the superclass. The
 * state then decides painting. Sending draws the kind's icon and a progress bar of value out of
 * maxValue. Cancelled and complete draw the normal row plus a right-aligned icon, and waiting
 * draws only the normal row.
 */
import javax.microedition.lcdui.Graphics;

public class TransferItem extends MenuItem {

    public static final int STATE_COMPLETE=1;
    public static final int STATE_WAITING=0;
    public static final int STATE_CANCELLED=-1;
    public static final int STATE_SENDING=2;

    private MenuListener listener;
    private int state;
    private int value;
    private int maxValue;

    /**
     * The detail argument is a buddy id, a contact, a credit amount or unused, depending on the
     * kind.
     */
    public TransferItem(String detail,boolean outbound,char kind,MenuListener listener)
    {
        super("",-1,-1);
        this.listener=listener;

        switch(kind) {
        case 'C':
            iconIndex=0;
            if(outbound) {
                text=GraphicsTextUtil.fillPlaceholder("Shared {0}",Contact.findByAddress(detail).getDisplayName());
            } else {
                text=GraphicsTextUtil.fillPlaceholder("New friend {0}",GraphicsTextUtil.beforeAt(detail));
            }
            break;
        case 'I':
            iconIndex=20;
            if(outbound) {
                text="Sent photo";
            } else {
                text="New photo";
            }
            break;
        case 'R':
            iconIndex=13;
            if(outbound) {
                text=GraphicsTextUtil.fillPlaceholder("Sent {0} GoCredits",detail);
            } else {
                text=GraphicsTextUtil.fillPlaceholder("{0} GoCredits",detail);
            }
            break;
        case 'G':
            iconIndex=27;
            if(outbound) {
                text="Invited to GroupChat";
            } else {
                text="GroupChat Invite";
            }
            break;
        case 'F':
            iconIndex=21;
            if(outbound) {
                text="Sent file";
            } else {
                text="New file";
            }
            break;
        }

        maxValue=1;
    }

    public void setState(int state) {
        this.state=state;
        repaint();
    }

    public void setMaxValue(int max) {
        // Zero is ignored, so maxValue, which starts at 1, never becomes 0 through this method.
        if(max==0) return;
        maxValue=max;
        repaint();
    }

    public void setValue(int val) {
        value=val;
        repaint();
    }

    public void clearMenu() {
        // Clears the label list, such as the Accept and Decline entries added by TransferRequest.
        labels=null;
    }

    public int getHeight() {
        // Computed once, while height is still -1: the taller of a small-font line and an icon,
        // each with 2 pixels above and below. A 14-pixel font and 16-pixel icons give max(18, 20)
        // = 20 and centerY 10.
        if(height==-1) {
            height=2+Config.fontSmall.getHeight()+2;
            int h=2+Icons.getIconHeight()+2;
            if(h>height) {
                height=h;
            }
            centerY=height>>1;
        }
        return height;
    }

    public void paint(Graphics g,int width,int height,boolean focused) {

        if(state!=STATE_SENDING) {
            super.paintWithFont(g,width,height,focused,Config.fontSmall);
        }

        switch(state) {
        case STATE_CANCELLED:
            Icons.drawIcon(g,19,width,centerY,Graphics.VCENTER|Graphics.RIGHT);			
            break;
        case STATE_COMPLETE:
            Icons.drawIcon(g,18,width,centerY,Graphics.VCENTER|Graphics.RIGHT);
            break;
        case STATE_SENDING:
            // Example: screen width 240 gives trailing 12. With 16-pixel icons the bar starts at x
            // 20 and, in a 240-wide row, is 208 wide.
            int offset=2;
            int trailing=AppCanvas.screenWidth*5/100;
            Icons.drawIcon(g,iconIndex,offset,centerY,Graphics.VCENTER|Graphics.LEFT);
            offset+=(Icons.getIconWidth()+2);
            GraphicsTextUtil.drawProgressBar(g,offset,0,width-offset-trailing,height,Config.fontSmall,value,maxValue,focused,true);
            break;
        }
    }

    /**
     * On gaining focus the owning screen's commands go to this item's listener.
     */
    public void onFocus() {
        super.onFocus();
        owner.setCommandListener(listener);
    }
}
