package elvitro.strings;

public class StringUtils {

    /**
     * @param opt Can be char 'L','T', or 'B',respectively meaning "Left","Trailing" or "Both"
     */
    public static String strip(String s, char opt, char noise) {
        int i;

        if(opt=='L' || opt=='B') {
            for(i=0;i<s.length();i++) {
                char c=s.charAt(i);
                if(c!=noise) break;
            }
            if(i>0) {
                s=s.substring(i);
            }
        }

        if(opt=='T' || opt=='B') 
	  {
	    // On exit, i is the length of the prefix to keep.
	    for(i=s.length();i>0;i--) {
	      char c=s.charAt(i-1);
	      if(c!=noise) break;
	    }

	    if(i!=s.length()) {
	        s=s.substring(0,i);
	    }

	    return s;
	  }

	// An opt other than 'L', 'T' or 'B' returns s unchanged.
	return s;
    }

    public static String strip(String s, char opt) {
        return strip(s,opt,' ');
    }

    public static String strip(String s) {
        return strip(s,'T',' ');
    }

    public static String stripln(String s, char opt, char noise) {
        // delends removes one trailing LF and then one CR, so a CRLF ending goes before the strip.
        return delends(strip(delends(s),opt,noise));
    }

    public static String stripln(String s, char opt) {
        return delends(strip(delends(s),opt,' '));
    }
    
    public static String stripln(String s) {
        return delends(strip(delends(s),'T',' '));
    }
    
    private static String delends(String s) {
        if(s.endsWith("\n")) s=s.substring(0,s.lastIndexOf("\n"));
        if(s.endsWith("\r")) s=s.substring(0,s.lastIndexOf("\r"));
        return s;
    }

    /**
     * Replaces the subject occurances in the tokenized string with a new value.  Note that the
     * initial subject occurance is considered token zero.
     *
     * @param in The input tokenized string.
     * @param from The subject token for replacement.
     * @param to The replacement string.
     * @returns The resultant string.
     */
    public static String tokenSwap(String in,String from,String to,boolean leading) {
        StringBuffer	fOut=new StringBuffer();
		  
        // StringParser drops a leading from, so leading decides whether to put to back in front.
        // ("/a/b","/","-") gives "-a-b" if leading, otherwise "a-b".
        StringParser pTrans=new StringParser(in,from);
        int num=pTrans.countTokens();
		  
	if(num==0) return null;
		  
	if(leading) fOut.append(to);
		  
	fOut.append(pTrans.nextToken());
		  
	if(--num>0) 
	  {
	    for(int i=0;i<num;i++) 
	      {
		// Every token after the first is preceded by to.
		fOut.append(to+pTrans.nextToken());
	      }
	  }
		
	return new String(fOut);
    }
}
