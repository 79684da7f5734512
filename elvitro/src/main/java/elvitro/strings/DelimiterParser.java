/*
 * Scans a source string for delimiter strings and stores, in order of appearance, the first
 * character of each delimiter found. The characters are handed out through its own methods and the
 * Enumeration methods, which share one cursor.
 */
package elvitro.strings;

import java.util.Enumeration;
import java.util.Vector;

public class DelimiterParser implements Enumeration {
    private int ccnt=0;
    private Vector delimiters=new Vector();

    public DelimiterParser(String source,String[] delims) {
        String tmpsrc=source;
        boolean done=false;
        char[] c=new char[1];

        // Each pass finds the earliest occurrence of any delimiter and cuts the source just past
        // its first character. For example, a,b;c with delimiters , and ; gives , then ;.
        while(!done && tmpsrc.length()>0) {
            int least=tmpsrc.length()+1;
            int delimpos=0;
            for(int i=0;i<delims.length;i++) {
                delimpos=tmpsrc.indexOf(delims[i]);
                if(delimpos!=-1 && delimpos<least) least=delimpos;
            }
            // least still equal to its starting value means no delimiter occurred.
            if(least==tmpsrc.length()+1) {
                done=true;
            }
            else {
                c[0]=tmpsrc.charAt(least);
                delimiters.addElement(new String(c));
                if(least!=tmpsrc.length()) {
                    tmpsrc=tmpsrc.substring(least+1);
                }
                else {
                    done=true;
                }
            }
        }
    }

    public boolean hasMoreDelimiters() {
        if(ccnt>=delimiters.size()) return false;
        return true;
    }

    public boolean hasMoreElements() {
        return hasMoreDelimiters();
    }

    public int countDelims() {
        return delimiters.size();
    }

    public String nextDelimiter() {
        return (String)delimiters.elementAt(ccnt++);
    }

    public Object nextElement() {
        return nextDelimiter();
    }
}
