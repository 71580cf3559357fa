/*
 * Two send modes, ONE and MORE, carrying int values 1 and 2.
 */
package ixvivex.com.kimsdk.SendAndRec;

public enum SendMode {
    ONE(1),
    MORE(2)
    ;

    private SendMode(int value) {
        this.value = value;
    }

    private int value;
}
