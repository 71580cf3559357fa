/*
 * Validity codes from 1 to 3: VALIDE is 1, INVALIDE_DISSOLVED is 2 and INVALIDE_KICKED is 3.
 */
package ixvivex.com.kimsdk.external.assistant;

public class ValideType {

    public static final int VALIDE = 1;
    public static final int INVALIDE_DISSOLVED =2;
    public static final int INVALIDE_KICKED =3;
}
