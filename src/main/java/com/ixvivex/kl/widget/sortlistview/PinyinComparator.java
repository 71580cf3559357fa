/*
 * Orders SortModel entries by their sort letters. Entries tagged "@" come first, ranked by
 * identity, entries tagged "#" come last, and all others compare in String order.
 */
package com.ixvivex.kl.widget.sortlistview;

import java.util.Comparator;

public class PinyinComparator implements Comparator<SortModel> {

    public int compare(SortModel o1, SortModel o2) {
        //这里主要是用来对ListView里面的数据根据ABCDEFG...来排序
        if(o1.getSortLetters().equals("@") || o2.getSortLetters().equals("@"))
        {
            // The "@" test runs before the "#" test, so an "@" entry precedes a "#" one. Two "@"
            // entries subtract identities, e.g. 1 - 2 = -1 puts the owner before an admin.
            if(o1.getSortLetters().equals("@") && !o2.getSortLetters().equals("@"))
                return -1;
            else if(!o1.getSortLetters().equals("@") && o2.getSortLetters().equals("@"))
                return 1;
            else
                return o1.getIdentity() - o2.getIdentity();
        }
        else if (o1.getSortLetters().equals("#") || o2.getSortLetters().equals("#")) {
            if(o1.getSortLetters().equals("#") && !o2.getSortLetters().equals("#")) {
                return 1;
            }
            else if(!o1.getSortLetters().equals("#") && o2.getSortLetters().equals("#")){
                return -1;
            }
            else {
                return o1.getSortLetters().compareTo(o2.getSortLetters());
            }
        }
        else {
            return o1.getSortLetters().compareTo(o2.getSortLetters());
        }
    }

}
