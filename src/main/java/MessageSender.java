/**
 * This class converts a chunk of data into a Base64-encoded string, splits it up into chunks of
 * maxLength characters, sending each message as a separate command.
 */
public class MessageSender implements Runnable 
{
    
    /**
     * Sends a byte array to a contact on a thread of its own, which the constructor starts after
     * storing the data. run Base64-encodes the bytes and counts chunks of at most
     * AppCanvas.getMaxLength() characters. It announces that count under this sender's id, with
     * the file name when one is given. It then sends the chunks in order while an outgoing
     * TransferRequest shows progress. Running out of memory shows a dialog; any other failure ends
     * the thread silently.
     */
    public static int threadCount=0;
    private int id;
    private byte[] data;
    private ChatContact account;
    private char type;
    private String fileName;
        
    public MessageSender(byte[] data,ChatContact account,char type,String fileName) 
    {
	this.data=data;
	this.account=account;
	this.type=type;
	this.fileName=fileName;
	id=threadCount;
	threadCount++;
	new Thread(this).start();
    }
        
    public void run() 
    {
	try
	{
	    int maxLength=AppCanvas.getMaxLength();
	    if(data==null)
	    {
	    }
			
	    char[] chars=Base64.encode(data);
	    // Dropped once encoded, so the bytes can be collected while the characters are sent.
	    data=null;
	    int j=0;
	    int chunkCount=0;
	    // Counts chunks before sending. With 25 characters and a maximum of 10, j reaches 10 twice
	    // and ends at 5, giving 3 chunks.
	    for (int i=0;i<chars.length;i++)
	    {
		j++;
		if(j>=maxLength)
		{
		    j=0;
		    chunkCount++;
		}
	    }
	    if(j>0)
	    {
		chunkCount++;
	    }

	    if(fileName==null)
	    {
		Twogo.connection.beginTransfer(id,chunkCount,account.getUsername());
	    } else {
		Twogo.connection.beginFileTransfer(id,chunkCount,account.getUsername(),fileName);
	    }

	    TransferRequest xfr=new TransferRequest(type,account,String.valueOf(chunkCount));
	    xfr.getView().setState(TransferItem.STATE_SENDING);
	    xfr.getView().setMaxValue(chunkCount);
	    int count=0;
	    int sequence=0;
	    StringBuffer msgBuf=new StringBuffer(maxLength);
	    for (int i=0;i<chars.length;i++)
	    {
		count++;
		msgBuf.append(chars[i]);
		if(count>=maxLength)
		{
						
		    Twogo.connection.sendChunk(id,sequence,msgBuf.toString());
		    msgBuf=new StringBuffer(maxLength);
		    count=0;
		    sequence++;

		    // report the index of the chunk just sent
		    xfr.setSendProgress(sequence-1);

		}
	    }
	    if(msgBuf.length()>0)
	    {
		Twogo.connection.sendChunk(id,sequence,msgBuf.toString());
		xfr.setSendProgress(sequence);
	    }
	    msgBuf=null;
	    System.gc();
	}
	catch(OutOfMemoryError e)
	{
	    Twogo.showDialog(new MessageDialog("Error","Your phone is running low on resources. If you experience a problem, please quit and restart 2go.",account.getScreen()));
	}
	catch(Throwable e)
	{
	}
    }
}
