/*
 * Matches a string against a mask in which ? stands for one character and * for any run. Each
 * recursive call strips a leading ?, a leading * with its literal run, or a leading literal run.
 */
package elvitro.strings;

/**
 * Pattern matches with metacharacters ? and *
 */
public class PatternMatcher {
    public static boolean match(String mask,String str) {
        // Mask and string both fully consumed
        if(str.length()==0 && mask.length()==0) return true;
        // An empty string never matches a non-empty mask, so a* does not match a.
        if(str.length()==0 || mask.length()==0) return false;
        if(mask.equals(str)) return true;
        if(mask.startsWith("?")) {
            mask=mask.substring(1);
            str=str.substring(1);
            return match(mask,str);
        }
    
        int mindex=0;
        if(mask.startsWith("*")) {
            if(mask.equals("*")) return true;
            mask=mask.substring(1);
            mindex=firstWildcard(mask);
    
            if(mindex==0) return match(mask,str);
            // With no later wildcard, the rest of the mask must end the string.
            if(mindex<0) return str.endsWith(mask);
    
            String rest=mask.substring(mindex);
            String next=mask.substring(0,mindex);
    
            if(next.length()>str.length()) return false;
                
            // Each occurrence of the literal run is tried in turn until the rest matches.
            int matchat=str.indexOf(next);
            // For example, mask *b?d on abcbxd tries the b at index 1, where ?d fails on cbxd,
            // then the b at index 3, which matches.
            while(matchat>=0) {
                if(match(rest,str.substring(matchat+next.length()))) return true;
                matchat=str.indexOf(next,matchat+1);
            }
            return false;
        }    
        else {
            mindex=firstWildcard(mask);
            if(mindex<0) return false;
    
            if(str.length()<mindex || !str.substring(0,mindex).equals(mask.substring(0,mindex))) return false;
    
            return match(mask.substring(mindex),str.substring(mindex));
        }    
    }
    
    private static int firstWildcard(String s) {
        int single=s.indexOf("?");
        int any=s.indexOf("*");
    
        if(single==-1 && any==-1) return -1;
    
        // A missing wildcard is moved past the end so that Math.min picks the other one.
        if(single==-1) single=s.length()+1;
        else if(any==-1) any=s.length()+1;
        return Math.min(single,any);
    }
    
}
