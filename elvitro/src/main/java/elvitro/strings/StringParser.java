/*
 * Splits a source string on a separator string, dropping one leading separator, and hands the
 * pieces out in order through nextToken or the Enumeration methods, which share one cursor.
 */
package elvitro.strings;

import java.util.Enumeration;
import java.util.Vector;

public class StringParser implements Enumeration {
    private int tcnt,ccnt;
    private Vector tokens=new Vector();
    
    public StringParser(String source,String token) {
        String tmpsrc=source;
        if(tmpsrc.startsWith(token)) tmpsrc=tmpsrc.substring(token.length());
        tcnt=0;
        // The text after the last separator is always added, so a b followed by a space gives a, b
        // and an empty piece, and countTokens is never zero.
        for(int i=tmpsrc.indexOf(token);i>-1;i=tmpsrc.indexOf(token)) {
            tokens.addElement(tmpsrc.substring(0,i));
            tmpsrc=tmpsrc.substring(i+token.length());
        }
        tokens.addElement(tmpsrc);
        tcnt=tokens.size();
    }
    
    public StringParser(String string) {
        this(string," ");
    }
    
    public boolean hasMoreElements() {
        if(ccnt>=tcnt) return false;
        return true;
    }
    
    public Object nextElement() {
        return tokens.elementAt(ccnt++);
    }
    
    public int countTokens() {
        return tcnt;
    }
    
    public String nextToken() {
        return (String)nextElement();
    }
}
