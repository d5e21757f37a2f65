// Utility for Parsing snapshot encoding data.
class SnapshotEncoding {
	
	/**
	 * Once a non-null value is cached it is reused; a null result is worked out again on every
	 * call.
	 */
	private static String cachedEncoding = null;

    private SnapshotEncoding() {
        
    }
    
    public static String getSnapshotEncoding() {
        if (cachedEncoding != null) return cachedEncoding;
        // The system property lists the encodings separated by spaces.
        String[] encodings = GraphicsTextUtil.split(System.getProperty("video.snapshot.encodings"), ' ');
        // Prefers the JPEG entry with the smallest width, then the first JPEG entry, then null.
        SnapshotEncoding.cachedEncoding = SnapshotEncoding.pickSmallestJpeg(encodings);
        if (SnapshotEncoding.cachedEncoding == null) {
            SnapshotEncoding.cachedEncoding = SnapshotEncoding.pickFirstJpeg(encodings);   
        }
        return SnapshotEncoding.cachedEncoding;
    }
	
	/**
	 * If there's more than one snapshot encoding for JPEG, select the smallest one.
	 */
    private static String pickSmallestJpeg(String[] encodings) {
		if (encodings == null)
			return null;
        int smallest = Integer.MAX_VALUE;
        String encoding = null;
        try {
            for (int i = 0; i < encodings.length; i++) {
            	String entry = encodings[i].toLowerCase().trim();
            	// Matching is a case-insensitive substring test for jpg or jpeg.
            	if (entry.indexOf("jpg") != -1 || 
					entry.indexOf("jpeg") != -1) {
            		// this is a JPEG encoding
	                String[] params = GraphicsTextUtil.splitOnDelimiter(entry, "&");
	            	for (int t = 0; t < params.length; t++) {
	            		if (params[t].startsWith("width=")) {
	            			// For example, "encoding=jpeg&width=160&height=120" yields 160.
	            			// Entries with no width= parameter are never chosen here, and a width
	            			// that is not a number makes the whole search return null.
	            			int width = Integer.parseInt(params[t].substring(6));
	            			if (width < smallest) {
	            				smallest = width;
	            				encoding = encodings[i];
	            			}
	            		}
	            	}
	            }
			}
        }
        catch (Exception e) {
			e.printStackTrace();
			return null;
        }
        return encoding;
    }
    /**
     * Returns the first JPEG snapshot encoding.
     */
    private static String pickFirstJpeg(String[] encodings) {
    	if (encodings == null)
    		return null;
        for (int i = 0; i < encodings.length; i++) {
        	String entry = encodings[i].toLowerCase().trim();
        	if (entry.indexOf("jpg") != -1 || 
                    entry.indexOf("jpeg") != -1) {
                // Returns the entry as given, not the lowercased and trimmed copy.
                return encodings[i];    
            }
        }
        return null;
    }

}
